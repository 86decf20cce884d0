// Stands in for TensorFlow Lite's Delegate: a hardware back end for the interpreter.
package org.tensorflow.lite

interface Delegate
