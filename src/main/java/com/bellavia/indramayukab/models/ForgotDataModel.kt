/*
 * Holds three strings and an integer btsjamexp; ForgotModel carries it as its data field.
 */
package com.bellavia.indramayukab.models

data class ForgotDataModel(val no_hp: String, val email: String, val url: String, val btsjamexp: Int)
