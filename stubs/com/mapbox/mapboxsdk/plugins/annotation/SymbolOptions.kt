// Stands in for Mapbox SymbolOptions: an icon to place at a point.
package com.mapbox.mapboxsdk.plugins.annotation

import com.mapbox.mapboxsdk.geometry.LatLng

class SymbolOptions {
    fun withLatLng(latLng: LatLng): SymbolOptions = this
    fun withIconImage(iconImage: String): SymbolOptions = this
}
