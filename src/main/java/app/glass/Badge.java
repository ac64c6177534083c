/*
 * An icon reference: a Material glyph name, a packed Compose colour (the long of Color.value), a
 * filled flag and an optional key into the bundled SVG sources. IconFactory builds these, and the
 * glass kit draws them (GlassIcon). Callers that pass a trailing marker use the constructor shapes
 * of the compiled code: the six-argument form with bit 8 of mask set leaves the key null.
 */
package app.glass;

public final class Badge {
    public static final int $stable = 0;

    private final String name;
    private final long color;
    private final boolean filled;
    private final String svgKey;

    public Badge(String name, long color, boolean filled, String svgKey) {
        this.name = name;
        this.color = color;
        this.filled = filled;
        this.svgKey = svgKey;
    }

    public Badge(String name, long color, boolean filled, String svgKey, Object marker) {
        this(name, color, filled, svgKey);
    }

    public Badge(String name, long color, boolean filled, String svgKey, int mask, Object marker) {
        this(name, color, filled, (mask & 8) != 0 ? null : svgKey);
    }

    public String getName() {
        return name;
    }

    public long getColor() {
        return color;
    }

    public boolean isFilled() {
        return filled;
    }

    public String getSvgKey() {
        return svgKey;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Badge)) {
            return false;
        }
        Badge badge = (Badge) other;
        return color == badge.color && filled == badge.filled && name.equals(badge.name)
                && (svgKey == null ? badge.svgKey == null : svgKey.equals(badge.svgKey));
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + Long.hashCode(color);
        result = 31 * result + (filled ? 1 : 0);
        return 31 * result + (svgKey == null ? 0 : svgKey.hashCode());
    }
}
