package com.bellavia.indramayukab.activities.tensorflow.model

object Models {
    /**
     * Embeddings of 128 floats from 160-pixel input.
     */
    val FACENET = ModelInfo("FaceNet", "facenet.tflite", 0.4f, 10f, 128, 160)
}
