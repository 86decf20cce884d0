/*
 * Data class wrapping one nama string, with generated equals, hashCode and copy.
 */
package com.bellavia.indramayukab.models

data class dataFaceMap(
    val nama: String
)
