/*
 * Reads camera settings from the app's default shared preferences, using resource strings as keys:
 * whether the live viewport is on (true when unset) and a target resolution for each lens.
 */
package com.bellavia.indramayukab.vendor

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Size
import androidx.camera.core.CameraSelector
import com.bellavia.indramayukab.R

object PreferenceUtils {

    fun isCameraLiveViewportEnabled(context: Context): Boolean =
        prefs(context).getBoolean(context.getString(R.string.pref_key_camera_live_viewport), true)

    // "WxH" from the lens' preference; null when unset or unparsable.
    fun getCameraXTargetResolution(context: Context, lensFacing: Int): Size? {
        // Any lens value other than front falls back to the rear camera's key.
        val keyId = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            R.string.pref_key_camerax_front_camera_target_resolution
        } else {
            R.string.pref_key_camerax_rear_camera_target_resolution
        }
        return try {
            prefs(context).getString(context.getString(keyId), null)?.let { Size.parseSize(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The suppression covers android.preference.PreferenceManager, which the platform has
     * deprecated.
     */
    @Suppress("DEPRECATION")
    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
