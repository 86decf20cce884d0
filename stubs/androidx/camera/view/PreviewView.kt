// Stands in for CameraX PreviewView: the viewfinder widget (an empty FrameLayout here).
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun getSurfaceProvider(): Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
