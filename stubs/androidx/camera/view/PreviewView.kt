// Stands in for CameraX PreviewView: the viewfinder widget (an empty FrameLayout here).
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    // Readable as a property and, as the app calls it, as getSurfaceProvider().
    @get:JvmName("surfaceProviderProperty")
    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { }

    fun getSurfaceProvider(): Preview.SurfaceProvider = surfaceProvider
}
