/*
 * Pairs a filter's info with its pack's info, and equality compares both.
 */
package pics.phocus

data class Filter(val filterInfo: FilterInfo, val packInfo: FilterPackInfo)
