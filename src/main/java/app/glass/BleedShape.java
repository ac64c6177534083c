/*
 * Outline provider: a() returns a km5.b holding an rh6 rectangle the full height of the given
 * size, pushed outward on both sides by density.x1 of the bleed dimension.
 */
package app.glass;

import app.glass.b34;
import app.glass.du1;
import app.glass.gc7;
import app.glass.km5;
import app.glass.rh6;

public final class BleedShape implements gc7 {
    public static final BleedShape INSTANCE = new BleedShape();

    // Rectangle widened by the bleed width on the left and right edges.
    @Override
    public km5 a(long size, b34 layoutDirection, du1 density) {
        float leftPx = density.x1(GlassDimens.getBleed());
        // size packs the width as float bits in its top 32 bits and the height in the bottom 32;
        // with width 300, height 50 and a converted bleed of 8, the rectangle runs from (-8, 0) to
        // (308, 50).
        return new km5.b(new rh6(-leftPx, 0.0f, Float.intBitsToFloat((int) (size >> 32)) + leftPx, Float.intBitsToFloat((int) (size & 4294967295L))));
    }
}
