// Stands in for Mapbox core PermissionsManager: asks the platform for location permission and reports the answer.
package com.mapbox.android.core.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager(private val listener: PermissionsListener?) {

    fun requestLocationPermissions(activity: Activity?) {
        val act = requireNotNull(activity) { "activity is null" }
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val toExplain = permissions.filter { ActivityCompat.shouldShowRequestPermissionRationale(act, it) }
        if (toExplain.isNotEmpty()) listener?.onExplanationNeeded(toExplain)
        ActivityCompat.requestPermissions(act, permissions, REQUEST_PERMISSIONS_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            listener?.onPermissionResult(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    companion object {
        private const val REQUEST_PERMISSIONS_CODE = 0

        @JvmStatic
        fun areLocationPermissionsGranted(context: Context?): Boolean {
            // Null gives false here, while Mapbox's method passes the context straight to
            // ContextCompat.checkSelfPermission.
            val ctx = context ?: return false
            return granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ||
                granted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        private fun granted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
