/*
 * Bundles a status flag, a message and an integer code as one immutable value with generated
 * equality.
 */
package com.bellavia.indramayukab.models

data class DaftarUserFetch(val status: Boolean, val message: String, val code: Int)
