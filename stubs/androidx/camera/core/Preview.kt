// Stands in for CameraX Preview: the viewfinder use case (the stand-in draws nothing).
package androidx.camera.core

import android.util.Size

class Preview private constructor(val targetResolution: Size?) : UseCase() {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(resolution: Size)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        private var resolution: Size? = null
        fun setTargetResolution(resolution: Size): Builder = apply { this.resolution = resolution }
        fun build(): Preview = Preview(resolution)
    }
}
