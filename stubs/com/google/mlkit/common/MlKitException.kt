// Stands in for ML Kit's MlKitException (com.google.mlkit.common): a failure with an error code.
package com.google.mlkit.common

class MlKitException(message: String, val errorCode: Int) : Exception(message) {
    companion object {
        const val UNAVAILABLE = 14
    }
}
