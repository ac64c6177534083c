/*
 * Compose's text-unit and density helpers as DensityWithConverter calls them from Java, which
 * cannot call the library's value-class members: a TextUnit is a long packing its type
 * (Sp 0x1_0000_0000, Em 0x2_0000_0000) above the float bits of its value, a Dp is its float.
 * FontScaleConverter is compose-ui's, with scaleDown (sp to dp) and scaleUp (dp to sp);
 * DensityScope is the font-scaling part of Density DensityWithConverter implements.
 */
package app.glass

interface DensityScope {
    fun toPx(textUnit: Long): Float

    fun toSp(value: Float): Long
}

interface FontScaleConverter : androidx.compose.ui.unit.fontscaling.FontScaleConverter {
    fun scaleDown(sp: Float): Float = convertSpToDp(sp)

    fun scaleUp(dp: Float): Float = convertDpToSp(dp)
}

class TextUnitType private constructor() {
    companion object {
        fun getSp(): Long = 0x1_0000_0000L

        @JvmStatic
        fun isSameType(a: Long, b: Long): Boolean = a == b
    }
}

object TextUnitValue {
    @JvmStatic
    fun getType(textUnit: Long): Long = textUnit and 0xFF_0000_0000L

    @JvmStatic
    fun getValue(textUnit: Long): Float = Float.fromBits((textUnit and 0xFFFF_FFFFL).toInt())
}

object DensityMath {
    @JvmStatic
    fun toFloat(dp: Float): Float = dp
}

object TextUnitPacker {
    @JvmStatic
    fun pack(sp: Float): Long = TextUnitType.getSp() or (sp.toRawBits().toLong() and 0xFFFF_FFFFL)
}
