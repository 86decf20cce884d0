// Stands in for Mapbox MapView: the map widget (an empty FrameLayout) that hands out its MapboxMap.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val main = Handler(Looper.getMainLooper())
    private val map = MapboxMap()
    private var destroyed = false

    fun getMapAsync(callback: OnMapReadyCallback) {
        // Always posted; Mapbox's MapView calls back at once if its map is already ready.
        if (!destroyed) main.post { callback.onMapReady(map) }
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    fun onDestroy() {
        destroyed = true
        main.removeCallbacksAndMessages(null)
        map.destroy()
    }
}
