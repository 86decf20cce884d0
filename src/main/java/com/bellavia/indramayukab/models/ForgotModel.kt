/*
 * Wraps a ForgotDataModel with a status flag and message; data is non-null, so it must always be
 * supplied.
 */
package com.bellavia.indramayukab.models

data class ForgotModel(val status: Boolean, val message: String, val data: ForgotDataModel)
