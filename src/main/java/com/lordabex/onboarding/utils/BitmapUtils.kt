package com.lordabex.onboarding.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import java.io.ByteArrayOutputStream

/**
 * Turns NV21 camera frames into upright bitmaps. The conversion is done here rather than through
 * YuvImage, so it works wherever Bitmap does.
 */
object BitmapUtils {

    fun getBitmap(data: ByteArray, frameMetadata: FrameMetadata): Bitmap {
        val width = frameMetadata.width
        val height = frameMetadata.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = data[y * width + x].toInt() and 0xff
                // NV21 keeps one V,U pair for each 2x2 block, after the luma plane.
                val chroma = width * height + (y / 2) * width + (x and 1.inv())
                val v = (data[chroma].toInt() and 0xff) - 128
                val u = (data[chroma + 1].toInt() and 0xff) - 128
                pixels[y * width + x] = Color.rgb(
                    (luma + 1.402f * v).toInt().coerceIn(0, 255),
                    (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                    (luma + 1.772f * u).toInt().coerceIn(0, 255))
            }
        }
        val frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        val matrix = Matrix().apply { postRotate(90f * frameMetadata.rotation) }
        return Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true)
    }

    /**
     * The JPEG bytes of rect in the upright frame. The rect is first clamped to the frame.
     */
    fun getCroppedBitmap(data: ByteArray, frameMetadata: FrameMetadata, rect: Rect): ByteArray {
        val bitmap = getBitmap(data, frameMetadata)
        val left = rect.left.coerceIn(0, bitmap.width - 1)
        val top = rect.top.coerceIn(0, bitmap.height - 1)
        val right = rect.right.coerceIn(left + 1, bitmap.width)
        val bottom = rect.bottom.coerceIn(top + 1, bitmap.height)
        val cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
        val stream = ByteArrayOutputStream()
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        return stream.toByteArray()
    }
}
