package pics.phocus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * A negative default requestCode makes startActivityForResult deliver no result to
 * onActivityResult, so this acts like a plain start.
 */
inline fun <reified T> Activity.launchActivity(
    requestCode: Int = -1,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivityForResult(intent, requestCode, options)
}

/**
 * Context has no result mechanism, so this overload takes no requestCode.
 */
inline fun <reified T> Context.launchActivity(
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivity(intent, options)
}

fun Activity.launchAction(
    action: String,
    chooserTitleRes: Int? = null,
    uri: Uri? = null,
    requestCode: Int = -1,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    // The uri becomes the intent's data; without one the intent carries only the action.
    val intent = if (uri != null) Intent(action, uri) else Intent(action)
    // init runs before chooser wrapping, so extras and flags land on the inner intent, not the
    // chooser.
    intent.init()
    // Wrap in a chooser only when a title is given; fall back to the plain intent otherwise
    val target = chooserTitleRes?.let { Intent.createChooser(intent, getString(it)) } ?: intent
    startActivityForResult(target, requestCode, options)
}

fun Context.launchAction(
    action: String,
    chooserTitleRes: Int? = null,
    uri: Uri? = null,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = if (uri != null) Intent(action, uri) else Intent(action)
    intent.init()
    // Wrap in a chooser only when a title is given; fall back to the plain intent otherwise
    val target = chooserTitleRes?.let { Intent.createChooser(intent, getString(it)) } ?: intent
    startActivity(target, options)
}

inline fun <reified T> newIntent(context: Context): Intent =
    Intent(context, T::class.java)
