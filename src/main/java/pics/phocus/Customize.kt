/*
 * A tunable setting whose value starts at defaultValue and whose key comes from hashCode.
 */
package pics.phocus

data class Customize(
    val labelRes: Int,
    var defaultValue: Int = 50,
    val minValue: Int = 0,
    val maxValue: Int = 100,
    val visible: Boolean = true
) {
    var value: Int = defaultValue

    val prefKey by lazy { "newkey_${hashCode()}" }
}
