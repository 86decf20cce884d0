/*
 * Same status, message and code envelope as LogModelFetch, holding LokasiPresensiModel entries.
 */
package com.bellavia.indramayukab.models

data class LokasiFetchModel (
    val status: Boolean,
    val message: String,
    val code: Int,
    val data: List<LokasiPresensiModel>
)
