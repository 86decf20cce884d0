/*
 * Holds three strings as one immutable value, carried by KehadiranModel as its data.
 */
package com.bellavia.indramayukab.models

data class KehadiranDataModel(val kehadiran: String, val ketidakhadiran: String, val kegiatan: String)
