/*
 * Nine immutable string fields; the generated equals and toString cover all nine, token and
 * facemap included.
 */
package com.bellavia.indramayukab.models

data class LoginDataModel(
        val id: String,
        val nama: String,
        val nip: String,
        val urlProfil: String,
        val username: String,
        val facemap: String,
        val token: String,
        val email: String,
        val nohp: String
)
