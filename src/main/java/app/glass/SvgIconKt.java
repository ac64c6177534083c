/*
 * Renders vector shapes onto a canvas. Each ShapeElement is turned into a path once by
 * toVectorPath, and that list is cached along with a draw lambda that paints fills, brushes and
 * strokes in shape order. SvgIcon scales the shapes uniformly by the ratio of a canvas measure to
 * size. SvgIconFromData instead fits an SvgData view box into the canvas, keeps its aspect ratio
 * and centres it. Both entry points record per-parameter flags in $dirty, reuse cached values
 * while inputs are unchanged, and register a restart lambda that calls them again with the same
 * arguments.
 */
package app.glass;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.glass.ec0;
import app.glass.fs5;
import app.glass.fx4;
import app.glass.fz6;
import app.glass.hx0;
import app.glass.i62;
import app.glass.is5;
import app.glass.iv7;
import app.glass.ko8;
import app.glass.no0;
import app.glass.nv7;
import app.glass.og;
import app.glass.oj7;
import app.glass.oo0;
import app.glass.p62;
import app.glass.pi6;
import app.glass.ps5;
import app.glass.py2;
import app.glass.rv7;
import app.glass.sv7;
import app.glass.tj7;
import app.glass.tv7;
import app.glass.wh0;
import app.glass.yg6;
import app.glass.yo0;
import app.glass.yx0;
import app.glass.zh5;
import app.glass.zk4;
import app.glass.zt3;

public abstract class SvgIconKt {
    public static final void SvgIcon(final List<ShapeElement> shapes, final float originalSize, fx4 modifier, float size, hx0 $composer, final int $changed, final int $default) {
        zt3.h(shapes, "shapes");
        hx0 $composer2 = $composer.D(-885315780);
        int $dirty = $changed;
        // Each parameter owns a three-bit field of $dirty: shapes uses mask 6, originalSize 48,
        // modifier 384 and size 3072. A field the caller already filled in $changed is left as
        // given; otherwise the test on the argument sets the upper or lower flag of that field.
        if (($changed & 6) == 0) {
            $dirty |= $composer2.P(shapes) ? 4 : 2;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer2.w(originalSize) ? 32 : 16;
        }
        // A bit in $default marks an omitted argument. Its field gets both flags (384 for
        // modifier, 3072 for size) so the argument is not tested, and the default value is
        // assigned later inside the executing branch.
        if (($default & 4) != 0) {
            $dirty |= 384;
        } else if (($changed & 384) == 0) {
            $dirty |= $composer2.t(modifier) ? 256 : 128;
        }
        if (($default & 8) != 0) {
            $dirty |= 3072;
        } else if (($changed & 3072) == 0) {
            $dirty |= $composer2.w(size) ? 2048 : 1024;
        }
        // Mask 1171 keeps bit 0 and the low flag of each field, so the value equals 1170 only when
        // every field holds its low flag and bit 0 is clear. A defaulted modifier gives 384 & 1171
        // = 128 and a defaulted size gives 3072 & 1171 = 1024, the same as their low flags.
        if ($composer2.e(($dirty & 1171) != 1170, $dirty & 1)) {
            if (($default & 4) != 0) {
                // Defaults are applied only here, after the flags were computed: fx4.a_4 for
                // modifier and 24 for size.
                modifier = fx4.a_4;
            }
            if (($default & 8) != 0) {
                size = 24.0F;
            }
            if (yx0.j()) {
                yx0.n(-885315780, $dirty, -1, "com.example.ui.SvgIcon (SvgIcon.kt:49)");
            }
            // The path list is rebuilt when t(shapes) is true or when N() returns the value
            // hx0.a_4.a(). The new list is handed to H and read back from N() on later passes.
            boolean invalid$iv = $composer2.t(shapes);
            Object it$iv = $composer2.N();
            if (invalid$iv || it$iv == hx0.a_4.a()) {
                Iterable<ShapeElement> $this$map$iv$iv = shapes;
                // toVectorPath runs once per shape in iteration order, so paths.get(i) belongs to
                // the i-th shape that drawShapes later visits.
                ArrayList<fs5> destination$iv$iv = new ArrayList<>(oo0.v($this$map$iv$iv, 10));
                for (ShapeElement p0 : $this$map$iv$iv) {
                    destination$iv$iv.add(toVectorPath(p0));
                }
                it$iv = destination$iv$iv;
                $composer2.H(it$iv);
            }
            final List<fs5> paths = (List) it$iv;
            // tj7.n receives originalSize, not size; size only affects the scale factor inside
            // drawShapes.
            fx4 modifier3 = tj7.n(modifier, originalSize);
            // Mask 7168 covers the size field, which equals 2048 only after the true branch of the
            // size test above. A defaulted size gives 3072 and does not force a new lambda.
            boolean invalid$iv2 = $composer2.P(shapes) | (($dirty & 7168) != 2048 ? false : true) | $composer2.P(paths);
            Object it$iv2 = $composer2.N();
            if (invalid$iv2 || it$iv2 == hx0.a_4.a()) {
                // size is reassigned above and so is not effectively final; the lambda captures
                // this copy instead.
                final float f = size;
                it$iv2 = (py2) drawScope -> drawShapes(f, shapes, paths, (p62) drawScope);
                $composer2.H(it$iv2);
            }
            wh0.b(modifier3, (py2) it$iv2, $composer2, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            $composer2.l();
        }
        // The restart lambda needs effectively final values, so it captures these copies, which
        // hold the possibly defaulted modifier and size.
        fx4 modifier4 = modifier;
        float size3 = size;
        fz6 endRestartGroup = $composer2.F();
        // When endRestartGroup is non-null, the lambda given to it calls restartSvgIcon with the
        // original $changed and $default.
        if (endRestartGroup != null) {
            endRestartGroup.a((composer, force) -> restartSvgIcon(shapes, originalSize, modifier4, size3, $changed, $default, (hx0) composer, (Integer) force));
        }
    }

    /**
     * Follows the same caching pattern as SvgIcon, with three fields (masks 6, 48, 384) and a skip
     * test of mask 147 against 146. Drawing goes through drawSvgData, which sizes the shapes from
     * the SvgData view box instead of a size argument.
     */
    public static final void SvgIconFromData(final SvgData data, final float originalSize, fx4 modifier, hx0 $composer, final int $changed, final int $default) {
        zt3.h(data, "data");
        hx0 $composer2 = $composer.D(668119018);
        int $dirty = $changed;
        if (($changed & 6) == 0) {
            $dirty |= $composer2.P(data) ? 4 : 2;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer2.w(originalSize) ? 32 : 16;
        }
        if (($default & 4) != 0) {
            $dirty |= 384;
        } else if (($changed & 384) == 0) {
            $dirty |= $composer2.t(modifier) ? 256 : 128;
        }
        if ($composer2.e(($dirty & 147) != 146, $dirty & 1)) {
            if (($default & 4) != 0) {
                modifier = fx4.a_4;
            }
            if (yx0.j()) {
                yx0.n(668119018, $dirty, -1, "com.example.ui.SvgIcon (SvgIcon.kt:86)");
            }
            boolean invalid$iv = $composer2.t(data);
            Object it$iv = $composer2.N();
            if (invalid$iv || it$iv == hx0.a_4.a()) {
                // drawSvgData iterates the same data.getShapes(), so both passes must see the same
                // shapes in the same order for the indexes to line up.
                Iterable<ShapeElement> $this$map$iv$iv = (Iterable<ShapeElement>) data.getShapes();
                ArrayList<fs5> destination$iv$iv = new ArrayList<>(oo0.v($this$map$iv$iv, 10));
                for (ShapeElement p0 : $this$map$iv$iv) {
                    destination$iv$iv.add(toVectorPath(p0));
                }
                it$iv = destination$iv$iv;
                $composer2.H(it$iv);
            }
            final List<fs5> paths = (List) it$iv;
            fx4 modifier3 = tj7.n(modifier, originalSize);
            // Unlike SvgIcon, no $dirty field joins this test: the lambda depends only on data and
            // paths.
            boolean invalid$iv2 = $composer2.P(data) | $composer2.P(paths);
            Object it$iv2 = $composer2.N();
            if (invalid$iv2 || it$iv2 == hx0.a_4.a()) {
                it$iv2 = (py2) drawScope -> drawSvgData(data, paths, (p62) drawScope);
                $composer2.H(it$iv2);
            }
            wh0.b(modifier3, (py2) it$iv2, $composer2, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            $composer2.l();
        }
        fx4 modifier4 = modifier;
        fz6 endRestartGroup = $composer2.F();
        if (endRestartGroup != null) {
            endRestartGroup.a((composer, force) -> restartSvgIconFromData(data, originalSize, modifier4, $changed, $default, (hx0) composer, (Integer) force));
        }
    }

    /**
     * Reads each shape's path by position from paths, so paths needs at least as many entries as
     * shapes, or get throws IndexOutOfBoundsException.
     */
    public static final ko8 drawShapes(float size, List<ShapeElement> shapes, List<fs5> paths, p62 drawScope2) {
        zt3.h(drawScope2, "$this$Canvas");
        // Example: if oj7.g(drawScope2.a()) gives 48 and size is the default 24, scaleX is 2 and
        // is used for both axes. A size of 0 makes the factor infinite or NaN.
        float scaleX = oj7.g(drawScope2.a()) / size;
        long pivot$iv = zh5.b.c();
        i62 this_$iv = drawScope2.N0();
        // The value read here is handed back to f() in the finally block, and e().w() is paired
        // with e().s(), so the scaling is undone even when a draw call throws.
        long $this$withTransform_mv7RCs_u24lambda_u241$iv$iv = this_$iv.a();
        this_$iv.e().w();
        try {
            this_$iv.h().f(scaleX, scaleX, pivot$iv);
            int index$iv$iv$iv$iv = 0;
            for (ShapeElement shape : shapes) {
                int index$iv$iv$iv$iv2 = index$iv$iv$iv$iv + 1;
                // index can only be negative after int overflow; no0.u() is called before such an
                // index would be used.
                if (index$iv$iv$iv$iv < 0) {
                    no0.u();
                }
                // Fill, brush and stroke are each optional and are drawn in that order, so a
                // stroke lands on top of the fill of the same shape.
                yo0 fill = shape.getFill();
                if (fill != null) {
                    long j = fill.u();
                    p62.H1(drawScope2, paths.get(index$iv$iv$iv$iv), j, 0.0F, null, null, 0, 60, null);
                }
                py2 brush = shape.getBrush();
                if (brush != null) {
                    // The brush function receives the bounds of this shape's path, and its result
                    // is cast to ec0.
                    ec0 shaderBrush = (ec0) brush.invoke(paths.get(index$iv$iv$iv$iv).getBounds());
                    p62.d1(drawScope2, paths.get(index$iv$iv$iv$iv), shaderBrush, 0.0F, null, null, 0, 60, null);
                }
                yo0 stroke$iv$iv$iv$iv$iv = shape.getStroke();
                if (stroke$iv$iv$iv$iv$iv != null) {
                    long j2 = stroke$iv$iv$iv$iv$iv.u();
                    // isRoundCap selects both parameters together: sv7.a.b() with tv7.a.c() when
                    // true, and sv7.a.a() with tv7.a.b() otherwise. The width is given in unscaled
                    // units, so it grows with scaleX.
                    rv7 stroke = new rv7(shape.getStrokeWidth(), 0.0F,
                            shape.isRoundCap() ? sv7.a.b() : sv7.a.a(),
                            shape.isRoundCap() ? tv7.a.c() : tv7.a.b(), null, 18, null);
                    p62.H1(drawScope2, paths.get(index$iv$iv$iv$iv), j2, 0.0F, stroke, null, 0, 52, null);
                }
                index$iv$iv$iv$iv = index$iv$iv$iv$iv2;
            }
        } finally {
            this_$iv.e().s();
            this_$iv.f($this$withTransform_mv7RCs_u24lambda_u241$iv$iv);
        }
        return ko8.a;
    }

    /**
     * Calls SvgIcon again with the captured arguments and $changed with bit 0 set, passed through
     * yg6.a; force is not used.
     */
    public static final ko8 restartSvgIcon(List<ShapeElement> shapes, float originalSize, fx4 modifier, float size, int $changed, int $default, hx0 composer, int force) {
        SvgIcon(shapes, originalSize, modifier, size, composer, yg6.a($changed | 1), $default);
        return ko8.a;
    }

    /**
     * Translates by (tx, ty), then scales by innerScale, then paints fills and strokes by index as
     * drawShapes does, with no brush pass.
     */
    public static final ko8 drawSvgData(SvgData data, List<fs5> paths, p62 $this$Canvas) {
        zt3.h($this$Canvas, "$this$Canvas");
        float originalWidth = data.getWidth();
        float originalHeight = data.getHeight();
        // a() packs two floats into one long: the high 32 bits and the low 32 bits are each read
        // back with Float.intBitsToFloat.
        float canvasWidth = Float.intBitsToFloat((int) ($this$Canvas.a() >> 32));
        float canvasHeight = Float.intBitsToFloat((int) ($this$Canvas.a() & 0xffffffffL));
        // Fit the view box into the canvas, keep its aspect ratio and centre it
        float innerScale = Math.min(canvasWidth / originalWidth, canvasHeight / originalHeight);
        // Example: a 200 by 100 canvas with a 24 by 24 view box gives innerScale = min(8.33, 4.17)
        // = 4.17, a drawn area of 100 by 100, offsetX = 50 and offsetY = 0. A zero originalWidth
        // makes its ratio infinite, so min takes the height ratio.
        float offsetX = (canvasWidth - (originalWidth * innerScale)) / 2;
        float offsetY = (canvasHeight - (originalHeight * innerScale)) / 2;
        float vbMinX = data.getOffsetX();
        float vbMinY = data.getOffsetY();
        // The view-box origin moves to the canvas offset: with vbMinX = 2 in the example above, tx
        // = 50 - 2 * 4.17 = 41.67.
        float tx = offsetX - (vbMinX * innerScale);
        float ty = offsetY - (vbMinY * innerScale);
        // The translation is applied before the scale, so tx and ty are in canvas pixels.
        $this$Canvas.N0().h().c(tx, ty);
        try {
            long pivot$iv = zh5.b.c();
            i62 this_$iv = $this$Canvas.N0();
            long $this$withTransform_mv7RCs_u24lambda_u241$iv$iv = this_$iv.a();
            this_$iv.e().w();
            try {
                this_$iv.h().f(innerScale, innerScale, pivot$iv);
                int index$iv$iv$iv$iv = 0;
                // There is no brush pass here, so a brush on a ShapeElement has no effect on this
                // route.
                for (ShapeElement shape : (Iterable<ShapeElement>) data.getShapes()) {
                    int index$iv$iv$iv$iv2 = index$iv$iv$iv$iv + 1;
                    if (index$iv$iv$iv$iv < 0) {
                        no0.u();
                    }
                    yo0 fill = shape.getFill();
                    if (fill != null) {
                        long j = fill.u();
                        p62.H1($this$Canvas, paths.get(index$iv$iv$iv$iv), j, 0.0F, null, null, 0, 60, null);
                    }
                    yo0 stroke$iv$iv$iv$iv$iv = shape.getStroke();
                    if (stroke$iv$iv$iv$iv$iv != null) {
                        long j2 = stroke$iv$iv$iv$iv$iv.u();
                        rv7 stroke = new rv7(shape.getStrokeWidth(), 0.0F,
                                shape.isRoundCap() ? sv7.a.b() : sv7.a.a(),
                                shape.isRoundCap() ? tv7.a.c() : tv7.a.b(), null, 18, null);
                        p62.H1($this$Canvas, paths.get(index$iv$iv$iv$iv), j2, 0.0F, stroke, null, 0, 52, null);
                    }
                    index$iv$iv$iv$iv = index$iv$iv$iv$iv2;
                }
            } finally {
                this_$iv.e().s();
                this_$iv.f($this$withTransform_mv7RCs_u24lambda_u241$iv$iv);
            }
        } finally {
            // Runs after the inner finally has restored the scale, so the reverse translation
            // undoes the forward one even when drawing throws.
            $this$Canvas.N0().h().c(-tx, -ty);
        }
        return ko8.a;
    }

    /**
     * Calls SvgIconFromData again with bit 0 of $changed set through yg6.a; force is not used.
     */
    public static final ko8 restartSvgIconFromData(SvgData data, float originalSize, fx4 modifier, int $changed, int $default, hx0 composer, int force) {
        SvgIconFromData(data, originalSize, modifier, composer, yg6.a($changed | 1), $default);
        return ko8.a;
    }

    /**
     * Builds a path from shape.getPathData() via SvgPathData.prepare and ps5, and applies any
     * transform string to the path geometry.
     */
    public static final fs5 toVectorPath(ShapeElement shape) {
        zt3.h(shape, "<this>");
        fs5 path = ps5.e(new ps5().a(SvgPathData.prepare(shape.getPathData())), null, 1, null);
        // Only the even-odd case sets a fill type; otherwise the path keeps the fill type ps5.e
        // gave it.
        if (shape.isEvenOdd()) {
            path.o(is5.a.a());
        }
        String transform = shape.getTransform();
        // A null transform, or one for which nv7.o0 holds, returns the path unchanged without
        // creating a Matrix.
        if (transform != null && !nv7.o0(transform)) {
            Matrix matrix = new Matrix();
            // Each transform function is pre-concatenated, so the right-most one applies first
            for (Iterator iterator = pi6.f(new pi6("(rotate|translate|scale|matrix)\\s*\\(([^)]*)\\)"), transform, 0, 2, null)
                    .iterator(); iterator.hasNext();) {
                // Group 1 of each match is the function name and group 2 the text between its
                // parentheses; text that is not one of the four functions is never matched.
                zk4 match = (zk4) iterator.next();
                String args = nv7.i1((String) match.b().get(2)).toString();
                List<Float> values = new ArrayList<>();
                // The pattern treats runs of spaces or commas as separators. Parts for which iv7.p
                // returns null are dropped, so a malformed number shortens values and can leave
                // too few for the function.
                for (String part : (Iterable<String>) new pi6("[ ,]+").l(args, 0)) {
                    Float value = iv7.p(part);
                    if (value != null) {
                        values.add(value);
                    }
                }
                // step starts as the identity matrix, so a function with too few values adds
                // nothing.
                Matrix step = new Matrix();
                switch ((String) match.b().get(1)) {
                    case "matrix":
                        // The SVG order a b c d e f goes into the row-major 3x3 android Matrix as
                        // [a c e; b d f; 0 0 1]. Any count other than six leaves step as identity.
                        if (values.size() == 6) {
                            step.setValues(new float[]{values.get(0), values.get(2), values.get(4),
                                    values.get(1), values.get(3), values.get(5), 0.0F, 0.0F, 1.0F});
                        }
                        break;
                    case "rotate":
                        // Three or more values rotate by the first, in degrees, about the point
                        // given by the next two. One or two values rotate about the origin, and a
                        // second value is then ignored.
                        if (values.size() >= 3) {
                            step.setRotate(values.get(0), values.get(1), values.get(2));
                        } else if (!values.isEmpty()) {
                            step.setRotate(values.get(0));
                        }
                        break;
                    case "scale":
                        // A single value scales both axes equally; for example, scale(2) becomes
                        // setScale(2, 2).
                        if (!values.isEmpty()) {
                            step.setScale(values.get(0), 1 < values.size() ? values.get(1) : values.get(0));
                        }
                        break;
                    case "translate":
                        if (!values.isEmpty()) {
                            // A missing y offset defaults to 0; for example, translate(5) moves by
                            // (5, 0).
                            step.setTranslate(values.get(0), 1 < values.size() ? values.get(1) : 0.0F);
                        }
                        break;
                    default:
                        break;
                }
                // Example: "translate(10) scale(2)" yields T·S, so the point (1, 0) becomes (2, 0)
                // after scaling and then (12, 0) after translating.
                matrix.preConcat(step);
            }
            // The transform is applied to the object from og.y(), so a path of any other type
            // fails with UnsupportedOperationException; the same fs5 instance is returned.
            if (!(path instanceof og)) {
                throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
            }
            ((og) path).y().transform(matrix);
            return path;
        }
        return path;
    }
}
