/*
 * Wraps a list of LogDataModel entries with status, message and code.
 */
package com.bellavia.indramayukab.models

data class LogModelFetch (
    val status: Boolean,
    val message: String,
    val code: Int,
    val data: List<LogDataModel>
)
