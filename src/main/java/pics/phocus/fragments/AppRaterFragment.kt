/*
 * Decides when to ask the user to rate the app and runs that prompt, keeping its state in a named
 * shared-preferences file. addPoint increases a processing counter, and it and onResume then check
 * whether the prompt is due: it must not have been turned off, the counter must have reached the
 * limit, and the share flag written by setShareFlag must be set. When the prompt is due it calls
 * onMakeVisible(true), so the host must assign that callback to show the fragment. A rating below
 * 4 shows a feedback message and turns the prompt off for good. A higher rating shows a button
 * that turns it off and calls goToGooglePlay, while closing resets the counter and share flag.
 */
package pics.phocus.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import org.jetbrains.anko.AnkoContext
import pics.phocus.APP_RATER_PREFS_NAME
import pics.phocus.DONT_SHOW_RATE_KEY
import pics.phocus.LAST_RATE_KEY
import pics.phocus.PROCESS_COUNTER_KEY
import pics.phocus.PROCESS_COUNT_UNTIL_RATE
import pics.phocus.R
import pics.phocus.SHARE_FLAG_KEY
import pics.phocus.customPrefs
import pics.phocus.goToGooglePlay
import pics.phocus.set

class AppRaterFragment : Fragment() {

    private val prefsName = APP_RATER_PREFS_NAME
    private val processCounterName = PROCESS_COUNTER_KEY
    private val lastRateName = LAST_RATE_KEY
    private val dontShowRateName = DONT_SHOW_RATE_KEY
    private val limit = PROCESS_COUNT_UNTIL_RATE

    companion object {

        /**
         * Writes only when the flag is still false, so repeated shares leave the stored value as
         * it is; close sets it back to false.
         */
        fun setShareFlag(context: Context) {
            val pref = context.customPrefs(APP_RATER_PREFS_NAME)
            val preShareFlag = pref.getBoolean(SHARE_FLAG_KEY, false)
            if (!preShareFlag)
                pref[SHARE_FLAG_KEY] = true
        }
    }

    /**
     * Assigned in onCreateView; reading it before then throws, because it is lateinit.
     */
    private lateinit var ui: AppRaterFragmentUI

    /**
     * Setting the don't-show flag makes tryShowAppRater skip showAppRater from now on.
     */
    private fun showFeedback() {
        context?.apply {
            customPrefs(prefsName)?.apply {
                this[dontShowRateName] = true
                ui.raterText.text = resources.getString(R.string.app_rater_feedback_text)
            }
        }
    }

    private fun showConfirmRate() {
        ui.raterText.text = resources.getString(R.string.app_rater_confirm_text)
        ui.buttonRate.visibility = View.VISIBLE
        ui.ratingBar.visibility = View.GONE
        ui.raterText.visibility = View.VISIBLE

        // RelativeLayout keeps one anchor per rule, so adding BELOW again replaces the earlier
        // anchor set by initView.
        val ratingBarParams = ui.ratingBar.layoutParams as RelativeLayout.LayoutParams
        ratingBarParams.addRule(RelativeLayout.BELOW, ui.buttonRate.id)
        ui.ratingBar.layoutParams = ratingBarParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ui = AppRaterFragmentUI()
        return ui.createView(AnkoContext.create(activity, this, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ui.buttonClose.setOnClickListener {
            close()
        }

        // The rating is cut to an Int before it is stored, but the comparison uses the float. For
        // example, 3.5 is stored as 3 and leads to feedback, while 4.0 is stored as 4 and shows
        // the rate button.
        ui.onRatingBarChanged = {
            setLastRating(it.toInt())

            if (it < 4) {
                showFeedback()
            } else {
                showConfirmRate()
            }
        }

        ui.buttonRate.setOnClickListener {
            rate()
        }

        initView()
    }

    /**
     * When the fragment is shown again, initView rebuilds the view from the stored last rating.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden)
            initView()
    }

    /**
     * Set by the host: true asks it to show the prompt, false to hide it. The default does
     * nothing, so without it the prompt never appears.
     */
    var onMakeVisible: (showFragment: Boolean) -> Unit = {}

    /**
     * Resetting the counter to 0 and clearing the share flag means that both conditions must be
     * met again before the next prompt. The don't-show flag is left as it is.
     */
    private fun close() {
        onMakeVisible(false)

        context?.apply {
            customPrefs(prefsName)?.apply {
                this[processCounterName] = 0
                this[SHARE_FLAG_KEY] = false
            }
        }
    }

    private fun rate() {
        context?.apply {
            customPrefs(prefsName)?.apply {
                edit().putBoolean(dontShowRateName, true).apply()

                onMakeVisible(false)
                context?.let { it.goToGooglePlay(it.packageName) }
            }
        }
    }

    private fun showAppRater() {
        // Returns early when the fragment is already added and visible, so the host is not asked
        // again to show a prompt that is on screen.
        if (isAdded && !isHidden) return

        onMakeVisible(true)
    }

    private fun initView() {
        ui.ratingBar.visibility = View.VISIBLE

        context?.apply {
            customPrefs(prefsName)?.apply {
                val lastRate = getInt(lastRateName, 0)

                val ratingBarParams = ui.ratingBar.layoutParams as RelativeLayout.LayoutParams

                // A stored rating of 4 or 5 keeps the earlier positive answer: the bar is locked
                // at that value and the rate button is offered. A stored 0, the default, takes the
                // else branch and resets the bar.
                if (lastRate > 3) {
                    ui.raterText.text = resources.getString(R.string.app_rater_confirm_text)

                    ui.ratingBar.isEnabled = false
                    ui.ratingBar.rating = lastRate.toFloat()
                    ui.buttonRate.visibility = View.VISIBLE
                    ratingBarParams.addRule(RelativeLayout.BELOW, ui.buttonRate.id)
                } else {
                    ui.raterText.visibility = View.VISIBLE
                    ui.raterText.text = resources.getString(R.string.app_rater_rate_text)

                    ui.ratingBar.isEnabled = true
                    ui.ratingBar.rating = 0f
                    ui.buttonRate.visibility = View.GONE
                    ratingBarParams.addRule(RelativeLayout.BELOW, ui.raterText.id)
                }

                ui.ratingBar.layoutParams = ratingBarParams
            }
        }
    }

    /**
     * The prompt needs all three stored values to agree, so any one of them can hold it back.
     */
    private fun tryShowAppRater(context: Context) {
        val prefs = context.customPrefs(prefsName)

        val dontShowAgain = prefs.getBoolean(dontShowRateName, false)
        val processes = prefs.getInt(processCounterName, 0)
        // Reads the flag that setShareFlag writes.
        val shareFlag = prefs.getBoolean(SHARE_FLAG_KEY, false)

        // Shown only after enough processed pictures and at least one share
        if (!dontShowAgain && processes >= limit && shareFlag) {
            showAppRater()
        }
    }

    fun addPoint(context: Context) {
        val prefs = context.customPrefs(prefsName)
        val processes = prefs.getInt(processCounterName, 0)
        // The counter is increased before the check, so the call that brings it up to the limit
        // already passes that test.
        prefs[processCounterName] = processes + 1

        tryShowAppRater(context)
    }

    override fun onResume() {
        super.onResume()

        // Checking on every resume lets a share made elsewhere bring up the prompt without a new
        // addPoint call.
        context?.apply {
            tryShowAppRater(this)
        }
    }

    private fun setLastRating(value: Int) {
        context?.apply {
            customPrefs(prefsName)?.apply {
                this[lastRateName] = value
            }
        }
    }
}
