/*
 * Reply from the profil endpoint, wrapping status, message and code around DataProfil.
 */
package com.bellavia.indramayukab.models

data class ProfilResponse(
    val status: Boolean,
    val message: String,
    val code: Int,
    val data: DataProfil
)
