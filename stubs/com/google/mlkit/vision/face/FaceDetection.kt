// Stands in for ML Kit's FaceDetection entry point; a still bitmap holds one face that fills it.
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.Rect

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)

    internal fun facesIn(bitmap: Bitmap): List<Face> = listOf(Face(Rect(0, 0, bitmap.width, bitmap.height)))
}
