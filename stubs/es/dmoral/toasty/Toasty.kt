// Stands in for Toasty (es.dmoral.toasty): its styled toasts become plain platform toasts of the message.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)
}
