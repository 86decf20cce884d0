// Stands in for Mapbox CameraPosition: where the map camera looks.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

class CameraPosition private constructor() {
    class Builder {
        fun target(target: LatLng?): Builder = this
        fun zoom(zoom: Double): Builder = this
        fun build(): CameraPosition = CameraPosition()
    }
}
