/*
 * Converts CameraX frames to bitmaps and crops face boxes from them. getBitmap converts YUV pixel
 * by pixel, reading each plane with its own row and pixel stride, so both interleaved and planar
 * chroma layouts give the same result. cropRectFromBitmap keeps a detector box inside the bitmap.
 */
package com.bellavia.indramayukab.vendor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageProxy

object BitmapUtils {

    // YUV_420_888 -> ARGB (BT.601 full range), then rotated upright by rotationDegrees.
    @JvmStatic
    fun getBitmap(image: ImageProxy): Bitmap? {
        val media = image.image ?: return null
        val width = media.width
        val height = media.height
        val planes = media.planes
        val yBuf = planes[0].buffer
        val uBuf = planes[1].buffer
        val vBuf = planes[2].buffer
        val yRow = planes[0].rowStride
        val yPix = planes[0].pixelStride
        val uRow = planes[1].rowStride
        val uPix = planes[1].pixelStride
        val vRow = planes[2].rowStride
        val vPix = planes[2].pixelStride

        val argb = IntArray(width * height)
        for (row in 0 until height) {
            // Chroma is subsampled 2x2, e.g. pixel (row 5, col 9) reads chroma sample (2, 4).
            val cRow = row / 2
            for (col in 0 until width) {
                val cCol = col / 2
                val y = (yBuf.get(row * yRow + col * yPix).toInt() and 0xFF).toFloat()
                val u = (uBuf.get(cRow * uRow + cCol * uPix).toInt() and 0xFF) - 128f
                val v = (vBuf.get(cRow * vRow + cCol * vPix).toInt() and 0xFF) - 128f
                val r = clamp(y + 1.402f * v)
                val g = clamp(y - 0.344136f * u - 0.714136f * v)
                val b = clamp(y + 1.772f * u)
                // Alpha is always 255, then red, green and blue in the lower bytes.
                argb[row * width + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
        val rotation = image.imageInfo.rotationDegrees
        // An unrotated frame is returned without a second copy.
        if (rotation == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        // At 90 or 270 degrees the result is height by width, the orientation the detector used
        // for the same frame.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Rounds, then limits to a byte, e.g. 262.3 gives 255 and -4.6 gives 0.
     */
    private fun clamp(value: Float): Int = Math.round(value).coerceIn(0, 255)

    // The rect is clamped to the bitmap and kept at least 1x1.
    @JvmStatic
    fun cropRectFromBitmap(source: Bitmap, rect: Rect): Bitmap {
        // E.g. a box (-10, 20, 700, 500) on a 640x480 bitmap becomes left 0, top 20, right 640,
        // bottom 480, a 640x460 crop.
        val left = rect.left.coerceIn(0, source.width - 1)
        val top = rect.top.coerceIn(0, source.height - 1)
        // A box wholly outside the bitmap still gives a 1-pixel strip at the edge instead of a
        // zero or negative size.
        val right = rect.right.coerceIn(left + 1, source.width)
        val bottom = rect.bottom.coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }
}
