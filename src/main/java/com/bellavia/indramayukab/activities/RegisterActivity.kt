/*
 * Registration screen: it collects NIP, name, OPD, username, password and a non-PNS checkbox,
 * rejects the first empty field and posts the rest through services.daftarUser, finishing on
 * success. The OPD is never typed: cariOpd fetches the list, shows a searchable dialog and stores
 * the chosen id in idOpd, which is sent in place of the shown name. Both calls show a
 * LoadingDialogCustom that is hidden on every callback path, turn a reply without a body into
 * onFailure with an HttpException, and act only when cmn.logout returns true.
 */
package com.bellavia.indramayukab.activities

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.DaftarUserFetch
import com.bellavia.indramayukab.models.ListOpdFetch
import com.bellavia.indramayukab.models.ListOpdModel
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.util.LoadingDialogCustom

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {

    /**
     * Each screen makes its own service instance through DataRepository.create().
     */
    var services = DataRepository.create()
    /**
     * Kept for the anonymous callbacks, where this names the callback object instead of the
     * activity.
     */
    val thisContext = this
    val cmn = Common()
    // Id of the OPD picked in the dialog; null until one is chosen.
    private var idOpd: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.actionBar?.hide()
        this.supportActionBar?.hide()
        setContentView(R.layout.activity_register)

        val txtNip = findViewById<EditText>(R.id.txt_nip)
        val txtNama = findViewById<EditText>(R.id.txt_nama)
        val txtOpd = findViewById<EditText>(R.id.txt_opd)
        val txtUsername = findViewById<EditText>(R.id.txt_username)
        val txtPassword = findViewById<EditText>(R.id.txt_password)
        val cbNoPns = findViewById<CheckBox>(R.id.cb_no_pns)

        // The OPD field only opens the picker; it cannot be typed into.
        txtOpd.isFocusable = false
        // Each tap fetches the OPD list again and opens a new dialog.
        txtOpd.setOnClickListener { cariOpd(txtOpd) }

        findViewById<Button>(R.id.btn_daftar).setOnClickListener {
            val nip = txtNip.text.toString()
            val nama = txtNama.text.toString()
            val opd = txtOpd.text.toString()
            val username = txtUsername.text.toString()
            val password = txtPassword.text.toString()
            // Sent as an integer flag, 1 when the box is checked.
            val nonPns = if (cbNoPns.isChecked) 1 else 0

            // Only a zero-length field is rejected, as on the login screen. NIP may stay empty
            // only for a non-PNS user.
            val kosong = when {
                // Fields are checked in screen order and only the first empty one is reported,
                // e.g. with the box unchecked and both NIP and Nama empty, only NIP is named.
                TextUtils.isEmpty(nip) && nonPns == 0 -> "NIP"
                TextUtils.isEmpty(nama) -> "Nama"
                // Both the text and the id are required; the field is only filled by a pick, which
                // sets both together.
                TextUtils.isEmpty(opd) || idOpd == null -> "OPD"
                TextUtils.isEmpty(username) -> "Username"
                TextUtils.isEmpty(password) -> "Password"
                else -> null
            }
            if (kosong != null) {
                Toasty.warning(thisContext, "$kosong Tidak Boleh Kosong", Toast.LENGTH_SHORT, true).show()
                return@setOnClickListener
            }

            val loader = LoadingDialogCustom(this)
            loader.showDialog()
            // idOpd is not null here because the check above returns when it is.
            services.daftarUser(nip, nama, idOpd.toString(), username, password, nonPns).enqueue(object :
                Callback<DaftarUserFetch> {
                override fun onResponse(call: Call<DaftarUserFetch>, response: Response<DaftarUserFetch>) {
                    loader.hideDialog()
                    // A reply without a body, such as an HTTP error status, goes through the same
                    // error path as a network failure.
                    val r = response.body() ?: return onFailure(call, HttpException(response))
                    // Nothing is shown when cmn.logout returns false.
                    if (cmn.logout(r.code, thisContext)) {
                        if (r.status) {
                            // Back to the login screen, where the new account can sign in.
                            Toasty.success(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                            // Finishing closes the form and shows the screen underneath.
                            finish()
                        } else {
                            Toasty.error(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                        }
                    }
                }

                override fun onFailure(call: Call<DaftarUserFetch>, t: Throwable) {
                    cmn.showErrMessage(this@RegisterActivity, t)
                    loader.hideDialog()
                }
            })
        }

        findViewById<TextView>(R.id.register_back).setOnClickListener {
            // The text link leaves the same way as the system back button.
            this.onBackPressed()
        }
    }

    /**
     * Loads the OPD list and shows it in a dialog; typing in tf_cari narrows the list to names
     * containing the text, ignoring case. A pick fills txtOpd, keeps its id and closes the dialog.
     */
    private fun cariOpd(txtOpd: EditText) {
        val loader = LoadingDialogCustom(this)
        loader.showDialog()
        services.getListOpd().enqueue(object : Callback<ListOpdFetch> {
            override fun onResponse(call: Call<ListOpdFetch>, response: Response<ListOpdFetch>) {
                loader.hideDialog()
                // Same null-body handling as the submit call.
                val r = response.body() ?: return onFailure(call, HttpException(response))
                if (!cmn.logout(r.code, thisContext)) return
                if (!r.status) {
                    Toasty.error(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                    return
                }

                val dialog = Dialog(thisContext)
                dialog.setContentView(R.layout.dialog_cari_opd)
                val listView = dialog.findViewById<ListView>(R.id.listView_opd)
                // Captured by both listeners and replaced on each search, so a tapped position
                // always indexes the list that is on screen.
                var shown: List<ListOpdModel> = r.data
                // The adapter gets a mutable copy of the names because clear and addAll below
                // change the adapter's own list.
                val adapter = ArrayAdapter(thisContext, android.R.layout.simple_list_item_1, shown.map { it.nama }.toMutableList())
                listView.adapter = adapter

                dialog.findViewById<EditText>(R.id.tf_cari).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        val cari = s.toString()
                        // An empty search text is contained in every name, so clearing the box
                        // brings back the full list.
                        shown = r.data.filter { it.nama.contains(cari, ignoreCase = true) }
                        adapter.clear()
                        adapter.addAll(shown.map { it.nama })
                    }
                })

                listView.setOnItemClickListener { _, _, position, _ ->
                    val opd = shown[position]
                    idOpd = opd.id
                    txtOpd.setText(opd.nama)
                    dialog.dismiss()
                }
                dialog.show()
                // The width is set after show so the dialog spans the screen instead of wrapping
                // its content.
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            override fun onFailure(call: Call<ListOpdFetch>, t: Throwable) {
                cmn.showErrMessage(this@RegisterActivity, t)
                loader.hideDialog()
            }
        })
    }
}
