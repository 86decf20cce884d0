package com.bellavia.indramayukab

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its host would: the manifest's launcher activity under Robolectric, talking to
 * the server that -Dpresensi.server names, and prints what the screen shows. With -Dpresensi.user
 * and -Dpresensi.password it types them, taps login and prints the screen the app opens next.
 * Not part of the test suite: run it with -Dtest=HostExample (see README).
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen = start(intent)
        val user = System.getProperty("presensi.user") ?: return
        screen.findViewById<EditText>(R.id.txt_user).setText(user)
        screen.findViewById<EditText>(R.id.txt_pwd).setText(System.getProperty("presensi.password", ""))
        screen.findViewById<View>(R.id.login_button).performClick()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
            intent = shadowOf(app).nextStartedActivity ?: continue
            screen = start(intent)
            break
        }
    }

    private fun start(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        for (i in 0 until 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
        }
        println("== ${type.simpleName}")
        show(activity.window.decorView)
        return activity
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
