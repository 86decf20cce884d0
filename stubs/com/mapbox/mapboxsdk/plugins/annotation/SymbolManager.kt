// Stands in for the Mapbox annotation plugin's SymbolManager: icons placed on the map (none are drawn here).
package com.mapbox.mapboxsdk.plugins.annotation

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

class SymbolManager(mapView: MapView, map: MapboxMap, style: Style) {
    var iconAllowOverlap = false

    fun create(options: SymbolOptions) {}
}
