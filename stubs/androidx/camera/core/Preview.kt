// Stands in for CameraX Preview: the viewfinder use case (the stand-in draws nothing).
package androidx.camera.core

import android.util.Size

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    class Builder {
        fun setTargetResolution(resolution: Size): Builder = this
        fun build(): Preview = Preview()
    }
}
