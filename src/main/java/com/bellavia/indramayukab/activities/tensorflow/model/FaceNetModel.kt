/*
 * Loads a TFLite model from the assets into an Interpreter and maps a face bitmap to an embedding
 * of model.outputDims floats: the bitmap is scaled to an inputDims square, standardized into a
 * direct float buffer and run once. The interpreter is created once in init and used by every
 * call.
 */
package com.bellavia.indramayukab.activities.tensorflow.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.sqrt
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate

class FaceNetModel(context: Context, val model: ModelInfo, useGpu: Boolean, useXNNPack: Boolean) {

    private val interpreter: Interpreter

    init {
        // Runs on four threads, with XNNPACK optional; the GPU delegate is added only when asked
        // for.
        val options = Interpreter.Options().setNumThreads(4).setUseXNNPACK(useXNNPack)
        if (useGpu) {
            options.addDelegate(GpuDelegate())
        }
        interpreter = Interpreter(loadModelFile(context, model.assetsFilename), options)
    }

    // Synchronized because callers run it from worker threads and the interpreter is not thread-safe.
    @Synchronized
    fun getFaceEmbedding(image: Bitmap): FloatArray {
        // Scaled to a square whatever the aspect ratio, e.g. a 120x150 crop becomes 160x160 with
        // FACENET.
        val resized = Bitmap.createScaledBitmap(image, model.inputDims, model.inputDims, true)
        // One batch row, read back as the embedding.
        val output = Array(1) { FloatArray(model.outputDims) }
        interpreter.run(toStandardizedBuffer(resized), output)
        return output[0]
    }

    private fun loadModelFile(context: Context, fileName: String): ByteBuffer {
        val bytes = context.assets.open(fileName).use { it.readBytes() }
        // The interpreter needs a direct buffer in native order, rewound so it reads from the
        // first byte.
        val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
        buffer.put(bytes)
        buffer.rewind()
        return buffer
    }

    // Per-image standardization: (x - mean) / max(std, 1 / sqrt(n)), float32 RGB, 1 x H x W x 3.
    private fun toStandardizedBuffer(bitmap: Bitmap): ByteBuffer {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val values = FloatArray(pixels.size * 3)
        for (i in pixels.indices) {
            values[i * 3] = Color.red(pixels[i]).toFloat()
            values[i * 3 + 1] = Color.green(pixels[i]).toFloat()
            values[i * 3 + 2] = Color.blue(pixels[i]).toFloat()
        }
        val mean = values.average().toFloat()
        var sumSq = 0.0
        for (v in values) sumSq += ((v - mean) * (v - mean)).toDouble()
        // The floor stops division by zero: a flat grey 160x160 image has std 0, n = 76800, so std
        // becomes about 0.0036 and every value becomes 0.
        val std = max(sqrt(sumSq / values.size).toFloat(), 1f / sqrt(values.size.toFloat()))
        // Four bytes per float, in pixel order with R, G, B for each pixel.
        val buffer = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder())
        for (v in values) buffer.putFloat((v - mean) / std)
        buffer.rewind()
        return buffer
    }
}
