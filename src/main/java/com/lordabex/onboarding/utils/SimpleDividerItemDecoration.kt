/*
 * Spaces rows and draws dividers between them in a RecyclerView. getItemOffsets opens a gap above
 * each row except the first, and onDraw fills that gap with a rectangle in the
 * customAlertDialogSubtitleColor resource colour.
 */
package com.lordabex.onboarding.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.R

/**
 * Draws a line of height pixels between consecutive rows.
 */
class SimpleDividerItemDecoration(context: Context, private val height: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.customAlertDialogSubtitleColor) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Adapter position 0 gets no gap. A view with no adapter position reports -1 and gets none
        // either.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = height
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Starting at child 1 skips the first visible child. With height 5, a child whose top is
        // 100 gets a divider from 95 to 100, between the parent's paddings.
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            canvas.drawRect(parent.paddingLeft.toFloat(), (child.top - height).toFloat(),
                (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
        }
    }
}
