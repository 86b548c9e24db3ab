/*
 * Builds the drawing screen with Anko: a dark toolbar holding six 48dp image buttons, a 96dp strip
 * at the bottom hosting FilterPacksFragment, and two frames filling the space between them. One of
 * those frames hosts GLFragment; the other stays empty and its generated id is exposed as
 * fragmentFrameId. Each button click calls back into the owning DrawNewActivity (mask, binary
 * mixture, brush dialog, eraser mode, undo, next). The lateinit references are assigned only
 * inside createView, so reading them before it runs throws.
 */
package pics.phocus.activities

import android.animation.ValueAnimator
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent
import pics.phocus.R
import pics.phocus.fragments.FilterPacksFragment
import pics.phocus.fragments.GLFragment
import pics.phocus.layouts.genId
import pics.phocus.layouts.setupFragment
import pics.phocus.setClickableAnimation

@Suppress("UNCHECKED_CAST")
class DrawNewActivityUI : AnkoComponent<DrawNewActivity> {
  lateinit var toolbar: Toolbar
    private set
  /**
   * Holds the flip animation that is running so a later click can cancel it; null until the first
   * click.
   */
  private var binaryMixtureAnimator: ValueAnimator? = null
  lateinit var drawFragment: GLFragment
    private set
  lateinit var filterPacksFragment: FilterPacksFragment
    private set
  /**
   * Null until createView assigns the overlay frame's generated id.
   */
  var fragmentFrameId: Int? = null
    private set
  lateinit var buttonMask: ImageButton
    private set
  lateinit var buttonBinaryMixture: ImageButton
    private set
  lateinit var buttonBrush: ImageButton
    private set
  lateinit var buttonEraser: ImageButton
    private set
  lateinit var buttonUndo: ImageButton
    private set
  lateinit var buttonNext: ImageButton
    private set

  override fun createView(ui: AnkoContext<DrawNewActivity>)= with (ui) {
    relativeLayout {

      backgroundColorResource = R.color.colorDarkGray

      val appBar = appBarLayout(R.style.ThemeOverlay_AppCompat_Dark_ActionBar) {
        toolbar = toolbar(R.style.AppTheme_AppBarOverlay) {
          backgroundColorResource = R.color.colorDarkGray

          relativeLayout {
            buttonMask = imageButton {
              // Each toolbar button starts transparent and INVISIBLE, and nothing in this class
              // shows it again.
              alpha = 0f
              visibility = View.INVISIBLE
              setClickableAnimation()

              onClick {
                // An IllegalStateException from toggleMask is swallowed, so that click does
                // nothing instead of crashing.
                try {
                  owner.toggleMask()
                } catch (ex: IllegalStateException) {
                  // failures here are ignored
                }
              }

              setImageResource(R.drawable.ic_human_handsdown)
            }.lparams(dip(48), dip(48)) {
              alignParentLeft()
            }.genId()

            buttonBinaryMixture = imageButton {
              alpha = 0f
              visibility = View.INVISIBLE
              setClickableAnimation()

              onClick {
                val binaryMixture = owner.getBinaryMixture()
                // Heads for the far end: a mixture of 0.3 animates to 1, and 0.5 or more animates
                // to 0.
                val target = if (binaryMixture < .5f) 1f else 0f

                // Cancelling first stops an older animator from calling setBinaryMixture alongside
                // the new one.
                binaryMixtureAnimator?.cancel()

                val animator = ValueAnimator.ofFloat(binaryMixture, target)
                animator.addUpdateListener {
                  // animatedValue is typed Any, but ofFloat only produces Float values, so the
                  // cast holds.
                  val value = it.animatedValue as Float
                  owner.setBinaryMixture(value)
                  // The icon's rotation follows the value: 0 gives 0 degrees, 0.5 gives 90
                  // (edge-on), and 1 gives 180 (mirrored).
                  buttonBinaryMixture.rotationY = value * 180f
                }
                animator.interpolator = AccelerateDecelerateInterpolator()
                // Each flip lasts 333 ms and eases in and out.
                animator.duration = 333
                animator.start()

                binaryMixtureAnimator = animator
              }

              setImageResource(R.drawable.ic_binary_mixture)
            }.lparams(dip(48), dip(48)) {
              // The buttons chain left to right through rightOf (mask, mixture, brush, eraser,
              // undo), while next is pinned to the right edge.
              rightOf(buttonMask)
            }.genId()

            buttonBrush = imageButton {
              alpha = 0f
              visibility = View.INVISIBLE
              setClickableAnimation()

              onClick {
                owner.showBrushDialog()
              }

              setImageResource(R.drawable.ic_brush)
            }.lparams(dip(48), dip(48)) {
              rightOf(buttonBinaryMixture)
            }.genId()

            buttonEraser = imageButton {
              alpha = 0f
              visibility = View.INVISIBLE
              // The accent tint is set at creation whatever eraserMode holds; after that, each
              // click sets the tint from the toggled value.
              setColorFilter(resources.getColor(R.color.colorAccentSolid))
              setClickableAnimation()

              onClick {
                // Flips the owner's mode first, then tints the icon with the accent colour while
                // erasing and clears the tint otherwise.
                owner.eraserMode = !owner.eraserMode
                if (owner.eraserMode) {
                  setColorFilter(resources.getColor(R.color.colorAccentSolid))
                } else {
                  clearColorFilter()
                }
              }

              setImageResource(R.drawable.ic_eraser)
            }.lparams(dip(48), dip(48)) {
              rightOf(buttonBrush)
            }.genId()

            buttonUndo = imageButton {
              alpha = 0f
              visibility = View.INVISIBLE
              setClickableAnimation()

              onClick {
                owner.undo()
              }

              setImageResource(R.drawable.ic_undo)
            }.lparams(dip(48), dip(48)) {
              rightOf(buttonEraser)
            }.genId()

            buttonNext = imageButton {
              alpha = 0f
              visibility = View.INVISIBLE
              setClickableAnimation()

              onClick {
                owner.goNext()
              }

              setImageResource(R.drawable.ic_next)
            }.lparams(dip(48), dip(48)) {
              alignParentRight()
            }.genId()
          }.lparams(matchParent, dip(52))
        }.genId()
      }.lparams(matchParent, wrapContent).genId()

      // The id is generated up front so both full-size frames can place themselves above the strip
      // by id, and so the fragment can be attached to it.
      val filterPacksId = View.generateViewId()
      frameLayout {
        filterPacksFragment = setupFragment(FilterPacksFragment(), filterPacksId)
      }.lparams(matchParent, dip(96)) {
        alignParentBottom()
      }

      // The GL frame fills the space between the app bar and the filter strip.
      frameLayout {
        drawFragment = setupFragment(GLFragment())
      }.lparams(matchParent, matchParent) {
        above(filterPacksId)
        below(appBar)
      }

      // This empty frame has the same bounds and is added after the GL frame, so it draws on top
      // of it; its id is stored for callers.
      frameLayout {
        id = View.generateViewId()
        fragmentFrameId = id
      }.lparams(matchParent, matchParent) {
        above(filterPacksId)
        below(appBar)
      }
    }
  }
}
