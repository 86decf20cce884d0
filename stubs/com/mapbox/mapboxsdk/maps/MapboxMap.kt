// Stands in for Mapbox MapboxMap: the map behind a MapView; loads styles, and draws and moves nothing.
package com.mapbox.mapboxsdk.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.location.LocationComponent

class MapboxMap internal constructor() {
    private val main = Handler(Looper.getMainLooper())
    private var destroyed = false
    private var style: Style? = null
    private var loading: Style? = null
    private val styleWaiters = ArrayList<Style.OnStyleLoaded>()

    val locationComponent = LocationComponent()

    // Loading takes time, so the style arrives on a later turn of the main looper; a newer setStyle wins.
    fun setStyle(uri: String, callback: Style.OnStyleLoaded) {
        val next = Style()
        style = null
        loading = next
        main.post {
            if (destroyed || loading !== next) return@post
            loading = null
            style = next
            callback.onStyleLoaded(next)
            val waiting = styleWaiters.toList()
            styleWaiters.clear()
            waiting.forEach { it.onStyleLoaded(next) }
        }
    }

    fun getStyle(callback: Style.OnStyleLoaded) {
        val loaded = style
        if (loaded != null) callback.onStyleLoaded(loaded) else styleWaiters.add(callback)
    }

    fun animateCamera(update: CameraUpdate, durationMs: Int) {}

    fun addPolygon(options: PolygonOptions) {}

    internal fun destroy() {
        destroyed = true
        main.removeCallbacksAndMessages(null)
        styleWaiters.clear()
    }
}
