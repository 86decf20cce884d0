// Stands in for ML Kit's MlKitException (com.google.mlkit.common): a failure of a detector.
package com.google.mlkit.common

class MlKitException(message: String) : Exception(message)
