/*
 * Immutable holder of five string fields for one attendance record.
 */
package com.bellavia.indramayukab.models

data class AbsenDataModel (
    val tanggal:String,
    val jam:String,
    val hari:String,
    val timestamp:String,
    val lokasi:String
)
