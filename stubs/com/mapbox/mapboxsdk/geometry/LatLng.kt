// Stands in for Mapbox LatLng: a latitude/longitude pair.
package com.mapbox.mapboxsdk.geometry

class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)
