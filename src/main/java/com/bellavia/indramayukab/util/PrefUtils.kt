/*
 * Resolves a content Uri to a path string by reading MediaStore's DATA column from the first row
 * of a resolver query.
 */
package com.bellavia.indramayukab.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

object PrefUtils {
    fun getRealPathFromUri(context: Context, contentUri: Uri): String {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(
                    MediaStore.Images.Media.DATA
            )
            cursor = context.contentResolver.query(
                    contentUri, proj, null, null, null
            )
            val column_index = cursor!!.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA
            )
            cursor.moveToFirst()
            cursor.getString(column_index)
        } finally {
            // Runs even when the query or the column lookup throws, so an opened cursor is always
            // released.
            cursor?.close()
        }
    }
}
