/*
 * Groups seven non-null string fields into one immutable value.
 */
package com.bellavia.indramayukab.models

data class DataProfil(val email: String, val nama: String, val nip: String, val noHp: String, val jabatan: String, val golongan: String, val skpd: String)
