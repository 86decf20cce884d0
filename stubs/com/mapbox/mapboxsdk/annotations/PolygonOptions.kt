// Stands in for Mapbox PolygonOptions: a filled polygon to draw on the map.
package com.mapbox.mapboxsdk.annotations

import com.mapbox.mapboxsdk.geometry.LatLng

class PolygonOptions {
    fun strokeColor(color: Int): PolygonOptions = this
    fun fillColor(color: Int): PolygonOptions = this
    fun alpha(alpha: Float): PolygonOptions = this
    fun addAll(points: Iterable<LatLng>): PolygonOptions = this
}
