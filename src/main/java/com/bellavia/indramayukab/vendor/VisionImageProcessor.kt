/*
 * The contract for a camera-frame processor: process one frame, with an optional overlay to draw
 * on, and stop.
 */
package com.bellavia.indramayukab.vendor

import androidx.camera.core.ImageProxy
import com.google.mlkit.common.MlKitException

interface VisionImageProcessor {

    @Throws(MlKitException::class)
    fun processImageProxy(image: ImageProxy, graphicOverlay: GraphicOverlay?)

    fun stop()
}
