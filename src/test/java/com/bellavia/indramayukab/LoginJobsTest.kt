/*
 * Robolectric tests, built on AppHost, for logging in, redirecting on a stored login, the
 * forgotten-password screen and registering, each against the local server. Each test drives the
 * real activities through their views and runs the main looper until replies arrive. It then
 * checks toasts, started intents, session values and stored files. httpErrors comes after the
 * successful paths, so that only services made later get 404 and the error toast can be checked.
 */
package com.bellavia.indramayukab

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.bellavia.indramayukab.activities.ForgotPassActivity
import com.bellavia.indramayukab.activities.LoginActivity
import com.bellavia.indramayukab.activities.MainActivity
import com.bellavia.indramayukab.activities.RegisterActivity
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64

/** Logging in, staying logged in, the forgotten password and registering. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : AppHost() {

    /**
     * Fills both fields and taps login. The reply arrives asynchronously, so callers must follow
     * this with waitUntil.
     */
    private fun logIn(username: String, password: String): LoginActivity {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.txt_user).setText(username)
        login.findViewById<EditText>(R.id.txt_pwd).setText(password)
        login.findViewById<Button>(R.id.login_button).performClick()
        return login
    }

    @Test
    fun logInSavesTheSessionFaceScansAndPhotoThenOpensMain() {
        // The server holds two face scans and a profile photo of andi.
        val andi = session()
        val service = DataRepository.create()
        val jpeg = ByteArrayOutputStream().also { picture().compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        val b64 = Base64.getEncoder().encodeToString(jpeg.toByteArray())
        // The scan upload is a JSON array of two base64 JPEGs, the same picture twice, which is
        // why two scanlog files are expected after login.
        service.uploadScanFace(andi.token, andi.id.toInt(), Gson().toJson(listOf(b64, b64))).execute()
        val png = ByteArrayOutputStream().also { picture().compress(android.graphics.Bitmap.CompressFormat.PNG, 0, it) }
        service.uploadProfil(andi.token, andi.id.toRequestBody("text/plain".toMediaTypeOrNull()),
            MultipartBody.Part.createFormData("profilimg", "p.png", png.toByteArray().toRequestBody())).execute()
        // Clearing the preferences after the uploads means login must rebuild the whole session by
        // itself.
        SessionManager(app).clearSharedPreference()

        val login = logIn("andi", "andi123")
        // LoginActivity finishing marks that it has handed over to the next screen.
        waitUntil("MainActivity") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        val sp = SessionManager(app)
        assertEquals("101", sp.getValueString("SP_ID"))
        assertEquals("Andi Prasetya Wibowo", sp.getValueString("SP_NAMA"))
        assertEquals(andi.email, sp.getValueString("SP_EMAIL"))
        assertEquals(andi.nohp, sp.getValueString("SP_NOHP"))
        assertEquals(andi.nip, sp.getValueString("SP_NIP"))
        assertTrue(sp.getValueString("SP_TOKEN")!!.isNotEmpty())
        assertEquals(true, sp.getValueBoolean("SP_ISLOGIN"))
        assertEquals(false, sp.getValueBoolean("SP_STSHIDEUPDATECONFIRM"))
        assertEquals(true, sp.getValueBoolean("SP_FACEMAP"))
        // The two scans come back as scanlog-0 and scanlog-1, and the next line shows the first
        // one holds exactly the uploaded JPEG bytes.
        assertEquals(listOf("scanlog-0.gjpg", "scanlog-1.gjpg"), CtrRecognizer(app).listImageScan().map { it.name }.sorted())
        assertTrue(jpeg.toByteArray().contentEquals(File(CtrRecognizer.mPath + "scanlog-0.gjpg").readBytes()))
        // The profile photo is only checked to be non-empty, not compared byte for byte.
        assertTrue(File(CtrRecognizer.mPath + "profil.png").length() > 0)
    }

    @Test
    fun emptyUsernameWarnsAndWrongPasswordShowsTheServersMessage() {
        // An empty username is refused with a toast and no request is needed to see it.
        val login = logIn("", "andi123")
        assertEquals("Username Tidak Boleh Kosong", toast())
        login.findViewById<EditText>(R.id.txt_user).setText("andi")
        login.findViewById<EditText>(R.id.txt_pwd).setText("salah")
        login.findViewById<Button>(R.id.login_button).performClick()
        waitUntil("the refusal") { toast() == "Username atau password salah" }
        // A wrong password leaves no login flag, no token and no started screen.
        assertFalse(SessionManager(app).getValueBoolean("SP_ISLOGIN")!!)
        assertNull(SessionManager(app).getValueString("SP_TOKEN"))
        assertNull(nextStarted())
        // From here on, services point at a path the server does not serve. The same click should
        // show the HTTP status text as a toast and leave the progress dialog closed.
        httpErrors()
        login.findViewById<Button>(R.id.login_button).performClick()
        waitUntil("the error") { toast() == "HTTP 404 Client Error" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aStoredLoginOpensMainAndNoLoginOpensLogin() {
        // With no stored login, MainActivity starts LoginActivity with NEW_TASK and CLEAR_TASK and
        // finishes itself.
        val main = start(MainActivity::class.java).get()
        val toLogin = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking keeps only the two flags, so any other flags on the intent don't affect the
        // check.
        assertEquals(newTask, toLogin.flags and newTask)
        assertTrue(main.isFinishing)
        // Setting SP_ISLOGIN alone is enough for LoginActivity to skip straight to main.
        SessionManager(app).save("SP_ISLOGIN", true)
        val login = start(LoginActivity::class.java).get()
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun forgotPasswordSendsTheEmailAndShowsTheAnswer() {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<TextView>(R.id.text_lupa_pass).performClick()
        // The intent the link started is reused, so the screen starts as the app would start it.
        val forgot = start(ForgotPassActivity::class.java, nextStarted()).get()
        forgot.findViewById<EditText>(R.id.txt_email).setText(server.user("andi")!!.email)
        forgot.findViewById<Button>(R.id.btn_kirim).performClick()
        waitUntil("the answer") { toast()?.startsWith("Tautan reset password telah dikirim") == true }
        // An address the server doesn't know gets the server's refusal text instead.
        forgot.findViewById<EditText>(R.id.txt_email).setText("tidak.ada@contoh.id")
        forgot.findViewById<Button>(R.id.btn_kirim).performClick()
        waitUntil("the refusal") { toast() == "Email tidak terdaftar" }
        httpErrors()
        // A fresh ForgotPassActivity is needed because only services made after httpErrors use the
        // unserved path.
        start(ForgotPassActivity::class.java).get().findViewById<Button>(R.id.btn_kirim).performClick()
        waitUntil("the error") { toast() == "HTTP 404 Client Error" }
        forgot.findViewById<TextView>(R.id.textKembali).performClick()
        assertTrue(forgot.isFinishing)
    }

    @Test
    fun registerPicksAnOpdFromTheFilteredListAndSyncsTheUser() {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<TextView>(R.id.text_syncron_user).performClick()
        val register = start(RegisterActivity::class.java, nextStarted()).get()
        register.findViewById<EditText>(R.id.txt_opd).performClick()
        // The dialog exists only once the OPD list reply has arrived, so the wait polls for its
        // list view.
        waitUntil("the OPD list") { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.listView_opd) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.listView_opd)
        // The seed holds three OPDs. Typing the filter leaves one, which becomes position 0 for
        // the click.
        assertEquals(3, list.adapter.count)
        dialog.findViewById<EditText>(R.id.tf_cari).setText("pendidikan")
        assertEquals(1, list.adapter.count)
        list.performItemClick(null, 0, 0)
        assertEquals("Dinas Pendidikan", register.findViewById<EditText>(R.id.txt_opd).text.toString())

        register.findViewById<EditText>(R.id.txt_nama).setText("Rina Marlina")
        register.findViewById<EditText>(R.id.txt_username).setText("andi")
        register.findViewById<EditText>(R.id.txt_password).setText("rahasia1")
        // With the no-NIP box ticked, registration goes ahead without a NIP, and the server stores
        // an empty one, as checked below.
        register.findViewById<CheckBox>(R.id.cb_no_pns).isChecked = true
        register.findViewById<Button>(R.id.btn_daftar).performClick()
        // The seed already has this username, so any toast means a refusal, and the screen stays
        // open.
        waitUntil("the refusal") { toast() != null }
        assertFalse(register.isFinishing)

        register.findViewById<EditText>(R.id.txt_username).setText("rina")
        register.findViewById<Button>(R.id.btn_daftar).performClick()
        // Success finishes the register screen, and the new user is then read back from the
        // server's own records.
        waitUntil("the registration") { register.isFinishing }
        val rina = server.user("rina")!!
        // The filtered pick is stored as OPD id 3.
        assertEquals(3, rina.opd)
        assertEquals("", rina.nip)
        assertEquals("Pendaftaran berhasil, silahkan login dengan username rina", toast())
        httpErrors()
        // After httpErrors, a new register screen asking for the OPD list gets the 404 toast.
        start(RegisterActivity::class.java).get().findViewById<EditText>(R.id.txt_opd).performClick()
        waitUntil("the error") { toast() == "HTTP 404 Client Error" }
    }
}
