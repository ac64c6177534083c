/*
 * One drawable outline of an SVG icon: path data plus optional fill and stroke colours (boxed
 * Compose Colors), stroke width, round caps, the even-odd fill rule, an optional brush and the
 * transform text inherited from enclosing groups. SvgParser produces these and IconFactory builds
 * them directly; the Kotlin kit knows the same type as SvgPath, ShapeElement and IconPath.
 * Constructors with a mask follow the compiled default-argument convention: bit 2 drops fill,
 * 4 stroke, 8 strokeWidth (1), 16 round, 32 evenOdd, 64 brush and 128 transform.
 */
package app.glass;

import androidx.compose.ui.graphics.Color;

public final class SvgShape {
    public static final int $stable = 8;

    private final String pathData;
    private final Color fill;
    private final Color stroke;
    private final float strokeWidth;
    private final boolean roundCap;
    private final boolean evenOdd;
    private final Object brush;
    private final String transform;

    public SvgShape(String pathData, Color fill, Color stroke, float strokeWidth, boolean roundCap, boolean evenOdd,
            Object brush, String transform) {
        this.pathData = pathData;
        this.fill = fill;
        this.stroke = stroke;
        this.strokeWidth = strokeWidth;
        this.roundCap = roundCap;
        this.evenOdd = evenOdd;
        this.brush = brush;
        this.transform = transform;
    }

    public SvgShape(String pathData, Color fill, Color stroke, float strokeWidth, boolean roundCap, boolean evenOdd,
            Object brush, String transform, int mask, Object marker) {
        this(pathData,
                (mask & 2) != 0 ? null : fill,
                (mask & 4) != 0 ? null : stroke,
                (mask & 8) != 0 ? 1.0F : strokeWidth,
                (mask & 16) == 0 && roundCap,
                (mask & 32) == 0 && evenOdd,
                (mask & 64) != 0 ? null : brush,
                (mask & 128) != 0 ? null : transform);
    }

    public String getPathData() {
        return pathData;
    }

    public Color getFill() {
        return fill;
    }

    public Color getStroke() {
        return stroke;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isRoundCap() {
        return roundCap;
    }

    public boolean isEvenOdd() {
        return evenOdd;
    }

    public Object getBrush() {
        return brush;
    }

    public String getTransform() {
        return transform;
    }
}
