// Stands in for Mapbox PolygonOptions: a filled polygon to draw on the map.
package com.mapbox.mapboxsdk.annotations

import com.mapbox.mapboxsdk.geometry.LatLng

class PolygonOptions {
    var strokeColor = 0
        private set
    var fillColor = 0
        private set
    var alpha = 1f
        private set
    private val pointList = ArrayList<LatLng>()
    val points: List<LatLng> get() = pointList

    fun strokeColor(color: Int): PolygonOptions = apply { strokeColor = color }
    fun fillColor(color: Int): PolygonOptions = apply { fillColor = color }
    fun alpha(alpha: Float): PolygonOptions = apply { this.alpha = alpha }
    fun addAll(points: Iterable<LatLng>): PolygonOptions = apply { pointList.addAll(points) }
}
