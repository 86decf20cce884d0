/*
 * Requests a password reset. The send button posts the entered email through DataRepository's
 * forgotPwd and shows the server's message as a success or error toast. The back text returns to
 * the previous screen. A loading dialog covers the request and is hidden in both callback paths.
 */
package com.bellavia.indramayukab.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.ForgotModel
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.util.LoadingDialogCustom

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ForgotPassActivity : AppCompatActivity() {

    var services = DataRepository.create()
    val cmn = Common()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides whichever action bar the theme provides; each call does nothing when that bar is
        // null.
        this.actionBar?.hide()
        this.supportActionBar?.hide()

        setContentView(R.layout.activity_forgot_pass)

        findViewById<Button>(R.id.btn_kirim)
            .setOnClickListener {
                val loader = LoadingDialogCustom(this)
                loader.showDialog()
                // The email is read when the button is clicked, so edits made after the screen
                // opens are used; it is sent as typed, with no format check.
                val email = findViewById<TextView>(R.id.txt_email).text
                services.forgotPwd(email.toString()).enqueue(object : Callback<ForgotModel> {
                    override fun onResponse(call: Call<ForgotModel>, response: Response<ForgotModel>) {
                        // A null body is passed to onFailure as an HttpException, so the loader is
                        // hidden there.
                        val r = response.body() ?: return onFailure(call, HttpException(response))

                        when {
                            r.status -> {
                                // The phone number is checked, but nothing is done with it
                                if (r.data.no_hp.isNotEmpty()) {
                                }
                                Toasty.success(this@ForgotPassActivity, r.message, Toast.LENGTH_SHORT, true).show()
                            }
                            else -> Toasty.error(this@ForgotPassActivity, r.message, Toast.LENGTH_LONG, true).show()
                        }
                        loader.hideDialog()
                    }

                    override fun onFailure(call: Call<ForgotModel>, t: Throwable) {
                        cmn.showErrMessage(this@ForgotPassActivity, t)
                        loader.hideDialog()
                    }
                })
            }

        findViewById<TextView>(R.id.textKembali)
            .setOnClickListener {
                // Returns to the previous screen the same way the system back button does.
                this.onBackPressed()
            }
    }
}
