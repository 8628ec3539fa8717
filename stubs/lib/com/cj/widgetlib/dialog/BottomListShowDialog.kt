// Stand-in for the maker's widget library (com.cj.widgetlib, not to be had here): a list of texts
// shown at the bottom of the screen; a tap closes it and tells the listener the position.
package com.cj.widgetlib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

open class BottomListShowDialog(context: Context) : Dialog(context) {

    interface BottomListDialogListener {
        fun clicked(pos: Int)
    }

    val data = ArrayList<String>()
    private var listener: BottomListDialogListener? = null

    fun setBottomListDialogListener(listener: BottomListDialogListener) {
        this.listener = listener
    }

    override fun show() {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        data.forEachIndexed { pos, text ->
            val item = TextView(context)
            item.text = text
            item.textSize = 18f
            item.setTextColor(Color.BLACK)
            item.gravity = Gravity.CENTER
            item.setPadding(0, 32, 0, 32)
            item.setOnClickListener {
                dismiss()
                listener?.clicked(pos)
            }
            list.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setContentView(list)
        super.show()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
