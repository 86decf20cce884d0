/*
 * Robolectric tests, built on AppHost, for MainActivity: its four bottom-navigation tabs, the
 * version check and update dialog, loading face scans, and an expired or cleared session. Each
 * test stores a session, starts main and switches tabs through the navigation view. It runs the
 * main looper with settle, waitUntil or pause, then reads state through views, fragments, dialogs,
 * started intents and the session. Some tests stop the server and start another with a changed
 * Seed, pointing presensi.server at it before the screens make their services.
 */
package com.bellavia.indramayukab

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavia.indramayukab.activities.AbsenActivity
import com.bellavia.indramayukab.activities.EditProfilActivity
import com.bellavia.indramayukab.activities.LoginActivity
import com.bellavia.indramayukab.activities.MainActivity
import com.bellavia.indramayukab.activities.PengaturanActivity
import com.bellavia.indramayukab.activities.UbahPassActivity
import com.bellavia.indramayukab.fragments.DashboardFragment
import com.bellavia.indramayukab.fragments.LogFragment
import com.bellavia.indramayukab.fragments.PetaFragment
import com.bellavia.indramayukab.fragments.ProfilFragment
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import presensiserver.PresensiServer
import presensiserver.Seed
import presensiserver.Versions
import java.io.File
import java.time.LocalDate

/** The main screen, its four tabs and session expiry. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest : AppHost() {

    /**
     * Takes MainActivity through its whole start-up lifecycle and returns it.
     */
    private fun main(): MainActivity = start(MainActivity::class.java).get()

    /**
     * Runs 100 ms of main-looper time, so that posted work such as fragment transactions gets
     * done.
     */
    private fun settle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    /**
     * Changing the selected item acts like a tap on the tab, and settle lets the fragment swap
     * finish.
     */
    private fun MainActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
        settle()
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the root first.
     */
    private fun <T : View> View.find(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
        return null
    }

    /**
     * The fragment now shown in the content container.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.content)

    @Test
    fun mainSwitchesTabsChecksTheVersionLoadsTheFaceScansAndExitsOnSecondBack() {
        session()
        // A stored scanlog file gives the face loader something to turn into an embedding.
        storeScan(picture())
        val main = main()
        // Embeddings load asynchronously. Here there is one pair, holding the user's name and a
        // 128-value vector.
        waitUntil("the face embeddings") { Helper.facesModel != null }
        assertEquals(listOf("Andi Prasetya Wibowo"), Helper.facesModel!!.map { it.first })
        assertEquals(128, Helper.facesModel!![0].second.size)

        main.tab(R.id.navigation_log)
        assertTrue(main.shown() is LogFragment)
        assertTrue(main.supportActionBar!!.isShowing)
        assertEquals("Riwayat", main.supportActionBar!!.title)
        val log = main.shown()
        // Selecting the tab that is already shown keeps the same fragment instance.
        main.tab(R.id.navigation_log)
        assertSame(log, main.shown())
        main.tab(R.id.navigation_map)
        assertTrue(main.shown() is PetaFragment)
        // The map tab hides the action bar, and the other tabs show it with their own title.
        assertFalse(main.supportActionBar!!.isShowing)
        main.tab(R.id.navigation_profile)
        assertEquals("Profil", main.supportActionBar!!.title)
        // 1.0.0 is the newest version: no update dialog.
        assertFalse(ShadowDialog.getShownDialogs().any { it is androidx.appcompat.app.AlertDialog })

        // The first back press only shows a toast, and the second one finishes main.
        main.onBackPressed()
        assertEquals("Please click back again to exit", toast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun anOlderVersionShowsTheUpdateDialogForcedOrMinor() {
        val base = Seed.load()
        // With the app at 1.0.0, the first pair of versions gives an optional update and the
        // second a forced one, as shown through Helper.harusUpdate.
        for ((versions, forced) in listOf(Versions("1.1.0", "0.9.0") to false, Versions("2.0.0", "1.5.0") to true)) {
            // Each round swaps in a server with the changed versions and points new services at it
            // before main starts.
            server.shutdown()
            server = PresensiServer(Seed(base.users, base.opds, versions))
            System.setProperty("presensi.server", server.start())
            session()
            main()
            waitUntil("the update dialog") { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals(forced, Helper.harusUpdate)
            assertEquals("Update Sekarang", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
            // A forced update leaves no visible positive button. A null button also counts as not
            // visible, through the safe call.
            assertEquals(!forced, dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility == View.VISIBLE)
            if (!forced) {
                // Ticking the dialog's checkbox before confirming stores SP_STSHIDEUPDATECONFIRM
                // as true.
                dialog.window!!.decorView.find(android.widget.CheckBox::class.java)!!.isChecked = true
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                settle()
                assertEquals(true, SessionManager(app).getValueBoolean("SP_STSHIDEUPDATECONFIRM"))
            }
            // Clearing the dialog record lets the next round's wait find only its own dialog.
            ShadowDialog.reset()
        }
    }

    @Test
    fun dashboardShowsTheDayAndCountsAndEnablesCheckInInsideARadius() {
        session()
        val main = main()
        val text = { id: Int -> main.findViewById<TextView>(id).text.toString() }
        // Waits until the count reads 3 and the name is filled in.
        waitUntil("the dashboard data") { text(R.id.total_kegiatan) == "3" && text(R.id.dash_profil_nama).isNotEmpty() }
        assertEquals("Andi Prasetya Wibowo", text(R.id.dash_profil_nama))
        // The date text is compared with the server's own formatting of today.
        assertEquals(PresensiServer.tanggal(LocalDate.now()), text(R.id.dash_text_tanggal))
        assertEquals("Anda belum melakukan presensi masuk hari ini", text(R.id.dash_text_check_description))
        // The attendance count on screen is also saved in the session as SP_KEHADIRAN.
        assertEquals(text(R.id.total_kehadiran), SessionManager(app).getValueString("SP_KEHADIRAN"))
        assertEquals(3, main.findViewById<RecyclerView>(R.id.recycler_agenda).adapter!!.itemCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_agenda).visibility)

        val location = main.findViewById<TextView>(R.id.dash_text_check_location)
        // The fix is sent again on every poll, so the test does not depend on when the dashboard
        // starts listening for GPS. These coordinates lie inside a seeded place's radius.
        waitUntil("the radius check") {
            fix(-6.3270, 108.3240)
            location.text.startsWith("Anda berada")
        }
        assertEquals("Anda berada dalam radius presensi KANTOR DISKOMINFO", location.text.toString())
        val checkIn = main.findViewById<Button>(R.id.btn_check_in)
        assertTrue(checkIn.isEnabled)
        checkIn.performClick()
        val absen = nextStarted()!!
        assertEquals(AbsenActivity::class.java.name, absen.component!!.className)
        // The setcekin extra set to true marks the screen as opened for checking in.
        assertEquals(true, absen.getBooleanExtra("setcekin", false))

        // With SP_FACEMAP false, check-in shows an alert asking for face recording instead of
        // starting a screen.
        SessionManager(app).save("SP_FACEMAP", false)
        checkIn.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.startsWith("Anda belum melakukan perekaman wajah"))
    }

    @Test
    fun noPresensiPlaceLeavesTheButtonsOff() {
        val base = Seed.load()
        server.shutdown()
        // Every user and OPD loses its places, so there is no presensi location to be inside.
        server = PresensiServer(Seed(base.users.map { it.copy(places = null) }, base.opds.map { it.copy(places = null) }, base.versions))
        System.setProperty("presensi.server", server.start())
        session()
        val main = main()
        val location = main.findViewById<TextView>(R.id.dash_text_check_location)
        // The label stays at the checking text. A second later the check-in button is still
        // disabled.
        waitUntil("the accurate fix") { fix(-6.3270, 108.3240); location.text.toString() == "Cek ketersediaan lokasi..." }
        pause(1000)
        assertFalse(main.findViewById<Button>(R.id.btn_check_in).isEnabled)
    }

    @Test
    fun reloadsReplaceTheAgendaAndTheGpsRequestAndLeavingStopsIt() {
        session()
        val main = main()
        val agenda = main.findViewById<RecyclerView>(R.id.recycler_agenda)
        // Counts the GPS requests registered with the shadow location manager.
        val gps = { shadowOf(app.getSystemService(LocationManager::class.java)).getLocationRequests(LocationManager.GPS_PROVIDER).size }
        waitUntil("the agenda and the GPS request") { agenda.adapter!!.itemCount == 3 && gps() == 1 }
        // Two presensi results in a row reload the dashboard twice.
        repeat(2) { (main.shown() as DashboardFragment).onActivityResult(1, android.app.Activity.RESULT_OK, null) }
        pause(1000)
        assertEquals(3, agenda.adapter!!.itemCount)
        assertEquals(1, gps())
        main.tab(R.id.navigation_profile)
        // Leaving the dashboard removes its GPS request.
        assertEquals(0, gps())
    }

    /**
     * A down, move, up sequence at x 20. Up drags from y 300 to 50, a pull at the bottom for the
     * next page; down drags from 50 to 300, a pull at the top for a restart.
     */
    private fun pull(view: View, up: Boolean) {
        val t = SystemClock.uptimeMillis()
        val (from, to) = if (up) 300f to 50f else 50f to 300f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, from, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20f, to, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20f, to, 0))
    }

    @Test
    fun historyPagesByEightAndFilters() {
        session()
        val main = main()
        main.tab(R.id.navigation_log)
        val list = main.findViewById<RecyclerView>(R.id.recycler_log)
        val swipy = main.findViewById<View>(R.id.swiftlayout)
        val rows = { list.adapter!!.itemCount }
        // Pages hold 8 rows. The second page adds 7 more for 15, and the third comes back empty
        // and sets isEnd.
        waitUntil("the first page") { rows() == 8 }
        // The list is scrolled to its last row before an upward pull, so the pull starts at the
        // list's bottom.
        list.scrollToPosition(7)
        settle()
        pull(swipy, up = true)
        waitUntil("the second page") { rows() == 15 }
        val fragment = main.shown() as LogFragment
        list.scrollToPosition(14)
        settle()
        pull(swipy, up = true)
        waitUntil("the empty page") { fragment.isEnd }
        assertEquals(15, rows())
        list.scrollToPosition(0)
        settle()
        pull(swipy, up = false)
        // A pull at the top reloads only the first page and clears isEnd.
        waitUntil("the restart") { rows() == 8 && !fragment.isEnd }

        val filter = RoboMenuItem(R.id.filter_log)
        fragment.onOptionsItemSelected(filter)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The date range typed into the two fields gives 6 rows, and the negative button then
        // resets to the unfiltered first page of 8.
        dialog.findViewById<TextView>(R.id.tgl_mulai).text = "3/11/2026"
        dialog.findViewById<TextView>(R.id.tgl_end).text = "5/11/2026"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the filtered rows") { rows() == 6 }
        fragment.onOptionsItemSelected(filter)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil("the reset") { rows() == 8 }

        // A restart while the next page is still on its way shows the first page alone.
        list.scrollToPosition(7)
        settle()
        pull(swipy, up = true)
        // The large negative scroll brings the list to the top at once, so the restart begins
        // while the next page is still on its way. That late page must not be added.
        list.scrollBy(0, -10000)
        pull(swipy, up = false)
        waitUntil("the restart over the next page") { rows() >= 8 }
        // The pause gives the late page time to arrive before the count is checked.
        pause(1000)
        assertEquals(8, rows())

        // A failed restart empties the list, and the next load starts again at the first page.
        server.shutdown()
        // Taking the log count first lets the wait see a new entry under the LogFragment tag.
        val logs = ShadowLog.getLogsForTag("LogFragment::").size
        pull(swipy, up = false)
        waitUntil("the failure") { ShadowLog.getLogsForTag("LogFragment::").size > logs }
        settle()
        // childCount counts laid-out rows, so 0 means the list was emptied.
        assertEquals(0, list.childCount)
        // With a new server and session, an upward pull must load the first page of 8 rather than
        // a following page.
        server = PresensiServer(seed())
        System.setProperty("presensi.server", server.start())
        session()
        pull(swipy, up = true)
        waitUntil("the first page again") { rows() > 0 }
        pause(500)
        assertEquals(8, rows())
    }

    @Test
    fun mapLoadsEachPlaceAndFliesToAPickAndToMyLocation() {
        session()
        fix(-6.3300, 108.3100)
        val main = main()
        main.tab(R.id.navigation_map)
        val peta = main.shown() as PetaFragment
        // The map tab loads the places, and the seed gives two of them.
        waitUntil("the places") { peta.lokasiModel.size == 2 }
        settle()

        main.findViewById<View>(R.id.fab_absenLocation).performClick()
        val places = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.bottom_listview)
        // Each row is built through the adapter's getView to read the place name shown.
        val rows = (0 until places.adapter.count).map {
            places.adapter.getView(it, null, places).findViewById<TextView>(R.id.nama_lokasi)
        }
        assertEquals(listOf("Kantor Diskominfo", "Pendopo Kabupaten"), rows.map { it.text.toString() })
        // Tapping the second row flies the map to that place. Getting through without an exception
        // is the check.
        rows[1].performClick()
        // The last-known location was taken, so flying to it finds its camera position set.
        main.findViewById<View>(R.id.fab_mylocation).performClick()
    }

    @Test
    fun theMapButtonsWaitForTheMapAndAFailureAfterLeavingStaysQuiet() {
        session()
        val main = main()
        // open switches tabs and runs pending transactions without running the looper, so the
        // map's setup has not yet run when the buttons are clicked.
        val open = { id: Int ->
            main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
            main.supportFragmentManager.executePendingTransactions()
        }
        // Before the map is ready neither button does anything.
        open(R.id.navigation_map)
        main.findViewById<View>(R.id.fab_absenLocation).performClick()
        main.findViewById<View>(R.id.fab_mylocation).performClick()
        settle()
        // The map is ready, but there is no last-known location to fly to.
        main.findViewById<View>(R.id.fab_mylocation).performClick()
        // The places request fails after the map was left.
        main.tab(R.id.navigation_profile)
        // With the server stopped, the map is opened and left at once, so its places request fails
        // after the fragment is gone. The profile tab must still be shown a second later.
        server.shutdown()
        open(R.id.navigation_map)
        open(R.id.navigation_profile)
        pause(1000)
        assertTrue(main.shown() is ProfilFragment)
    }

    @Test
    fun profileShowsTheUserAndLinksAndLogoutClearsEverything() {
        session()
        // An SP_KEHADIRAN set beforehand shows up as the profile's attendance count.
        SessionManager(app).save("SP_KEHADIRAN", "8")
        val main = main()
        main.tab(R.id.navigation_profile)
        val text = { id: Int -> main.findViewById<TextView>(id).text.toString() }
        assertEquals("Andi Prasetya Wibowo", text(R.id.profil_nama))
        assertEquals("NIP." + SessionManager(app).getValueString("SP_NIP"), text(R.id.profil_jabatan))
        assertEquals("8", text(R.id.profil_statistik_hadir))
        assertEquals("Versi 1.0.0 ", text(R.id.profilVersion))
        // Drains the intents started so far, so each nextStarted below returns the intent from its
        // own link.
        while (nextStarted() != null) Unit
        var edit: android.content.Intent? = null
        // Each link starts its own screen. edit ends up holding the EditProfilActivity intent,
        // which is used below as the request for the result.
        for ((link, screen) in listOf(R.id.profil_ubah_pass to UbahPassActivity::class.java,
                R.id.profil_pengaturan to PengaturanActivity::class.java, R.id.profil_ubah_data to EditProfilActivity::class.java)) {
            main.findViewById<View>(link).performClick()
            edit = nextStarted()!!
            assertEquals(screen.name, edit.component!!.className)
        }
        // The photo reloads on return from the edit screen.
        val photo = File(CtrRecognizer.mPath + "profil.png")
        // A new 240-pixel photo is written, then RESULT_OK arrives for the edit intent. A width of
        // 240 shows the profile reread the file.
        photo.outputStream().use { picture().compress(android.graphics.Bitmap.CompressFormat.PNG, 0, it) }
        shadowOf(main).receiveResult(edit, android.app.Activity.RESULT_OK, null)
        val shown = main.findViewById<ImageView>(R.id.profile_image).drawable as BitmapDrawable
        assertEquals(240, shown.bitmap.width)

        val scan = storeScan(picture())
        // Logout deletes the scan files and the profile photo, clears the token and opens login.
        main.findViewById<View>(R.id.profil_logout).performClick()
        assertFalse(scan.exists())
        assertFalse(photo.exists())
        assertNull(SessionManager(app).getValueString("SP_TOKEN"))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aReplyWithCode401ClearsTheSessionAndOpensLogin() {
        session()
        // An unknown token makes the server reply with code 401. The app shows the toast, clears
        // the session and starts login.
        SessionManager(app).save("SP_TOKEN", "kedaluwarsa")
        main()
        waitUntil("the 401 reply") { toast() == "UnAuthorization User" }
        assertNull(SessionManager(app).getValueString("SP_ID"))
        assertEquals(false, SessionManager(app).getValueBoolean("SP_ISLOGIN"))
        assertLoginStarted()

        // The check-in screen reads gettimelokasi's data before it checks the code.
        session()
        SessionManager(app).save("SP_TOKEN", "kedaluwarsa")
        ShadowToast.reset()
        // The check-in screen gets a fix on every poll until its request receives the 401.
        start(AbsenActivity::class.java, Intent(app, AbsenActivity::class.java).putExtra("setcekin", true))
        waitUntil("the 401 reply on check-in") { fix(-6.3270, 108.3240); toast() == "UnAuthorization User" }
        assertEquals(false, SessionManager(app).getValueBoolean("SP_ISLOGIN"))
        assertLoginStarted()
    }

    @Test
    fun aSessionClearedUnderTheMainScreenLeadsToLogin() {
        session()
        val main = main()
        main.tab(R.id.navigation_profile)
        // As a 401 on a screen opened over the main screen does.
        SessionManager(app).clearSharedPreference()
        main.tab(R.id.navigation_log)
        main.tab(R.id.navigation_map)
        main.tab(R.id.navigation_dashboard)
        assertLoginStarted()
    }

    /**
     * Skips started intents until one for LoginActivity turns up, and fails if there is none.
     */
    private fun assertLoginStarted() {
        var started = nextStarted()
        while (started != null && started.component?.className != LoginActivity::class.java.name) started = nextStarted()
        assertNotNull(started)
    }
}
