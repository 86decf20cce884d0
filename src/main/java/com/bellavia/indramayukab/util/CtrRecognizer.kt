/*
 * Keeps one directory under the app's external files dir that holds images named with extJpg. Each
 * constructor stores the path in the shared companion field and creates the directory and a
 * .nomedia file, and the other methods list, check or delete those images. The companion's path is
 * lateinit, so an instance must be built before the companion check runs.
 */
package com.bellavia.indramayukab.util

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale

class CtrRecognizer(context: Context) {
    var prob: Int
    private var labelsFile: Labels? = null

    private var count: Int

    init {
        this.count = 0

        prob = 999

        // Stored in the companion, so every instance and the static check share the path set by
        // the latest constructor.
        Companion.mPath = "${context.getExternalFilesDir(null)}/"
        Log.d(TAG, "App external dir: " + Companion.mPath)
        setPath()
    }

    private fun setPath() {
        // mkdirs returns false when the directory already exists, so only a new creation is
        // logged.
        if (File(Companion.mPath).mkdirs()) {
            Log.d(TAG, "Create ${Companion.mPath} Success")
        }
        labelsFile = Labels(Companion.mPath)
        // The .nomedia marker keeps the media scanner from indexing these images, and
        // createNewFile leaves an existing marker alone.
        val file = File(Companion.mPath + ".nomedia")
        if (file.createNewFile()) {
            Log.d(TAG, "Create file .nomedia Success")
        }
    }

    fun deleteRekamWajah() {
        for (fileScan in listImageScan()) {
            if (fileScan.exists() && fileScan.isFile) {
                fileScan.delete()
            }
        }
    }

    fun listImageScan(): Array<File> {
        return File(Companion.mPath).listFiles { dir, name ->
            name.lowercase(Locale.ROOT).endsWith(
                    extJpg
            )
        }
    }

    val mPath: String
        get() = Companion.mPath

    fun cekDataRekamWajah(): Boolean {
        val files =
                File(Companion.mPath).listFiles { dir, name -> name.lowercase(Locale.ROOT).endsWith(extJpg) }
        // A null listing, as from a missing directory, counts as no data.
        return files?.isNotEmpty() == true
    }

    companion object {
        private const val TAG = "CtrRecognizer::Class"
        const val extPng = ".png"
        const val extJpg = ".gjpg"

        var labels: IntArray? = null

        lateinit var mPath: String

        fun cekDataRekamWajah(): Boolean {
            val files =
                    File(mPath).listFiles { dir, name -> name.lowercase(Locale.ROOT).endsWith(extJpg) }
            return files?.isNotEmpty() == true
        }

        const val HEIGHT: Int = 128
        const val WIDTH: Int = 128
    }
}
