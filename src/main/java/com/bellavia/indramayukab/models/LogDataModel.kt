/*
 * Immutable record of four strings: jenis, tanggal, waktu and lokasi.
 */
package com.bellavia.indramayukab.models

data class LogDataModel(
        val jenis: String,
        val tanggal: String,
        val waktu: String,
        val lokasi: String
)
