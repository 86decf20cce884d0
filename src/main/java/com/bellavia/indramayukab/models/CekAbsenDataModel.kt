/*
 * Holds one boolean flag and two strings as an immutable value, carried inside HomeModel's data
 * field.
 */
package com.bellavia.indramayukab.models

data class CekAbsenDataModel(val ismasuk: Boolean, val tanggal: String, val judul: String)
