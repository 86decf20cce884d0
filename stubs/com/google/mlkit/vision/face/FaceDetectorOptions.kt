// Stands in for ML Kit's FaceDetectorOptions: what a face detector reports.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(
    val landmarkMode: Int,
    val contourMode: Int,
    val classificationMode: Int,
    val performanceMode: Int,
    val minFaceSize: Float,
    val isTrackingEnabled: Boolean
) {
    class Builder {
        private var landmarkMode = LANDMARK_MODE_NONE
        private var contourMode = CONTOUR_MODE_NONE
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var minFaceSize = 0.1f
        private var tracking = false

        fun setLandmarkMode(mode: Int): Builder = apply { landmarkMode = mode }
        fun setContourMode(mode: Int): Builder = apply { contourMode = mode }
        fun setClassificationMode(mode: Int): Builder = apply { classificationMode = mode }
        fun setPerformanceMode(mode: Int): Builder = apply { performanceMode = mode }
        fun setMinFaceSize(size: Float): Builder = apply { minFaceSize = size }
        fun enableTracking(): Builder = apply { tracking = true }
        fun build(): FaceDetectorOptions =
            FaceDetectorOptions(landmarkMode, contourMode, classificationMode, performanceMode, minFaceSize, tracking)
    }

    companion object {
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val CONTOUR_MODE_NONE = 1
        const val CONTOUR_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}
