// Stands in for ML Kit's Face: one detected face (public constructor so a run can put faces before the camera).
package com.google.mlkit.vision.face

import android.graphics.Rect

class Face(
    val boundingBox: Rect,
    val headEulerAngleX: Float = 0f,
    val leftEyeOpenProbability: Float? = 0.9f,
    val rightEyeOpenProbability: Float? = 0.9f,
    val smilingProbability: Float? = 0.1f
) {
    // The face as a detector with these options reports it.
    internal fun reportedWith(options: FaceDetectorOptions): Face {
        val classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        return Face(
            Rect(boundingBox), headEulerAngleX,
            if (classify) leftEyeOpenProbability else null,
            if (classify) rightEyeOpenProbability else null,
            if (classify) smilingProbability else null
        )
    }
}
