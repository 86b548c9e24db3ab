/*
 * Builds the GL screen: a DrawSurfaceView filling the parent, with an intensity seek bar over its
 * bottom edge inside a holder that starts at zero height. When the surface view invokes
 * onIntensityVisible, the holder grows to 48dp and the fragment's toolbar buttons fade in step
 * with it. Seek bar moves are written to the owning GLFragment's intensity, so the owner must be a
 * GLFragment.
 */
package pics.phocus.fragments

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onSeekBarChangeListener
import org.jetbrains.anko.seekBar
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.wrapContent
import pics.phocus.R
import pics.phocus.layouts.genId
import pics.phocus.ui.DrawSurfaceView

class GLFragmentUI : AnkoComponent<Any> {
    lateinit var drawSurfaceView: DrawSurfaceView
    lateinit var seekBarHolder: FrameLayout
    lateinit var seekBarIntensity: SeekBar

    override fun createView(ui: AnkoContext<Any>) = with(ui) { relativeLayout { //fragment

        drawSurfaceView = ankoView({ DrawSurfaceView(it) }, theme = 0) {
            onIntensityVisible = {
                if (seekBarHolder.height == 0) {
                    seekBarIntensity.progress = 50
                    intensity = 0.5f

                    val totalHeight = 48f
                    ValueAnimator.ofFloat(0f, totalHeight).apply {
                        addUpdateListener {
                            // value runs from 0 to 48; the toolbar alpha is value / 48, so at 24
                            // the buttons are half visible.
                            val value = it.animatedValue as Float

                            // The copy is built from a ViewGroup.LayoutParams, which carries no
                            // RelativeLayout rules, so the bottom alignment is added again.
                            seekBarHolder.layoutParams = with(RelativeLayout.LayoutParams(seekBarHolder.layoutParams!!)) {
                                height = dip(value)
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                                this
                            }

                            (ui.owner as GLFragment).onSetToolbarButtonsAlpha.invoke(value / totalHeight)
                        }
                        interpolator = LinearInterpolator()
                        duration = 750
                        start()
                    }
                }
            }
        }.lparams(width = matchParent, height = matchParent).genId()

        seekBarHolder = frameLayout {
            isClickable = true
            setBackgroundColorResource(R.color.colorDarkGrayTransparent)

            seekBarIntensity = seekBar {
                max = 100
                progress = 50

                onSeekBarChangeListener {
                    // Maps progress 0–100 onto intensity 0.0–1.0; for example, 75 becomes 0.75.
                    onProgressChanged { _, progress, _ ->
                        (ui.owner as GLFragment).intensity = progress / 100f
                    }
                }
            }.lparams(width = matchParent, height = wrapContent) {
                gravity = Gravity.CENTER
            }.genId()
        }.lparams(width = matchParent, height = 0) {
            alignParentBottom()
        }.genId()
    }}
}
