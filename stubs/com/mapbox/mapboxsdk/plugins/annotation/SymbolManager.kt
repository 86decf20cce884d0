// Stands in for the Mapbox annotation plugin's SymbolManager and Symbol: icons placed on the map, kept in a list.
package com.mapbox.mapboxsdk.plugins.annotation

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

class Symbol internal constructor(val latLng: LatLng?, val iconImage: String?)

class SymbolManager(mapView: MapView, map: MapboxMap, style: Style) {
    var iconAllowOverlap = false
    private val symbolList = ArrayList<Symbol>()
    val symbols: List<Symbol> get() = symbolList

    fun create(options: SymbolOptions): Symbol = Symbol(options.latLng, options.iconImage).also { symbolList.add(it) }
}
