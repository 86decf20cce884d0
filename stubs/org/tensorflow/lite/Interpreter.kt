// Stands in for TensorFlow Lite's Interpreter: runs no model; output slot i is the mean of input slice i of N equal slices.
package org.tensorflow.lite

import java.nio.ByteBuffer

class Interpreter(model: ByteBuffer, options: Options?) {
    // Threads and back ends change nothing in the stand-in, so the options are accepted and ignored.
    class Options {
        fun setNumThreads(n: Int): Options = this
        fun setUseXNNPACK(b: Boolean): Options = this
        fun addDelegate(d: Delegate): Options = this
    }

    // The app hands in its image as a float32 ByteBuffer.
    fun run(input: Any, output: Any) {
        val buffer = input as? ByteBuffer ?: throw IllegalArgumentException("unsupported input: ${input.javaClass}")
        val bytes = buffer.duplicate().order(buffer.order())
        bytes.rewind()
        val values = bytes.asFloatBuffer()
        val out = (output as? Array<*>)?.firstOrNull() as? FloatArray
            ?: throw IllegalArgumentException("output must be Array<FloatArray>")
        val m = values.remaining().toLong()
        val n = out.size
        for (i in 0 until n) {
            val from = (i * m / n).toInt()
            val to = ((i + 1) * m / n).toInt()
            var sum = 0.0
            for (k in from until to) sum += values.get(k)
            out[i] = if (to > from) (sum / (to - from)).toFloat() else 0f
        }
    }
}
