// Stands in for ML Kit's Face: one detected face (public constructor so a run can put faces before the camera).
package com.google.mlkit.vision.face

import android.graphics.Rect

class Face(
    val boundingBox: Rect,
    val headEulerAngleX: Float = 0f,
    val headEulerAngleY: Float = 0f,
    val headEulerAngleZ: Float = 0f,
    val leftEyeOpenProbability: Float? = 0.9f,
    val rightEyeOpenProbability: Float? = 0.9f,
    val smilingProbability: Float? = 0.1f,
    landmarks: List<FaceLandmark> = emptyList(),
    val trackingId: Int? = null
) {
    val allLandmarks: List<FaceLandmark> = landmarks.toList()

    fun getLandmark(type: Int): FaceLandmark? = allLandmarks.firstOrNull { it.landmarkType == type }

    // The face as a detector with these options reports it.
    internal fun reportedWith(options: FaceDetectorOptions): Face {
        val classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        return Face(
            Rect(boundingBox), headEulerAngleX, headEulerAngleY, headEulerAngleZ,
            if (classify) leftEyeOpenProbability else null,
            if (classify) rightEyeOpenProbability else null,
            if (classify) smilingProbability else null,
            if (options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) allLandmarks else emptyList(),
            trackingId
        )
    }
}
