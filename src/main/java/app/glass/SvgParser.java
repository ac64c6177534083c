/*
 * Converts SVG text into an SvgDocument of SvgShape outlines by matching tags and attributes with
 * regular expressions, with no XML parser involved. parseSvg walks every tag in document order and
 * keeps parallel stacks of inherited style maps and transform strings for the open svg and g
 * elements. For each drawable tag it asks buildPathData for path data, which reads numbers through
 * readPxAttribute. It then resolves fill and stroke through parseColor, which hands hex values to
 * parseHexColor, and folds the opacity attributes into them. The parser keeps no state between
 * calls, so INSTANCE can be shared.
 */
package app.glass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.compose.ui.graphics.Color;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class SvgParser {
    public static final SvgParser INSTANCE = new SvgParser();
    /**
     * Group 1 is the slash of a closing tag, group 2 the name, group 3 the raw attribute text and
     * group 4 a trailing slash. The lazy group 3 leaves the final "/" of a tag such as <circle
     * r="2"/> for group 4, which marks it self-closing.
     */
    public static final Regex PATH_TAG_PATTERN = new Regex("<(/?)([a-zA-Z]+)([^>]*?)(/?)>");
    /**
     * Only double-quoted values match, so an attribute written with single quotes is silently
     * ignored.
     */
    public static final Regex ATTRIBUTE_PATTERN = new Regex("([a-zA-Z][a-zA-Z0-9:-]*)\\s*=\\s*\"([^\"]*)\"");
    public static final int $stable = 8;

    /**
     * Formats one chunk of polygon or polyline points as "x y", reading only its first two
     * elements.
     */
    public static final CharSequence joinPair(List pair) {
        Object first = pair.get(0);
        Object second = pair.get(1);
        return first + " " + second;
    }

    private static boolean isHiddenContainer(String tagName) {
        return Intrinsics.areEqual(tagName, "defs") || Intrinsics.areEqual(tagName, "clippath") || Intrinsics.areEqual(tagName, "mask");
    }

    /**
     * When bit 4 of mask is set, the given fallback is replaced by 0. Every call in this file
     * passes 4, so a missing or unreadable attribute counts as 0.
     */
    public static float readPxAttributeDefault(SvgParser parser, Map attributes, String name, float fallback, int mask, Object marker) {
        return parser.readPxAttribute(attributes, name, (mask & 4) != 0 ? 0.0F : fallback);
    }

    /**
     * Bit 4 of mask replaces overrides with an empty map before delegating to parseSvg.
     */
    public static SvgDocument parseSvg$default(SvgParser parser, String svg, long currentColor, Map overrides, Function1 resolve, int mask, Object marker) {
        return parser.parseSvg(svg, currentColor, (mask & 4) != 0 ? MapsKt.emptyMap() : overrides, resolve);
    }

    /**
     * A null result means no paint. That covers "none", "transparent" and anything not recognised
     * below. Only "currentColor" is matched ignoring case, and the named colours are limited to
     * exactly "white" and "black".
     */
    public final Color parseColor(String value, long currentColor, Function1 resolve) {
        String color = StringsKt.trim(value).toString();
        if (!Intrinsics.areEqual(color, "none") && !Intrinsics.areEqual(color, "transparent")) {
            if (StringsKt.equals(color, "currentColor", true)) {
                return (Color) ColorOps.box(currentColor);
            }
            // Example: "var( --accent )" is cut down to "--accent" and then to "accent" before it
            // goes to resolve. Whatever resolve returns, null included, is the result.
            if (StringsKt.startsWith(color, "var(", false)) {
                // CSS custom property: var(--name) is looked up by "name"
                return (Color) resolve.invoke(StringsKt.removePrefix(
                        StringsKt.trim(StringsKt.removeSuffix(StringsKt.removePrefix(color, "var("), ")")).toString(), "--"));
            }
            // The "#" is dropped, and parseHexColor decides whether the rest is usable.
            if (StringsKt.startsWith(color, "#", false)) {
                return parseHexColor(StringsKt.drop(color, 1));
            }
            if (StringsKt.startsWith(color, "rgb", false)) {
                // The text between the first "(" and the next ")" is split on spaces, commas and
                // slashes, and pieces that are not numbers are discarded. For "rgba(255, 0, 0,
                // 0.5)" the first three numbers are divided by 255, giving 1, 0 and 0, and the
                // fourth, 0.5, is passed unchanged. Fewer than three numbers gives null.
                String arguments = StringsKt.substringBefore(
                        StringsKt.substringAfter(color, "(", color), ")", StringsKt.substringAfter(color, "(", color));
                List parts = new Regex("[ ,/]+").split(arguments, 0);
                ArrayList components = new ArrayList<>();
                for (String part : (List<String>) parts) {
                    String trimmedPart = StringsKt.trim(part).toString();
                    Float component = StringsKt.toFloatOrNull(
                            StringsKt.removeSuffix(trimmedPart, "%"));
                    if (component != null) {
                        if (StringsKt.endsWith(trimmedPart, "%", false)) {
                            component = components.size() < 3 ? component * 2.55F : component / 100.0F;
                        }
                        components.add(component);
                    }
                }
                if (components.size() >= 3) {
                    return (Color) ColorOps.box(ColorOps.fromFloats(((Number) components.get(0)).floatValue() / 255.0F,
                            ((Number) components.get(1)).floatValue() / 255.0F,
                            ((Number) components.get(2)).floatValue() / 255.0F,
                            components.size() >= 4 ? ((Number) components.get(3)).floatValue() : 1.0F));
                }
                return null;
            }
            if (Intrinsics.areEqual(color, "white")) {
                return (Color) ColorOps.box(ColorOps.WHITE);
            }
            if (Intrinsics.areEqual(color, "black")) {
                return (Color) ColorOps.box(ColorOps.BLACK);
            }
        }
        return null;
    }

    /**
     * The raw value is trimmed and one "px" suffix is removed, so "12px" reads as 12. A missing
     * attribute, or another unit such as "1em", yields the fallback.
     */
    public final float readPxAttribute(Map attributes, String name, float fallback) {
        String raw = (String) attributes.get(name);
        if (raw != null) {
            Float value = StringsKt.toFloatOrNull(
                    StringsKt.removeSuffix(StringsKt.trim(raw).toString(), "px"));
            if (value != null) {
                return value;
            }
        }
        return fallback;
    }

    /**
     * The input is the hex text without "#". A three-digit value is first expanded so that "f80"
     * becomes "ff8800". After that only 6 or 8 digits produce a colour.
     */
    public final Color parseHexColor(String hex) {
        if (hex.length() == 3) {
            // shorthand form: every digit is doubled
            Collection doubled = new ArrayList<>(hex.length());
            for (int index = 0; index < hex.length(); index++) {
                char digit = hex.charAt(index);
                doubled.add("" + digit + digit);
            }
            hex = CollectionsKt.joinToString(doubled, "", "", "", -1, "...", null);
        }

        // Text that is not hexadecimal yields null before the length is checked.
        Long parsed = StringsKt.toLongOrNull(hex, 16);
        if (parsed == null) {
            return null;
        } else {
            long value = parsed;
            Color color;
            switch (hex.length()) {
                case 6:
                    // The digits are split high to low into three bytes: "ff8800" gives 255, 136
                    // and 0.
                    color = (Color) ColorOps.box(ColorOps.fromRgb((int) (value >> 16 & 0xffL), (int) (value >> 8 & 0xffL), (int) (value & 0xffL)));
                    break;
                case 8:
                    // The four bytes are taken from high to low and passed to ColorKt.c in that
                    // order.
                    color = (Color) ColorOps.box(ColorOps.fromRgba((int) (value >> 24 & 0xffL), (int) (value >> 16 & 0xffL), (int) (value >> 8 & 0xffL), (int) (value & 0xffL)));
                    break;
                default:
                    color = null;
                    break;
            }

            return color;
        }
    }

    /**
     * Returns null only for blank input. Otherwise a document is always returned, even when no
     * shape was recognised. currentColor stands in for the "currentColor" keyword, overrides apply
     * at the root, and resolve answers var() lookups.
     */
    public final SvgDocument parseSvg(String svg, long currentColor, Map overrides, Function1 resolve) {
        if (StringsKt.isBlank(svg)) {
            return null;
        }
        ArrayList shapes = new ArrayList<>();
        // inherited presentation attributes and transforms of the open <svg>/<g> elements
        ArrayList styleStack = new ArrayList<>();
        ArrayList transformStack = new ArrayList<>();
        // Only these keys are copied into the inherited style maps. Geometry attributes and
        // transform are never inherited through this set.
        Set inheritedAttributes = SetsKt.setOf(new String[]{"fill", "stroke", "stroke-width", "stroke-linecap", "stroke-linejoin", "opacity", "fill-rule", "fill-opacity", "stroke-opacity"});
        // A viewBox of 0 0 24 24 is used unless the root svg supplies a valid one.
        float viewBoxWidth = 24.0F;
        boolean rootParsed = false;
        float viewBoxX = 0.0F;
        float viewBoxY = 0.0F;
        float viewBoxHeight = 24.0F;
        int hiddenDepth = 0;

        for (Iterator tags = PATH_TAG_PATTERN.findAll(svg, 0).iterator(); tags.hasNext();) {
            MatchResult tag = (MatchResult) tags.next();
            // Closing tags are recognised by group 1. Their attributes are parsed but never used.
            boolean closing = Intrinsics.areEqual(tag.getGroupValues().get(1), "/");
            String tagName = ((String) tag.getGroupValues().get(2)).toLowerCase(Locale.ROOT);
            Sequence attributeMatches = ATTRIBUTE_PATTERN.findAll((CharSequence) tag.getGroupValues().get(3), 0);
            Map attributes = new LinkedHashMap<>();
            for (Iterator matches = attributeMatches.iterator(); matches.hasNext();) {
                MatchResult attribute = (MatchResult) matches.next();
                Pair pair = TuplesKt.to(attribute.getGroupValues().get(1), attribute.getGroupValues().get(2));
                // If an attribute appears twice, the later value overwrites the earlier one.
                attributes.put(pair.getFirst(), pair.getSecond());
            }

            if (closing) {
                if (isHiddenContainer(tagName) && hiddenDepth > 0) {
                    hiddenDepth--;
                }
                // Only closing g and svg tags pop the stacks. The emptiness checks keep a stray
                // closing tag from throwing. Both stacks are always pushed together, so popping
                // both keeps them aligned.
                if ((Intrinsics.areEqual(tagName, "g") || Intrinsics.areEqual(tagName, "svg")) && !styleStack.isEmpty()) {
                    styleStack.remove(styleStack.size() - 1);
                    if (!transformStack.isEmpty()) {
                        transformStack.remove(transformStack.size() - 1);
                    }
                }
            } else {
                boolean selfClosing = Intrinsics.areEqual(tag.getGroupValues().get(4), "/");
                Map parentStyle = (Map) CollectionsKt.lastOrNull(styleStack);
                if (parentStyle == null) {
                    parentStyle = MapsKt.emptyMap();
                }

                // The parent's map is copied so that a child's attributes never leak back into the
                // parent or its siblings.
                HashMap style = new HashMap<>(parentStyle);
                for (Map.Entry entry : (Set<Map.Entry>) attributes.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (inheritedAttributes.contains(key)) {
                        if (Intrinsics.areEqual(key, "opacity") && parentStyle.get("opacity") instanceof String) {
                            Float parentOpacity = StringsKt.toFloatOrNull((String) parentStyle.get("opacity"));
                            Float ownOpacity = StringsKt.toFloatOrNull(value);
                            if (parentOpacity != null && ownOpacity != null) {
                                value = String.valueOf(parentOpacity * ownOpacity);
                            }
                        }
                        style.put(key, value);
                    }
                }

                boolean isSvg = Intrinsics.areEqual(tagName, "svg");
                // Only the first svg tag is the root. A nested svg falls through to the else
                // branch and behaves like a g. Non-blank override values replace the root's own
                // attributes and reach every descendant that does not set the same key itself.
                if (isSvg && !rootParsed) {
                    for (Map.Entry entry : (Set<Map.Entry>) overrides.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (value != null && !StringsKt.isBlank(value)) {
                            style.put(key, value);
                        }
                    }

                    String viewBox = (String) attributes.get("viewBox");
                    if (viewBox != null) {
                        List parts = new Regex("[ ,]+").split(StringsKt.trim(viewBox).toString(), 0);
                        ArrayList values = new ArrayList<>();
                        for (String part : (List<String>) parts) {
                            Float number = StringsKt.toFloatOrNull(part);
                            if (number != null) {
                                values.add(number);
                            }
                        }

                        // The viewBox must contain exactly four numbers. For example, "0 0 24"
                        // keeps the defaults.
                        if (values.size() == 4) {
                            viewBoxX = ((Number) values.get(0)).floatValue();
                            viewBoxY = ((Number) values.get(1)).floatValue();
                            viewBoxWidth = ((Number) values.get(2)).floatValue();
                            viewBoxHeight = ((Number) values.get(3)).floatValue();
                        }
                    }

                    styleStack.add(style);
                    // The root pushes an empty transform, so its own transform attribute is never
                    // applied.
                    transformStack.add("");
                    rootParsed = true;
                } else {
                    String parentTransform = (String) CollectionsKt.lastOrNull(transformStack);
                    if (parentTransform == null) {
                        parentTransform = "";
                    }

                    String ownTransform = (String) attributes.get("transform");
                    String transform = ownTransform != null ? ownTransform : "";
                    // The parent transform comes first: a parent "translate(2 2)" and a child
                    // "scale(2)" give "translate(2 2) scale(2)".
                    String combinedTransform = StringsKt.trim(parentTransform + " " + transform).toString();
                    // Tags that buildPathData does not know return null here and produce no shape.
                    if (!Intrinsics.areEqual(tagName, "g") && !Intrinsics.areEqual(tagName, "svg")) {
                        if (!selfClosing && isHiddenContainer(tagName)) {
                            hiddenDepth++;
                        }
                        String pathData = buildPathData(tagName, attributes);
                        if (pathData != null && hiddenDepth == 0) {
                            String fillValue = (String) style.get("fill");
                            // A missing fill defaults to black and a missing stroke to none.
                            if (fillValue == null) {
                                fillValue = "#000000";
                            }

                            String strokeValue = (String) style.get("stroke");
                            if (strokeValue == null) {
                                strokeValue = "none";
                            }

                            String opacityValue = (String) style.get("opacity");
                            Float opacityNumber;
                            float opacity;
                            // A missing or non-numeric opacity counts as 1.
                            if (opacityValue != null && (opacityNumber = StringsKt.toFloatOrNull(opacityValue)) != null) {
                                opacity = opacityNumber;
                            } else {
                                opacity = 1.0F;
                            }

                            Color parsedFill = parseColor(fillValue, currentColor, resolve);
                            Color fill;
                            if (parsedFill != null) {
                                long fillBits = ColorOps.value(parsedFill);
                                // The Color.n value of the fill is scaled by opacity and then by
                                // fill-opacity before it goes to Color.k. For a value of 1 with
                                // opacity 0.5 and fill-opacity 0.5, the result is 0.25. The stroke
                                // below is treated the same way, using stroke-opacity.
                                float alpha = ColorOps.alpha(fillBits) * opacity;
                                String fillOpacityValue = (String) style.get("fill-opacity");
                                Float fillOpacityNumber;
                                float fillOpacity;
                                if (fillOpacityValue != null && (fillOpacityNumber = StringsKt.toFloatOrNull(fillOpacityValue)) != null) {
                                    fillOpacity = fillOpacityNumber;
                                } else {
                                    fillOpacity = 1.0F;
                                }
                                fill = (Color) ColorOps.box(ColorOps.copyAlpha(fillBits, alpha * fillOpacity));
                            } else {
                                fill = null;
                            }

                            Color parsedStroke = parseColor(strokeValue, currentColor, resolve);
                            Color stroke;
                            if (parsedStroke != null) {
                                long strokeBits = ColorOps.value(parsedStroke);
                                float alpha = ColorOps.alpha(strokeBits) * opacity;
                                String strokeOpacityValue = (String) style.get("stroke-opacity");
                                Float strokeOpacityNumber;
                                float strokeOpacity;
                                if (strokeOpacityValue != null && (strokeOpacityNumber = StringsKt.toFloatOrNull(strokeOpacityValue)) != null) {
                                    strokeOpacity = strokeOpacityNumber;
                                } else {
                                    strokeOpacity = 1.0F;
                                }
                                stroke = (Color) ColorOps.box(ColorOps.copyAlpha(strokeBits, alpha * strokeOpacity));
                            } else {
                                stroke = null;
                            }

                            // lines are never filled
                            Color shapeFill = Intrinsics.areEqual(tagName, "line") ? null : fill;
                            String strokeWidthValue = (String) style.get("stroke-width");
                            Float strokeWidthNumber;
                            float strokeWidth;
                            // "2px" reads as 2. A missing width, or any other unit, falls back to
                            // 1.
                            if (strokeWidthValue != null && (strokeWidthNumber = StringsKt.toFloatOrNull(StringsKt.removeSuffix(strokeWidthValue, "px"))) != null) {
                                strokeWidth = strokeWidthNumber;
                            } else {
                                strokeWidth = 1.0F;
                            }

                            // A single flag covers both properties: either one set to "round"
                            // turns it on.
                            boolean round = Intrinsics.areEqual(style.get("stroke-linecap"), "round")
                                    || Intrinsics.areEqual(style.get("stroke-linejoin"), "round");
                            boolean evenOdd = Intrinsics.areEqual(style.get("fill-rule"), "evenodd");
                            String shapeTransform = combinedTransform.length() == 0 ? null : combinedTransform;
                            shapes.add(new SvgShape(pathData, shapeFill, stroke, strokeWidth, round, evenOdd, null, shapeTransform, 64, null));
                        }
                    } else if (!selfClosing) {
                        // Only an open g or svg with content pushes onto the stacks, because only
                        // its closing tag will pop them. A self-closing one pushes nothing, which
                        // keeps the stacks balanced.
                        styleStack.add(style);
                        transformStack.add(combinedTransform);
                    }
                }
            }
        }

        return new SvgDocument(viewBoxX, viewBoxY, viewBoxWidth, viewBoxHeight, shapes);
    }

    /**
     * Returns SVG path commands for a shape tag. It returns null for unknown tags, for a path
     * without "d", and for a polygon or polyline without at least one complete point.
     */
    public final String buildPathData(String tag, Map attributes) {
        switch (tag) {
            case "ellipse": {
                float cx = readPxAttributeDefault(this, attributes, "cx", 0.0F, 4, null);
                float cy = readPxAttributeDefault(this, attributes, "cy", 0.0F, 4, null);
                float rx = readPxAttributeDefault(this, attributes, "rx", 0.0F, 4, null);
                float ry = readPxAttributeDefault(this, attributes, "ry", 0.0F, 4, null);
                // The ellipse is drawn as two half-arcs. It starts at the leftmost point, arcs
                // 2·rx to the right, then arcs back. With cx=12, cy=12, rx=4 the start is "M8.0
                // 12.0", the arcs move 8.0 and then -8.0, and the path ends with "Z".
                return "M" + (cx - rx) + " " + cy + "a" + rx + " " + ry + " 0 1 0 " + 2 * rx + " 0a" + rx + " " + ry + " 0 1 0 " + -2 * rx + " 0Z";
            }
            case "circle": {
                float cx = readPxAttributeDefault(this, attributes, "cx", 0.0F, 4, null);
                float cy = readPxAttributeDefault(this, attributes, "cy", 0.0F, 4, null);
                float r = readPxAttributeDefault(this, attributes, "r", 0.0F, 4, null);
                return "M" + (cx - r) + " " + cy + "a" + r + " " + r + " 0 1 0 " + 2 * r + " 0a" + r + " " + r + " 0 1 0 " + -2 * r + " 0Z";
            }
            case "polygon":
                break;
            case "line":
                return "M" + readPxAttributeDefault(this, attributes, "x1", 0.0F, 4, null) + " " + readPxAttributeDefault(this, attributes, "y1", 0.0F, 4, null) + "L" + readPxAttributeDefault(this, attributes, "x2", 0.0F, 4, null) + " " + readPxAttributeDefault(this, attributes, "y2", 0.0F, 4, null);
            case "path":
                return (String) attributes.get("d");
            case "rect": {
                float x = readPxAttributeDefault(this, attributes, "x", 0.0F, 4, null);
                float y = readPxAttributeDefault(this, attributes, "y", 0.0F, 4, null);
                float width = readPxAttributeDefault(this, attributes, "width", 0.0F, 4, null);
                float height = readPxAttributeDefault(this, attributes, "height", 0.0F, 4, null);
                // Each radius falls back to the other, so giving only rx or only ry rounds both
                // axes. Both are then clamped to half the size: width 10 with rx 8 gives 5.
                float rx = readPxAttribute(attributes, "rx", readPxAttributeDefault(this, attributes, "ry", 0.0F, 4, null));
                float ry = readPxAttribute(attributes, "ry", rx);
                float two = 2;
                float radiusX = Math.min(rx, width / two);
                float radiusY = Math.min(ry, height / two);
                // Only the horizontal radius decides whether the corners are rounded. When it is 0
                // or less, a plain four-sided path is returned.
                if (radiusX <= 0.0F) {
                    return "M" + x + " " + y + "h" + width + "v" + height + "h" + -width + "Z";
                }
                float innerWidth = width - two * radiusX;
                float innerHeight = height - two * radiusY;
                float negRadiusX = -radiusX;
                float negRadiusY = -radiusY;
                // The path starts just right of the top-left corner and runs clockwise. Each side
                // is shortened by both radii, and each corner is a quarter arc.
                return "M" + (x + radiusX) + " " + y + "h" + innerWidth + "a" + radiusX + " " + radiusY + " 0 0 1 " + radiusX + " " + radiusY + "v" + innerHeight + "a" + radiusX + " " + radiusY + " 0 0 1 " + negRadiusX + " " + radiusY + "h" + -innerWidth + "a" + radiusX + " " + radiusY + " 0 0 1 " + negRadiusX + " " + negRadiusY + "v" + -innerHeight + "a" + radiusX + " " + radiusY + " 0 0 1 " + radiusX + " " + negRadiusY + "Z";
            }
            case "polyline":
                break;
            default:
                return null;
        }

        // polygon and polyline: "points" holds x,y pairs
        String points = (String) attributes.get("points");
        if (points != null) {
            List parts = new Regex("[ ,]+").split(StringsKt.trim(points).toString(), 0);
            Collection numbers = new ArrayList<>();
            for (String part : (List<String>) parts) {
                Float number = StringsKt.toFloatOrNull(part);
                if (number != null) {
                    numbers.add(number);
                }
            }

            // Numbers are paired in order, and a leftover odd number is dropped. For example, "0,0
            // 10,0 10" gives "M0.0 0.0L10.0 0.0", and a polygon then adds "Z".
            List chunks = CollectionsKt.chunked(numbers, 2);
            ArrayList pairs = new ArrayList<>();
            for (Object chunk : chunks) {
                if (((List) chunk).size() == 2) {
                    pairs.add(chunk);
                }
            }

            if (pairs.isEmpty()) {
                return null;
            }
            return CollectionsKt.joinToString(pairs, "L", "M", "", -1, "...", pair -> joinPair((List) pair))
                    + (Intrinsics.areEqual(tag, "polygon") ? "Z" : "");
        }
        return null;
    }
}
