// Stands in for ML Kit's FaceLandmark: a point on a detected face (the stand-in reports none).
package com.google.mlkit.vision.face

import android.graphics.PointF

class FaceLandmark private constructor(val position: PointF)
