/*
 * lat, long and radius are stored as strings, so numeric use needs parsing.
 */
package com.bellavia.indramayukab.models

data class LokasiPresensiModel(
    var nama: String,
    var lat: String,
    var long: String,
    var radius: String
)
