// Stands in for Mapbox core PermissionsListener: told why and whether location permission was given.
package com.mapbox.android.core.permissions

interface PermissionsListener {
    fun onExplanationNeeded(permissionsToExplain: List<String>)
    fun onPermissionResult(granted: Boolean)
}
