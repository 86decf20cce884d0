// Stands in for CameraX ImageProxy: one camera frame handed to an analyzer.
package androidx.camera.core

import android.media.Image

interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val imageInfo: ImageInfo
    val image: Image?
    override fun close()
}
