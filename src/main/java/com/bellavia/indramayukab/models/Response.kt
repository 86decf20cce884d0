/*
 * Status, message and code reply for endpoints that return no payload, such as saving a profile.
 */
package com.bellavia.indramayukab.models

data class Response(
    val status: Boolean,
    val message: String,
    val code: Int
)
