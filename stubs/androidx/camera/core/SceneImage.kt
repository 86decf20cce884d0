// Stands in for the camera's android.media.Image frames (CameraX stand-in only): one YUV_420_888 copy of the shown picture.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import android.os.SystemClock
import com.google.mlkit.vision.face.Face
import java.nio.ByteBuffer

/**
 * Each frame holds its own copy of the picture's planes, and close does nothing here, unlike
 * android.media.Image, whose planes are unusable after close.
 */
internal class SceneImage(private val shot: CameraScene.Shot) : Image() {
    private val timestamp = SystemClock.elapsedRealtimeNanos()
    private val planes: Array<Plane> = arrayOf(
        BytePlane(shot.y, shot.width),
        BytePlane(shot.u, shot.chromaWidth),
        BytePlane(shot.v, shot.chromaWidth)
    )

    val faces: List<Face> get() = shot.faces

    override fun getFormat(): Int = ImageFormat.YUV_420_888
    override fun getWidth(): Int = shot.width
    override fun getHeight(): Int = shot.height
    override fun getTimestamp(): Long = timestamp
    override fun getTransform(): Int = 0
    override fun getScalingMode(): Int = 0
    override fun getPlanes(): Array<Plane> = planes
    override fun close() {}

    private class BytePlane(bytes: ByteArray, private val rowStride: Int) : Plane() {
        private val buffer = ByteBuffer.wrap(bytes.copyOf())
        override fun getRowStride(): Int = rowStride
        override fun getPixelStride(): Int = 1
        override fun getBuffer(): ByteBuffer = buffer
    }
}
