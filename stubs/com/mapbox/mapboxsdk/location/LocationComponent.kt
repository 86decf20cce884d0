// Stands in for Mapbox LocationComponent: the user's location on the map; it must be activated before use.
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.Style

class LocationComponent internal constructor() {
    private var activated = false

    var isLocationComponentEnabled = false
        set(value) {
            requireActivated()
            field = value
        }
    var cameraMode = CameraMode.NONE
        set(value) {
            requireActivated()
            field = value
        }
    var renderMode = RenderMode.NORMAL
        set(value) {
            requireActivated()
            field = value
        }

    fun activateLocationComponent(context: Context, style: Style) {
        activated = true
    }

    fun zoomWhileTracking(zoom: Double) = requireActivated()

    /**
     * Mapbox throws its own LocationComponentNotInitializedException here, not the
     * IllegalStateException this check raises.
     */
    private fun requireActivated() = check(activated) { "LocationComponent has not been activated" }
}
