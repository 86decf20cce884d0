/*
 * Runs ML Kit face detection on CameraX frames and draws a green box for each face found on a
 * GraphicOverlay. Each frame goes into the detector's asynchronous task. On success the overlay is
 * cleared and refilled, and on failure the error is logged. In either case the completion listener
 * closes the frame. stop sets a flag that later frames check, and it closes the detector.
 */
package com.bellavia.indramayukab.vendor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

class FaceDetectorProcessor(context: Context, options: FaceDetectorOptions) : VisionImageProcessor {

    private val detector = FaceDetection.getClient(options)
    private var isShutdown = false

    // The frame is closed only when detection ends; CameraX sends the next frame after that.
    override fun processImageProxy(image: ImageProxy, graphicOverlay: GraphicOverlay?) {
        val mediaImage = image.image
        // A frame with no media image, or one that arrives after stop, is closed at once, so
        // CameraX is not held waiting for it.
        if (isShutdown || mediaImage == null) {
            image.close()
            return
        }
        try {
            detector.process(InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees))
                .addOnSuccessListener { faces ->
                    graphicOverlay?.let { overlay ->
                        overlay.clear()
                        for (face in faces) overlay.add(FaceBoxGraphic(overlay, face))
                    }
                }
                .addOnFailureListener { e -> Log.e(TAG, "Face detection failed", e) }
                .addOnCompleteListener { image.close() }
        } catch (e: RuntimeException) {
            image.close()
            throw e
        }
    }

    override fun stop() {
        isShutdown = true
        detector.close()
    }

    private class FaceBoxGraphic(overlay: GraphicOverlay, private val face: Face) : GraphicOverlay.Graphic(overlay) {
        private val paint = Paint().apply {
            color = Color.GREEN
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }

        override fun draw(canvas: Canvas) {
            val box = face.boundingBox
            val x1 = translateX(box.left.toFloat())
            val x2 = translateX(box.right.toFloat())
            // minOf and maxOf keep the left edge below the right edge after a flipped image is
            // mirrored: with scale 1, no offset and a 400-wide view, left 10 and right 50 become
            // 390 and 350, so the box runs from 350 to 390.
            canvas.drawRect(minOf(x1, x2), translateY(box.top.toFloat()), maxOf(x1, x2), translateY(box.bottom.toFloat()), paint)
        }
    }

    companion object {
        private const val TAG = "FaceDetectorProcessor"
    }
}
