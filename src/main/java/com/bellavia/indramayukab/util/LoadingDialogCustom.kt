package com.bellavia.indramayukab.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.bellavia.indramayukab.R

class LoadingDialogCustom(activitypass: Activity) {
    internal var activity: Activity
    internal var dialog: Dialog

    fun showDialog() {
        // A shown dialog keeps its content view, so each show builds a new one.
        this.dialog = Dialog(this.activity)
        // Requested before setContentView, as it must be.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (this.dialog.getWindow() != null) {
            // A transparent background leaves only the layout visible.
            this.dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        this.dialog.setCancelable(false)
        this.dialog.setContentView(R.layout.dialog_progress)
        this.dialog.show()
    }

    /**
     * Works only after showDialog has set the content view.
     */
    fun setText(str: String) {
        this.dialog.findViewById<TextView>(R.id.text_loading).setText(
                str
        )
    }

    fun hideDialog() {
        this.dialog.dismiss()
    }

    init {
        this.activity = activitypass
        this.dialog = Dialog(activitypass)
    }
}
