/*
 * Converts an AppColorSpace to an Android ColorSpace through ColorSpaceConverter.
 */
package app.glass;

import android.graphics.ColorSpace;

import androidx.compose.ui.graphics.AndroidColorSpace_androidKt;

public abstract class ColorSpaceBridge {
    public static final ColorSpace toColorSpace(androidx.compose.ui.graphics.colorspace.ColorSpace colorSpace) {
        return AndroidColorSpace_androidKt.toAndroidColorSpace(colorSpace);
    }
}
