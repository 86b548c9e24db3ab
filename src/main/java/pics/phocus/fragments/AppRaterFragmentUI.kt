/*
 * Builds an app-rating panel with the Anko layout DSL: a translucent strip pinned to the bottom of
 * a frame, holding a close button, a prompt, a five-star rating bar and a hidden full-width rate
 * button. The views are kept in lateinit fields so a caller can wire clicks and switch visibility
 * after createView runs. A user rating disables the bar and is passed to onRatingBarChanged, which
 * must be assigned before the user can touch the bar.
 */
package pics.phocus.fragments

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.ratingBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onRatingBarChange
import pics.phocus.R
import pics.phocus.setClickableAnimation
import pics.phocus.layouts.genId

class AppRaterFragmentUI: AnkoComponent<Any> {
    lateinit var buttonClose: ImageButton
    lateinit var ratingBar: RatingBar
    lateinit var raterText: TextView
    lateinit var buttonRate: Button
    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException from inside the rating listener.
     */
    lateinit var onRatingBarChanged: (Float) -> Unit

    override fun createView(ui: AnkoContext<Any>) = ui.frameLayout {
        relativeLayout{
            backgroundColorResource = R.color.colorPrimaryDarkTransparent
            buttonClose = imageButton {
                setClickableAnimation()
                setImageResource(R.drawable.ic_cancel)
            }.lparams(width = dip(36), height = dip(36)) {
                rightMargin = dip(4)
                topMargin = dip(4)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }.genId()

            raterText = textView{
                textSize = 16f
                gravity = Gravity.CENTER_VERTICAL
                setText(R.string.app_rater_rate_text)
            }.lparams(width = wrapContent, height = wrapContent) {
                below(buttonClose)
                centerHorizontally()
                margin = dip(8)
                // The negative top margin pulls the prompt 8dp up into the 36dp row taken by the
                // close button.
                topMargin = dip(-8)
                bottomMargin = dip(16)
            }.genId()

            ratingBar = ratingBar {
                // With whole steps over five stars, reported ratings are whole numbers from 0 to
                // 5, for example 3.0 for three stars.
                stepSize = 1f
                numStars = 5
                // Only a rating set by the user locks the bar and is reported
                onRatingBarChange { bar, rating, fromUser ->
                    if(fromUser) {
                        // Disabling the bar stops the user from changing the rating, so a single
                        // user change reaches the callback.
                        bar?.isEnabled = false
                        onRatingBarChanged(rating)
                    }
                }
            }.lparams(width = wrapContent, height = wrapContent){
                bottomMargin = dip(16)
                centerHorizontally()
                below(raterText)
            }.genId()

            buttonRate = button{
                backgroundColorResource = R.color.colorAccent
                setText(R.string.app_rater_button_rate)
                // Both this button and the rating bar sit directly below the prompt, so once made
                // visible it lies over the bar's position.
                visibility = View.GONE
            }.lparams(width = matchParent, height = wrapContent){
                below(raterText)
                bottomMargin = dip(16)
            }.genId()
        }.lparams(width = matchParent, height = wrapContent) {
            // Bottom gravity keeps the strip at the bottom of the frame.
            gravity = Gravity.BOTTOM
        }
    }
}
