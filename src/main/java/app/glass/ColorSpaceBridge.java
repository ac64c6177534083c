/*
 * Converts an AppColorSpace to an Android ColorSpace through ColorSpaceConverter.
 */
package app.glass;

import android.graphics.ColorSpace;

public abstract class ColorSpaceBridge {
    public static final ColorSpace toColorSpace(AppColorSpace colorSpace) {
        return ColorSpaceConverter.toAndroidColorSpace(colorSpace);
    }
}
