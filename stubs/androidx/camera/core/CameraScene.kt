// Stands in for the device camera's view of the world (CameraX stand-in only): the picture and faces in front of the lens.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import com.google.mlkit.vision.face.Face

object CameraScene {
    // The shown picture as frames and its faces; null when nothing is in front of the lens.
    @Volatile
    internal var shot: Shot? = null
        private set

    fun show(picture: Bitmap?, faces: List<Face> = emptyList()) {
        shot = picture?.let { Shot.of(it, faces.toList()) }
        ImageAnalysis.kickAll()
    }

    // One shown picture as YUV_420_888 planes (BT.601 full range, chroma averaged over 2x2 blocks).
    internal class Shot(
        val width: Int, val height: Int, val faces: List<Face>,
        val y: ByteArray, val u: ByteArray, val v: ByteArray
    ) {
        val chromaWidth get() = (width + 1) / 2

        companion object {
            fun of(bitmap: Bitmap, faces: List<Face>): Shot {
                val w = bitmap.width
                val h = bitmap.height
                val px = IntArray(w * h)
                bitmap.getPixels(px, 0, w, 0, 0, w, h)
                val cw = (w + 1) / 2
                val ch = (h + 1) / 2
                val y = ByteArray(w * h)
                val u = ByteArray(cw * ch)
                val v = ByteArray(cw * ch)
                val su = FloatArray(cw * ch)
                val sv = FloatArray(cw * ch)
                val n = IntArray(cw * ch)
                for (row in 0 until h) for (col in 0 until w) {
                    val c = px[row * w + col]
                    val r = Color.red(c).toFloat()
                    val g = Color.green(c).toFloat()
                    val b = Color.blue(c).toFloat()
                    y[row * w + col] = clamp(0.299f * r + 0.587f * g + 0.114f * b)
                    val k = (row / 2) * cw + col / 2
                    su[k] += -0.168736f * r - 0.331264f * g + 0.5f * b + 128f
                    sv[k] += 0.5f * r - 0.418688f * g - 0.081312f * b + 128f
                    n[k]++
                }
                for (k in n.indices) {
                    u[k] = clamp(su[k] / n[k])
                    v[k] = clamp(sv[k] / n[k])
                }
                return Shot(w, h, faces, y, u, v)
            }

            private fun clamp(x: Float): Byte = Math.round(x).coerceIn(0, 255).toByte()
        }
    }
}
