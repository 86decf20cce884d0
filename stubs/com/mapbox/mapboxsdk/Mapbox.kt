// Stands in for the Mapbox Maps SDK entry point (com.mapbox.mapboxsdk.Mapbox): keeps the access token.
package com.mapbox.mapboxsdk

import android.content.Context

object Mapbox {
    @Volatile
    var accessToken: String? = null
        private set

    @JvmStatic
    fun getInstance(context: Context, accessToken: String?): Mapbox {
        this.accessToken = accessToken
        return this
    }
}
