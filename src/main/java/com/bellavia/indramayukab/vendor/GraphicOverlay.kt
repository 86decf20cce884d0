/*
 * A view that draws Graphic objects over a camera preview and maps image coordinates to view
 * coordinates. Other threads call clear, add and setImageSourceInfo under one lock, and each call
 * posts an invalidate. onDraw takes the same lock, recomputes scale and offsets from the current
 * image and view sizes, then draws every graphic. While drawing, the graphics read that scale,
 * offset and flip state through their helper methods.
 */
package com.bellavia.indramayukab.vendor

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val lock = Any()
    private val graphics = ArrayList<Graphic>()
    private var imageWidth = 0
    private var imageHeight = 0
    private var isImageFlipped = false
    private var scaleFactor = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    // Draws in view coordinates; the helpers map image coordinates (center-crop scaling).
    abstract class Graphic(private val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)

        fun scale(imagePixel: Float): Float = imagePixel * overlay.scaleFactor

        fun translateX(x: Float): Float {
            val viewX = scale(x) - overlay.offsetX
            // Mirroring happens after scaling and offsetting, so it works in view coordinates
            // around the view's width.
            return if (overlay.isImageFlipped) overlay.width - viewX else viewX
        }

        fun translateY(y: Float): Float = scale(y) - overlay.offsetY
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(lock) { graphics.add(graphic) }
        postInvalidate()
    }

    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        synchronized(lock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            this.isImageFlipped = isFlipped
        }
        postInvalidate()
    }

    private fun updateTransformation() {
        // Until the image size and the view size are both known, the earlier scale (1 at first)
        // and offsets stay in place.
        if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) return
        val viewAspect = width.toFloat() / height
        val imageAspect = imageWidth.toFloat() / imageHeight
        offsetX = 0f
        offsetY = 0f
        // Example: a 1080x1920 view (aspect 0.5625) and a 480x640 image (0.75) take the else
        // branch. The scale is 1920/640 = 3, the scaled width is 1440, and offsetX = (1440 -
        // 1080)/2 = 180, so 180 px are cropped from each side.
        if (viewAspect > imageAspect) {
            scaleFactor = width.toFloat() / imageWidth
            offsetY = (width / imageAspect - height) / 2
        } else {
            scaleFactor = height.toFloat() / imageHeight
            offsetX = (height * imageAspect - width) / 2
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            updateTransformation()
            for (graphic in graphics) graphic.draw(canvas)
        }
    }
}
