/*
 * Wraps one AbsenDataModel with a status flag, message and code.
 */
package com.bellavia.indramayukab.models

data class AbsenModel (
    val status: Boolean,
    val message: String,
    val code: Int,
    val data: AbsenDataModel
)
