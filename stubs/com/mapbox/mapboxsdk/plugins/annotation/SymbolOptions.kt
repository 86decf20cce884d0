// Stands in for Mapbox SymbolOptions: an icon to place at a point.
package com.mapbox.mapboxsdk.plugins.annotation

import com.mapbox.mapboxsdk.geometry.LatLng

class SymbolOptions {
    var latLng: LatLng? = null
        private set
    var iconImage: String? = null
        private set

    // The point is copied, as the real options turn it into a geometry at once.
    fun withLatLng(latLng: LatLng): SymbolOptions = apply { this.latLng = latLng.copy() }
    fun withIconImage(iconImage: String): SymbolOptions = apply { this.iconImage = iconImage }
}
