/*
 * Holds a mutable integer id and nama pair, compared by both fields.
 */
package com.bellavia.indramayukab.models

data class ListOpdModel (
    var id: Int,
    var nama: String
)
