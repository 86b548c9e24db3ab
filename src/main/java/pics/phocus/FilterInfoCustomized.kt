/*
 * Attaches integer setting values and an optional Customize list to one filter.
 */
package pics.phocus

data class FilterInfoCustomized(
    val filterInfo: FilterInfo,
    val _customizeValues: IntArray,
    var _customizeList: List<Customize>? = null
)
