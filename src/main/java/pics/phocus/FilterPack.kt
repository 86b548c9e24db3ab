/*
 * Holds one FilterPackInfo constant as a plain data-class value.
 */
package pics.phocus

data class FilterPack(
        val filterPackInfo: FilterPackInfo)
