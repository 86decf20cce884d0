/*
 * A plain class, not a data class, so instances compare by identity.
 */
package com.bellavia.indramayukab.models

class LogModel (
    var log_id: String,
    var keterangan: String,
    var jam: String,
    var tgl: String,
    var jenis: String
)
