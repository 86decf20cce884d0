/*
 * Drives whole screens under Robolectric against the test server held in server, from the check-in
 * on AbsenActivity through the face challenge, face scan recording, the password change and the
 * profile edit. Most tests first call session() and start screens through start, then poll with
 * waitUntil, because server replies and location fixes arrive after the click that asked for them.
 * Screens hand work to each other by activity results: the tests capture the intent a screen
 * starts for a result and feed an answer back with receiveResult, or build the answer themselves.
 * Each flow is checked twice, on the views and on what the server or SessionManager ended up
 * holding.
 */
package com.bellavia.indramayukab

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.CameraScene
import com.bellavia.indramayukab.activities.AbsenActivity
import com.bellavia.indramayukab.activities.CameraAbsenActivity
import com.bellavia.indramayukab.activities.CameraScanActivity
import com.bellavia.indramayukab.activities.EditProfilActivity
import com.bellavia.indramayukab.activities.PengaturanActivity
import com.bellavia.indramayukab.activities.UbahPassActivity
import com.bellavia.indramayukab.activities.tensorflow.FileReader
import com.bellavia.indramayukab.activities.tensorflow.model.FaceNetModel
import com.bellavia.indramayukab.activities.tensorflow.model.Models
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import com.google.mlkit.vision.face.Face
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import presensiserver.PresensiServer
import java.io.File
import java.time.LocalDate

/** Checking in and out, the face scan, face records, the password and the profile. */
@RunWith(RobolectricTestRunner::class)
class PresensiJobsTest : AppHost() {

    /**
     * Starts AbsenActivity with the setcekin extra set to true; with it the screen shows
     * btn_check_in and hides btn_check_out, as the first test asserts.
     */
    private fun absen(): AbsenActivity =
        start(AbsenActivity::class.java, Intent(app, AbsenActivity::class.java).putExtra("setcekin", true)).get()

    /**
     * Reads a TextView's current text as a String so it can be compared with plain strings.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun checkInAtAPlaceRunsTheServersClockAndUploadsThePresensiWithItsPhoto() {
        session()
        val absen = absen()
        // fix is called inside the condition on every poll, so a location request the screen makes
        // at any moment of the wait still gets an answer; the wait ends once txt_lokasi names the
        // place at these coordinates.
        waitUntil("the server's time and place") {
            fix(-6.3270, 108.3240)
            text(absen, R.id.txt_lokasi) == "Kantor Diskominfo"
        }
        // Day and date are compared with the server's own formatting of today.
        assertEquals(PresensiServer.hari(LocalDate.now()), text(absen, R.id.txt_hari))
        assertEquals(PresensiServer.tanggal(LocalDate.now()), text(absen, R.id.txt_tanggal))
        assertEquals(View.VISIBLE, absen.findViewById<View>(R.id.btn_check_in).visibility)
        assertEquals(View.INVISIBLE, absen.findViewById<View>(R.id.btn_check_out).visibility)
        // The clock must advance by itself: two seconds of main-looper time have to change
        // txt_waktu.
        val clock = text(absen, R.id.txt_waktu)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(clock != text(absen, R.id.txt_waktu))

        // The click must lead to an activity started for a result, which the wait detects through
        // peekNextStartedActivityForResult.
        absen.findViewById<Button>(R.id.btn_check_in).performClick()
        waitUntil("the face scan") {
            fix(-6.3270, 108.3240)
            shadowOf(absen).peekNextStartedActivityForResult() != null
        }
        // nextStartedActivityForResult consumes the captured intent, so it is read once and kept
        // in scan for the result sent back below.
        val scan = shadowOf(absen).nextStartedActivityForResult.intent
        assertEquals(CameraAbsenActivity::class.java.name, scan.component!!.className)
        assertEquals("scan_page", scan.getStringExtra("from_page"))
        // What a successful face scan leaves and returns.
        val photo = File(CtrRecognizer(app).mPath + "absent.jpg")
        // The photo is written as absent.jpg under CtrRecognizer's mPath, the file that the
        // filename extra absent names in the result below.
        photo.outputStream().use { picture().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result carries TITLE_CEKLOG back exactly as the request sent it, together with
        // result_scan true and the file name.
        shadowOf(absen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("result_scan", true)
            .putExtra(AbsenActivity.TITLE_CEKLOG, scan.getStringExtra(AbsenActivity.TITLE_CEKLOG)).putExtra("filename", "absent"))
        // The wait looks for btn_lanjut inside the latest alert dialog, so that only the success
        // dialog's custom view satisfies it.
        waitUntil("the success dialog") { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.btn_lanjut) != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_info_message).text.startsWith("Anda berhasil melakukan Presensi Masuk"))
        // The server's last record for 101 must be dated today, carry a non-empty photo and hold
        // the fix's latitude to within 1e-9 degrees.
        val today = server.records(101).last()
        assertEquals(LocalDate.now(), today.tanggal)
        assertTrue(today.masuk!!.foto!!.isNotEmpty())
        assertEquals(-6.3270, today.masuk!!.lat!!, 1e-9)
        // The recorded check-in shows in today's status and first in the history.
        val token = SessionManager(app).getValueString("SP_TOKEN")!!
        assertFalse(DataRepository.create().cekAbsen(token, 101).execute().body()!!.data.ismasuk)
        // The history request's first entry must pair the jenis Masuk with today's date in the
        // server's formatting.
        val latest = DataRepository.create().getLogabsen(token, 101, 8, 0, "", "").execute().body()!!.data[0]
        assertEquals("Masuk" to PresensiServer.tanggal(LocalDate.now()), latest.jenis to latest.tanggal)

        // Pressing btn_lanjut closes the screen with RESULT_OK, and by then absent.jpg has been
        // deleted from the folder.
        dialog.findViewById<Button>(R.id.btn_lanjut).performClick()
        assertTrue(absen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(absen).resultCode)
        assertFalse(photo.exists())
    }

    @Test
    fun aFixOutsideIsRefusedAMockedFixIsReportedAndAFailedScanSaysSo() {
        session()
        var absen = absen()
        // These coordinates lie away from both places, so the screen refuses with an Informasi
        // dialog; its positive button closes the screen once the main looper has run.
        waitUntil("the refusal") {
            fix(-6.4000, 108.4000)
            ShadowAlertDialog.getLatestAlertDialog() != null
        }
        assertEquals("Informasi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(absen.isFinishing)

        // Clearing Robolectric's dialog list means any dialog read below was shown by the next
        // screen.
        ShadowDialog.reset()
        absen = absen()
        // A single fix flagged as mocked is enough: the attempt reaches the server with its
        // latitude, and the dialog's message contains FAKE GPS.
        fix(-6.3270, 108.3240, mock = true)
        waitUntil("the report") { server.fakeAttempts.isNotEmpty() }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("FAKE GPS"))
        assertEquals(-6.3270, server.fakeAttempts[0].latitude, 1e-9)

        absen = absen()
        waitUntil("the place") { fix(-6.3270, 108.3240); text(absen, R.id.txt_lokasi) == "Kantor Diskominfo" }
        absen.findViewById<Button>(R.id.btn_check_in).performClick()
        waitUntil("the face scan") { fix(-6.3270, 108.3240); shadowOf(absen).peekNextStartedActivityForResult() != null }
        // result_scan false counts as a failed scan even with RESULT_OK: a toast says so, and no
        // record dated today reaches the server.
        shadowOf(absen).receiveResult(shadowOf(absen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("result_scan", false))
        assertEquals("Scan Tidak Berhasil.", toast())
        assertTrue(server.records(101).none { it.tanggal == LocalDate.now() })

        // An upload that can't reach the server says so.
        absen.findViewById<Button>(R.id.btn_check_in).performClick()
        waitUntil("the face scan") { fix(-6.3270, 108.3240); shadowOf(absen).peekNextStartedActivityForResult() != null }
        // The server is shut after the scan screen starts but before its result arrives, so the
        // upload cannot connect and shows the toast text that Common().showErrMessage gives for a
        // ConnectException.
        server.shutdown()
        shadowOf(absen).receiveResult(shadowOf(absen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("result_scan", true).putExtra("filename", "absent"))
        waitUntil("the network error") { toast()!!.startsWith("Sepertinya Anda memiliki jaringan") }
    }

    @Test
    fun aScanResultWithNoFixOffersRefreshAndOneClockRunsUntilTheScreenCloses() {
        session()
        // The controller is kept so the screen can later be paused, stopped and destroyed in that
        // order.
        val controller = start(AbsenActivity::class.java, Intent(app, AbsenActivity::class.java).putExtra("setcekin", true))
        val absen = controller.get()
        CtrRecognizer(app) // the camera screen, which ran before, set up the face folder
        // The camera's result reaches a screen that has no fix yet, as after it was recreated.
        shadowOf(absen).callOnActivityResult(absen.REQUEST_CODE_ABSEN, Activity.RESULT_OK,
            Intent().putExtra("result_scan", true).putExtra("filename", "absent"))
        // The result came through callOnActivityResult with REQUEST_CODE_ABSEN before any fix, so
        // the screen offers a Snackbar, and its action, found by the Material library's
        // snackbar_action id, asks for a location again.
        waitUntil("the refresh") { absen.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        absen.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The first request, made when the screen opened, is still waiting too: one fix answers both.
        fix(-6.3270, 108.3240)
        waitUntil("the place") { text(absen, R.id.txt_lokasi) == "Kantor Diskominfo" }
        pause(1000) // the second reply
        // Parses txt_waktu as HH:MM:SS into seconds of the day, e.g. 08:15:30 gives 8*3600 + 15*60
        // + 30 = 29730.
        val seconds = { text(absen, R.id.txt_waktu).split(':').map { it.toInt() }.let { it[0] * 3600 + it[1] * 60 + it[2] } }
        val before = seconds()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        // Ten seconds of looper time must advance the clock by exactly ten, which holds only while
        // one clock is ticking. Adding 86400 before the modulo keeps a midnight wrap right, e.g.
        // 86395 before and 5 after gives (5 - 86395 + 86400) % 86400 = 10.
        assertEquals(10, (seconds() - before + 86400) % 86400)
        // Once the lifecycle has ended, three more seconds must leave txt_waktu unchanged, so
        // destroying the screen stops its clock.
        controller.pause().stop().destroy()
        val last = text(absen, R.id.txt_waktu)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(last, text(absen, R.id.txt_waktu))
    }

    /**
     * Builds FaceNet embeddings for one labelled bitmap through FileReader and stores the name and
     * embedding pairs in Helper.facesModel as the known face for the camera tests. The wait allows
     * for a callback that arrives after run returns.
     */
    private fun knownFace(face: Bitmap) {
        val model = FaceNetModel(app, Models.FACENET, false, true)
        FileReader(model).run(arrayListOf(Pair("Andi", face)), object : FileReader.ProcessCallback {
            override fun onProcessCompleted(data: ArrayList<Pair<String, FloatArray>>, numImagesWithNoFaces: Int) {
                Helper.facesModel = data
            }
        })
        waitUntil("the stored embedding") { Helper.facesModel != null }
    }

    /**
     * Starts CameraAbsenActivity with FROM_PAGE naming the page it serves: SCAN_PAGE by default,
     * TES_PAGE for the settings' test.
     */
    private fun cameraAbsen(page: String = CameraAbsenActivity.SCAN_PAGE): CameraAbsenActivity = start(
        CameraAbsenActivity::class.java, Intent(app, CameraAbsenActivity::class.java).putExtra(CameraAbsenActivity.FROM_PAGE, page)).get()

    /** Eyes shut, smiling, head up: meets blink, smile and look-up; look-down needs a second pose. */
    private fun passChallenge(scan: CameraAbsenActivity, face: Bitmap) {
        val box = Rect(0, 0, face.width, face.height)
        CameraScene.show(face, listOf(Face(box, headEulerAngleX = 15f, leftEyeOpenProbability = 0.05f,
            rightEyeOpenProbability = 0.05f, smilingProbability = 0.9f)))
        // The drawn challenge is not known in advance, so the wait ends either when the first pose
        // has already finished the scan or when the screen asks for the look-down pose.
        waitUntil("the challenge") { scan.isFinishing || text(scan, R.id.absenInfo).startsWith("SILAHKAN MENUNDUKAN") }
        // A pitch of -15 degrees is the second pose, the one look-down needs.
        CameraScene.show(face, listOf(Face(box, headEulerAngleX = -15f)))
        waitUntil("the end of the scan") { scan.isFinishing }
    }

    @Test
    fun aKnownFaceMeetingItsChallengePassesAndSavesThePhoto() {
        val face = picture()
        knownFace(face)
        val scan = cameraAbsen()
        passChallenge(scan, face)
        // A passed scan returns RESULT_OK, result_scan true and the file name absent, and leaves a
        // non-empty absent.jpg in mPath.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals(true, shadowOf(scan).resultIntent.getBooleanExtra(CameraAbsenActivity.RESULT_SCAN, false))
        assertEquals("absent", shadowOf(scan).resultIntent.getStringExtra("filename"))
        assertTrue(File(CtrRecognizer.mPath + "absent.jpg").length() > 0)
        // From the settings' test page, the match score returned is the passed challenge's.
        val tes = cameraAbsen(CameraAbsenActivity.TES_PAGE)
        passChallenge(tes, face)
        // On the test page the result also carries numbermatch, whose text must end with "
        // recognized".
        assertTrue(shadowOf(tes).resultIntent.getStringExtra("numbermatch")!!.endsWith(" recognized"))
    }

    @Test
    fun anUnknownFaceFailsAndFifteenPassesEndTheScan() {
        // The stored face and the face shown to the camera are made with different rising values,
        // and the screen must report them as not matching.
        knownFace(picture(rising = true))
        val scan = cameraAbsen()
        val other = picture(rising = false)
        CameraScene.show(other, listOf(Face(Rect(0, 0, other.width, other.height))))
        waitUntil("the unknown face") { text(scan, R.id.absenInfo) == "SINKRONISASI WAJAH GAGAL" }
        // The scan keeps going after the first failure and finishes by itself, returning
        // result_scan false.
        waitUntil("the 15th pass") { scan.isFinishing }
        assertEquals(false, shadowOf(scan).resultIntent.getBooleanExtra(CameraAbsenActivity.RESULT_SCAN, true))
    }

    @Test
    fun recordUploadTestAndDeleteTheFaceScans() {
        session()
        // With SP_FACEMAP false, the face scans count as not uploaded, and the settings screen
        // hides layout_tes.
        SessionManager(app).save("SP_FACEMAP", false)
        val settings = start(PengaturanActivity::class.java).get()
        assertEquals(View.GONE, settings.findViewById<View>(R.id.layout_tes).visibility)
        settings.findViewById<View>(R.id.setting_rekam_wajah).performClick()
        waitUntil("the scan screen") { shadowOf(settings).peekNextStartedActivityForResult() != null }
        val request = shadowOf(settings).nextStartedActivityForResult.intent
        // Robolectric does not launch started activities by itself, so the captured request is
        // used to start CameraScanActivity directly.
        val scan = start(CameraScanActivity::class.java, request).get()
        val face = picture()
        // One face box on the camera feed is enough for the scan screen to record its pictures and
        // finish; show(null) then clears the feed.
        CameraScene.show(face, listOf(Face(Rect(20, 20, 220, 220))))
        waitUntil("the recording") { scan.isFinishing }
        CameraScene.show(null)
        val files = CtrRecognizer(app).listImageScan()
        // The screen must record exactly MAX_SCAN files, and the first file's width must equal
        // CtrRecognizer.WIDTH.
        assertEquals(CameraScanActivity.MAX_SCAN, files.size)
        assertEquals(CtrRecognizer.WIDTH, BitmapFactory.decodeFile(files[0].path).width)

        // Passing the scan screen's own result back makes the settings screen upload what was
        // recorded. Afterwards the server holds MAX_SCAN faces, SP_FACEMAP is true, the test row
        // is shown and the record row is hidden.
        shadowOf(settings).receiveResult(request, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        waitUntil("the upload") { SessionManager(app).getValueBoolean("SP_FACEMAP") == true }
        assertEquals(CameraScanActivity.MAX_SCAN, server.faces(101).size)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layout_tes).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.setting_rekam_wajah).visibility)

        // The test entry starts the scan with from_page tes_page; a successful result is answered
        // with the Scan Berhasil. toast.
        settings.findViewById<View>(R.id.tes_rekam_wajah).performClick()
        waitUntil("the test scan") { shadowOf(settings).peekNextStartedActivityForResult() != null }
        val tes = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals("tes_page", tes.getStringExtra("from_page"))
        shadowOf(settings).receiveResult(tes, Activity.RESULT_OK, Intent().putExtra("result_scan", true))
        assertEquals("Scan Berhasil.", toast())

        // hapus clicks delete and confirms with the alert's positive button; it is a lambda
        // because the deletion runs twice.
        val hapus = {
            settings.findViewById<View>(R.id.delete_rekam_wajah).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        hapus()
        // A delete the server accepts clears both the local scans and the server's faces for 101,
        // and shows a toast.
        waitUntil("the deletion") { !CtrRecognizer(app).cekDataRekamWajah() }
        assertEquals("Rekam Wajah dihapus", toast())
        assertTrue(server.faces(101).isEmpty())
        // The server holds none now: the local scans stay.
        storeScan(face)
        // With the server holding none, the second delete is refused with a dialog message, and
        // the scan put back by storeScan is still there.
        hapus()
        waitUntil("the refusal") {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "Data rekam wajah tidak ditemukan"
        }
        assertTrue(CtrRecognizer(app).cekDataRekamWajah())

        // A refused upload leaves the face data marked as not uploaded.
        val sp = SessionManager(app)
        // The replaced SP_TOKEN makes the server answer the upload with UnAuthorization User,
        // after which SP_FACEMAP must still be false.
        sp.save("SP_FACEMAP", false)
        sp.save("SP_TOKEN", "kedaluwarsa")
        // rekam clicks the record entry on the given settings screen and answers its scan request
        // at once with a successful result, without going through the camera.
        val rekam = { screen: PengaturanActivity ->
            screen.findViewById<View>(R.id.setting_rekam_wajah).performClick()
            waitUntil("the scan screen") { shadowOf(screen).peekNextStartedActivityForResult() != null }
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("result_scan", true))
        }
        rekam(settings)
        waitUntil("the refusal") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "UnAuthorization User" }
        assertEquals(false, sp.getValueBoolean("SP_FACEMAP"))
        // HTTP errors on deleting and uploading are shown.
        httpErrors()
        // A freshly started settings screen after httpErrors() must show the HTTP 404 Client Error
        // toast for both its delete and its upload.
        val down = start(PengaturanActivity::class.java).get()
        down.findViewById<View>(R.id.delete_rekam_wajah).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the delete error") { toast() == "HTTP 404 Client Error" }
        // Resetting toasts makes the next wait need a new toast rather than the one left by the
        // delete.
        ShadowToast.reset()
        rekam(down)
        waitUntil("the upload error") { toast() == "HTTP 404 Client Error" }
    }

    @Test
    fun changePasswordSendsTheThreeAndClosesOnSuccess() {
        session()
        val change = start(UbahPassActivity::class.java).get()
        // type fills the old, new and repeated password fields and submits them in one step.
        val type = { old: String, new: String, renew: String ->
            change.findViewById<EditText>(R.id.txt_old_pwd).setText(old)
            change.findViewById<EditText>(R.id.txt_new_pwd).setText(new)
            change.findViewById<EditText>(R.id.txt_renew_pwd).setText(renew)
            change.findViewById<Button>(R.id.btn_ubahpwd).performClick()
        }
        // A wrong old password gets a toast, and the screen stays open.
        type("salah", "baru123", "baru123")
        waitUntil("the refusal") { toast() != null }
        assertFalse(change.isFinishing)
        // With the user's current password the screen closes, and the server holds the new one.
        type("andi123", "baru123", "baru123")
        waitUntil("the change") { change.isFinishing }
        assertEquals("baru123", server.user("andi")!!.password)
    }

    @Test
    fun editProfileSavesEmailAndPhoneAndUploadsAPhotoFromTheGallery() {
        session()
        val edit = start(EditProfilActivity::class.java).get()
        // The form starts from the email the server holds; saving must update SP_EMAIL in the
        // session and nohp on the server.
        assertEquals(server.user("andi")!!.email, text(edit, R.id.txt_email))
        edit.findViewById<EditText>(R.id.txt_email).setText("andi.baru@contoh.id")
        edit.findViewById<EditText>(R.id.txt_nohp).setText("081200001111")
        edit.findViewById<Button>(R.id.btn_ubahprofil).performClick()
        waitUntil("the saved profile") { SessionManager(app).getValueString("SP_EMAIL") == "andi.baru@contoh.id" }
        assertEquals("081200001111", server.user("andi")!!.nohp)
        // After httpErrors(), saving from a freshly started profile screen shows the HTTP 404
        // toast.
        httpErrors()
        start(EditProfilActivity::class.java).get().findViewById<Button>(R.id.btn_ubahprofil).performClick()
        waitUntil("the error") { toast() == "HTTP 404 Client Error" }

        // The photo steps go back to the first screen: fab_profil opens a dialog whose
        // linearGallery row starts an ACTION_PICK request.
        edit.findViewById<View>(R.id.fab_profil).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linearGallery).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The pick is answered with a file Uri to a PNG made from picture(size = 400) and written
        // to the cache folder.
        val chosen = File(app.cacheDir, "galeri.png")
        chosen.outputStream().use { picture(size = 400).compress(Bitmap.CompressFormat.PNG, 0, it) }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        waitUntil("the uploaded photo") { server.profilePhoto(101) != null }
        val sent = server.profilePhoto(101)!!
        // The photo is scaled before it is sent and stored: the size-400 picture reaches the
        // server 200 wide, and profil.png under mPath is 200 high.
        assertEquals(200, BitmapFactory.decodeByteArray(sent, 0, sent.size).width)
        assertEquals(200, BitmapFactory.decodeFile(CtrRecognizer.mPath + "profil.png").height)
    }
}
