/*
 * Asks for camera, location and storage permissions in one request and checks the answer. The
 * request code is fixed at construction, so the same instance can match its own result.
 * checkPermission is called first, then processPermissionsResult receives the arguments of the
 * activity's onRequestPermissionsResult and is true only when the code matches and every returned
 * result is granted.
 */
package com.bellavia.indramayukab.services

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class ManagePermisions(private val activity: Activity, private val requestCode: Int) {

    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // Requests only the permissions not granted yet; nothing when all are.
    fun checkPermission() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    // An empty result (request cancelled) counts as not granted.
    fun processPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
        return requestCode == this.requestCode && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
