// Stands in for CameraX CameraSelector: which lens to use (the stand-in has one camera, so the choice changes nothing).
package androidx.camera.core

class CameraSelector private constructor() {
    class Builder {
        fun requireLensFacing(lensFacing: Int): Builder = this
        fun build(): CameraSelector = CameraSelector()
    }

    companion object {
        const val LENS_FACING_FRONT = 0
    }
}
