// Stands in for Mapbox Style: a loaded map style and the images added to it.
package com.mapbox.mapboxsdk.maps

import android.graphics.drawable.Drawable

class Style internal constructor(val uri: String) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    private val imageMap = LinkedHashMap<String, Drawable>()
    val images: Map<String, Drawable> get() = imageMap

    fun addImage(name: String, image: Drawable) {
        imageMap[name] = image
    }
}
