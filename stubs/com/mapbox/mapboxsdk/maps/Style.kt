// Stands in for Mapbox Style: a loaded map style (images added to it are not drawn here).
package com.mapbox.mapboxsdk.maps

import android.graphics.drawable.Drawable

class Style internal constructor() {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    fun addImage(name: String, image: Drawable) {}
}
