// Stands in for Mapbox CameraUpdateFactory and CameraUpdate: a camera move to hand to the map.
package com.mapbox.mapboxsdk.camera

class CameraUpdate internal constructor()

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition): CameraUpdate = CameraUpdate()
}
