/*
 * Builds the shared pieces of a glass-styled interface: a text helper, small canvas-drawn icons
 * (drop, plus, arrow, globe), an SVG or glyph icon loader, a toggle switch, and modifier helpers
 * for cards, cells, glass panels, wallpaper gradients and press feedback. Every styled piece reads
 * one SpeedSheetStyle through currentGlassStyle from GlassStyleLocal, and glass also reads
 * BackdropLocal, so both come from whatever a caller provides above, with defaultGlassStyle and a
 * null backdrop otherwise. Each UI function brackets its work with calls on the hx0 it receives.
 * When F() yields a scope, it registers a callback that calls the same function again through a
 * ScopedLambda helper.
 */
package app.glass;

import java.util.Collection;
import java.util.List;

public abstract class GlassKitKt {
    /**
     * Built through mz0.j from a factory; that factory ends in createGlassStyle(true, true),
     * because mask 2 in createGlassStyleDefault forces solid on.
     */
    public static final nb6 GlassStyleLocal = mz0.j(() -> defaultGlassStyle());
    /**
     * Defaults to null, which sends glass down its plain fill-and-border path rather than the
     * backdrop path.
     */
    public static final nb6 BackdropLocal = mz0.j(() -> defaultBackdrop());
    /**
     * Defaults to null through defaultOverlay and is handed out by getOverlayLocal.
     */
    public static final nb6 OverlayLocal = mz0.j(() -> defaultOverlay());

    /**
     * Callback target registered by AutoGlobe: calls AutoGlobe again with bit 0 of changed set
     * through yg6.a, keeping the original defaults mask so a defaulted size is recomputed the same
     * way.
     */
    public static final ko8 autoGlobeIconScoped$lambda$0(long tint, float size, int changed, int defaults, hx0 composer,
            int force) {
        AutoGlobe(tint, size, composer, yg6.a(changed | 1), defaults);
        return ko8.a;
    }

    /**
     * Draws the drop glyph in a square of side size, which is m42.h(18) when bit 1 of defaults is
     * set. dirty keeps three bits per parameter: bits 1-3 for color and 4-6 for size. A group gets
     * 4 (or 32) when y (or w) returns true, 2 (or 16) when it returns false, and 0x30 when size is
     * defaulted.
     */
    public static final void DropIcon(long color, float size, hx0 composer, int changed, int defaults) {
        hx0 restart = composer.D(1842544866);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (restart.y(color) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int sizeDefault = defaults & 2;
        if (sizeDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restart.w(size) ? 32 : 16;
        }
        // (dirty & 0x13) != 18 is false only for the pattern 0b10010: bit 1 and bit 4 set and bit
        // 0 clear. Example: color group 2, size group 16 (or a defaulted 0x30, which also sets bit
        // 4) and bit 0 clear give 18, so the else branch calls l() instead of drawing.
        if (restart.e((dirty & 0x13) != 18, dirty & 1)) {
            if (sizeDefault != 0) {
                size = m42.h(18);
            }
            if (yx0.j()) {
                yx0.n(1842544866, dirty, -1, "com.example.app.glass.DropIcon (GlassKit.kt:383)");
            }
            fx4 modifier = tj7.n(fx4.a_4, size);
            // The draw lambda captures color, so it is rebuilt only when the color group reads 4
            // or the value from N() equals hx0.a_4.a(). Otherwise the lambda stored by H() is used
            // again. Size needs no key here because it only reaches tj7.n.
            int colorChanged = (dirty & 0xe) == 4 ? 1 : 0;
            Object draw = restart.N();
            if (colorChanged != 0 || draw == hx0.a_4.a()) {
                draw = (py2) drawScope -> drawDropIconLambda(color, (p62) drawScope);
                restart.H(draw);
            }
            wh0.b(modifier, (py2) draw, restart, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        // size may have been replaced by its default above, so the callback captures this final
        // value together with the untouched changed and defaults.
        float finalSize = size;
        fz6 scope = restart.F();
        if (scope != null) {
            scope.a((group, force) -> dropIconScopedLambda(color, finalSize, changed, defaults, (hx0) group,
                    (Integer) force));
        }
    }

    /**
     * Lays the drop out on a 24-unit grid, with unit equal to the canvas's first size component
     * divided by 24. A canvas 48 across gives unit 2, the tip at (24, 5.6) and the left side at x
     * 10.4. The outline is stroked, not filled, 2 units wide, and a separate arc adds the
     * highlight.
     */
    public static final ko8 drawDropIcon(long color, p62 $this$Canvas) {
        zt3.h($this$Canvas, "$this$Canvas");
        // a() packs two floats, and the upper 32 bits hold the first one, as the << 32 packing
        // further down shows. Only that component sets the scale, so a non-square canvas uses it
        // for both axes.
        float unit = Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) / 24.0F;
        fs5 path = rg.a();
        float centerX = 12.0F * unit;
        float tipY = 2.8F * unit;
        path.i(centerX, tipY);
        float leftX = 5.2F * unit;
        float shoulderY = 10.2F * unit;
        // The segment starts at the tip and ends at (5.2u, 14.8u), the left end of the oval's
        // horizontal middle, which is where the arc below begins.
        path.w(centerX, tipY, leftX, shoulderY, leftX, unit * 14.8F);
        float rightX;
        // The rectangle spans 5.2u to 18.8u across and 8.4u to 21.2u down. Its vertical middle is
        // (8.4 + 21.2) / 2 = 14.8u, the y the previous segment stops on. Starting at 180 and
        // sweeping -180, it covers half a turn and ends at (18.8u, 14.8u).
        path.r(new rh6(leftX, 8.4F * unit, rightX = 18.8F * unit, 21.2F * unit), 180.0F, -180.0F, false);
        // Mirrors the first segment from the right side back to the tip, so close() joins the
        // outline where it started.
        path.w(rightX, shoulderY, centerX, tipY, centerX, tipY);
        path.close();
        sv7.a caps;
        p62.H1($this$Canvas, path, color, 0.0F, new rv7(2.0F * unit, 0.0F, (caps = sv7.a).b(), tv7.a.c(), null, 18, null),
                null, 0, 52, null);
        // highlight arc inside the drop
        long highlightX = Float.floatToRawIntBits(8.2F * unit);
        // x goes into the upper half, and y is masked with 0xffffffffL before the OR. Without the
        // mask, a y whose sign bit is set would sign-extend and overwrite x. The offset here is
        // (8.2u, 11.6u).
        long highlightOffset = zh5.e(Float.floatToRawIntBits(11.6F * unit) & 0xffffffffL | highlightX << 32);
        float highlightSize = 7.6F * unit;
        // The highlight sits in a 7.6u square whose corner is that offset, with 118 and 50 as the
        // angle pair and a 1.6u stroke. For unit 2 this is a 15.2 square at (16.4, 23.2).
        p62.V($this$Canvas, color, 118.0F, 50.0F, false, highlightOffset,
                oj7.d((long) Float.floatToRawIntBits(highlightSize) << 32
                        | Float.floatToRawIntBits(highlightSize) & 0xffffffffL), 0.0F,
                new rv7(unit * 1.6F, 0.0F, caps.b(), 0, null, 26, null), null, 0, 832, null);
        return ko8.a;
    }

    /**
     * Callback target for DropIcon's scope: calls DropIcon again with changed | 1 through yg6.a
     * and the same defaults.
     */
    public static final ko8 dropIconScoped$lambda$0(long color, float size, int changed, int defaults, hx0 composer,
            int force) {
        DropIcon(color, size, composer, yg6.a(changed | 1), defaults);
        return ko8.a;
    }

    /**
     * Shows text in the shared font family after passing it through CountryFlags.INSTANCE.format.
     * dirty holds three-bit groups from text (0xe) up to trimLineHeight (0x70000000), and dirty1
     * holds shadow, strike (0x30) and overflow (0x180). In defaults, bit 1 (size) through bit 12
     * (overflow) each mark an argument the caller left out.
     */
    public static final void GText(String text, int size, ju2 weight, long color, fx4 modifier, boolean tabular,
            int maxLines, long letterSpacing, n28 align, boolean trimLineHeight, boolean shadow, boolean strike,
            int overflow, hx0 composer, int changed, int changed1, int defaults) {
        int dirty = changed;
        int dirty1 = changed1;
        zt3.h(text, "text");
        hx0 restart = composer.D(204050311);
        if ((changed & 6) == 0) {
            dirty = (restart.t(text) ? 4 : 2) | changed;
        }
        int sizeDefault = defaults & 2;
        if (sizeDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restart.x(size) ? 32 : 16;
        }
        int weightDefault = defaults & 4;
        if (weightDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restart.t(weight) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            // Color has no separate default code: when bit 3 of defaults is set, the group gets
            // 1024, the same code as a y result of false, and the real value is taken from the
            // style inside the body.
            dirty |= (defaults & 8) == 0 && restart.y(color) ? 2048 : 1024;
        }
        int modifierDefault = defaults & 0x10;
        fx4 actualModifier;
        if (modifierDefault != 0) {
            dirty |= 0x6000;
            actualModifier = modifier;
        } else if ((changed & 0x6000) == 0) {
            actualModifier = modifier;
            dirty |= restart.t(modifier) ? 16384 : 8192;
        } else {
            actualModifier = modifier;
        }
        int tabularDefault = defaults & 0x20;
        if (tabularDefault != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x30000) == 0) {
            dirty |= restart.v(tabular) ? 131072 : 65536;
        }
        int maxLinesDefault = defaults & 0x40;
        if (maxLinesDefault != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= restart.x(maxLines) ? 1048576 : 524288;
        }
        int letterSpacingDefault = defaults & 0x80;
        if (letterSpacingDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= restart.y(letterSpacing) ? 8388608 : 4194304;
        }
        int alignDefault = defaults & 0x100;
        if (alignDefault != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= restart.t(align) ? 67108864 : 33554432;
        }
        int trimDefault = defaults & 0x200;
        if (trimDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= restart.v(trimLineHeight) ? 536870912 : 268435456;
        }
        int shadowDefault = defaults & 0x400;
        if (shadowDefault != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (restart.v(shadow) ? 4 : 2);
        }
        int strikeDefault = defaults & 0x800;
        if (strikeDefault != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            dirty1 |= restart.v(strike) ? 32 : 16;
        }
        int overflowDefault = defaults & 0x1000;
        if (overflowDefault != 0) {
            dirty1 |= 0x180;
        } else if ((changed1 & 0x180) == 0) {
            dirty1 |= restart.x(overflow) ? 256 : 128;
        }
        // Only serves as the strike default, so a defaulted strike becomes false.
        boolean noStrike = false;
        ju2 actualWeight;
        n28 actualAlign;
        // The body is skipped only when dirty masked with 0x12492493 equals 0x12492492 (306783378)
        // and dirty1 masked with 0x93 equals 0x92 (146). That means every group holds its low code
        // and bit 0 is clear in both words.
        if (restart.e((dirty & 0x12492493) != 306783378 || (dirty1 & 0x93) != 146, dirty & 1)) {
            restart.Q();
            // When bit 0 of changed is set and o() returns false, the defaults are not evaluated
            // and the passed values are kept. Only the color group is cleared again if color was
            // defaulted, because that color came from the style rather than the caller.
            if ((changed & 1) != 0 && !restart.o()) {
                restart.l();
                actualWeight = weight;
                actualAlign = align;
                dirty = (defaults & 8) != 0 ? dirty & ~0x1c00 : dirty;
            } else {
                // Defaults applied below: size 14, weight ju2.b.d(), the style's text color,
                // modifier fx4.a_4, no tabular figures, maxLines Integer.MAX_VALUE, letter spacing
                // cb8.b.a(), null alignment, no trim, no shadow, no strike, and overflow
                // y98.a.b().
                if (sizeDefault != 0) {
                    size = 14;
                }
                actualWeight = weightDefault != 0 ? ju2.b.d() : weight;
                if ((defaults & 8) != 0) {
                    color = currentGlassStyle(restart, 0).getTextColor();
                    // Clearing the color group keeps the flags passed on below from describing a
                    // style-derived color as a caller value.
                    dirty &= ~0x1c00;
                }
                actualModifier = modifierDefault != 0 ? fx4.a_4 : actualModifier;
                tabular = tabularDefault != 0 ? false : tabular;
                maxLines = maxLinesDefault != 0 ? Integer.MAX_VALUE : maxLines;
                letterSpacing = letterSpacingDefault != 0 ? cb8.b.a() : letterSpacing;
                actualAlign = alignDefault != 0 ? null : align;
                trimLineHeight = trimDefault != 0 ? false : trimLineHeight;
                shadow = shadowDefault != 0 ? false : shadow;
                strike = strikeDefault == 0 ? strike : noStrike;
                overflow = overflowDefault != 0 ? y98.a.b() : overflow;
            }
            restart.I();
            if (yx0.j()) {
                yx0.n(204050311, dirty, dirty1, "com.example.app.glass.GText (GlassKit.kt:79)");
            }
            // The formatted string, not the raw input, is what reaches m98.d. The format call runs
            // on every pass of the body.
            String shown = CountryFlags.INSTANCE.format(text);
            gt2 family = GlassFontsKt.getFontFamily();
            long fontSize = db8.d(size);
            // Line height is 1.3 times the font size: size 14 gives 18.2, and the page title's 25
            // gives 32.5.
            long lineHeight = db8.c(size * 1.3F);
            // tnum is the OpenType feature tag for tabular figures, so digits keep equal widths
            // when tabular is true.
            String features = tabular ? "tnum" : null;
            // A null align falls back to n28.b.g(), so alignment always has a value.
            int textAlign = actualAlign != null ? actualAlign.n() : n28.b.g();
            i58 decoration = strike ? i58.b.b() : null;
            xb7 textShadow;
            if (shadow) {
                Object shadowCompanion = xb7.d;
                long shadowColor = ep0.b(1493172224);
                long offsetX = Float.floatToRawIntBits(0.0F);
                // The shadow offset is (0, 4): 0 in the upper half as x and 4 in the lower half as
                // y.
                long shadowOffset = zh5.e(Float.floatToRawIntBits(4.0F) & 0xffffffffL | offsetX << 32);
                textShadow = new xb7(shadowColor, shadowOffset, 32.0F, null);
            } else {
                textShadow = null;
            }
            fc4 lineHeightStyle;
            if (trimLineHeight) {
                Object lineHeightCompanion = fc4.d_3;
                float alignment = fc4.a.b.a();
                int trim = fc4.d.b.a();
                lineHeightStyle = new fc4(alignment, trim, null);
            } else {
                lineHeightStyle = null;
            }
            // The flag words for m98.d are rebuilt from GText's groups. dirty >> 9 & 0x70 moves
            // the modifier group (0xe000) into the second slot, and dirty >> 3 & 0x380 moves color
            // (0x1c00) into the third. dirty1 & 0x380 keeps overflow in place, and dirty >> 6
            // masked by 0xe000 moves maxLines (0x380000) down. The text group is left out because
            // the formatted string is passed instead.
            m98.d(shown, actualModifier, color, null, 0L, null, null, null, 0L, null, null, 0L, overflow, false,
                    maxLines, 0, null,
                    new sa8(0L, fontSize, actualWeight, null, null, family, features, letterSpacing, null, null, null,
                    0L, decoration, textShadow, null, textAlign, 0, lineHeight, null, null, lineHeightStyle, 0, 0,
                    null, 15552281, null), restart, dirty >> 9 & 0x70 | dirty >> 3 & 0x380,
                    dirty1 & 0x380 | 0xe000 & dirty >> 6, 110584);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
            actualWeight = weight;
            actualAlign = align;
        }
        // Every parameter, including ones replaced by defaults, is copied into a final local, so
        // the callback passes along what this pass used together with the original changed,
        // changed1 and defaults.
        fz6 scope = restart.F();
        if (scope != null) {
            int finalSize = size;
            ju2 finalWeight = actualWeight;
            long finalColor = color;
            fx4 finalModifier = actualModifier;
            boolean finalTabular = tabular;
            int finalMaxLines = maxLines;
            long finalLetterSpacing = letterSpacing;
            n28 finalAlign = actualAlign;
            boolean finalTrimLineHeight = trimLineHeight;
            boolean finalShadow = shadow;
            boolean finalStrike = strike;
            int finalOverflow = overflow;
            scope.a((group, force) -> gTextScopedLambda(text, finalSize, finalWeight, finalColor, finalModifier,
                    finalTabular, finalMaxLines, finalLetterSpacing, finalAlign, finalTrimLineHeight, finalShadow,
                    finalStrike, finalOverflow, changed, changed1, defaults, (hx0) group, (Integer) force));
        }
    }

    /**
     * Calls GText again with bit 0 of changed forced through yg6.a(changed | 1), while changed1
     * goes through yg6.a with its bits as given.
     */
    public static final ko8 GText$lambda$0(String text, int size, ju2 weight, long color, fx4 modifier,
            boolean tabular, int maxLines, long letterSpacing, n28 align, boolean trimLineHeight, boolean shadow,
            boolean strike, int overflow, int changed, int changed1, int defaults, hx0 composer, int force) {
        GText(text, size, weight, color, modifier, tabular, maxLines, letterSpacing, align, trimLineHeight, shadow,
                strike, overflow, composer, yg6.a(changed | 1), yg6.a(changed1), defaults);
        return ko8.a;
    }

    /**
     * Shows icon, which may be a Badge, a List handed to SvgIcon, or any other object, which draws
     * nothing. Size defaults to m42.h(22) and the modifier to fx4.a_4. The icon group (bits 1-3)
     * is checked with P and is never taken from the defaults mask.
     */
    public static final void Ico(Object icon, float size, fx4 modifier, hx0 composer, int changed, int defaults) {
        int dirty = changed;
        zt3.h(icon, "icon");
        hx0 restart = composer.D(-270471855);
        if ((changed & 6) == 0) {
            dirty = (restart.P(icon) ? 4 : 2) | changed;
        }
        int sizeDefault = defaults & 2;
        if (sizeDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restart.w(size) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        fx4 actualModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            actualModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            actualModifier = modifier;
            dirty |= restart.t(modifier) ? 256 : 128;
        } else {
            actualModifier = modifier;
        }
        // (dirty & 0x93) != 146 is false only when bits 1, 4 and 7 are set and bit 0 is clear,
        // meaning icon, size and modifier all hold their low code.
        if (restart.e((dirty & 0x93) != 146, dirty & 1)) {
            if (sizeDefault != 0) {
                size = m42.h(22);
            }
            if (modifierDefault != 0) {
                actualModifier = fx4.a_4;
            }
            if (yx0.j()) {
                yx0.n(-270471855, dirty, -1, "com.example.app.glass.Ico (GlassKit.kt:203)");
            }
            if (icon instanceof Badge) {
                restart.u(-268252699);
                Badge badge = (Badge) icon;
                String name = badge.getName();
                long color = badge.getColor();
                boolean filled = badge.isFilled();
                String svgKey = badge.getSvgKey();
                // The cached SvgParsed depends on all four badge fields. Using | instead of ||
                // makes each of the four checks run on every pass, not only up to the first true.
                boolean keysChanged = restart.t(name) | restart.y(color) | restart.v(filled) | restart.t(svgKey);
                Object cached = restart.N();
                if (keysChanged || cached == hx0.a_4.a()) {
                    // a registered SVG is preferred; otherwise the material glyph for the name is used
                    String key = badge.getSvgKey();
                    String materialPath = null;
                    String svgSource;
                    if (key != null) {
                        // SvgIconSources is looked up first, and ExtraSvgIconSources only when it
                        // has no entry for key. A null svgKey skips both lookups, so the glyph
                        // fallback is used.
                        String primary = (String) SvgIconSources.INSTANCE.getSources().get(key);
                        svgSource = primary == null ? (String) ExtraSvgIconSources.INSTANCE.getSources().get(key)
                                : primary;
                    } else {
                        svgSource = null;
                    }
                    SvgParsed parsed;
                    if (svgSource != null) {
                        try {
                            // The resolver ignores the string it is given and always returns the
                            // badge color wrapped by yo0.g. Any exception from parsing is treated
                            // like a missing source.
                            parsed = SvgParser.parse$default(SvgParser.INSTANCE, svgSource, ((Badge) icon).getColor(),
                                    null, new py2() {
                                public final yo0 resolveColor(String it) {
                                    zt3.h(it, "it");
                                    return yo0.g(((Badge) icon).getColor());
                                }

                                @Override
                                public Object invoke(Object value) {
                                    return resolveColor((String) value);
                                }
                            }, 4, null);
                        } catch (Exception e) {
                            parsed = null;
                        }
                    } else {
                        parsed = null;
                    }
                    // A parse that succeeds but has no paths falls back as well. Non-empty results
                    // are reframed by fitIconBounds so the shapes fill a centred square.
                    if (parsed != null && !((Collection) parsed.getPaths()).isEmpty()) {
                        cached = fitIconBounds(parsed);
                    } else {
                        // Glyph lookup order is the filled map when isFilled, then the outlined
                        // map, then an empty string. A name missing from both still yields an
                        // SvgParsed with one empty path instead of null.
                        if (badge.isFilled()) {
                            materialPath = (String) MaterialIcons.INSTANCE.getFilled().get(badge.getName());
                        }
                        if (materialPath == null) {
                            materialPath = (String) MaterialIcons.INSTANCE.getOutlined().get(badge.getName());
                            if (materialPath == null) {
                                materialPath = "";
                            }
                        }
                        // The glyph viewport starts at x 0, y -960 and is 960 by 960, so glyph
                        // coordinates are framed with their top edge at y -960.
                        cached = new SvgParsed(0.0F, -960.0F, 960.0F, 960.0F,
                                mo0.e(new SvgPath(materialPath, yo0.g(badge.getColor()), null, 0.0F, false, false, null,
                                        null, 252, null)));
                    }
                    restart.H(cached);
                }
                SvgParsed parsedIcon = (SvgParsed) cached;
                fx4 sized = tj7.n(actualModifier, size);
                // inline Box layout around the icon
                rn4 measurePolicy = ua0.i(s9.a_4.e(), false);
                int keyHash = Long.hashCode(jw0.a(restart, 0));
                nz0 locals = restart.f();
                fx4 materialized = gx0.e(restart, sized);
                dx0.a node = dx0.U8;
                ny2 factory = node.b();
                if (restart.E() == null) {
                    jw0.c();
                }
                restart.j();
                // B() chooses between m(factory) and g(). After that, the five mq8 calls pass the
                // measure policy, locals, keyHash and materialized modifier to the node's setters
                // in this order.
                if (restart.B()) {
                    restart.m(factory);
                } else {
                    restart.g();
                }
                hx0 updater = mq8.b(restart);
                mq8.f(updater, measurePolicy, node.d());
                mq8.f(updater, locals, node.f());
                mq8.c(updater, keyHash, node.c());
                mq8.d(updater, node.a());
                mq8.f(updater, materialized, node.e());
                ab0 boxScope = ab0.a;
                // SVG-sourced badges are drawn at 0.9 of size (22 becomes 19.8), while glyph
                // fallbacks use the full size. i() and p() follow in that order, pairing with j()
                // and u(-268252699).
                SvgIconKt.ParsedSvgIcon(parsedIcon, badge.getSvgKey() != null ? m42.h(0.9F * size) : size, null,
                        restart, SvgParsed.$stable, 4);
                restart.i();
                restart.p();
            } else if (icon instanceof List) {
                restart.u(2069583520);
                // dirty & 0x3fe passes the icon, size and modifier groups (bits 1 to 9) without
                // bit 0, and 8 is the defaults mask for SvgIcon.
                SvgIconKt.SvgIcon((List) icon, size, actualModifier, 0.0F, restart, dirty & 0x3fe, 8);
                restart.p();
            } else {
                // Any other icon type still passes through a u/p pair with its own key, but draws
                // nothing.
                restart.u(-267369199);
                restart.p();
            }
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        fx4 finalModifier = actualModifier;
        fz6 scope = restart.F();
        if (scope != null) {
            float finalSize = size;
            scope.a((group, force) -> icoScopedLambda(icon, finalSize, finalModifier, changed, defaults, (hx0) group,
                    (Integer) force));
        }
    }

    public static final ko8 icoScoped$lambda$0(Object icon, float size, fx4 modifier, int changed, int defaults,
            hx0 composer, int force) {
        Ico(icon, size, modifier, composer, yg6.a(changed | 1), defaults);
        return ko8.a;
    }

    public static final h24 defaultBackdrop() {
        return null;
    }

    /**
     * Passes mask 2, so the false given for solid is overridden and the default style is dark and
     * solid.
     */
    public static final SpeedSheetStyle defaultGlassStyle() {
        return createGlassStyleDefault(true, false, 2, null);
    }

    public static final h24 defaultOverlay() {
        return null;
    }

    /**
     * Wraps text in a box whose modifier is built from tj7.f, then jq5.o, then withKey$default
     * carrying index. jq5.o gets m42.h(3) and m42.h(4) in its second and fourth places, and mask 5
     * defaults its first and third. index is 0 when bit 1 of defaults is set.
     */
    public static final void PageTitle(String text, int index, hx0 composer, int changed, int defaults) {
        zt3.h(text, "text");
        hx0 restart = composer.D(-1893473412);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = changed | (restart.t(text) ? 4 : 2);
        } else {
            dirty = changed;
        }
        int indexDefault = defaults & 2;
        if (indexDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restart.x(index) ? 32 : 16;
        }
        if (restart.e((dirty & 0x13) != 18, dirty & 1)) {
            if (indexDefault != 0) {
                index = 0;
            }
            if (yx0.j()) {
                yx0.n(-1893473412, dirty, -1, "com.example.app.glass.PageTitle (GlassKit.kt:148)");
            }
            fx4 padded = withKey$default(jq5.o(tj7.f(fx4.a_4, 0.0F, 1, null), 0.0F, m42.h(3), 0.0F, m42.h(4), 5, null),
                    index, null, 2, null);
            // inline Box layout around the title
            rn4 measurePolicy = ua0.i(s9.a_4.e(), false);
            int keyHash = Long.hashCode(jw0.a(restart, 0));
            nz0 locals = restart.f();
            fx4 materialized = gx0.e(restart, padded);
            dx0.a node = dx0.U8;
            ny2 factory = node.b();
            if (restart.E() == null) {
                jw0.c();
            }
            restart.j();
            if (restart.B()) {
                restart.m(factory);
            } else {
                restart.g();
            }
            hx0 updater = mq8.b(restart);
            mq8.f(updater, measurePolicy, node.d());
            mq8.f(updater, locals, node.f());
            mq8.c(updater, keyHash, node.c());
            mq8.d(updater, node.a());
            mq8.f(updater, materialized, node.e());
            ab0 boxScope = ab0.a;
            // dirty & 0xe copies PageTitle's text group into GText's text group. 0x1b0 sets 0x30
            // and 0x180, giving size and weight the same code GText gives defaulted values.
            // Defaults 8184 (0x1ff8) sets bits 3 to 12, so color, modifier and every later
            // argument use GText's own defaults, with color coming from the style.
            GText(text, 25, ju2.b.f(), 0L, null, false, 0, 0L, null, false, false, false, 0, restart,
                    dirty & 0xe | 0x1b0, 0, 8184);
            restart.i();
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        fz6 scope = restart.F();
        if (scope != null) {
            int finalIndex = index;
            scope.a((group, force) -> pageTitleScopedLambda(text, finalIndex, changed, defaults, (hx0) group,
                    (Integer) force));
        }
    }

    public static final ko8 pageTitleScoped$lambda$0(String text, int index, int changed, int defaults, hx0 composer,
            int force) {
        PageTitle(text, index, composer, yg6.a(changed | 1), defaults);
        return ko8.a;
    }

    /**
     * Draws a plus sign in a square of side size, which is m42.h(22) when defaulted. The flag
     * scheme and skip test match DropIcon. The draw lambda is rebuilt only when the tint group
     * reads 4 or the stored value equals hx0.a_4.a().
     */
    public static final void PlusIcon(long tint, float size, hx0 composer, int changed, int defaults) {
        hx0 restart = composer.D(-1956153129);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (restart.y(tint) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int sizeDefault = defaults & 2;
        if (sizeDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restart.w(size) ? 32 : 16;
        }
        if (restart.e((dirty & 0x13) != 18, dirty & 1)) {
            if (sizeDefault != 0) {
                size = m42.h(22);
            }
            if (yx0.j()) {
                yx0.n(-1956153129, dirty, -1, "com.example.app.glass.PlusIcon (GlassKit.kt:399)");
            }
            fx4 modifier = tj7.n(fx4.a_4, size);
            int tintChanged = (dirty & 0xe) == 4 ? 1 : 0;
            Object draw = restart.N();
            if (tintChanged != 0 || draw == hx0.a_4.a()) {
                draw = (py2) drawScope -> drawPlusIconLambda(tint, (p62) drawScope);
                restart.H(draw);
            }
            wh0.b(modifier, (py2) draw, restart, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        float finalSize = size;
        fz6 scope = restart.F();
        if (scope != null) {
            scope.a((group, force) -> plusIconScopedLambda(tint, finalSize, changed, defaults, (hx0) group,
                    (Integer) force));
        }
    }

    /**
     * Two 2.4-unit strokes cross at the centre of the 24-unit grid: a vertical one from (12u, 5u)
     * to (12u, 19u) and a horizontal one from (5u, 12u) to (19u, 12u). Each arm reaches 7 units
     * from the centre.
     */
    public static final ko8 drawPlusIcon(long tint, p62 $this$Canvas) {
        zt3.h($this$Canvas, "$this$Canvas");
        float unit = Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) / 24.0F;
        float center = unit * 12.0F;
        float start = unit * 5.0F;
        long top = zh5.e((long) Float.floatToRawIntBits(center) << 32 | Float.floatToRawIntBits(start) & 0xffffffffL);
        float end = unit * 19.0F;
        long bottom = zh5.e((long) Float.floatToRawIntBits(center) << 32 | Float.floatToRawIntBits(end) & 0xffffffffL);
        float strokeWidth = unit * 2.4F;
        sv7.a caps = sv7.a;
        p62.g1($this$Canvas, tint, top, bottom, strokeWidth, caps.b(), null, 0.0F, null, 0, 480, null);
        p62.g1($this$Canvas, tint,
                zh5.e((long) Float.floatToRawIntBits(start) << 32 | Float.floatToRawIntBits(center) & 0xffffffffL),
                zh5.e((long) Float.floatToRawIntBits(end) << 32 | Float.floatToRawIntBits(center) & 0xffffffffL),
                strokeWidth, caps.b(), null, 0.0F, null, 0, 480, null);
        return ko8.a;
    }

    public static final ko8 plusIconScoped$lambda$0(long tint, float size, int changed, int defaults, hx0 composer,
            int force) {
        PlusIcon(tint, size, composer, yg6.a(changed | 1), defaults);
        return ko8.a;
    }

    /**
     * Draws a switch: a 46 by 28 track clipped to ao6.f() whose color moves between the style's
     * accent and toggleOff, holding a 22-square thumb whose offset moves between 0 and 18. The
     * sizes fit: 28 minus 3 on each side leaves 22 for the thumb, and 46 minus 6 leaves 40, so 40
     * - 22 = 18 reaches the far side. checked is never stored here, so the caller must pass the
     * new value back in.
     */
    public static final void Toggle(boolean checked, py2 onChange, hx0 composer, int changed) {
        int flags = changed;
        zt3.h(onChange, "onChange");
        hx0 restart = composer.D(1317110122);
        if ((changed & 6) == 0) {
            flags = (restart.v(checked) ? 4 : 2) | changed;
        }
        // onChange's group is checked with P and set to 32 or 16 only when the caller left it at
        // 0.
        int dirty = (changed & 0x30) == 0 ? flags | (restart.P(onChange) ? 32 : 16) : flags;
        if (restart.e((dirty & 0x13) != 18, dirty & 1)) {
            if (yx0.j()) {
                yx0.n(1317110122, dirty, -1, "com.example.app.glass.Toggle (GlassKit.kt:309)");
            }
            SpeedSheetStyle style = currentGlassStyle(restart, 0);
            // The target offset is 18 when checked and 0 otherwise, with lk.i(0.7F, 600.0F, ...)
            // as the spec. The as7 result is read through getThumbOffset only where the thumb is
            // placed.
            as7 thumbOffset = tj.d(m42.h(checked ? (float) 18 : 0), lk.i(0.7F, 600.0F, null, 4, null), "thumb", null,
                    restart, 432, 8);
            as7 trackColor = lj7.a(checked ? style.getAccent() : style.getToggleOff(), lk.k(240, 0, null, 6, null),
                    "toggleBg", null, restart, 432, 8);
            fx4.a modifierCompanion = fx4.a_4;
            fx4 track = m10.d(zm0.a(tj7.o(modifierCompanion, m42.h(46), m42.h(28)), ao6.f()),
                    getToggleBackgroundColor(trackColor), null, 2, null);
            // The click lambda captures both onChange and checked, so it is rebuilt when either
            // group reads changed (32 for onChange, 4 for checked). A stale lambda would send the
            // old negation.
            int clickChanged = ((dirty & 0x70) == 32 ? 1 : 0) | ((dirty & 0xe) == 4 ? 1 : 0);
            Object click = restart.N();
            if (clickChanged != 0 || click == hx0.a_4.a()) {
                click = (ny2) () -> onToggleClick$lambda$13$lambda$12(onChange, checked);
                restart.H(click);
            }
            fx4 padded = jq5.k(tap(track, (ny2) click, false, restart, 0, 2), m42.h(3));
            // inline Box layout holding the thumb
            rn4 measurePolicy = ua0.i(s9.a_4.o(), false);
            int keyHash = Long.hashCode(jw0.a(restart, 0));
            nz0 locals = restart.f();
            fx4 materialized = gx0.e(restart, padded);
            dx0.a node = dx0.U8;
            ny2 factory = node.b();
            if (restart.E() == null) {
                jw0.c();
            }
            restart.j();
            if (restart.B()) {
                restart.m(factory);
            } else {
                restart.g();
            }
            hx0 updater = mq8.b(restart);
            mq8.f(updater, measurePolicy, node.d());
            mq8.f(updater, locals, node.f());
            mq8.c(updater, keyHash, node.c());
            mq8.d(updater, node.a());
            mq8.f(updater, materialized, node.e());
            ab0 boxScope = ab0.a;
            // The thumb is a 22-square clipped to ao6.f() and filled with yo0.b.f(), moved by the
            // animated offset through ei5.f with its second coordinate left at 0.
            ua0.b(m10.d(zm0.a(tj7.n(ei5.f(modifierCompanion, getThumbOffset(thumbOffset), 0.0F, 2, null), m42.h(22)),
                    ao6.f()), yo0.b.f(), null, 2, null), restart, 0);
            restart.i();
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        fz6 scope = restart.F();
        if (scope != null) {
            scope.a((group, force) -> toggleScopedLambda(checked, onChange, changed, (hx0) group, (Integer) force));
        }
    }

    /**
     * Casts the state's value to m42 before reading m(), so the state must hold that type.
     */
    public static final float getThumbOffset(as7 state) {
        return ((m42) state.getValue()).m();
    }

    public static final long getToggleBackgroundColor(as7 state) {
        return ((yo0) state.getValue()).u();
    }

    /**
     * Sends the negation of the checked value captured at composition. If the caller does not
     * update checked, the next pass shows the same position.
     */
    public static final ko8 onToggleClick$lambda$13$lambda$12(py2 onChange, boolean checked) {
        onChange.invoke(!checked);
        return ko8.a;
    }

    public static final ko8 toggleScoped$lambda$0(boolean checked, py2 onChange, int changed, hx0 composer,
            int force) {
        Toggle(checked, onChange, composer, yg6.a(changed | 1));
        return ko8.a;
    }

    /**
     * Adds p90.g with width, color and shape only when enabled; otherwise the receiver is returned
     * as is. shape must be non-null in either case.
     */
    public static final fx4 borderIf(fx4 $this$borderIf, boolean enabled, float width, long color, gc7 shape) {
        zt3.h($this$borderIf, "$this$borderIf");
        zt3.h(shape, "shape");
        return enabled ? p90.g($this$borderIf, width, color, shape) : $this$borderIf;
    }

    /**
     * Clips to shape (the GlassMetrics corner radius when bit 0 of defaults is set), fills it,
     * then adds an m42.h(1) border in the style's border color. Solid styles use the surface color
     * unchanged. Other styles pass it through yo0.k with 0.3 when translucent and 0.72 otherwise,
     * and mask 14 leaves yo0.k's three later floats at their defaults.
     */
    public static final fx4 card(fx4 modifier, gc7 shape, hx0 composer, int changed, int defaults) {
        zt3.h(modifier, "<this>");
        if ((defaults & 1) != 0) {
            shape = ao6.c(GlassMetrics.INSTANCE.getCornerRadius());
        }
        if (yx0.j()) {
            yx0.n(-1379921222, changed, -1, "com.example.app.glass.card (GlassKit.kt:119)");
        }
        SpeedSheetStyle style = currentGlassStyle(composer, 0);
        long background = style.isSolid() ? style.getSurface()
                : yo0.k(style.getSurface(), style.isTranslucent() ? 0.3F : 0.72F, 0.0F, 0.0F, 0.0F, 14, null);
        fx4 result = p90.g(m10.c(zm0.a(modifier, shape), background, shape), m42.h(1), style.getBorder(), shape);
        if (yx0.j()) {
            yx0.m();
        }
        return result;
    }

    /**
     * Uses the same selection as card, but with 0.45 instead of 0.72 for styles that are neither
     * solid nor translucent, and returns the packed color instead of a modifier.
     */
    public static final long cellBg(hx0 composer, int changed) {
        if (yx0.j()) {
            yx0.n(-115923429, changed, -1, "com.example.app.glass.cellBg (GlassKit.kt:379)");
        }
        SpeedSheetStyle style = currentGlassStyle(composer, 0);
        long background = style.isSolid() ? style.getSurface()
                : yo0.k(style.getSurface(), style.isTranslucent() ? 0.3F : 0.45F, 0.0F, 0.0F, 0.0F, 14, null);
        if (yx0.j()) {
            yx0.m();
        }
        return background;
    }

    /**
     * Returns modifier itself after the two non-null checks.
     */
    public static final fx4 withKey(fx4 modifier, int index, Object key) {
        zt3.h(modifier, "<this>");
        zt3.h(key, "key");
        return modifier;
    }

    /**
     * Mask bit 0 replaces index with 0, and bit 1 replaces key with ko8.a. PageTitle's mask 2
     * therefore keeps its index and supplies a non-null key.
     */
    public static fx4 withKey$default(fx4 modifier, int index, Object key, int mask, Object marker) {
        return withKey(modifier, (mask & 1) != 0 ? 0 : index, (mask & 2) != 0 ? ko8.a : key);
    }

    /**
     * Forwarders like this one let the lambdas stored elsewhere call the named draw and callback
     * functions, passing every argument through unchanged.
     */
    public static ko8 drawArrowIconLambda(int direction, long tint, p62 drawScope) {
        return drawArrowIcon(direction, tint, drawScope);
    }

    public static final nb6 getBackdropLocal() {
        return BackdropLocal;
    }

    public static ko8 drawPlusIconLambda(long tint, p62 drawScope) {
        return drawPlusIcon(tint, drawScope);
    }

    public static final nb6 getGlassStyleLocal() {
        return GlassStyleLocal;
    }

    public static ko8 applyPressScaleLambda(as7 state, t43 layerScope) {
        return applyPressScale(state, layerScope);
    }

    public static final nb6 getOverlayLocal() {
        return OverlayLocal;
    }

    public static ko8 dropIconScopedLambda(long color, float size, int changed, int defaults, hx0 composer,
            int force) {
        return dropIconScoped$lambda$0(color, size, changed, defaults, composer, force);
    }

    /**
     * Turns a modifier into a glass panel. Defaults are the GlassMetrics corner shape, blurRadius
     * m42.b.c(), lensRadius 0, fill and borderColor yo0.b.e(), and bordered true. yo0.b.e() also
     * works as a not-given marker: a fill equal to it takes the style's glass fill (solid) or the
     * surface through yo0.k (0.3 translucent, 0.72 otherwise). A border equal to it, or any border
     * on a solid style, becomes style.getBorder().
     */
    public static final fx4 glass(fx4 $this$glass, gc7 shape, float blurRadius, float lensRadius, long fill,
            long borderColor, boolean bordered, hx0 composer, int changed, int defaults) {
        zt3.h($this$glass, "$this$glass");
        // u(-1362747778) pairs with p(), which both return paths call. Any new exit must call p()
        // as well.
        composer.u(-1362747778);
        gc7 actualShape;
        if ((defaults & 1) != 0) {
            actualShape = ao6.c(GlassMetrics.INSTANCE.getCornerRadius());
        } else {
            actualShape = shape;
        }
        if ((defaults & 2) != 0) {
            blurRadius = m42.b.c();
        }
        if ((defaults & 4) != 0) {
            lensRadius = m42.h(0);
        }
        if ((defaults & 8) != 0) {
            fill = yo0.b.e();
        }
        if ((defaults & 0x10) != 0) {
            borderColor = yo0.b.e();
        }
        boolean actualBordered = (defaults & 0x20) != 0 ? true : bordered;
        if (yx0.j()) {
            yx0.n(-1362747778, changed, -1, "com.example.app.glass.glass (GlassKit.kt:96)");
        }
        h24 backdrop = (h24) composer.T(BackdropLocal);
        SpeedSheetStyle style = currentGlassStyle(composer, 0);
        yo0.a colors = yo0.b;
        if (yo0.m(fill, colors.e())) {
            if (style.isSolid()) {
                fill = style.getGlassFill();
            } else {
                fill = yo0.k(style.getSurface(), style.isTranslucent() ? 0.3F : 0.72F, 0.0F, 0.0F, 0.0F, 14, null);
            }
        }
        if (style.isSolid() || yo0.m(borderColor, colors.e())) {
            borderColor = style.getBorder();
        }
        float borderWidth;
        if (!actualBordered) {
            // An unbordered panel still goes through the border call, with width 0.
            borderWidth = m42.h(0);
        } else {
            borderWidth = m42.h(1);
        }
        // without a backdrop the glass is a plain clipped fill with a border
        if (backdrop == null) {
            fx4 plain = p90.g(m10.c(zm0.a($this$glass, actualShape), fill, actualShape), borderWidth, borderColor,
                    actualShape);
            if (yx0.j()) {
                yx0.m();
            }
            composer.p();
            return plain;
        }
        // changed & 0x70 XOR 0x30 exceeds 32 only when the caller's shape group is 0 or has bit 6
        // set, and only then is t(actualShape) consulted. A group of exactly 32 counts as changed
        // without asking. Example: a caller passing 0 always reaches t.
        int shapeChanged = (changed & 0x70 ^ 0x30) > 32 && composer.t(actualShape) || (changed & 0x30) == 32 ? 1 : 0;
        Object shapeBlock = composer.N();
        if (shapeChanged != 0 || shapeBlock == hx0.a_4.a()) {
            gc7 finalShape = actualShape;
            shapeBlock = (ny2) () -> glass$lambda$1$lambda$0(finalShape);
            composer.H(shapeBlock);
        }
        ny2 shapeProvider = (ny2) shapeBlock;
        // The effects lambda is keyed on blurRadius (group 0x380), the style object and lensRadius
        // (group 0x1c00), using the same XOR test. Because the parts are joined with |, every
        // check runs.
        boolean effectsChanged = ((changed & 0x380 ^ 0x180) > 256 && composer.w(blurRadius)
                || (changed & 0x180) == 256) | composer.t(style)
                | ((changed & 0x1c00 ^ 0xc00) > 2048 && composer.w(lensRadius) || (changed & 0xc00) == 2048);
        Object effectsBlock = composer.N();
        if (effectsChanged || effectsBlock == hx0.a_4.a()) {
            float blur = blurRadius;
            float lens = lensRadius;
            effectsBlock = (py2) drawScope -> drawBackdropEffectsLambda(blur, style, lens, (e10) drawScope);
            composer.H(effectsBlock);
        }
        py2 effects = (py2) effectsBlock;
        // Fill is checked directly with y because a defaulted fill was replaced from the style
        // above, so the caller's flag bits would not describe it.
        boolean fillChanged = composer.y(fill);
        Object fillBlock = composer.N();
        if (fillChanged || fillBlock == hx0.a_4.a()) {
            long fillColor = fill;
            fillBlock = (py2) drawScope -> fillBackdropLambda(fillColor, (p62) drawScope);
            composer.H(fillBlock);
        }
        // The backdrop and the shape provider, effects and fill blocks go to u52.h, with mask 3040
        // leaving its other slots at defaults. The border is then applied over the result with the
        // same shape.
        fx4 result = p90.g(u52.h($this$glass, backdrop, shapeProvider, effects, null, null, null, null, null, null,
                null, (py2) fillBlock, null, 3040, null), borderWidth, borderColor, actualShape);
        if (yx0.j()) {
            yx0.m();
        }
        composer.p();
        return result;
    }

    /**
     * Returns the captured shape every time. glass rebuilds this provider only when its shape test
     * says so.
     */
    public static final gc7 glass$lambda$1$lambda$0(gc7 shape) {
        return shape;
    }

    public static ko8 drawAutoGlobeLambda(long tint, p62 drawScope) {
        return drawAutoGlobe(tint, drawScope);
    }

    /**
     * m42.b.c(), which glass substitutes for a defaulted blurRadius, becomes 22 for solid styles
     * and 8 otherwise before X1 is applied. Any other radius is used as given.
     */
    public static final ko8 drawBackdropEffects$lambda$3$lambda$2(float blurRadius, SpeedSheetStyle style,
            float lensRadius, e10 $this$drawBackdrop) {
        zt3.h($this$drawBackdrop, "$this$drawBackdrop");
        cp0.d($this$drawBackdrop);
        // an unspecified blur radius takes the style's default
        b90.b($this$drawBackdrop, $this$drawBackdrop.X1(m42.j(blurRadius, m42.b.c())
                ? m42.h(style.isSolid() ? 22 : 8) : blurRadius), 0, 2, null);
        // The lens pass runs only with a positive radius on a non-solid style. Its second size is
        // the X1 result times 1.6.
        if (lensRadius > 0.0F && !style.isSolid()) {
            fb4.c($this$drawBackdrop, $this$drawBackdrop.X1(lensRadius), $this$drawBackdrop.X1(lensRadius) * 1.6F,
                    false, false, 12, null);
        }
        return ko8.a;
    }

    public static ko8 pageTitleScopedLambda(String text, int index, int changed, int defaults, hx0 composer,
            int force) {
        return pageTitleScoped$lambda$0(text, index, changed, defaults, composer, force);
    }

    public static final ko8 fillBackdrop$lambda$5$lambda$4(long color, p62 $this$drawBackdrop) {
        zt3.h($this$drawBackdrop, "$this$drawBackdrop");
        p62.e0($this$drawBackdrop, color, 0L, 0L, 0.0F, null, null, 0, 126, null);
        return ko8.a;
    }

    public static ko8 drawDropIconLambda(long color, p62 drawScope) {
        return drawDropIcon(color, drawScope);
    }

    /**
     * Reads GlassStyleLocal through T on the given composer. Without a provider above, the value
     * is the factory's dark solid style. Text color, toggles, cards, cells, glass and wallpaper
     * all come through here, so providing another style restyles them together.
     */
    public static final SpeedSheetStyle currentGlassStyle(hx0 composer, int changed) {
        if (yx0.j()) {
            yx0.n(-1266191817, changed, -1, "com.example.app.glass.gx (GlassKit.kt:71)");
        }
        SpeedSheetStyle style = (SpeedSheetStyle) composer.T(GlassStyleLocal);
        if (yx0.j()) {
            yx0.m();
        }
        return style;
    }

    public static ko8 toggleScopedLambda(boolean checked, py2 onChange, int changed, hx0 composer, int force) {
        return toggleScoped$lambda$0(checked, onChange, changed, composer, force);
    }

    /**
     * Builds the dark or light palette. The two booleans come first, and the color arguments must
     * stay in SpeedSheetStyle's constructor order. solid changes only the tenth and eleventh color
     * arguments, in both palettes.
     */
    public static final SpeedSheetStyle createGlassStyle(boolean dark, boolean solid) {
        if (dark) {
            return new SpeedSheetStyle(true, solid, ep0.d(4278190080L), ep0.d(4278190080L), ep0.d(4279703838L),
                    ep0.d(4278914063L), ep0.d(4294967295L), ep0.d(2666261493L), ep0.d(4294011930L),
                    ep0.d(4281389400L), ep0.d(4294918725L),
                    solid ? ep0.d(3676842028L) : ep0.b(1630284848), solid ? ep0.d(3676578854L) : ep0.b(1713249824),
                    ep0.b(1728053247), ep0.d(4280032286L), ep0.b(536870911), ep0.b(1031173760), null);
        }
        return new SpeedSheetStyle(false, solid, ep0.d(4294111991L), ep0.d(4294111991L), ep0.d(4293191919L),
                ep0.d(4293717747L), ep0.d(4278190080L), ep0.d(3426499651L), ep0.d(4293418768L), ep0.d(4280858700L),
                ep0.d(4293211448L), ep0.d(solid ? 3959422975L : 2801795071L),
                solid ? ep0.d(3875536895L) : ep0.d(2583691263L), ep0.d(3875536895L), ep0.d(4294967295L),
                ep0.b(1027357763), ep0.b(695629440), null);
    }

    public static ko8 autoGlobeIconScopedLambda(long tint, float size, int changed, int defaults, hx0 composer,
            int force) {
        return autoGlobeIconScoped$lambda$0(tint, size, changed, defaults, composer, force);
    }

    /**
     * Mask bit 1 forces solid to true. It is the only default this helper fills, so dark is always
     * the caller's value.
     */
    public static SpeedSheetStyle createGlassStyleDefault(boolean dark, boolean solid, int mask, Object marker) {
        return createGlassStyle(dark, (mask & 2) != 0 ? true : solid);
    }

    /**
     * Adds press feedback and a click handler to modifier, with enabled defaulting to true through
     * bit 1 of defaults. The interaction source is created by vq3.a() only when the value from N()
     * equals hx0.a_4.a(), and is then stored with H().
     */
    public static final fx4 tap(fx4 modifier, ny2 onClick, boolean enabled, hx0 composer, int changed,
            int defaults) {
        zt3.h(modifier, "<this>");
        zt3.h(onClick, "onClick");
        boolean actualEnabled = (defaults & 2) != 0 ? true : enabled;
        if (yx0.j()) {
            yx0.n(-854791186, changed, -1, "com.example.app.glass.tap (GlassKit.kt:172)");
        }
        Object sourceValue = composer.N();
        hx0.a composerCompanion = hx0.a_4;
        if (sourceValue == composerCompanion.a()) {
            sourceValue = vq3.a();
            composer.H(sourceValue);
        }
        k45 interactionSource = (k45) sourceValue;
        // shrinks slightly while pressed
        as7 pressScale = tj.e(isPressed(k66.a(interactionSource, composer, 6)) ? 0.96F : 1.0F,
                lk.k(140, 0, null, 6, null), 0.0F, "press", null, composer, 3120, 20);
        // The layer lambda captures the pressScale state object, so it is rebuilt only if that
        // object changes. The scale value itself is read inside applyPressScale each time the
        // lambda runs.
        boolean scaleChanged = composer.t(pressScale);
        Object layerBlock = composer.N();
        if (scaleChanged || layerBlock == composerCompanion.a()) {
            layerBlock = (py2) layerScope -> applyPressScaleLambda(pressScale, (t43) layerScope);
            composer.H(layerBlock);
        }
        // The layer is applied first, then qm0.k with the same interaction source, the enabled
        // flag and onClick. Mask 24 leaves its remaining arguments at defaults.
        fx4 result = qm0.k(r43.c(modifier, (py2) layerBlock), interactionSource, null, actualEnabled, null, null,
                onClick, 24, null);
        if (yx0.j()) {
            yx0.m();
        }
        return result;
    }

    public static ko8 wallpaperLambda(SpeedSheetStyle style, p62 drawScope) {
        return wallpaper$lambda$1$lambda$0(style, drawScope);
    }

    public static final boolean isPressed(as7 state) {
        return (Boolean) state.getValue();
    }

    public static ko8 fillBackdropLambda(long color, p62 drawScope) {
        return fillBackdrop$lambda$5$lambda$4(color, drawScope);
    }

    public static final float getPressScale(as7 state) {
        return ((Number) state.getValue()).floatValue();
    }

    /**
     * A and F receive the same getPressScale result, each read separately from the state.
     */
    public static final ko8 applyPressScale(as7 state, t43 $this$graphicsLayer) {
        zt3.h($this$graphicsLayer, "$this$graphicsLayer");
        $this$graphicsLayer.A(getPressScale(state));
        $this$graphicsLayer.F(getPressScale(state));
        return ko8.a;
    }

    // Recenters a square viewport on the drawn bounds, stroke included; on any failure the icon is returned as is.
    public static final SvgParsed fitIconBounds(SvgParsed parsed) {
        // The extremes start inverted, with left and top at Float.MAX_VALUE and right and bottom
        // at its negative, so the first path's bounds replace them.
        float left = Float.MAX_VALUE;
        float right = -3.4028235E38F;
        float bottom = -3.4028235E38F;
        float top = Float.MAX_VALUE;
        for (SvgPath path : (List<SvgPath>) parsed.getPaths()) {
            try {
                rh6 bounds = SvgIconKt.toPath(path).getBounds();
                float inset;
                // A stroked path grows by half its stroke width on every side because the stroke
                // straddles the outline. A 2-wide stroke on bounds 4..20 counts as 3..21.
                if (path.getStroke() != null) {
                    inset = path.getStrokeWidth() / 2.0F;
                } else {
                    inset = 0.0F;
                }
                left = Math.min(left, bounds.h() - inset);
                top = Math.min(top, bounds.k() - inset);
                right = Math.max(right, bounds.i() + inset);
                bottom = Math.max(bottom, bounds.e() + inset);
                continue;
            } catch (Exception e) {}
            // Reached only when toPath or getBounds throws. The whole icon is then returned
            // unchanged rather than framed by partial bounds.
            return parsed;
        }
        // An empty path list leaves the extremes inverted, so this test fails and the original is
        // returned. A zero width or height fails it the same way.
        if (!(right <= left) && !(bottom <= top)) {
            // The square uses the larger side and is centred on the bounds. Bounds 2..14 across
            // and 4..10 down give side 12 and origin (8 - 6, 7 - 6) = (2, 1).
            float side = Math.max(right - left, bottom - top);
            float half;
            return new SvgParsed((left + right) / 2.0F - (half = side / 2.0F), (top + bottom) / 2.0F - half, side, side,
                    parsed.getPaths());
        }
        return parsed;
    }

    public static ko8 gTextScopedLambda(String text, int size, ju2 weight, long color, fx4 modifier,
            boolean tabular, int maxLines, long letterSpacing, n28 align, boolean trimLineHeight, boolean shadow,
            boolean strike, int overflow, int changed, int changed1, int defaults, hx0 composer, int force) {
        return GText$lambda$0(text, size, weight, color, modifier, tabular, maxLines, letterSpacing, align,
                trimLineHeight, shadow, strike, overflow, changed, changed1, defaults, composer, force);
    }

    /**
     * Passes a draw lambda to l62.b that paints a three-stop gradient from the style's wallpaper
     * start, middle and end colors. The lambda is rebuilt when t(style) returns true or no value
     * is stored yet.
     */
    public static final fx4 wallpaper(fx4 modifier, hx0 composer, int changed) {
        zt3.h(modifier, "<this>");
        if (yx0.j()) {
            yx0.n(-1449501193, changed, -1, "com.example.app.glass.wallpaper (GlassKit.kt:127)");
        }
        SpeedSheetStyle style = currentGlassStyle(composer, 0);
        boolean styleChanged = composer.t(style);
        Object drawBlock = composer.N();
        if (styleChanged || drawBlock == hx0.a_4.a()) {
            drawBlock = (py2) drawScope -> wallpaperLambda(style, (p62) drawScope);
            composer.H(drawBlock);
        }
        fx4 result = l62.b(modifier, (py2) drawBlock);
        if (yx0.j()) {
            yx0.m();
        }
        return result;
    }

    public static ko8 plusIconScopedLambda(long tint, float size, int changed, int defaults, hx0 composer,
            int force) {
        return plusIconScoped$lambda$0(tint, size, changed, defaults, composer, force);
    }

    public static final ko8 wallpaper$lambda$1$lambda$0(SpeedSheetStyle style, p62 $this$drawBehind) {
        zt3.h($this$drawBehind, "$this$drawBehind");
        // Stops sit at 0, 0.52 and 1, so the middle color lands slightly past the halfway point.
        p62.m0($this$drawBehind,
                ((ec0.a) null)
                .m(ec0.b,
                new zq5[]{mk8.a(0.0F, yo0.g(style.getWallpaperStart())), mk8.a(0.52F, yo0.g(style.getWallpaperMiddle())),
                        mk8.a(1.0F, yo0.g(style.getWallpaperEnd()))}, 0.0F,
                0.0F, 0, 14, null), 0L, 0L, 0.0F, null, null, 0, 126, null);
        return ko8.a;
    }

    public static ko8 drawBackdropEffectsLambda(float blurRadius, SpeedSheetStyle style, float lensRadius,
            e10 drawScope) {
        return drawBackdropEffects$lambda$3$lambda$2(blurRadius, style, lensRadius, drawScope);
    }

    public static ko8 arrowIconScopedLambda(int direction, long tint, float size, int changed, int defaults,
            hx0 composer, int force) {
        return arrowIconScoped$lambda$0(direction, tint, size, changed, defaults, composer, force);
    }

    public static ko8 icoScopedLambda(Object icon, float size, fx4 modifier, int changed, int defaults,
            hx0 composer, int force) {
        return icoScoped$lambda$0(icon, size, modifier, changed, defaults, composer, force);
    }

    /**
     * Draws an arrow chosen by direction: 2 is drawn rotated, while 0 and every other value are
     * drawn upright over a base line. direction (bits 1-3) and tint (bits 4-6) have no defaults.
     * size (bits 7-9) becomes m42.h(20) through bit 2 of defaults, and the skip test uses 0x93
     * against 146 as in Ico.
     */
    public static final void ArrowIcon(int direction, long tint, float size, hx0 composer, int changed,
            int defaults) {
        hx0 restart = composer.D(1118328737);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (restart.x(direction) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= restart.y(tint) ? 32 : 16;
        }
        int sizeDefault = defaults & 4;
        if (sizeDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restart.w(size) ? 256 : 128;
        }
        if (restart.e((dirty & 0x93) != 146, dirty & 1)) {
            if (sizeDefault != 0) {
                size = m42.h(20);
            }
            if (yx0.j()) {
                yx0.n(1118328737, dirty, -1, "com.example.app.glass.ArrowIcon (GlassKit.kt:325)");
            }
            fx4 modifier = tj7.n(fx4.a_4, size);
            // The draw lambda captures both direction and tint, so either group reading changed (4
            // or 32) rebuilds it.
            int drawChanged = ((dirty & 0xe) == 4 ? 1 : 0) | ((dirty & 0x70) == 32 ? 1 : 0);
            Object draw = restart.N();
            if (drawChanged != 0 || draw == hx0.a_4.a()) {
                draw = (py2) drawScope -> drawArrowIconLambda(direction, tint, (p62) drawScope);
                restart.H(draw);
            }
            wh0.b(modifier, (py2) draw, restart, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        float finalSize = size;
        fz6 scope = restart.F();
        if (scope != null) {
            scope.a((group, force) -> arrowIconScopedLambda(direction, tint, finalSize, changed, defaults,
                    (hx0) group, (Integer) force));
        }
    }

    /**
     * For direction 0, the shaft runs from 3u to 14.5u and the wings leave 9.8u to meet at 14.8u,
     * below them. Any value other than 0 and 2 reverses this: the shaft goes from 14.5u up to 3u
     * and the wings leave 7.7u to meet at 2.7u. Both share a base line from (5u, 20.3u) to (19u,
     * 20.3u) and a 2.2u stroke.
     */
    public static final ko8 drawArrowIcon(int direction, long tint, p62 $this$Canvas) {
        zt3.h($this$Canvas, "$this$Canvas");
        float unit = Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) / 24.0F;
        rv7 stroke = new rv7(unit * 2.2F, 0.0F, sv7.a.b(), tv7.a.c(), null, 18, null);
        if (direction == 2) {
            // the downward arrow, rotated a quarter turn about the center
            i62 context = $this$Canvas.N0();
            // The finally block always runs e().s() and f(savedSize), pairing with the e().w()
            // before the try, so drawing after this branch sees the context as it was even if
            // drawing throws.
            long savedSize = context.a();
            context.e().w();
            try {
                t62 transform = context.h();
                float center = 12.0F * unit;
                // -90 degrees about (12u, 12u). Unlike the other directions, this path has no base
                // line.
                transform.g(-90.0F,
                        zh5.e((long) Float.floatToRawIntBits(center) << 32 | Float.floatToRawIntBits(center) & 0xffffffffL));
                fs5 path = rg.a();
                path.i(center, 4.5F * unit);
                float tipY = 19.5F * unit;
                path.j(center, tipY);
                float wingY = 13.5F * unit;
                path.i(6.0F * unit, wingY);
                path.j(center, tipY);
                path.j(18.0F * unit, wingY);
                p62.H1($this$Canvas, path, tint, 0.0F, stroke, null, 0, 52, null);
            } finally {
                context.e().s();
                context.f(savedSize);
            }
        } else {
            fs5 path = rg.a();
            if (direction == 0) {
                float centerX = unit * 12.0F;
                path.i(centerX, unit * 3.0F);
                path.j(centerX, unit * 14.5F);
                float wingY = 9.8F * unit;
                path.i(7.0F * unit, wingY);
                path.j(centerX, 14.8F * unit);
                path.j(unit * 17.0F, wingY);
            } else {
                float centerX = unit * 12.0F;
                path.i(centerX, unit * 14.5F);
                path.j(centerX, unit * 3.0F);
                float wingY = 7.7F * unit;
                path.i(7.0F * unit, wingY);
                path.j(centerX, 2.7F * unit);
                path.j(unit * 17.0F, wingY);
            }
            float baseY = 20.3F * unit;
            path.i(5.0F * unit, baseY);
            path.j(19.0F * unit, baseY);
            p62.H1($this$Canvas, path, tint, 0.0F, stroke, null, 0, 52, null);
        }
        return ko8.a;
    }

    public static final ko8 arrowIconScoped$lambda$0(int direction, long tint, float size, int changed, int defaults,
            hx0 composer, int force) {
        ArrowIcon(direction, tint, size, composer, yg6.a(changed | 1), defaults);
        return ko8.a;
    }

    /**
     * Draws a globe in a square of side size, which is m42.h(24) when bit 1 of defaults is set.
     * Flags, the skip test and lambda caching follow DropIcon, with tint in place of color.
     */
    public static final void AutoGlobe(long tint, float size, hx0 composer, int changed, int defaults) {
        hx0 restart = composer.D(1144347336);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (restart.y(tint) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int sizeDefault = defaults & 2;
        if (sizeDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restart.w(size) ? 32 : 16;
        }
        if (restart.e((dirty & 0x13) != 18, dirty & 1)) {
            if (sizeDefault != 0) {
                size = m42.h(24);
            }
            if (yx0.j()) {
                yx0.n(1144347336, dirty, -1, "com.example.app.glass.AutoGlobe (GlassKit.kt:347)");
            }
            fx4 modifier = tj7.n(fx4.a_4, size);
            int tintChanged = (dirty & 0xe) == 4 ? 1 : 0;
            Object draw = restart.N();
            if (tintChanged != 0 || draw == hx0.a_4.a()) {
                draw = (py2) drawScope -> drawAutoGlobeLambda(tint, (p62) drawScope);
                restart.H(draw);
            }
            wh0.b(modifier, (py2) draw, restart, 0);
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            restart.l();
        }
        float finalSize = size;
        fz6 scope = restart.F();
        if (scope != null) {
            scope.a((group, force) -> autoGlobeIconScopedLambda(tint, finalSize, changed, defaults, (hx0) group,
                    (Integer) force));
        }
    }

    /**
     * The globe is a circle of radius 9u centred at (12u, 12u). Its lines are clipped to that
     * circle, and its outline is stroked 1.9u wide after the clip.
     */
    public static final ko8 drawAutoGlobe(long tint, p62 $this$Canvas) {
        zt3.h($this$Canvas, "$this$Canvas");
        float unit = Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) / 24.0F;
        float strokeWidth = unit * 1.9F;
        float center = 12.0F * unit;
        long centerOffset = zh5.e((long) Float.floatToRawIntBits(center) << 32
                | Float.floatToRawIntBits(center) & 0xffffffffL);
        fs5 clip = rg.a();
        float radius = unit * 9.0F;
        fs5.k(clip, uh6.b(centerOffset, radius), null, 2, null);
        int clipOp = an0.a.b();
        // latitude and meridian lines are clipped to the globe's circle
        i62 context = $this$Canvas.N0();
        long savedSize = context.a();
        context.e().w();
        try {
            context.h().e(clip, clipOp);
            rv7 stroke = new rv7(strokeWidth, 0.0F, sv7.a.a(), 0, null, 26, null);
            fs5 lines = rg.a();
            float lineStart = 1.0F * unit;
            // Two horizontal lines sit at y 9u (radius reused as a coordinate) and 15u, each
            // running from x 1u to 23u, wider than the circle so the clip trims them at its edge.
            // With unit 1 they lie 3 above and 3 below the centre.
            lines.i(lineStart, radius);
            float lineEnd = 23.0F * unit;
            lines.j(lineEnd, radius);
            float lowerY = 15.0F * unit;
            lines.i(lineStart, lowerY);
            lines.j(lineEnd, lowerY);
            float leftMeridianX = 11.5F * unit;
            float poleTop = 2.0F * unit;
            lines.i(leftMeridianX, poleTop);
            float poleBottom = 22.0F * unit;
            // The meridians run from (11.5u, 2u) and (12.5u, 2u) down to y 22u. n receives (6.3u,
            // 12u) and (17.7u, 12u) as its middle arguments, so one curve bends left and the other
            // right.
            lines.n(6.3F * unit, center, leftMeridianX, poleBottom);
            float rightMeridianX = 12.5F * unit;
            lines.i(rightMeridianX, poleTop);
            lines.n(unit * 17.7F, center, rightMeridianX, poleBottom);
            p62.H1($this$Canvas, lines, tint, 0.0F, stroke, null, 0, 52, null);
        } finally {
            context.e().s();
            context.f(savedSize);
        }
        // The outline is drawn after the saved state is restored, so its 1.9u stroke is not cut by
        // the circle's own clip.
        p62.A1($this$Canvas, tint, radius, centerOffset, 0.0F, new rv7(strokeWidth, 0.0F, 0, 0, null, 30, null), null, 0,
                104, null);
        return ko8.a;
    }
}
