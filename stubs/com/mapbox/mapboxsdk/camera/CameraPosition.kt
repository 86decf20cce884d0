// Stands in for Mapbox CameraPosition: where the map camera looks.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

data class CameraPosition(val target: LatLng?, val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0
        fun target(target: LatLng?): Builder = apply { this.target = target }
        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }
        fun build(): CameraPosition = CameraPosition(target, zoom)
    }
}
