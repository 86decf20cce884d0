// Stands in for the Mapbox Maps SDK entry point (com.mapbox.mapboxsdk.Mapbox): takes the access token, which no map service here needs.
package com.mapbox.mapboxsdk

import android.content.Context

object Mapbox {
    @JvmStatic
    fun getInstance(context: Context, accessToken: String?): Mapbox = this
}
