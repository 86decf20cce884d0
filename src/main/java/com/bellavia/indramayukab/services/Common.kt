/*
 * Stateless helpers for activities: reacting to an HTTP 401 by clearing the stored session and
 * returning to LoginActivity, converting images between files and Base64 text, checking the GPS
 * provider, and turning request failures into a toast. Nothing is kept between calls, so an
 * instance can be created wherever one is needed.
 */
package com.bellavia.indramayukab.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.util.Base64
import android.widget.Toast
import com.bellavia.indramayukab.activities.LoginActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException

class Common {

    /**
     * Returns false only for code 401, after the session is wiped and the login screen started;
     * any other code touches nothing and returns true. Example: 200 gives true, 401 gives false.
     */
    fun logout(code: Int, context: Context): Boolean {
        var status = true
        if (code == 401) {
            val sessionManager = SessionManager(context)
            sessionManager.clearSharedPreference()
            Toast.makeText(context, "UnAuthorization User", Toast.LENGTH_LONG).show()
            context.startActivity(Intent(context, LoginActivity::class.java))
            status = false
        }

        return status
    }


    fun encodeImage(path: String): String {
        val imagefile = File(path)
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(imagefile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        val bm = BitmapFactory.decodeStream(fis)
        val baos = ByteArrayOutputStream()
        // Re-encodes as JPEG at quality 100 whatever the source format, so a PNG file also comes
        // back as JPEG bytes; Base64.DEFAULT then wraps the text into lines.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b: ByteArray = baos.toByteArray()
        fis?.close()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    @Throws(IOException::class)
    fun decodeImage(base64: String, path: String) {
        val imgFile = File(path)
        // FileOutputStream truncates an existing file, so any old contents at path are replaced.
        val fos = FileOutputStream(imgFile)
        val pictureData: ByteArray = Base64.decode(base64, Base64.NO_WRAP)
        fos.write(pictureData)
        fos.close()
    }

    fun isGpsStatsEnable(activity: Activity): Boolean {
        val locationManager =
            activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun showErrMessage(activity: Activity, t: Throwable, isLongDuration: Boolean = true){

        var message = t.message

        // The timeout test must come first, because SocketTimeoutException is a subclass of
        // IOException and would otherwise get the unstable-network text. Any other throwable shows
        // its own message.
        if(t is SocketTimeoutException){
            message = "Sepertinya aplikasi membutuhkan waktu terlalu lama untuk merespons, silakan coba lagi nanti"
        } else if (t is IOException) {
            message = "Sepertinya Anda memiliki jaringan yang tidak stabil saat ini, silakan coba lagi ketika jaringan stabil."
        }

        val duration = if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT

        Toast.makeText(activity,message,duration).show()

    }
}
