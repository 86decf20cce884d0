// Stands in for Play services LocationRequest: how often and how precisely to ask for fixes.
package com.google.android.gms.location

class LocationRequest private constructor() {
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
    var interval: Long = 3_600_000L

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
