/*
 * Same envelope as AbsenModel, but its data is a list of AgendaDataModel entries.
 */
package com.bellavia.indramayukab.models

data class AgendaModel (
    val status: Boolean,
    val message: String,
    val code: Int,
    val data: List<AgendaDataModel>
)
