package com.bellavia.indramayukab

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.camera.core.CameraScene
import androidx.lifecycle.MutableLiveData
import com.bellavia.indramayukab.activities.CameraAbsenActivity
import com.bellavia.indramayukab.models.LoginDataModel
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import presensiserver.PresensiServer
import presensiserver.Seed
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part in the tests: the server stand-in on loopback, granted permissions, GPS, the
 * device stand-ins fed with a fix or a picture, a session, and the main looper run while replies come in.
 */
abstract class AppHost {
    lateinit var server: PresensiServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    open fun seed(): Seed = Seed.load()

    @Before
    fun startHost() {
        server = PresensiServer(seed())
        System.setProperty("presensi.server", server.start())
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        gps(true)
        CameraScene.show(null)
        Helper.facesModel = null
        Helper.harusUpdate = false
        // The host drops a test's unrun main-thread tasks, which would leave a posted value stuck.
        CameraAbsenActivity.result = MutableLiveData()
    }

    @After
    fun stopHost() {
        CameraScene.show(null)
        server.shutdown()
    }

    /** Runs the main looper and its clock until the condition holds, while the server's replies come in. */
    fun waitUntil(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for a while, so that a late reply would have come in. */
    fun pause(ms: Long) = System.currentTimeMillis().let { t -> waitUntil("$ms ms") { System.currentTimeMillis() > t + ms } }

    /** Logs in through the app's own Service and keeps the session as LoginActivity does. */
    fun session(username: String = "andi", password: String = username + "123"): LoginDataModel {
        val data = DataRepository.create().getLogin(username, password).execute().body()!!.data
        val sp = SessionManager(app)
        sp.save(app.getString(R.string.sp_id), data.id)
        sp.save(app.getString(R.string.sp_nama), data.nama)
        sp.save(app.getString(R.string.sp_email), data.email)
        sp.save(app.getString(R.string.sp_nohp), data.nohp)
        sp.save(app.getString(R.string.sp_nip), data.nip)
        sp.save(app.getString(R.string.sp_token), data.token)
        sp.save(app.getString(R.string.sp_islogin), true)
        sp.save(app.getString(R.string.sp_stshideupdateconfirm), false)
        sp.save(app.getString(R.string.sp_facemap), true)
        return data
    }

    /** Points services made from now on at a path the server doesn't serve: every call gets HTTP 404, no body. */
    fun httpErrors() = System.setProperty("presensi.server", System.getProperty("presensi.server") + "tidak-ada/")

    fun gps(on: Boolean) = shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /** A platform GPS fix, as the device would report it. */
    fun fix(latitude: Double, longitude: Double, accuracy: Float = 5f, mock: Boolean = false) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.accuracy = accuracy
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        location.isMock = mock
        shadowOf(locationManager).simulateLocation(location)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** A grey picture whose brightness runs down its rows: rising for one face, falling for another. */
    fun picture(rising: Boolean = true, size: Int = 240): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (y in 0 until size) {
            val v = if (rising) 30 + 200 * y / size else 230 - 200 * y / size
            for (x in 0 until size) bitmap.setPixel(x, y, Color.rgb(v, v, v))
        }
        return bitmap
    }

    /** Stores a face scan as the app's own scanlog-N.gjpg under CtrRecognizer's folder. */
    fun storeScan(bitmap: Bitmap, n: Int = 0): File {
        CtrRecognizer(app)
        val file = File(CtrRecognizer.mPath + "scanlog-$n.gjpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }
}
