/*
 * Pairs status, message and code with a non-null list of ListOpdModel; the list itself may be
 * empty.
 */
package com.bellavia.indramayukab.models

data class ListOpdFetch (val status: Boolean, val message: String, val code: Int, val data: List<ListOpdModel>)
