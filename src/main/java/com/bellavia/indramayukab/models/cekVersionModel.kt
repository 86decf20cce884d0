/*
 * Reply from cekversion, adding the harusupdate flag to the usual status fields.
 */
package com.bellavia.indramayukab.models

data class cekVersionModel(
    val status: Boolean,
    val message: String,
    val code: Int,
    val harusupdate: Boolean
)
