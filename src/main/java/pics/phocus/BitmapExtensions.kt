package pics.phocus

import android.graphics.RectF

fun Pair<Float, Float>.fitCenter(
        containerWidth: Float,
        containerHeight: Float
): RectF {
    // Ratio of first to second; e.g. 200x100 gives 2, so in a 400x400 container the rect is
    // 0,100,400,300.
    val bratio = this.first / this.second
    val left: Float
    val top: Float
    val right: Float
    val bottom: Float
    // Wider in proportion than the container fills the container width and centers vertically;
    // otherwise fills height and centers horizontally.
    if (bratio > containerWidth / containerHeight) {
        bottom = containerWidth / bratio
        top = (containerHeight - bottom) / 2f
        right = containerWidth
        left = 0f
    } else {
        right = containerHeight * bratio
        left = (containerWidth - right) / 2f
        bottom = containerHeight
        top = 0f
    }
    // right and bottom hold sizes until here, so the offsets are added to turn them into edges.
    return RectF(left, top, right + left, bottom + top)
}
