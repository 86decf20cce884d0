/*
 * Change-password screen: it takes the old password, the new one and its repeat, refuses the first
 * empty field, and sends them with the token and user id from SessionManager to
 * services.saveUbahPass. A successful reply closes the screen, and any other reply shows its
 * message or the HTTP code. The toolbar's up arrow leaves the same way as back.
 */
package com.bellavia.indramayukab.activities

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.Response
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.LoadingDialogCustom

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback

class UbahPassActivity : AppCompatActivity() {

    /**
     * Each screen makes its own service instance through DataRepository.create().
     */
    var services = DataRepository.create()
    /**
     * Kept for the anonymous callback, where this names the callback object.
     */
    val thisContext = this
    val cmn = Common()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ubahpwd)

        val toolbar = findViewById<Toolbar>(R.id.mainToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.title_activity_ubahpwd)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        val txtOldPwd = findViewById<EditText>(R.id.txt_old_pwd)
        val txtNewPwd = findViewById<EditText>(R.id.txt_new_pwd)
        val txtRenewPwd = findViewById<EditText>(R.id.txt_renew_pwd)

        findViewById<Button>(R.id.btn_ubahpwd).setOnClickListener {
            val oldPwd = txtOldPwd.text.toString()
            val newPwd = txtNewPwd.text.toString()
            val renewPwd = txtRenewPwd.text.toString()
            // Only a zero-length field is rejected; whether the two new passwords match is left to
            // the server.
            val kosong = when {
                TextUtils.isEmpty(oldPwd) -> "Password Lama"
                TextUtils.isEmpty(newPwd) -> "Password Baru"
                TextUtils.isEmpty(renewPwd) -> "Ulangi Password Baru"
                else -> null
            }
            if (kosong != null) {
                Toasty.warning(thisContext, "$kosong Tidak Boleh Kosong", Toast.LENGTH_SHORT, true).show()
                return@setOnClickListener
            }

            // Read at tap time; both values must already be in the session and the id must parse
            // as an Int, or the tap throws before any request.
            val SM = SessionManager(this)
            val TOKEN = SM.getValueString(getString(R.string.sp_token))!!
            val IDUSER = SM.getValueString(getString(R.string.sp_id))!!.toInt()
            val loader = LoadingDialogCustom(this)
            loader.showDialog()
            // The text is set after showDialog, on the dialog already shown.
            loader.setText("Ubah password...")
            services.saveUbahPass(TOKEN, IDUSER, oldPwd, newPwd, renewPwd).enqueue(object :
                Callback<Response> {
                override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                    loader.hideDialog()
                    val r = response.body()
                    // A reply without a body still carries its HTTP code, so a 401 logs out too.
                    if (!cmn.logout(r?.code ?: response.code(), thisContext)) return
                    // Cases in order: no body shows the HTTP code, e.g. "(500)"; status true shows
                    // the message and closes; otherwise the server's message is shown.
                    when {
                        r == null -> Toasty.error(thisContext, "Terjadi kesalahan (${response.code()})", Toast.LENGTH_LONG, true).show()
                        r.status -> {
                            Toasty.success(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                            finish()
                        }
                        else -> Toasty.error(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                    }
                }

                override fun onFailure(call: Call<Response>, t: Throwable) {
                    cmn.showErrMessage(this@UbahPassActivity, t)
                    // The loader is hidden on failure as well as on reply.
                    loader.hideDialog()
                }
            })
        }
    }

    /**
     * Returning true marks the up press as handled after running the back behaviour.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
