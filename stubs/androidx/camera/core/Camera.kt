// Stands in for CameraX Camera: the handle bindToLifecycle returns.
package androidx.camera.core

interface Camera
