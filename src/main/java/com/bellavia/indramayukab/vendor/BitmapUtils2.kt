package com.bellavia.indramayukab.vendor

import android.graphics.Bitmap
import android.graphics.Rect

object BitmapUtils2 {

    // The rect is clamped to the bitmap and kept at least 1x1.
    @JvmStatic
    fun cropRectFromBitmap(source: Bitmap, rect: Rect): Bitmap {
        val left = rect.left.coerceIn(0, source.width - 1)
        val top = rect.top.coerceIn(0, source.height - 1)
        val right = rect.right.coerceIn(left + 1, source.width)
        val bottom = rect.bottom.coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }
}
