/*
 * Runs the login screen, checks credentials with the DataRepository service and, on success,
 * stores the returned user fields in SessionManager. It also writes any face images to files under
 * ctr.mPath and may download a profile picture before opening MainActivity. onCreate calls
 * cekIslogin first, so a stored login flag sends the user straight to MainActivity. The login
 * request runs asynchronously through a Retrofit callback, and the loading dialog shown before the
 * call is hidden on both the success and failure paths. When a profile URL is present, the nested
 * DownloadImage task opens MainActivity once the download finishes, whether or not it succeeded.
 */
package com.bellavia.indramayukab.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.LoginModel
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.LoadingDialogCustom
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import es.dmoral.toasty.Toasty

import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    lateinit var sp: SessionManager
    private lateinit var ctr: CtrRecognizer
    /**
     * Created on each login click that passes validation, so the callbacks that hide it can only
     * run after it has been assigned.
     */
    lateinit var dialogWait: LoadingDialogCustom
    var thisContext = this@LoginActivity
    val TAG = "LoginActivity::"
    /**
     * Used only to report request failures in onFailure.
     */
    val cmn = Common()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        supportActionBar?.hide()
        setContentView(R.layout.activity_login)

        sp = SessionManager(applicationContext)
        ctr = CtrRecognizer(this@LoginActivity)
        // finish() inside cekIslogin does not return from onCreate, so the views below are still
        // looked up and wired.
        cekIslogin()

        val lupaPass = findViewById<TextView>(R.id.text_lupa_pass)
        val syncronUser = findViewById<TextView>(R.id.text_syncron_user)
        val btnLogin = findViewById<Button>(R.id.login_button)
        val etUser = findViewById<EditText>(R.id.txt_user)
        val etPwd = findViewById<EditText>(R.id.txt_pwd)
        val policyText = findViewById<TextView>(R.id.text_policy)

        val text = "dengan menggunakan aplikasi ini,anda setuju dengan <a href='http://attendance-portal.example/privacy_policy.html'>Kebijakan Privasi</a> yang telah ditentukan."
        // fromHtml turns the anchor into a link span, and the movement method set next is what
        // makes that span react to taps.
        policyText.setText(Html.fromHtml(text));
        policyText.movementMethod = LinkMovementMethod.getInstance()
        policyText.setLinkTextColor(Color.WHITE)


        lupaPass.setOnClickListener {
            startActivity(
                Intent(
                    thisContext, ForgotPassActivity::class.java
                )
            )
        }

        syncronUser.setOnClickListener {
            startActivity(
                Intent(
                    thisContext, RegisterActivity::class.java
                )
            )
        }

        btnLogin.setOnClickListener {

            // A new service instance is created for every click rather than kept in a field.
            val service = DataRepository.create()
            val username = etUser.text.toString()
            val password = etPwd.text.toString()

            // An empty field shows a warning toast and returns before the dialog is shown or any
            // request is sent.
            if (TextUtils.isEmpty(username)) {
                Toasty.warning(thisContext,"Username Tidak Boleh Kosong", Toast.LENGTH_SHORT, true).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                Toasty.warning(thisContext,"Password Tidak Boleh Kosong", Toast.LENGTH_SHORT, true).show()
                return@setOnClickListener
            }
            dialogWait = LoadingDialogCustom(thisContext)
            dialogWait.showDialog()

            service.getLogin(username, password).enqueue(object :
                Callback<LoginModel> {
                override fun onResponse(
                    call: Call<LoginModel>,
                    response: Response<LoginModel>
                ) {
                    // A response without a body is sent to onFailure wrapped in HttpException, so
                    // it gets the same error message and dialog dismissal as a network error.
                    val res = response.body() ?: return onFailure(call, HttpException(response))
                    res.run {

                        // A false status keeps the user on this screen and shows the server's
                        // message in the else branch.
                        if (this.status) {
                            try {
                                // Save data
                                val email = res.data.email ?: ""
                                val nohp = res.data.nohp ?: ""

                                sp.save(thisContext.getString(R.string.sp_id), res.data.id)
                                sp.save(thisContext.getString(R.string.sp_nama), res.data.nama)
                                sp.save(thisContext.getString(R.string.sp_email), email)
                                sp.save(thisContext.getString(R.string.sp_nohp), nohp)
                                sp.save(thisContext.getString(R.string.sp_nip), res.data.nip)
                                sp.save(thisContext.getString(R.string.sp_token), res.data.token)
                                sp.save(thisContext.getString(R.string.sp_islogin), true)
                                sp.save(thisContext.getString(R.string.sp_stshideupdateconfirm), false)


                                // The sp_facemap flag records whether face images were written:
                                // true after decoding a non-null facemap, otherwise false.
                                if (res.data.facemap!= null ) {


                                    decodeImage(res.data.facemap)
                                    sp.save(thisContext.getString(R.string.sp_facemap), true)
                                } else {
                                    sp.save(thisContext.getString(R.string.sp_facemap), false)
                                }

                                // A null or empty profile URL navigates at once, while a present
                                // URL hands navigation to DownloadImage.onPostExecute.
                                if (res.data.urlProfil.isNullOrEmpty()){
                                    val intent = Intent(applicationContext, MainActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                    // Finishing here means Back from MainActivity does not return
                                    // to the login form.
                                    finish()
                                }
                                else{
                                    // The picture is saved directly under ctr.mPath. For example,
                                    // an mPath of "/x/" gives "/x/profil.png".
                                    val pathProfil = ctr.mPath + "profil.png"
                                    Log.d(TAG, "Download starting...")
                                    DownloadImage(
                                        this@LoginActivity,
                                        pathProfil
                                    ).execute(res.data.urlProfil)
                                }

                            }catch (e:Exception) {
                                // Any exception thrown while saving or decoding opens the system
                                // all-files-access settings page for this package instead of
                                // navigating to MainActivity.
                                val uri = Uri.parse("package:com.bellavia.indramayukab")
                                startActivity(
                                    Intent(
                                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                        uri
                                    )
                                )
                            }
                        } else {
                            Toasty.error(thisContext,res.message, Toast.LENGTH_LONG, true).show()
                        }
                        // Runs after either branch, including after finish() has already been
                        // requested.
                        dialogWait.hideDialog()

                    }
                }

                override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                    cmn.showErrMessage(thisContext, t)
                    dialogWait.hideDialog()
                }

            })

        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads the boolean under the literal key "SP_ISLOGIN" from its own SessionManager instance.
     * When it is true, it starts MainActivity as a new task with the stack cleared and closes this
     * screen.
     */
    fun cekIslogin() {
        val sp = SessionManager(this@LoginActivity)
        Log.d("SP_ISLOGIN", sp.getValueBoolean("SP_ISLOGIN").toString())
        if (sp.getValueBoolean("SP_ISLOGIN") == true) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * strbase is parsed with Gson as a JSON array of strings, after previously stored face
     * recordings are deleted. Each element is passed to Common.decodeImage with a file named by
     * its index, so a three-element array yields scanlog-0.gjpg, scanlog-1.gjpg and
     * scanlog-2.gjpg. The only caller passes a non-null facemap.
     */
    @Throws(IOException::class)
    internal fun decodeImage(strbase: String?) {

        val common = Common()
        ctr.deleteRekamWajah()
        val listType = object : TypeToken<List<String>>() {

        }.type
        val faceImages: List<String> = GsonBuilder().setPrettyPrinting().create().fromJson(strbase, listType)
        var i=0
        for(faceImage in faceImages){
            common.decodeImage(faceImage, ctr.mPath + "scanlog-$i.gjpg")
            i++
        }

    }


    /**
     * Downloads the profile image off the main thread and then finishes the login flow. It holds
     * the activity so that onPostExecute can start MainActivity and close the login screen.
     */
    class DownloadImage( activity: LoginActivity, pathImg:String) : AsyncTask<String, Void, Bitmap>() {
        private val TAG = "DownloadImage"
        private val pathImgProfil:String = pathImg
        private var lgnActivity = activity


        /**
         * Returns null when anything fails. The exception is logged rather than thrown, so
         * onPostExecute still runs.
         */
        private fun downloadImageBitmap(sUrl: String): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                Log.d(TAG, "Download progressing....")
                // Download Image from URL
                val input = URL(sUrl).openStream()
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input)
                input.close()
            } catch (e: Exception) {
                Log.e(TAG, "Err download profil : " + e.message)
                e.printStackTrace()
            }
            return bitmap
        }

        /**
         * Only the first URL passed to execute is used.
         */
        override fun doInBackground(vararg params: String): Bitmap? {
            return downloadImageBitmap(params[0])
        }

        override fun onPostExecute(result: Bitmap?) {
            // The bitmap is written only when the download produced one, but MainActivity is
            // started in either case.
            result?.let { saveImage(it,pathImgProfil)}
            val intent = Intent(lgnActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            lgnActivity.startActivity(intent)
            lgnActivity.finish()
        }

        // Save the bitmap as PNG to the given path
        fun saveImage(b: Bitmap, imageName: String) {
            try {

                val out = FileOutputStream(imageName)
                // PNG is lossless, so the quality argument of 0 does not reduce image quality.
                b.compress(Bitmap.CompressFormat.PNG, 0, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                Log.e(TAG, "Err, simpan profil :"+e.message)
                e.printStackTrace()
            }
        }
    }

}
