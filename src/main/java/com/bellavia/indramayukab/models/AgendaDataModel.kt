/*
 * Immutable holder of five string fields for one agenda entry.
 */
package com.bellavia.indramayukab.models

data class AgendaDataModel (
    val nama:String,
    val lokasi:String,
    val tanggal:String,
    val hari:String,
    val blnThn:String
)
