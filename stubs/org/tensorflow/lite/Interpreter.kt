// Stands in for TensorFlow Lite's Interpreter: runs no model; output slot i is the mean of input slice i of N equal slices.
package org.tensorflow.lite

import java.nio.ByteBuffer
import java.nio.FloatBuffer

class Interpreter(model: ByteBuffer, options: Options?) {
    // Threads and back ends change nothing in the stand-in, so the options are accepted and ignored.
    class Options {
        fun setNumThreads(n: Int): Options = this
        fun setUseXNNPACK(b: Boolean): Options = this
        fun addDelegate(d: Delegate): Options = this
    }

    fun run(input: Any, output: Any) {
        val values = ArrayList<Float>()
        flatten(input, values)
        val out = (output as? Array<*>)?.firstOrNull() as? FloatArray
            ?: throw IllegalArgumentException("output must be Array<FloatArray>")
        val m = values.size.toLong()
        val n = out.size
        for (i in 0 until n) {
            val from = (i * m / n).toInt()
            val to = ((i + 1) * m / n).toInt()
            var sum = 0.0
            for (k in from until to) sum += values[k]
            out[i] = if (to > from) (sum / (to - from)).toFloat() else 0f
        }
    }

    private fun flatten(x: Any?, into: MutableList<Float>) {
        when (x) {
            is ByteBuffer -> {
                val bytes = x.duplicate().order(x.order())
                bytes.rewind()
                val floats: FloatBuffer = bytes.asFloatBuffer()
                while (floats.hasRemaining()) into.add(floats.get())
            }
            is FloatArray -> x.forEach { into.add(it) }
            is Array<*> -> x.forEach { flatten(it, into) }
            else -> throw IllegalArgumentException("unsupported input: ${x?.javaClass}")
        }
    }
}
