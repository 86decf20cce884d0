// Stands in for Mapbox LocationComponent: the user's location on the map; keeps what it was told.
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.Style

class LocationComponent internal constructor() {
    var isLocationComponentActivated = false
        private set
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
    var zoom: Double? = null
        private set

    fun activateLocationComponent(context: Context, style: Style) {
        isLocationComponentActivated = true
    }

    fun zoomWhileTracking(zoom: Double) {
        requireActivated()
        this.zoom = zoom
    }

    private fun requireActivated() = check(isLocationComponentActivated) { "LocationComponent has not been activated" }
}
