/*
 * Settings of one embedding model: asset file, match thresholds and tensor sizes.
 */
package com.bellavia.indramayukab.activities.tensorflow.model

class ModelInfo(
    val name: String,
    val assetsFilename: String,
    val cosineThreshold: Float,
    val l2Threshold: Float,
    val outputDims: Int,
    val inputDims: Int
)
