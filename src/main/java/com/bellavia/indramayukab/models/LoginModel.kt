/*
 * Pairs a status flag and message with one non-null LoginDataModel.
 */
package com.bellavia.indramayukab.models

data class LoginModel(
    val status: Boolean,
    val message: String,
    val data: LoginDataModel
)
