// Stands in for ML Kit's FaceDetection entry point; register() (stand-in only) says which faces a still bitmap holds.
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.Collections
import java.util.WeakHashMap

object FaceDetection {
    private val registered: MutableMap<Bitmap, List<Face>> = Collections.synchronizedMap(WeakHashMap())

    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)

    @JvmStatic
    fun register(bitmap: Bitmap, faces: List<Face>) {
        registered[bitmap] = faces.toList()
    }

    internal fun facesIn(bitmap: Bitmap): List<Face> =
        registered[bitmap] ?: listOf(Face(Rect(0, 0, bitmap.width, bitmap.height)))
}
