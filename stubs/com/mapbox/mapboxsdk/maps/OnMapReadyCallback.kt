// Stands in for Mapbox OnMapReadyCallback: told when the map can be used.
package com.mapbox.mapboxsdk.maps

fun interface OnMapReadyCallback {
    fun onMapReady(mapboxMap: MapboxMap)
}
