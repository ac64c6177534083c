/*
 * Draws a map of geographic shapes and highlighted regions onto a canvas, positioned by a camera
 * read at draw time. MapView resolves defaulted arguments, picks a tile style string, builds a
 * name-keyed shape lookup and one path per highlight, then passes a draw lambda to wh0.b. That
 * lambda calls drawMapCanvas, which takes one of two paths: with labels it draws raster tiles and
 * prebuilt border cells in blended colours; without labels it draws filtered tiles at two zooms
 * and then the highlight paths. Every drawing step maps a unit square of world coordinates to
 * pixels by tilePx and the origin (baseOx, baseOy), and repeats it horizontally once per visible
 * world copy. The colour-matrix helpers build the two filters held in the delegate fields.
 */
package app.glass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.glass.ep0;
import app.glass.fp0;
import app.glass.fs5;
import app.glass.fx4;
import app.glass.fz6;
import app.glass.gl4;
import app.glass.hx0;
import app.glass.hz2;
import app.glass.i62;
import app.glass.is5;
import app.glass.k44;
import app.glass.ko8;
import app.glass.kq3;
import app.glass.mm2;
import app.glass.mz0;
import app.glass.nb6;
import app.glass.no0;
import app.glass.ny2;
import app.glass.oo0;
import app.glass.p62;
import app.glass.py2;
import app.glass.qk4;
import app.glass.rg;
import app.glass.rv7;
import app.glass.sf6;
import app.glass.sv7;
import app.glass.t44;
import app.glass.t62;
import app.glass.tj7;
import app.glass.tv7;
import app.glass.wh0;
import app.glass.wi3;
import app.glass.wr;
import app.glass.xo0;
import app.glass.yg6;
import app.glass.yo0;
import app.glass.yx0;
import app.glass.zh5;
import app.glass.zo0;
import app.glass.zp3;

public abstract class MapCanvasKt {
    /**
     * Its default factory is defaultTileProvider, whose provider returns null for every request,
     * so no tile is drawn until another provider is supplied; MapView reads the current one
     * through $composer.T.
     */
    public static final nb6 LocalTileProvider = mz0.h(null, MapCanvasKt::defaultTileProvider, 1, null);
    /**
     * The filter is produced by boostFilter_delegate$lambda$3 and is read through getBoostFilter;
     * the dark, unlabelled map uses it.
     */
    public static final k44 boostFilter$delegate = t44.a(() -> boostFilter_delegate$lambda$3());
    /**
     * The filter is produced from buildTileColorMatrix and is read through getShiftFilter; the
     * light, unlabelled map uses it.
     */
    public static final k44 shiftFilter$delegate = t44.a(() -> shiftFilter_delegate$lambda$6());

    // Piecewise-linear interpolation over (x, y) stop pairs.
    public static final double interpolateStops(double x, double... doubleArray) {
        // The array must hold an even count of values, with x stops in ascending order; any x at
        // or below the first stop returns the first y, so there is no extrapolation below it.
        if (x <= doubleArray[0]) {
            return doubleArray[1];
        }
        // i walks pair by pair; each pass tests the segment from stop i/2 to the next stop.
        // Example: for x 2.5 with stops (0.4,0.5),(2.0,0.7),(3.0,0.9), the first segment fails
        // because 2.5 > 2.0, and the second gives 0.7 + 0.2 * 0.5 = 0.8.
        int i = 0;
        while (i + 2 < doubleArray.length) {
            double x0 = doubleArray[i];
            double y0 = doubleArray[i + 1];
            double x1 = doubleArray[i + 2];
            double y1 = doubleArray[i + 3];
            if (x <= x1) {
                // Reaching here means x > x0, whether from the first check or from the previous
                // pass, so x1 > x0 whenever the stops ascend strictly and the division is well
                // defined.
                return y0 + (y1 - y0) * (x - x0) / (x1 - x0);
            }
            i += 2;
        }
        // An x beyond the last stop is clamped to the last y.
        return doubleArray[doubleArray.length - 1];
    }

    /**
     * Each of the three components read through yo0.r, q and o moves from base toward added by
     * alpha; for example, components 0.2 and 0.6 with alpha 0.5 give 0.4. Alpha 0 gives base, 1
     * gives added. The fourth argument is always 1.0F, so the inputs' own fourth component is
     * dropped.
     */
    public static final long blendColors(long base, long added, float alpha) {
        return ep0.e(yo0.r(base) + (yo0.r(added) - yo0.r(base)) * alpha, yo0.q(base) + (yo0.q(added) - yo0.q(base)) * alpha, yo0.o(base) + (yo0.o(added) - yo0.o(base)) * alpha, 1.0F, null, 16, null);
    }

    /**
     * Each output row keeps 0.25 of its own channel and adds 0.75 of a weighted sum using weights
     * 0.213, 0.715 and 0.072, which add up to 1.
     */
    public static final zo0 boostFilter_delegate$lambda$3() {
        float one = 1;
        // keep is 0.75, the share that comes from the weighted sum; the lum values are that share
        // split by weight, so each off-diagonal entry is keep times the weight of the other
        // channel.
        float keep = one - 0.25F;
        float lumG = keep * 0.715F;
        float lumB = keep * 0.072F;
        float lumR = keep * 0.213F;
        // The matrix is row-major 4x5: four rows of three channel weights, a fourth-channel weight
        // and an offset. After mixing, the three rows are scaled by 0.96, 0.98 and 1.04 and get
        // offsets 1.02, 1.275 and 2.04. The last row passes the fourth channel through unchanged.
        float[] matrix = {((one - 0.213F) * 0.25F + 0.213F) * 0.96F, lumG * 0.96F, 0.96F * lumB, 0.0F, 1.0200001F, lumR * 0.98F, ((one - 0.715F) * 0.25F + 0.715F) * 0.98F, lumB * 0.98F, 0.0F, 1.275F, lumR * 1.04F, lumG * 1.04F, ((one - 0.072F) * 0.25F + 0.072F) * 1.04F, 0.0F, 2.0400002F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        // The float array goes through fp0.a and then zo0.b.a to become the filter object used
        // when drawing tiles.
        return zo0.b.a(fp0.a(matrix));
    }

    /**
     * The matrix is rebuilt on each call of this lambda; buildTileColorMatrix keeps no state.
     */
    public static final zo0 shiftFilter_delegate$lambda$6() {
        return zo0.b.a(fp0.a(buildTileColorMatrix()));
    }

    /**
     * Adapts emptyTile to hz2; the boxed arguments are cast back, so callers must pass a String
     * and three Integers in the order style, zoom, x, y.
     */
    public static final hz2 defaultTileProvider() {
        return (style, zoom, x, y) -> emptyTile((String) style, (Integer) zoom, (Integer) x, (Integer) y);
    }

    /**
     * Always returns null for any style, zoom and tile, so every tile lookup falls through to the
     * missing-tile handling in the drawing helpers.
     */
    public static final wi3 emptyTile(String name, int zoom, int x, int y) {
        return null;
    }

    /**
     * changed carries, for each parameter, a small bit field starting at bit 1, three bits per
     * parameter; defaults marks which trailing parameters use their default values (16 modifier,
     * 32 flagOf, 64 loadLabels, 128 borders, 256 lives).
     */
    public static final void MapView(ny2 cameraOf, boolean dark, List<GeoShape> geo, List<Highlight> highlights, fx4 modifier, ny2 flagOf, boolean loadLabels, List<BorderTileSet> borders, ny2 lives, hx0 composer, int changed, int defaults) {
        int $dirty = changed;
        hx0 $composer = composer.D(-1266058914);
        // A zero field means the caller gave no information, so the argument is checked here; 4
        // records "changed" and 2 records "same" for cameraOf. Each later block does the same at
        // its own three-bit offset.
        if ((changed & 6) == 0) {
            $dirty = ($composer.P(cameraOf) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            $dirty |= $composer.v(dark) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            $dirty |= $composer.P(geo) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            $dirty |= $composer.P(highlights) ? 2048 : 1024;
        }
        // A defaulted parameter has its whole field set to both bits (24576 is 3 shifted left by
        // 13), so it is never compared against the caller's value.
        int defaultModifier = defaults & 16;
        fx4 modifier2 = modifier;
        if (defaultModifier != 0) {
            $dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            $dirty |= $composer.t(modifier) ? 16384 : 8192;
        }
        int defaultFlagOf = defaults & 32;
        ny2 flagOf2 = flagOf;
        if (defaultFlagOf != 0) {
            $dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            $dirty |= $composer.P(flagOf) ? 131072 : 65536;
        }
        int defaultLoadLabels = defaults & 64;
        if (defaultLoadLabels != 0) {
            $dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            $dirty |= $composer.v(loadLabels) ? 1048576 : 524288;
        }
        int defaultBorders = defaults & 128;
        List<BorderTileSet> borders2 = borders;
        if (defaultBorders != 0) {
            $dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            $dirty |= $composer.P(borders) ? 8388608 : 4194304;
        }
        int defaultLives = defaults & 256;
        if (defaultLives != 0) {
            $dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            $dirty |= $composer.P(lives) ? 67108864 : 33554432;
        }
        ny2 lives2;
        // The sum 38347922 is every field's "same" bit; when all fields equal that and bit 0 is
        // clear, the first argument to e is false. A false result from e skips straight to l() and
        // reuses the last drawing.
        if ($composer.e(($dirty & 38347923) != 38347922, $dirty & 1)) {
            if (defaultModifier != 0) {
                modifier2 = fx4.a_4;
            }
            if (defaultFlagOf != 0) {
                // The value read from N is rebuilt only when it equals the sentinel hx0.a_4.a().
                // The new lambda is handed to H, so a later composition reads the same object
                // back. The lives default follows the same pattern.
                Object value = $composer.N();
                if (value == hx0.a_4.a()) {
                    value = (ny2) () -> MapView$lambda$12$lambda$11();
                    $composer.H(value);
                }
                flagOf2 = (ny2) value;
            }
            if (defaultLoadLabels != 0) {
                loadLabels = false;
            }
            if (defaultBorders != 0) {
                borders2 = no0.l();
            }
            if (defaultLives != 0) {
                Object value = $composer.N();
                if (value == hx0.a_4.a()) {
                    value = (ny2) () -> MapView$lambda$14$lambda$13();
                    $composer.H(value);
                }
                lives2 = (ny2) value;
            } else {
                lives2 = lives;
            }
            if (yx0.j()) {
                yx0.n(-1266058914, $dirty, -1, "com.example.ui.map.MxMap (MxMap.kt:126)");
            }
            // The tile provider is read before the cached draw lambda is checked, because
            // $composer.t(tiles) takes part in deciding whether that lambda must be rebuilt.
            hz2 tiles = (hz2) $composer.T(LocalTileProvider);
            String style;
            // The style string is the key passed to the tile provider, so labelled and unlabelled
            // maps, and dark and light ones, request different tile sets.
            if (loadLabels) {
                if (dark) {
                    style = "dark_hexb";
                } else {
                    style = "light_hexb";
                }
            } else if (dark) {
                style = "dark_nolabels";
            } else {
                style = "light_nolabels";
            }
            boolean geoChanged = $composer.t(geo);
            Object geoByNameValue = $composer.N();
            // The lookup is rebuilt when geo changes or nothing is stored yet. Keys are the shape
            // names exactly as given, and a later shape with the same name overwrites an earlier
            // one.
            if (geoChanged || geoByNameValue == hx0.a_4.a()) {
                int capacity = sf6.f(qk4.e(oo0.v(geo, 10)), 16);
                Map<String, GeoShape> destination = new LinkedHashMap<>(capacity);
                for (GeoShape shape : geo) {
                    destination.put(shape.getName(), shape);
                }
                geoByNameValue = destination;
                $composer.H(geoByNameValue);
            }
            Map geoByName = (Map) geoByNameValue;
            // The upper-cased names feed only the change check below; the path building
            // upper-cases each name again.
            Collection<String> targetNames = new ArrayList<>(oo0.v(highlights, 10));
            for (Highlight highlight : highlights) {
                String upperCase = highlight.getName().toUpperCase(Locale.ROOT);
                targetNames.add(upperCase);
            }
            boolean invalid = $composer.t(geo) | $composer.t(targetNames);
            // These bits are the loadLabels field; equal to 1048576 means that argument was
            // reported as changed.
            int loadLabelsBits = $dirty & 3670016;
            boolean invalid2 = invalid | loadLabelsBits == 1048576;
            Object pathsValue = $composer.N();
            if (invalid2 || pathsValue == hx0.a_4.a()) {
                // The labelled mode draws border tile sets and never reads this list, so an empty
                // list is enough there.
                if (loadLabels) {
                    pathsValue = no0.l();
                } else {
                    // The list keeps the same size and order as highlights, with a null entry
                    // where no shape matched. drawMapCanvas relies on this when it reads it by the
                    // highlight's index.
                    Collection<fs5> highlightPaths = new ArrayList<>(oo0.v(highlights, 10));
                    for (Highlight highlight : highlights) {
                        String upperCase = highlight.getName().toUpperCase(Locale.ROOT);
                        // The lookup uses the upper-cased name, so only shapes whose names are
                        // stored in upper case can match.
                        GeoShape feature = (GeoShape) geoByName.get(upperCase);
                        fs5 path;
                        // Each float array of the shape becomes one closed subpath, starting at
                        // the first x, y pair with a line to every later pair. All subpaths go
                        // into one path with the fill type set through path.o.
                        if (feature != null) {
                            path = rg.a();
                            path.o(is5.a.a());
                            for (float[] poly : feature.getPaths()) {
                                // Arrays with fewer than two points are skipped; the loop test k +
                                // 1 < length drops a trailing unpaired float.
                                if (poly.length >= 4) {
                                    path.i(poly[0], poly[1]);
                                    int k = 2;
                                    while (k + 1 < poly.length) {
                                        path.j(poly[k], poly[k + 1]);
                                        k += 2;
                                    }
                                    path.close();
                                }
                            }
                        } else {
                            path = null;
                        }
                        highlightPaths.add(path);
                    }
                    pathsValue = highlightPaths;
                }
                $composer.H(pathsValue);
            }
            List paths = (List) pathsValue;
            fx4 mapModifier = tj7.d(modifier2, 0.0F, 1, null);
            // The masks test the changed bit of the cameraOf, flagOf, lives, loadLabels and dark
            // fields. Any change, or a changed tiles, style, borders, highlights or paths,
            // rebuilds the draw lambda so it never closes over stale values.
            boolean invalid3 = ($dirty & 14) == 4 | ($dirty & 458752) == 131072 | ($dirty & 234881024) == 67108864 | loadLabelsBits == 1048576 | ($dirty & 112) == 32 | $composer.t(tiles) | $composer.t(style) | $composer.P(borders2) | $composer.P(highlights) | $composer.P(paths);
            Object drawValue = $composer.N();
            if (invalid3 || drawValue == hx0.a_4.a()) {
                // The lambda needs effectively final captures, so the reassigned locals are copied
                // first.
                ny2 flagOf3 = flagOf2;
                ny2 lives3 = lives2;
                boolean loadLabels2 = loadLabels;
                List<BorderTileSet> borders3 = borders2;
                drawValue = (py2) scope -> drawMapCanvas(cameraOf, flagOf3, lives3, loadLabels2, dark, tiles, style, borders3, highlights, paths, (p62) scope);
                $composer.H(drawValue);
            }
            // The cached lambda is what runs on each draw, so camera and coordinate values are
            // read fresh through the supplied functions every frame rather than at composition.
            wh0.b(mapModifier, (py2) drawValue, $composer, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            $composer.l();
            lives2 = lives;
        }
        // A non-null result gets a lambda that reruns MapView with the same arguments and default
        // mask.
        fz6 endRestartGroup = $composer.F();
        if (endRestartGroup != null) {
            fx4 modifier3 = modifier2;
            ny2 flagOf3 = flagOf2;
            boolean loadLabels3 = loadLabels;
            List<BorderTileSet> borders3 = borders2;
            ny2 lives3 = lives2;
            endRestartGroup.a((composer2, realChanged) -> MapView$lambda$23(cameraOf, dark, geo, highlights, modifier3, flagOf3, loadLabels3, borders3, lives3, changed, defaults, (hx0) composer2, (Integer) realChanged));
        }
    }

    /**
     * Default for flagOf; drawMapCanvas calls it and ignores the result.
     */
    public static final boolean MapView$lambda$12$lambda$11() {
        return false;
    }

    /**
     * Default for lives: a null coordinate array makes pointX and pointY fall back to each
     * highlight's own widths.
     */
    public static final float[] MapView$lambda$14$lambda$13() {
        return null;
    }

    /**
     * $coordsOf is the lives function from MapView and $rawBorders is its list of highlight paths.
     * The labelled branch also needs $borders and $rawHighlights to line up by index.
     */
    public static final ko8 drawMapCanvas(ny2 $cameraOf, ny2 $flagOf, ny2 $coordsOf, boolean $loadLabels, boolean $dark, hz2 $tiles, String $style, List<BorderTileSet> $borders, List<Highlight> $rawHighlights, List<fs5> $rawBorders, p62 $this$Canvas) {
        MapPosition camera = (MapPosition) $cameraOf.invoke();
        $flagOf.invoke();
        float[] coords = (float[]) $coordsOf.invoke();
        // The canvas size arrives packed into one long, width in the upper 32 bits and height in
        // the lower 32 bits, each holding float bits.
        float width = Float.intBitsToFloat((int) ($this$Canvas.a() >> 32));
        float height = Float.intBitsToFloat((int) ($this$Canvas.a() & 4294967295L));
        // The pixel size of one world copy doubles with each zoom level; for example, zoom 1 and
        // density 2 give 2 * 512 * 2 = 2048.
        float tilePx = (float) (Math.pow(2.0, camera.getZoom()) * 512.0) * $this$Canvas.getDensity();
        MercatorProjection projection = MercatorProjection.INSTANCE;
        double tx = projection.toTileX(camera.getLongitude());
        double tilePxD = tilePx;
        float ty = (float) (projection.toTileY(camera.getLatitude()) * tilePxD);
        // The origin is set so the camera's projected point lands at the canvas centre. For
        // example, width 1000, tx 0.5 and tilePx 2048 give baseOx = 500 - 1024 = -524.
        float baseOx = width / 2.0F - (float) (tx * tilePxD);
        float baseOy = height / 2.0F - ty;
        // The labelled mode returns early after drawing tiles and border cells; the highlight
        // paths below are drawn only when labels are off.
        if ($loadLabels) {
            p62.e0($this$Canvas, ep0.d($dark ? 4281151799L : 4291025132L), 0L, 0L, 0.0F, null, null, 0, 126, null);
            // The tile zoom is kept between 2 and 5 whatever the camera zoom.
            int tz = sf6.m(gl4.d(camera.getZoom() + 2.0), 2, 5);
            drawTileLayer($this$Canvas, $tiles, $style, tz, tilePx, baseOx, baseOy);
            // These are the world copies that overlap the screen. With baseOx -524, width 1000 and
            // tilePx 2048, both bounds are 0, so only one copy is drawn.
            int minTx = (int) (float) Math.floor(-baseOx / tilePx);
            int maxTx = (int) (float) Math.floor((width - baseOx) / tilePx);
            long lightFill = ep0.d($dark ? 4280164129L : 4294834934L);
            float density = $this$Canvas.getDensity();
            int index = 0;
            for (BorderTileSet tileSet : $borders) {
                int nextIndex = index + 1;
                // The highlight is matched to the tile set by position; a null result or a null
                // set skips that entry, but index still advances.
                Highlight highlight = (Highlight) xo0.n0($rawHighlights, index);
                if (highlight != null && tileSet != null) {
                    BorderTileLevel level = tileSet.levelAt(tz);
                    if (level != null) {
                        // A value from the coordinate array at 2 * index replaces the highlight's
                        // fill width, and one at 2 * index + 1 replaces its border width.
                        float q = pointX(coords, index, highlight.getFillWidth());
                        float r = pointY(coords, index, highlight.getBorderWidth());
                        // The set is skipped only when both values are zero or below.
                        if (!(q <= 0.0F) || !(r <= 0.0F)) {
                            float margin = BorderTileLevel.Companion.paddingToUnits(level.getPadding());
                            // The fill is the midpoint between the background-based fill and the
                            // highlight colour; the border moves a further 60% toward the
                            // highlight's border colour.
                            long fillColor = blendColors(lightFill, highlight.getFillColor(), 0.5F);
                            long borderColor = blendColors(fillColor, highlight.getBorderColor(), 0.6F);
                            rv7 stroke;
                            if (r > 0.0F) {
                                // The canvas is scaled by tilePx below, so dividing by tilePx
                                // makes the stroke 0.7 * density pixels on screen.
                                stroke = new rv7(0.7F * density / tilePx, 0.0F, 0, tv7.a.b(), null, 22, null);
                            } else {
                                stroke = null;
                            }
                            if (minTx <= maxTx) {
                                int tileX = minTx;
                                while (true) {
                                    float ox = tileX * tilePx + baseOx;
                                    // u and v are the visible screen edges given in this copy's
                                    // unit coordinates; copies that lie wholly outside the range
                                    // -margin to 1 + margin are skipped.
                                    float u0 = -ox / tilePx;
                                    float u1 = (width - ox) / tilePx;
                                    float v1 = (height - baseOy) / tilePx;
                                    float v0 = -baseOy / tilePx;
                                    if (!(u1 < -margin) && !(u0 > 1.0F + margin)) {
                                        // Each level is split into a 16 x 16 grid of cells; only visible cells are drawn.
                                        float cells = 16;
                                        // Clamping keeps the indices inside the 16-cell range. For
                                        // example, u0 0.3 and margin 0.01 give floor(4.64) = 4.
                                        int ixMin = sf6.m((int) (float) Math.floor((u0 - margin) * cells), 0, 15);
                                        int ixMax = sf6.m((int) (float) Math.floor((u1 + margin) * cells), 0, 15);
                                        int iyMin = sf6.m((int) (float) Math.floor((v0 - margin) * cells), 0, 15);
                                        int iyMax = sf6.m((int) (float) Math.floor((v1 + margin) * cells), 0, 15);
                                        i62 drawContext = $this$Canvas.N0();
                                        long previousSize = drawContext.a();
                                        // The call on e() before the try is paired with s() in the
                                        // finally, and the size read from a() is written back
                                        // through f. This confines each copy's translate and
                                        // scale, and the closing calls run even when drawing
                                        // throws.
                                        drawContext.e().w();
                                        try {
                                            t62 transform = drawContext.h();
                                            transform.c(ox, baseOy);
                                            // After this translate and scale, one unit maps to
                                            // tilePx pixels starting at the copy's origin, so cell
                                            // and highlight paths can stay in unit coordinates.
                                            transform.f(tilePx, tilePx, zh5.b.c());
                                            if (iyMin <= iyMax) {
                                                int iy = iyMin;
                                                while (true) {
                                                    if (ixMin <= ixMax) {
                                                        int ix = ixMin;
                                                        while (true) {
                                                            // Cells are stored row-major, 16 per row; a null
                                                            // cell has nothing to draw.
                                                            fs5 cell = level.getCells()[16 * iy + ix];
                                                            if (cell != null) {
                                                                if (q > 0.0F) {
                                                                    p62.H1($this$Canvas, cell, fillColor, q, null, null, 0, 56, null);
                                                                }
                                                                if (stroke != null) {
                                                                    p62.H1($this$Canvas, cell, borderColor, r, stroke, null, 0, 48, null);
                                                                }
                                                            }
                                                            if (ix == ixMax) {
                                                                break;
                                                            }
                                                            ix++;
                                                        }
                                                    }
                                                    if (iy == iyMax) {
                                                        break;
                                                    }
                                                    iy++;
                                                }
                                            }
                                        } finally {
                                            drawContext.e().s();
                                            drawContext.f(previousSize);
                                        }
                                    }
                                    if (tileX == maxTx) {
                                        break;
                                    }
                                    tileX++;
                                }
                            }
                        }
                    }
                }
                index = nextIndex;
            }
            return ko8.a;
        }
        // The unlabelled mode paints a background colour, then tiles, then every fill, then every
        // border.
        p62.e0($this$Canvas, ep0.d($dark ? 4278914063L : 4292666346L), 0L, 0L, 0.0F, null, null, 0, 126, null);
        // Dark maps use the boost filter and light maps the shift filter; the same filter is
        // passed to both tile passes.
        zo0 filter = $dark ? getBoostFilter() : getShiftFilter();
        mm2.a quality = mm2.a;
        // Zoom 1 tiles are drawn first as a base layer, so areas whose finer tiles are missing
        // still show something.
        drawTilesAtZoom($this$Canvas, $tiles, $style, 1, tilePx, baseOx, baseOy, filter, quality.b());
        // The finer zoom is kept between 0 and 5; when it equals 1 the second pass is skipped,
        // because it would only repeat the base layer.
        int maxEager = Math.max(0, Math.min(5, gl4.d(camera.getZoom() + 1.0)));
        if (maxEager != 1) {
            drawTilesAtZoom($this$Canvas, $tiles, $style, maxEager, tilePx, baseOx, baseOy, filter, quality.b());
        }
        // The world copies are worked out as in the labelled branch; each visible copy gets its
        // own transform.
        int minTx = (int) (float) Math.floor(-baseOx / tilePx);
        int maxTx = (int) (float) Math.floor((width - baseOx) / tilePx);
        ep0.d($dark ? 4283718510L : 4287075496L);
        interpolateStops(camera.getZoom(), 0.4, 0.5, 2.0, 0.7, 3.0, 0.9, 5.0, 1.7);
        interpolateStops(camera.getZoom(), 0.4, 0.55, 3.0, 0.8, 4.0, 0.9);
        float density = $this$Canvas.getDensity();
        if (minTx <= maxTx) {
            int tileX = minTx;
            while (true) {
                i62 drawContext = $this$Canvas.N0();
                long previousSize = drawContext.a();
                drawContext.e().w();
                try {
                    t62 transform = drawContext.h();
                    transform.c(tileX * tilePx + baseOx, baseOy);
                    transform.f(tilePx, tilePx, zh5.b.c());
                    int index = 0;
                    // All fills are drawn before any border, so a border is never covered by a
                    // later highlight's fill.
                    for (Highlight highlight : $rawHighlights) {
                        fs5 path = $rawBorders.get(index);
                        if (path != null) {
                            float q = pointX(coords, index, highlight.getFillWidth());
                            if (q > 0.0F) {
                                p62.H1($this$Canvas, path, highlight.getFillColor(), q, null, null, 0, 56, null);
                            }
                        }
                        index++;
                    }
                    // index is reset so the second pass pairs each highlight with the same entry
                    // of $rawBorders.
                    index = 0;
                    for (Highlight highlight : $rawHighlights) {
                        fs5 path = $rawBorders.get(index);
                        if (path != null) {
                            float r = pointY(coords, index, highlight.getBorderWidth());
                            if (r > 0.0F) {
                                // As with the labelled stroke, dividing by tilePx gives the
                                // on-screen width; for example, a stroke width of 1.5 with density
                                // 2 comes out 3 pixels wide.
                                p62.H1($this$Canvas, path, highlight.getBorderColor(), r, new rv7(highlight.getStrokeWidth() * density / tilePx, 0.0F, sv7.a.b(), tv7.a.c(), null, 18, null), null, 0, 48, null);
                            }
                        }
                        index++;
                    }
                } finally {
                    drawContext.e().s();
                    drawContext.f(previousSize);
                }
                if (tileX == maxTx) {
                    break;
                }
                tileX++;
            }
        }
        return ko8.a;
    }

    /**
     * Each highlight owns two slots in coords: its X value is at 2 * index. For example, coords
     * {0.2, 0.0, 0.8, 1.0} gives 0.8 for index 1. A null array, or a null result from wr.c0,
     * returns the fallback.
     */
    public static final float pointX(float[] coords, int index, float fallback) {
        if (coords != null) {
            Float f = wr.c0(coords, index * 2);
            if (f != null) {
                return f;
            }
        }
        return fallback;
    }

    /**
     * This reads the second slot, 2 * index + 1; with the example array it gives 1.0 for index 1,
     * and index 2 gets the fallback.
     */
    public static final float pointY(float[] coords, int index, float fallback) {
        if (coords != null) {
            Float f = wr.c0(coords, index * 2 + 1);
            if (f != null) {
                return f;
            }
        }
        return fallback;
    }

    public static final ko8 MapView$lambda$23(ny2 $cameraOf, boolean $dark, List<GeoShape> $geo, List<Highlight> $highlights, fx4 $modifier, ny2 $flagOf, boolean $loadLabels, List<BorderTileSet> $borders, ny2 $coordsOf, int $$changed, int $default, hx0 $composer, int $$changed2) {
        // Setting bit 0 of changed makes the check in MapView differ from the all-unchanged
        // pattern, so the rerun always draws again.
        MapView($cameraOf, $dark, $geo, $highlights, $modifier, $flagOf, $loadLabels, $borders, $coordsOf, $composer, yg6.a($$changed | 1), $default);
        return ko8.a;
    }

    public static final float[] buildTileColorMatrix() {
        float one = 1;
        // The tint is close to the identity: each diagonal entry is slightly below 1 and each
        // off-diagonal entry is small, with no offsets.
        float[] tint = {one - 0.042489998F, 0.05383F, 0.01323F, 0.0F, 0.0F, 0.024430001F, one - 0.02198F, 0.01176F, 0.0F, 0.0F, 0.019040002F, 0.03738F, one - 0.06083F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        // A negative angle rotates the hue slightly in the opposite direction to a positive one.
        double angle = Math.toRadians(-4.0);
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        float greenShift = 0.715F - c * 0.715F;
        float greenSin = s * 0.715F;
        float blueShift = 0.072F - c * 0.072F;
        float redShift = 0.213F - c * 0.213F;
        // Hue rotation by the angle above.
        float[] rotate = {c * 0.787F + 0.213F - s * 0.213F, greenShift - greenSin, blueShift + s * 0.928F, 0.0F, 0.0F, redShift + 0.143F * s, 0.285F * c + 0.715F + 0.14F * s, blueShift - 0.283F * s, 0.0F, 0.0F, redShift - 0.787F * s, greenShift + greenSin, c * 0.928F + 0.072F + s * 0.072F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        // multiplyColorMatrix applies its right argument first, so colours go through the tint,
        // then the rotation, then this fixed matrix.
        return multiplyColorMatrix(new float[]{1.2361F, -0.21449995F, -0.021599993F, 0.0F, 0.0F, -0.063899994F, 1.0855F, -0.021599993F, 0.0F, 0.0F, -0.063899994F, -0.21449995F, 1.2784F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F}, multiplyColorMatrix(rotate, tint));
    }

    // Multiplies two 4x5 color matrices; the offset column of the left matrix is added.
    public static final float[] multiplyColorMatrix(float[] left, float[] right) {
        // Each 4x5 matrix is treated as a 5x5 one with an implied last row of 0 0 0 0 1, so the
        // offset column combines as left times right's offset plus left's own offset.
        float[] result = new float[20];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 5; c++) {
                float sum = 0.0f;
                // Only four terms are summed because the fifth row of right is the implied row,
                // which adds nothing except in the offset column handled below.
                for (int i = 0; i < 4; i++) {
                    sum += left[(r * 5) + i] * right[(i * 5) + c];
                }
                // For example, if left is the identity with offset 0.1 in row 0 and right has
                // offset 0.2 there, the result's offset is 0.3.
                if (c == 4) {
                    sum += left[(r * 5) + 4];
                }
                result[(r * 5) + c] = sum;
            }
        }
        return result;
    }

    /**
     * This is the labelled mode's tile layer; unlike drawTilesAtZoom, it fills a missing tile with
     * part of a coarser tile.
     */
    public static final void drawTileLayer(p62 $this$drawTileLayer, hz2 $tiles, String $style, int tz, float tilePx, float baseOx, float baseOy) {
        // n tiles fit across one world copy; for example, tilePx 2048 and tz 3 give n = 8 and
        // drawPx = 256.
        int n = 1 << tz;
        float drawPx = tilePx / n;
        // Columns are not clamped because they wrap around to the other side of the world; rows
        // are clamped to 0 through n - 1.
        int txL = (int) (float) Math.floor(-baseOx / drawPx);
        int txR = (int) (float) Math.floor((Float.intBitsToFloat((int) ($this$drawTileLayer.a() >> 32)) - baseOx) / drawPx);
        int tyT = Math.max(0, (int) (float) Math.floor(-baseOy / drawPx));
        int tyB = Math.min(n - 1, (int) (float) Math.floor((Float.intBitsToFloat((int) ($this$drawTileLayer.a() & 4294967295L)) - baseOy) / drawPx));
        // Missing tiles fall back to a part of a coarser tile, never coarser than zoom 2.
        int fz = tz - 1;
        // At tz 2 the fallback zoom equals tz, so shift is 0 and no fallback happens; with tz kept
        // at 5 or below, shift is 0 or 1.
        if (fz <= 2) {
            fz = 2;
        }
        int shift = tz - fz;
        int fn = 1 << fz;
        if (tyT <= tyB) {
            int ty = tyT;
            while (true) {
                if (txL <= txR) {
                    int tx = txL;
                    while (true) {
                        // Double modulo keeps negative columns in range; for example, tx -1 with n
                        // 8 gives 7.
                        int wrappedTx = ((tx % n) + n) % n;
                        float px = (tx * drawPx) + baseOx;
                        float py = (ty * drawPx) + baseOy;
                        // The x value goes in the upper 32 bits and the y value in the lower 32;
                        // masking y stops a negative value from overwriting x through sign
                        // extension.
                        long dstOffset = zp3.d((long) (int) (float) Math.floor(px) << 32 | (int) (float) Math.floor(py) & 4294967295L);
                        // The size comes from the floored far edge minus the floored near edge, at
                        // least 1, so neighbouring tiles meet at whole pixels without gaps or
                        // overlap.
                        long dstSize = kq3.c((long) sf6.f((int) (float) Math.floor(px + drawPx) - zp3.i(dstOffset), 1) << 32 | sf6.f((int) (float) Math.floor(py + drawPx) - zp3.j(dstOffset), 1) & 4294967295L);
                        // The column passed to the provider is the wrapped one, while the
                        // on-screen position uses the unwrapped tx.
                        wi3 tile = (wi3) $tiles.i($style, tz, wrappedTx, ty);
                        if (tile != null) {
                            long srcOffset = zp3.b.b();
                            int tileWidth = tile.getWidth();
                            p62.M1($this$drawTileLayer, tile, srcOffset, kq3.c(tile.getHeight() & 4294967295L | (long) tileWidth << 32), dstOffset, dstSize, 0.0F, null, null, 0, mm2.a.c(), 480, null);
                        } else if (shift > 0) {
                            // The parent tile covers 2^shift by 2^shift children; for example, tz
                            // 4, tx 5 and ty 6 give parent column 2 and row 3 at zoom 3.
                            wi3 parent = (wi3) $tiles.i($style, fz, (((wrappedTx >> shift) % fn) + fn) % fn, ty >> shift);
                            if (parent != null) {
                                // The parent's pixel size is divided by the same factor to get the
                                // size of one child's share.
                                int partWidth = parent.getWidth() >> shift;
                                int partHeight = parent.getHeight() >> shift;
                                int mask = (1 << shift) - 1;
                                // The low bits of the child's column and row select its part of
                                // the parent; in the example, mask 1 gives source offset (1 *
                                // partWidth, 0 * partHeight).
                                long srcOffset = zp3.d((mask & ty) * partHeight & 4294967295L | (long) ((wrappedTx & mask) * partWidth) << 32);
                                int srcWidth = sf6.f(partWidth, 1);
                                p62.M1($this$drawTileLayer, parent, srcOffset, kq3.c(sf6.f(partHeight, 1) & 4294967295L | (long) srcWidth << 32), dstOffset, dstSize, 0.0F, null, null, 0, mm2.a.b(), 480, null);
                            }
                        }
                        if (tx == txR) {
                            break;
                        }
                        tx++;
                    }
                }
                if (ty == tyB) {
                    return;
                }
                ty++;
            }
        }
    }

    public static final boolean drawTilesAtZoom(p62 $this$drawTilesAtZoom, hz2 $tiles, String $style, int z, float tilePx, float baseOx, float baseOy, zo0 filter, int quality) {
        // The visible range and pixel snapping work as in drawTileLayer, but here a missing tile
        // is simply left empty.
        int n = 1 << z;
        float drawPx = tilePx / n;
        int txL = (int) (float) Math.floor(-baseOx / drawPx);
        int txR = (int) (float) Math.floor((Float.intBitsToFloat((int) ($this$drawTilesAtZoom.a() >> 32)) - baseOx) / drawPx);
        int tyT = Math.max(0, (int) (float) Math.floor(-baseOy / drawPx));
        int tyB = Math.min(n - 1, (int) (float) Math.floor((Float.intBitsToFloat((int) ($this$drawTilesAtZoom.a() & 4294967295L)) - baseOy) / drawPx));
        // When no row is visible, the method returns true without drawing.
        if (tyT <= tyB) {
            boolean allLoaded = true;
            int ty = tyT;
            while (true) {
                if (txL <= txR) {
                    int tx = txL;
                    while (true) {
                        wi3 tile = (wi3) $tiles.i($style, z, ((tx % n) + n) % n, ty);
                        // A missing tile only clears the flag; drawing goes on with the other
                        // tiles.
                        if (tile == null) {
                            allLoaded = false;
                        } else {
                            float px = (tx * drawPx) + baseOx;
                            float py = (ty * drawPx) + baseOy;
                            long srcOffset = zp3.b.b();
                            long srcSize = kq3.c((long) tile.getWidth() << 32 | tile.getHeight() & 4294967295L);
                            double pxD = px;
                            int left = (int) (float) Math.floor(pxD);
                            double pyD = py;
                            // Every tile is drawn with the filter and quality given, and its whole
                            // source image is stretched over the snapped destination rectangle.
                            p62.M1($this$drawTilesAtZoom, tile, srcOffset, srcSize, zp3.d((int) (float) Math.floor(pyD) & 4294967295L | (long) left << 32), kq3.c((long) sf6.f((int) (float) Math.floor(px + drawPx) - (int) (float) Math.floor(pxD), 1) << 32 | sf6.f((int) (float) Math.floor(py + drawPx) - (int) (float) Math.floor(pyD), 1) & 4294967295L), 0.0F, null, filter, 0, quality, 352, null);
                        }
                        if (tx == txR) {
                            break;
                        }
                        tx++;
                    }
                }
                if (ty == tyB) {
                    // Returns false if any visible tile came back null.
                    return allLoaded;
                }
                ty++;
            }
        }
        return true;
    }

    /**
     * Returns the value held by the delegate, built by boostFilter_delegate$lambda$3.
     */
    public static final zo0 getBoostFilter() {
        return (zo0) boostFilter$delegate.getValue();
    }

    /**
     * Returns the value held by the delegate, built from buildTileColorMatrix.
     */
    public static final zo0 getShiftFilter() {
        return (zo0) shiftFilter$delegate.getValue();
    }

    /**
     * Returns the same object MapView reads through $composer.T to get the tile provider.
     */
    public static final nb6 getTileProvider() {
        return LocalTileProvider;
    }
}
