/*
 * Shows the data list as a grid with one cell per task, each labelled with its titleName. The list
 * is filled from outside, and the adapter never notifies itself of changes. A tapped cell reports
 * its position to the listener set through setMainAdapterListener.
 */
package com.pelralia.lunarnewpad.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.bean.TaskGetVo

/** The task grid: a cell a task, showing its title. */
class MainAdapter : RecyclerView.Adapter<MainAdapter.Holder>() {

    interface MainAdapterListener {
        fun clicked(pos: Int)
    }

    val data = ArrayList<TaskGetVo>()
    /**
     * Stays null until setMainAdapterListener is called; until then, taps do nothing.
     */
    private var listener: MainAdapterListener? = null

    fun setMainAdapterListener(listener: MainAdapterListener) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title_item_main)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_main, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = data[position].titleName
        // The position is read when the tap happens, not when the cell is bound, so it follows
        // later inserts and removals. A cell that is being removed reports
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener { listener?.clicked(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
