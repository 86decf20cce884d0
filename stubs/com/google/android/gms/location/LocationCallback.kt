// Stands in for Play services LocationCallback: receives location results.
package com.google.android.gms.location

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}
