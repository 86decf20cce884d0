/*
 * Passes its five arguments unchanged to CameraAbsenActivity.setMessage.
 */
package com.bellavia.indramayukab.activities.tensorflow

import com.bellavia.indramayukab.activities.CameraAbsenActivity

object Logger {
    fun log(message: String, time: Int, result: Boolean, scoreString: String, color: Int) {
        CameraAbsenActivity.setMessage(message, time, result, scoreString, color)
    }
}
