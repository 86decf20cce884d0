// Stands in for ML Kit's FaceDetectorOptions: what a face detector reports.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(
    internal val classificationMode: Int,
    internal val minFaceSize: Float
) {
    // The stand-in reports no landmarks or contours and has one speed, so only these two are kept.
    class Builder {
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var minFaceSize = 0.1f

        fun setLandmarkMode(mode: Int): Builder = this
        fun setContourMode(mode: Int): Builder = this
        fun setClassificationMode(mode: Int): Builder = apply { classificationMode = mode }
        fun setPerformanceMode(mode: Int): Builder = this
        fun setMinFaceSize(size: Float): Builder = apply { minFaceSize = size }
        fun build(): FaceDetectorOptions = FaceDetectorOptions(classificationMode, minFaceSize)
    }

    companion object {
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val CONTOUR_MODE_NONE = 1
        const val CONTOUR_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
        const val PERFORMANCE_MODE_FAST = 1
    }
}
