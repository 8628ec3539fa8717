package com.pelralia.lunarnewpad.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/** Puts the given spacing between grid cells: half of it on each side of a cell. */
class GridItemDecoration(context: Context, @DimenRes dimenRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * Integer division: a 25px spacing gives 12 per side, so 24 between cells and 12 at the grid's
     * edges.
     */
    private val half = context.resources.getDimensionPixelSize(dimenRes) / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(half, half, half, half)
    }
}
