/*
 * Pairs status, message and code with a non-null CekAbsenDataModel payload.
 */
package com.bellavia.indramayukab.models

data class HomeModel(val status: Boolean, val message: String, val code: Int, val data: CekAbsenDataModel)
