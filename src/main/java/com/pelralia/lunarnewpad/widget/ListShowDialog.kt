/*
 * Builds its rows from data each time it is shown, one row per entry with an icon and text. A
 * tapped row closes the dialog and then reports its index to the listener. If setPositionView was
 * called, the window is placed at the top end of the screen, just below that view.
 */
package com.pelralia.lunarnewpad.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelralia.lunarnewpad.R

/** A menu of entries with icons, shown below the view that opens it. */
class ListShowDialog(context: Context) : Dialog(context) {

    /**
     * iconRes is a drawable resource id.
     */
    class ListShowData(val text: String, val iconRes: Int)

    interface ListShowDialogListener {
        fun clicked(pos: Int)
    }

    val data = ArrayList<ListShowData>()
    private var listener: ListShowDialogListener? = null
    private var positionView: View? = null

    fun setListShowDialogListener(listener: ListShowDialogListener) {
        this.listener = listener
    }

    fun setPositionView(view: View) {
        positionView = view
    }

    override fun show() {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        // data must be filled before show; later changes appear on the next show.
        data.forEachIndexed { pos, item ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_list_show, list, false)
            row.findViewById<ImageView>(R.id.iv_icon_list_show).setImageResource(item.iconRes)
            row.findViewById<TextView>(R.id.tv_text_list_show).text = item.text
            row.setOnClickListener {
                // The dialog closes before the listener runs, so the listener can open another
                // dialog or screen.
                dismiss()
                listener?.clicked(pos)
            }
            list.addView(row)
        }
        // This replaces the previous content, so repeated shows do not stack rows.
        setContentView(list)
        positionView?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            window?.setGravity(Gravity.TOP or Gravity.END)
            // With TOP gravity, y is the distance from the top. For example, a view at screen y
            // 100 with height 48 puts the menu at y 148.
            window?.attributes = window?.attributes?.apply { y = location[1] + it.height }
        }
        // Called last so that the content and window position are set before the window appears.
        super.show()
    }
}
