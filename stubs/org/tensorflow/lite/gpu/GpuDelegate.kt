// Stands in for TensorFlow Lite's GpuDelegate: the GPU back end (nothing to run on here).
package org.tensorflow.lite.gpu

import org.tensorflow.lite.Delegate

class GpuDelegate : Delegate
