// Stands in for CameraX ImageCapture: the still-capture use case (bound only; nothing is taken).
package androidx.camera.core

class ImageCapture private constructor() : UseCase() {
    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }
}
