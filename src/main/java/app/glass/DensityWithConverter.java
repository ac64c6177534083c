/*
 * Holds a density and font scale, and sends sp conversions through a FontScaleConverter instead of
 * using fontScale. toPx accepts only sp-typed text units and scales the value down through the
 * converter; toSp scales up and packs the result into a text unit. Equality and hashing cover all
 * three fields.
 */
package app.glass;

public final class DensityWithConverter implements DensityScope {

    public final float density;
    public final float fontScale;

    public final FontScaleConverter converter;

    public float getDensity() {
        return density;
    }

    public float getFontScale() {
        return fontScale;
    }

    @Override
    public float toPx(long textUnit) {
        // Any text unit whose type is not sp throws here, before the converter is used.
        if (!TextUnitType.isSameType(TextUnitValue.getType(textUnit), TextUnitType.Companion.getSp())) {
            throw new IllegalStateException("Only Sp can convert to Px");
        }
        return DensityMath.toFloat(converter.scaleDown(TextUnitValue.getValue(textUnit)));
    }

    @Override
    public long toSp(float value) {
        return TextUnitPacker.pack(converter.scaleUp(value));
    }

    public int hashCode() {
        // Combines the three hashes with a multiplier of 31, so objects that are equal under
        // equals get equal hashes.
        return ((((Float.hashCode(density) * 31) + Float.hashCode(fontScale)) * 31) + converter.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DensityWithConverter)) {
            return false;
        }
        DensityWithConverter densitywithconverter = (DensityWithConverter) obj;
        // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, unlike ==.
        if (Float.compare(density, densitywithconverter.density) != 0) {
            return false;
        }
        if (Float.compare(fontScale, densitywithconverter.fontScale) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(converter, densitywithconverter.converter)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DensityWithConverter(density=" + density + ", fontScale=" + fontScale + ", converter=" + converter + ")";
    }

    public DensityWithConverter(float density, float fontScale, FontScaleConverter converter) {
        this.density = density;
        this.fontScale = fontScale;
        this.converter = converter;
    }

}
