/*
 * Checks that the login screen comes up with its two input fields, its login button and its three
 * text links, and that every layout in the list inflates under AppTheme.
 */
package com.bellavia.indramayukab

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.bellavia.indramayukab.activities.LoginActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun loginScreenStartsWithItsViews() {
        // setup() takes the activity through create, start and resume, so its content view is in
        // place before the lookups.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        for (id in listOf(R.id.txt_user, R.id.txt_pwd)) assertNotNull(activity.findViewById<EditText>(id))
        assertNotNull(activity.findViewById<Button>(R.id.login_button))
        for (id in listOf(R.id.text_lupa_pass, R.id.text_syncron_user, R.id.text_policy)) {
            assertNotNull(activity.findViewById<TextView>(id))
        }
    }

    @Test
    fun everyLayoutInflatesUnderTheAppTheme() {
        // Layouts that use theme attributes need a themed context to inflate, so the application
        // context is wrapped with AppTheme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val layouts = listOf(
            R.layout.activity_login, R.layout.activity_forgot_pass, R.layout.activity_main,
            R.layout.activity_absen, R.layout.dialog_info, R.layout.activity_camera_absen,
            R.layout.activity_edit_profil, R.layout.dialog_bottom_sheet, R.layout.activity_pengaturan,
            R.layout.dialog_progress, R.layout.fragment_dashboard, R.layout.item_row_agenda,
            R.layout.fragment_log, R.layout.dialog_filter_log, R.layout.item_row_riwayat,
            R.layout.fragment_map, R.layout.list_bottom_dialog_peta, R.layout.row_item_lokasi,
            R.layout.fragment_profil_2, R.layout.activity_register, R.layout.dialog_cari_opd,
            R.layout.activity_ubahpwd, R.layout.activity_camera_scan
        )
        // Inflating with no root and attachToRoot false returns the layout's own top view; a
        // layout that fails to inflate throws and ends the test.
        for (layout in layouts) assertNotNull(inflater.inflate(layout, null, false))
    }
}
