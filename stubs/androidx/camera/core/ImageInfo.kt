// Stands in for CameraX ImageInfo: frame metadata.
package androidx.camera.core

interface ImageInfo {
    val rotationDegrees: Int
}
