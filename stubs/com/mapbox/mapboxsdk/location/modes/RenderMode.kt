// Stands in for Mapbox RenderMode: how the user's location is drawn.
package com.mapbox.mapboxsdk.location.modes

object RenderMode {
    const val COMPASS = 4
    const val NORMAL = 18
}
