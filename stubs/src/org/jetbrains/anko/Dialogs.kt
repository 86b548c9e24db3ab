// Stand-in for Anko's dialogs (org.jetbrains.anko): alert builder over android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var customView: View
    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override var customView: View
        get() = throw UnsupportedOperationException("customView has no getter")
        set(value) {
            builder.setView(value)
        }

    fun title(titleResource: Int) {
        builder.setTitle(titleResource)
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener(handler)
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}

/**
 * Takes no message resource, unlike Anko's alert, whose optional second argument sets the dialog's
 * message.
 */
fun Context.alert(titleResource: Int, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<AlertDialog> =
        AndroidAlertBuilder(this).apply {
            title(titleResource)
            init?.invoke(this)
        }

inline fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    val context = AnkoContext.create(ctx, ctx)
    context.dsl()
    customView = context.view
}
