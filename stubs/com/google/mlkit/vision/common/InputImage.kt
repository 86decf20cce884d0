// Stands in for ML Kit's InputImage: an image to detect in, from a camera frame or a bitmap.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.media.Image
import androidx.camera.core.SceneImage
import com.google.mlkit.vision.face.Face

class InputImage private constructor(
    internal val width: Int,
    internal val bitmap: Bitmap?,
    internal val frameFaces: List<Face>?
) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage =
            InputImage(image.width, null, (image as? SceneImage)?.faces ?: emptyList())

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage =
            InputImage(bitmap.width, bitmap, null)
    }
}
