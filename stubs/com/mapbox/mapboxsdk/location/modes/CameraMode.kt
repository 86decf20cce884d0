// Stands in for Mapbox CameraMode: how the camera follows the user's location.
package com.mapbox.mapboxsdk.location.modes

object CameraMode {
    const val NONE = 8
    const val TRACKING = 24
}
