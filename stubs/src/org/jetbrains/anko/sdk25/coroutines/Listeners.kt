// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk25.coroutines): each event runs
// its handler in a coroutine on the UI thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import android.widget.RatingBar
import android.widget.SeekBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.experimental.android.UI

fun View.onClick(context: CoroutineContext = UI, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(context) { handler(v) } }
}

fun RatingBar.onRatingBarChange(
        context: CoroutineContext = UI,
        handler: suspend CoroutineScope.(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) -> Unit
) {
    setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
        GlobalScope.launch(context) { handler(ratingBar, rating, fromUser) }
    }
}

class __SeekBar_OnSeekBarChangeListener(private val context: CoroutineContext) : SeekBar.OnSeekBarChangeListener {
    private var onProgressChanged: (suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit)? = null

    fun onProgressChanged(listener: suspend CoroutineScope.(seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit) {
        onProgressChanged = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val handler = onProgressChanged ?: return
        GlobalScope.launch(context) { handler(seekBar, progress, fromUser) }
    }

    /**
     * Start and stop of tracking are ignored here, while Anko's listener lets a handler be set for
     * each and launches it in the context.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}

fun SeekBar.onSeekBarChangeListener(context: CoroutineContext = UI, init: __SeekBar_OnSeekBarChangeListener.() -> Unit) {
    setOnSeekBarChangeListener(__SeekBar_OnSeekBarChangeListener(context).apply(init))
}
