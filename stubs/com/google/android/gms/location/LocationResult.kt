// Stands in for Play services LocationResult: the fixes of one delivery.
package com.google.android.gms.location

import android.location.Location

class LocationResult(val locations: List<Location>)
