/*
 * Rounds the corners of bitmaps. It first draws a rounded rectangle, then draws the bitmap only
 * where that shape is opaque.
 */
package com.lordabex.onboarding.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

object ImageHelper {

    /**
     * A copy of bitmap with its corners rounded to radius pixels; the corners become transparent.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, radius: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radius.toFloat(), radius.toFloat(), paint)
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle already painted, so
        // the order of these two draws matters.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return output
    }
}
