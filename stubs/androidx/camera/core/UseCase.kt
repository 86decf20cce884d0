// Stands in for CameraX UseCase: something bound to the camera for a lifecycle owner.
package androidx.camera.core

import androidx.lifecycle.LifecycleOwner

abstract class UseCase {
    internal var owner: LifecycleOwner? = null
        private set

    // Called by ProcessCameraProvider with the owner on bind and null on unbind.
    internal open fun bind(owner: LifecycleOwner?) {
        this.owner = owner
    }

    internal open fun ownerStarted() {}
}
