/*
 * A parsed SVG icon: its view box (offset and size) and the shapes to draw inside it. SvgParser
 * returns it; the Kotlin kit knows the same type as SvgParsed and SvgData.
 */
package app.glass;

import java.util.List;

public final class SvgDocument {
    public static final int $stable = 8;

    private final float offsetX;
    private final float offsetY;
    private final float width;
    private final float height;
    private final List<SvgShape> shapes;

    public SvgDocument(float offsetX, float offsetY, float width, float height, List<SvgShape> shapes) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.shapes = shapes;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<SvgShape> getShapes() {
        return shapes;
    }
}
