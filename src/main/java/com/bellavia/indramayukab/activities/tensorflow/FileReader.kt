/*
 * Turns a list of named bitmaps into (name, embedding) pairs. run walks the list with the local
 * function next: ML Kit detection with its listeners on the main thread, then the embedding of the
 * first face's crop on one shared background thread, posted back to the main thread before the
 * next index starts. results and noFaces are therefore only changed on the main thread. An image
 * with no face, a failed detection or a failed embedding is counted in numImagesWithNoFaces and
 * skipped; the callback runs once on the main thread after the last index, at once for an empty
 * list.
 */
package com.bellavia.indramayukab.activities.tensorflow

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bellavia.indramayukab.activities.tensorflow.model.FaceNetModel
import com.bellavia.indramayukab.vendor.BitmapUtils
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.concurrent.Executors

class FileReader(private val faceNetModel: FaceNetModel) {

    interface ProcessCallback {
        /**
         * results holds only images that produced an embedding, in input order.
         */
        fun onProcessCompleted(data: ArrayList<Pair<String, FloatArray>>, numImagesWithNoFaces: Int)
    }

    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()
    )
    private val mainHandler = Handler(Looper.getMainLooper())

    // Pictures are handled one after another; each step returns to the main thread before the next.
    fun run(data: ArrayList<Pair<String, Bitmap>>, callback: ProcessCallback) {
        // Copied so that changes the caller makes to its list during the walk do not move the
        // indexes.
        val items = ArrayList(data)
        val results = ArrayList<Pair<String, FloatArray>>()
        var noFaces = 0

        fun next(index: Int) {
            if (index >= items.size) {
                callback.onProcessCompleted(results, noFaces)
                return
            }
            val (name, bitmap) = items[index]
            // Each path of one step calls either skip or next(index + 1) once, so the walk moves
            // one index at a time.
            val skip = { noFaces++; next(index + 1) }
            try {
                detector.process(InputImage.fromBitmap(bitmap, 0))
                    .addOnSuccessListener { faces ->
                        if (faces.isEmpty()) {
                            skip()
                        } else {
                            // Only the first face is used; other faces in the same image are
                            // ignored.
                            val box = faces[0].boundingBox
                            worker.execute {
                                val embedding = try {
                                    // Detection sees the bitmap unrotated, so the box matches the
                                    // bitmap passed in.
                                    faceNetModel.getFaceEmbedding(BitmapUtils.cropRectFromBitmap(bitmap, box))
                                } catch (e: Exception) {
                                    Log.e(TAG, "Embedding failed for $name", e)
                                    null
                                }
                                mainHandler.post {
                                    if (embedding != null) {
                                        results.add(Pair(name, embedding))
                                        next(index + 1)
                                    } else {
                                        skip()
                                    }
                                }
                            }
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.e(TAG, "Face detection failed for $name", e)
                        skip()
                    }
            } catch (e: Exception) {
                Log.e(TAG, "Face detection failed for $name", e)
                // Posted so that a synchronous throw continues from the main looper like the other
                // paths.
                mainHandler.post { skip() }
            }
        }

        // The walk always starts on the main thread, whichever thread calls run.
        if (Looper.myLooper() == Looper.getMainLooper()) next(0) else mainHandler.post { next(0) }
    }

    companion object {
        private const val TAG = "FileReader"
        /**
         * One daemon thread for every instance, so embeddings run one at a time and the thread
         * does not keep the process alive.
         */
        private val worker = Executors.newSingleThreadExecutor { r ->
            Thread(r, "FileReader-embedding").apply { isDaemon = true }
        }
    }
}
