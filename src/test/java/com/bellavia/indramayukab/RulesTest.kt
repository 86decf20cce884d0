/*
 * Each test isolates one rule and drives it as directly as it can be reached: a fragment method
 * called with a made-up Location, a companion function with fixed inputs, private methods reached
 * by reflection through call, or fields such as mode or the clock's counters set before a single
 * step runs. Where a value can be derived, the expected value is derived rather than copied, with
 * Location.distanceBetween as the common measure of metres. Screens come from start or
 * Robolectric.buildActivity, the latter without setup when an instance is all that is needed.
 */
package com.bellavia.indramayukab

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bellavia.indramayukab.activities.AbsenActivity
import com.bellavia.indramayukab.activities.CameraAbsenActivity
import com.bellavia.indramayukab.activities.MainActivity
import com.bellavia.indramayukab.activities.PengaturanActivity
import com.bellavia.indramayukab.adapters.LogAdapter
import com.bellavia.indramayukab.fragments.DashboardFragment
import com.bellavia.indramayukab.fragments.PetaFragment
import com.bellavia.indramayukab.models.LogModel
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.LoadingDialogCustom
import com.google.mlkit.vision.face.Face
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.time.Duration

/** The rules the jobs rest on: distances, geometry, face checks, sampling, the clock, lists, messages, files. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppHost() {

    /**
     * Builds a Location with only latitude and longitude set.
     */
    private fun location(latitude: Double, longitude: Double) =
        Location("test").apply { this.latitude = latitude; this.longitude = longitude }

    /**
     * Returns the metres that Location.distanceBetween writes into the first slot of its result
     * array.
     */
    private fun metres(a: Location, latitude: Double, longitude: Double): Float =
        FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, latitude, longitude, it) }[0]

    private fun colour(id: Int) = ContextCompat.getColor(app, id)

    /**
     * Finds the one declared method with that name, private ones included, and invokes it on the
     * receiver. single throws when the name is missing or overloaded, so the name must be unique
     * in that class.
     */
    private fun Any.call(name: String, vararg args: Any): Any? =
        javaClass.declaredMethods.single { it.name == name }.apply { isAccessible = true }.invoke(this, *args)

    // 1. Dashboard: inside a radius, or the nearest place with its distance

    @Test
    fun dashboardNamesThePlaceWhoseRadiusHoldsTheUserElseTheNearestWithItsDistance() {
        session()
        val main = start(MainActivity::class.java).get()
        // The dashboard is the single DashboardFragment among the main screen's fragments.
        val dash = main.supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()
        val view = dash.requireView()
        waitUntil("today's status") { view.findViewById<TextView>(R.id.dash_text_status).text.isNotEmpty() }
        dash.datang = true
        val status = view.findViewById<TextView>(R.id.dash_text_check_location)
        val checkIn = view.findViewById<Button>(R.id.btn_check_in)
        // check hands a location to cekStatusLokasi and waits for the status text to change, so
        // each expected text must differ from the one before it.
        fun check(user: Location) {
            val before = status.text.toString()
            dash.cekStatusLokasi(user)
            waitUntil("the location status") { status.text.toString() != before }
        }

        // Due south of Kantor Diskominfo (the first place), 1000.x m: the boundary still shows metres.
        val user = location(-6.3270 - 1000.5 / 110600, 108.3240)
        // 1000.5 / 110600 degrees is a first guess at 1000.5 m south, taking about 110600 m per
        // degree of latitude. Each of the four repeats shifts the point by the remaining error in
        // metres, which brings it to about 1000.5 m, and that truncates to 1000.
        repeat(4) { user.latitude += (metres(user, -6.3270, 108.3240) - 1000.5) / 110600 }
        assertEquals(1000, metres(user, -6.3270, 108.3240).toInt())
        // Pendopo Kabupaten must be farther away than Kantor Diskominfo, so Kantor Diskominfo is
        // the nearest place.
        assertTrue(metres(user, -6.3262, 108.3205) > 1000)
        check(user)
        // At 1000 m the text still gives metres, in kuning_400, and check-in stays disabled.
        assertEquals("Jarak anda dengan lokasi presensi terdekat (KANTOR DISKOMINFO) 1000 meter", status.text.toString())
        assertEquals(colour(R.color.kuning_400), status.currentTextColor)
        assertFalse(checkIn.isEnabled)
        assertEquals("Silahkan datang ke lokasi untuk melakukan presensi",
            view.findViewById<TextView>(R.id.dash_text_check_description).text.toString())

        // North of both, Pendopo Kabupaten (the second place) is nearer: about 1.8 km, shown as 1 Km.
        val far = location(-6.3100, 108.3205)
        // The bounds make Pendopo Kabupaten the nearest place at 1.5 to 2 km, so the distance in
        // whole kilometres truncates to 1 Km, shown in merah_400.
        assertTrue(metres(far, -6.3262, 108.3205) in 1500f..2000f && metres(far, -6.3270, 108.3240) > 1900f)
        check(far)
        assertEquals("Jarak anda dengan lokasi presensi terdekat (PENDOPO KABUPATEN) 1 Km", status.text.toString())
        assertEquals(colour(R.color.merah_400), status.currentTextColor)
        assertFalse(checkIn.isEnabled)

        // 140 m north of Pendopo: outside Kantor Diskominfo's 100 m, inside Pendopo's own 150 m.
        val inside = location(-6.3262 + 140.0 / 110600, 108.3205)
        assertTrue(metres(inside, -6.3262, 108.3205) in 100f..150f && metres(inside, -6.3270, 108.3240) > 100f)
        check(inside)
        // Inside a radius the text names the place in hijau_400; check-in is enabled and visible,
        // and check-out is gone.
        assertEquals("Anda berada dalam radius presensi PENDOPO KABUPATEN", status.text.toString())
        assertEquals(colour(R.color.hijau_400), status.currentTextColor)
        assertTrue(checkIn.isEnabled)
        assertEquals(View.VISIBLE, checkIn.visibility)
        assertEquals(View.GONE, view.findViewById<Button>(R.id.btn_check_out).visibility)
    }

    // 2. Map: the radius circle

    @Test
    fun circlePointsCloseARingOf36VerticesAtTheRadius() {
        val centre = LatLng(-6.3270, 108.3240)
        // A 100 m circle is 36 vertices 10 degrees apart plus a copy of the first that closes the
        // ring: 37 points, each within 1 m of 100 m from the centre.
        val points = PetaFragment.getCirclePoints(centre, 100.0)
        assertEquals(37, points.size)
        assertEquals(points.first().latitude, points.last().latitude, 0.0)
        assertEquals(points.first().longitude, points.last().longitude, 0.0)
        val metres = FloatArray(1)
        for (p in points) {
            Location.distanceBetween(centre.latitude, centre.longitude, p.latitude, p.longitude, metres)
            assertEquals(100.0, metres[0].toDouble(), 1.0)
        }
        // Point 0 lies due north, point 9 (90 degrees on) east and point 18 (180 degrees on)
        // south, so the bearings start at north and turn clockwise.
        assertEquals(centre.longitude, points[0].longitude, 0.0)
        assertTrue(points[0].latitude > centre.latitude)
        assertTrue(points[9].longitude > centre.longitude && points[18].latitude < centre.latitude)
    }

    // 3. Face: metrics, the best match, the challenges

    private fun camera(): CameraAbsenActivity = start(CameraAbsenActivity::class.java,
        Intent(app, CameraAbsenActivity::class.java).putExtra(CameraAbsenActivity.FROM_PAGE, CameraAbsenActivity.SCAN_PAGE)).get()

    @Test
    fun distancesAndTheBestMatchUnderTheL2Threshold() {
        val cam = camera()
        // L2Norm of (0,3) and (4,0) is sqrt(16 + 9) = 5; cosineSimilarity of (1,0) and (1,1) is 1
        // / sqrt(2), about 0.70710677.
        assertEquals(5f, cam.call("L2Norm", floatArrayOf(0f, 3f), floatArrayOf(4f, 0f)) as Float, 1e-6f)
        assertEquals(0.70710677f, cam.call("cosineSimilarity", floatArrayOf(1f, 0f), floatArrayOf(1f, 1f)) as Float, 1e-6f)
        // best pairs each score with one of the first three names, trimmed to the number of
        // scores. The lowest score wins when it is at most 10, anything above 10 gives unknown,
        // and a tie keeps the earlier name; e.g. 12, 9.5, 11 picks the second name at 9.5.
        fun best(vararg scores: Double) =
            cam.call("determineBestScoreUserName", scores.toList(), arrayOf("ani", "budi", "cici").copyOf(scores.size))
        assertEquals("budi", best(12.0, 9.5, 11.0))
        assertEquals("ani", best(10.0))
        assertEquals("unknown", best(10.01, 11.0))
        assertEquals("ani", best(3.0, 3.0))
    }

    @Test
    fun aRecognisedLoneFacePassesOnlyTheDrawnChallengeAndSavesThePicture() {
        val cam = camera()
        val absent = File(CtrRecognizer.mPath, "absent.jpg")
        val posts = ArrayList<Boolean>()
        val record = Observer<Boolean> { posts.add(it) }
        // result is a shared LiveData; the forever observer records every posted value and is
        // removed at the end of the test.
        CameraAbsenActivity.result.observeForever(record)
        // The defaults are open eyes, a small smile and a level head, so each case changes only
        // the value its challenge reads.
        fun face(x: Float = 0f, eyes: Float = 0.9f, smile: Float = 0.1f) = Face(Rect(0, 0, 160, 160),
            headEulerAngleX = x, leftEyeOpenProbability = eyes, rightEyeOpenProbability = eyes, smilingProbability = smile)
        // mode, a face that meets it, one just short of it, the instruction
        val challenges = listOf(
            Triple("blink", face(eyes = 0.1f) to face(eyes = 0.2f), "KEDIPKAN MATA UNTUK ABSENSI"),
            // 0.39f, not 0.4f: the app compares the Float with the Double 0.4, and 0.4f is just above it.
            Triple("smile", face(smile = 0.5f) to face(smile = 0.39f), "SILAHKAN SENYUM UNTUK ABSENSI"),
            Triple("lookUp", face(x = 13f) to face(x = 12f), "SILAHKAN MENENGADAHKAN KEPALA UNTUK ABSENSI"),
            Triple("lookDown", face(x = -9f) to face(x = -8f), "SILAHKAN MENUNDUKAN KEPALA UNTUK ABSENSI"))
        // mode is private, so it is set by reflection to force each challenge in turn.
        val modeField = CameraAbsenActivity::class.java.getDeclaredField("mode").apply { isAccessible = true }
        val info = cam.findViewById<TextView>(R.id.absenInfo)
        // A face that meets the mode must show PROSES SELESAI, post true and save absent.jpg,
        // while one just short keeps the instruction, posts false and saves nothing. The pairs are
        // eyes 0.1 against 0.2, smile 0.5 against 0.39, pitch 13 against 12 and pitch -9 against
        // -8.
        for ((mode, faces, instruction) in challenges) {
            modeField.set(cam, mode)
            for ((met, face) in listOf(true to faces.first, false to faces.second)) {
                // absent.jpg is deleted and the posts are cleared before each call, so the
                // assertions see only this call's effects.
                absent.delete()
                posts.clear()
                cam.handleFaceRecognitionResult(face, "andi", picture(), true, false)
                // Posted LiveData values reach the observer only after the main looper runs.
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals("$mode $met", if (met) "PROSES SELESAI" else instruction, info.text.toString())
                assertEquals("$mode $met", met, posts.first())
                assertEquals("$mode $met", met, absent.isFile)
            }
        }
        CameraAbsenActivity.result.removeObserver(record)
    }

    @Test
    fun anUnknownFaceSeveralFacesOrAPhotoFailWhateverTheChallenge() {
        val cam = camera()
        val absent = File(CtrRecognizer.mPath, "absent.jpg").apply { delete() }
        CameraAbsenActivity::class.java.getDeclaredField("mode").apply { isAccessible = true }.set(cam, "smile")
        val smiling = Face(Rect(0, 0, 160, 160), smilingProbability = 0.9f)
        val info = cam.findViewById<TextView>(R.id.absenInfo)
        // An unknown name fails with SINKRONISASI WAJAH GAGAL even though the face smiles in smile
        // mode, and so does a recognised name when the last argument is true.
        cam.handleFaceRecognitionResult(smiling, "unknown", picture(), true, false)
        assertEquals("SINKRONISASI WAJAH GAGAL", info.text.toString())
        cam.handleFaceRecognitionResult(smiling, "andi", picture(), true, true)
        assertEquals("SINKRONISASI WAJAH GAGAL", info.text.toString())
        // With the fourth argument false the face is reported as a video or photo.
        cam.handleFaceRecognitionResult(smiling, "andi", picture(), false, false)
        assertEquals("TERDETEKSI MENGGUNAKAN VIDEO/FOTO", info.text.toString())
        // After the failures the last post is false, no picture has been saved and the screen
        // stays open.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, CameraAbsenActivity.result.value)
        assertFalse(absent.exists() || cam.isFinishing)
    }

    // 4. Picture sampling before decoding, the same rule in two screens

    @Test
    fun sampleSizeHalvesWhileBothHalvesStayAtLeast800x600() {
        // The same cases run against MainActivity and PengaturanActivity, built without setup,
        // since they serve only as receivers for calculateInSampleSize.
        for (type in listOf(MainActivity::class.java, PengaturanActivity::class.java)) {
            val screen: Activity = Robolectric.buildActivity(type).get()
            fun sample(width: Int, height: Int) = screen.call("calculateInSampleSize",
                BitmapFactory.Options().apply { outWidth = width; outHeight = height }, 800, 600)
            // With 800x600 required, the size doubles while both halves divided by it stay at
            // least the target. For 4000x3000 the halves are 2000x1500, giving 2, then 4, and
            // doubling stops before 8 because 1500 / 4 = 375 < 600. For 3199 wide the half is
            // 1599, and 1599 / 2 = 799 < 800, so the size stays 2.
            assertEquals(type.simpleName, 4, sample(4000, 3000))
            assertEquals(type.simpleName, 4, sample(3200, 2400))
            assertEquals(type.simpleName, 2, sample(3199, 2400))
            // A side already at the target keeps the size at 1, whatever the other side is.
            assertEquals(type.simpleName, 1, sample(800, 600))
            assertEquals(type.simpleName, 1, sample(4000, 600))
            assertEquals(type.simpleName, 1, sample(800, 3000))
        }
    }

    // 5. Presensi clock

    @Test
    fun theClockTicksOneSecondCarryingIntoMinutesHoursAndMidnight() {
        gps(false)
        val absen = start(AbsenActivity::class.java).get()
        // With handler null, runnable advances the clock once per call without posting itself
        // again, so each tick sets jam, menit and detik and reads back a single step.
        absen.handler = null
        val clock = absen.findViewById<TextView>(R.id.txt_waktu)
        fun tick(jam: Int, menit: Int, detik: Int): String {
            absen.jam = jam; absen.menit = menit; absen.detik = detik
            absen.runnable.run()
            return clock.text.toString()
        }
        // Seconds carry into minutes and minutes into hours, 23:59:59 wraps to 00:00:00, and each
        // field is padded to two digits.
        assertEquals("00:00:00", tick(23, 59, 59))
        assertEquals("09:06:00", tick(9, 5, 59))
        assertEquals("10:00:00", tick(9, 59, 59))
        assertEquals("00:00:10", tick(0, 0, 9))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // handler null: no repost
        assertEquals("00:00:10", clock.text.toString())
    }

    // 6. History rows

    @Test
    fun aRowShowsItsDateOnlyWhenItDiffersFromTheRowAboveAndGreenOnlyForMasuk() {
        // The third row's jenis is lowercase, and the fourth row repeats the first row's date
        // after a row with a different date.
        val rows = arrayListOf(
            LogModel("1", "Kantor Diskominfo", "07:31", "02-11-2026", "Masuk"),
            LogModel("2", "Kantor Diskominfo", "16:02", "02-11-2026", "Pulang"),
            LogModel("3", "Kantor Diskominfo", "07:25", "03-11-2026", "masuk"),
            LogModel("4", "Kantor Diskominfo", "16:05", "02-11-2026", "Masuk"))
        val adapter = LogAdapter(app, rows)
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        // The date shows only when it differs from the date of the row just above, and the icon is
        // green only for jenis exactly Masuk, so the lowercase masuk row gets red.
        val expected = listOf(
            View.VISIBLE to R.drawable.ic_fingerprint_green_24dp, View.GONE to R.drawable.ic_fingerprint_red_24dp,
            View.VISIBLE to R.drawable.ic_fingerprint_red_24dp, View.VISIBLE to R.drawable.ic_fingerprint_green_24dp)
        for ((i, row) in expected.withIndex()) {
            adapter.onBindViewHolder(holder, i) // one holder, recycled row after row
            val date = holder.itemView.findViewById<TextView>(R.id.item_log_date)
            assertEquals("row $i", row.first, date.visibility)
            assertEquals("row $i", rows[i].tgl, date.text.toString())
            val icon = holder.itemView.findViewById<ImageView>(R.id.item_log_image).drawable
            // createdFromResId tells which drawable resource the icon was loaded from.
            assertEquals("row $i", row.second, shadowOf(icon).createdFromResId)
        }
    }

    // 7. Error toasts

    @Test
    fun errorsShowATimeoutANetworkOrTheirOwnMessage() {
        // A bare Activity is enough as the context for the toasts.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A timeout gets its fixed text as a long toast, a ConnectException with false as the
        // third argument gets the network text as a short toast, and any other exception shows its
        // own message.
        Common().showErrMessage(screen, SocketTimeoutException("timeout"))
        assertEquals("Sepertinya aplikasi membutuhkan waktu terlalu lama untuk merespons, silakan coba lagi nanti", toast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        Common().showErrMessage(screen, ConnectException("Failed to connect to /127.0.0.1:1"), false)
        assertEquals("Sepertinya Anda memiliki jaringan yang tidak stabil saat ini, silakan coba lagi ketika jaringan stabil.", toast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        Common().showErrMessage(screen, IllegalStateException("Expected BEGIN_OBJECT but was STRING"))
        assertEquals("Expected BEGIN_OBJECT but was STRING", toast())
    }

    // 8. Face scan files

    @Test
    fun onlyGjpgFilesInAnyCaseCountAsFaceScansAndOnlyTheyAreDeleted() {
        val ctr = CtrRecognizer(app)
        val dir = File(CtrRecognizer.mPath)
        // Only names ending in .gjpg, in any case, count as scans: x.gjpg.bak, a.jpg and
        // profil.png do not. The instance and companion cekDataRekamWajah must agree at every
        // step.
        for (name in listOf("a.jpg", "profil.png", "x.gjpg.bak")) File(dir, name).writeText(name)
        assertFalse(ctr.cekDataRekamWajah() || CtrRecognizer.cekDataRekamWajah())
        for (name in listOf("scanlog-0.gjpg", "A.GJPG")) File(dir, name).writeText(name)
        assertEquals(setOf("scanlog-0.gjpg", "A.GJPG"), ctr.listImageScan().map { it.name }.toSet())
        assertTrue(ctr.cekDataRekamWajah() && CtrRecognizer.cekDataRekamWajah())
        // deleteRekamWajah removes only the two scans; the other files and the folder's .nomedia
        // stay.
        ctr.deleteRekamWajah()
        assertEquals(setOf(".nomedia", "a.jpg", "profil.png", "x.gjpg.bak"), dir.list()!!.toSet())
        assertFalse(ctr.cekDataRekamWajah() || CtrRecognizer.cekDataRekamWajah())
    }

    // 9. The loading dialog

    @Test
    fun theLoadingDialogShowsAgainAfterItWasHidden() {
        // MainActivity, built without setup, only supplies the dialog's context; showing again
        // after hideDialog and then calling setText must still leave the latest dialog showing.
        val loader = LoadingDialogCustom(Robolectric.buildActivity(MainActivity::class.java).get())
        loader.showDialog()
        loader.hideDialog()
        loader.showDialog()
        loader.setText("Simpan profil...")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
