// Stands in for ML Kit's FaceDetector: reports the faces shown to the camera, or one filling a still bitmap.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage

/**
 * Completes each task before process returns, keeping only faces at least minFaceSize times the
 * image width wide, whereas ML Kit finishes its tasks asynchronously.
 */
class FaceDetector internal constructor(private val options: FaceDetectorOptions) {
    @Volatile
    private var closed = false

    fun process(image: InputImage): Task<List<Face>> {
        val source = TaskCompletionSource<List<Face>>()
        if (closed) {
            source.setException(MlKitException("This detector is already closed!"))
            return source.task
        }
        val shown = image.frameFaces ?: image.bitmap?.let { FaceDetection.facesIn(it) } ?: emptyList()
        val minWidth = if (options.minFaceSize < 1f) options.minFaceSize * image.width else 0f
        source.setResult(shown.filter { it.boundingBox.width() >= minWidth }.map { it.reportedWith(options) })
        return source.task
    }

    fun close() {
        closed = true
    }
}
