/*
 * Wraps a KehadiranDataModel with status, message and integer code, in the same four-field layout
 * as HomeModel.
 */
package com.bellavia.indramayukab.models

data class KehadiranModel(val status:Boolean, val message : String, val code: Int, val data: KehadiranDataModel)
