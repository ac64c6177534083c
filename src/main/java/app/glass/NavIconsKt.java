/*
 * Draws small animated line icons on a canvas from SVG path data. Icons come from two static
 * tables: NAV_ICONS, chosen by position through AuNavIcon, and CATEGORY_ICONS, chosen by kind
 * through AuCatIcon. Both entry points pass the chosen part list to AuParts. AuParts caches parsed
 * paths, pivots, measurers and segment buffers in the composer, then hands drawing to drawParts.
 * Each frame drawParts reads one progress value. It asks every part's transform function (built
 * from keyframes and blink) for its translation, scale, rotation, trim and alpha, then strokes the
 * part through drawPart. A progress value of 99 is far past every animation's end, so icons with
 * no progress provider are drawn at rest.
 */
package app.glass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NavIconsKt {

    /**
     * Five icons, each a list of parts drawn in order on the 24 x 24 grid; AuNavIcon clamps its
     * index into this list, so the outer order fixes which index shows which icon.
     */
    public static final List NAV_ICONS = CollectionsKt2.listOf(
        CollectionsKt2.listOf(new NavPart("M5 17H4a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2h16a2 2 0 0 1 2 2v10a2 2 0 0 1-2 2h-1", 0, null, false, null, 30, null), new NavPart("m12 15 5 6H7Z", 0, null, false, progress -> screenStandTransform((Float) progress), 14, null)),
        CollectionsKt2.listOf(new NavPart("M13 13.74a2 2 0 0 1-2 0L2.5 8.87a1 1 0 0 1 0-1.74L11 2.26a2 2 0 0 1 2 0l8.5 4.87a1 1 0 0 1 0 1.74z", 0, null, false, progress -> layerTopTransform((Float) progress), 14, null), new NavPart("m20 14.285 1.5.845a1 1 0 0 1 0 1.74L13 21.74a2 2 0 0 1-2 0l-8.5-4.87a1 1 0 0 1 0-1.74l1.5-.845", 0, null, false, progress -> layerBottomTransform((Float) progress), 14, null)),
        CollectionsKt2.listOf(new NavPart("", 0, (progress, path) -> gridTopLeft((Float) progress, (VectorNode) path), false, null, 26, null), new NavPart("", 0, (progress, path) -> gridTopRight((Float) progress, (VectorNode) path), false, null, 26, null), new NavPart("", 0, (progress, path) -> gridBottomRight((Float) progress, (VectorNode) path), false, null, 26, null), new NavPart("", 0, (progress, path) -> gridBottomLeft((Float) progress, (VectorNode) path), false, null, 26, null)),
        CollectionsKt2.listOf(new NavPart("M11.017 2.814a1 1 0 0 1 1.966 0l1.051 5.558a2 2 0 0 0 1.594 1.594l5.558 1.051a1 1 0 0 1 0 1.966l-5.558 1.051a2 2 0 0 0-1.594 1.594l-1.051 5.558a1 1 0 0 1-1.966 0l-1.051-5.558a2 2 0 0 0-1.594-1.594l-5.558-1.051a1 1 0 0 1 0-1.966l5.558-1.051a2 2 0 0 0 1.594-1.594z", 1, null, false, progress -> sparkleTransform((Float) progress), 12, null), new NavPart("M20 2v4M22 4h-4", 0, null, false, progress -> sparklePlusTransform((Float) progress), 14, null), new NavPart(circlePath(4.0f, 20.0f, 2.0f), 0, null, false, progress -> sparkleDotTransform((Float) progress), 14, null)),
        CollectionsKt2.listOf(new NavPart("M19 21v-2a4 4 0 0 0-4-4H9a4 4 0 0 0-4 4v2", 0, null, false, progress -> userBodyTransform((Float) progress), 14, null), new NavPart(circlePath(12.0f, 7.0f, 4.0f), 0, null, false, progress -> userHeadTransform((Float) progress), 14, null))
    );

    /**
     * Keyed by the kind string passed to AuCatIcon; a kind missing from this map is drawn with the
     * "recent" entry.
     */
    public static final Map CATEGORY_ICONS = MapUtils.mapOf(
        TuplesKt.to("favorites", ListBuilders.singletonListOf(new NavPart("M19 14c1.49-1.46 3-3.21 3-5.5A5.5 5.5 0 0 0 16.5 3c-1.76 0-3 .5-4.5 2-1.5-1.5-2.74-2-4.5-2A5.5 5.5 0 0 0 2 8.5c0 2.3 1.5 4.05 3 5.5l7 7Z", 0, null, true, progress -> heartTransform((Float) progress), 6, null))),
        TuplesKt.to("ping", CollectionsKt2.listOf(new NavPart("m12 14 4-4", 0, null, false, progress -> pingNeedleTransform((Float) progress), 14, null), new NavPart("M3.34 19a10 10 0 1 1 17.32 0", 0, null, false, null, 30, null))),
        TuplesKt.to("popular", CollectionsKt2.listOf(new NavPart("M7 10v12", 0, null, false, progress -> thumbStemTransform((Float) progress), 14, null), new NavPart("M15 5.88 14 10h5.83a2 2 0 0 1 1.92 2.56l-2.33 8A2 2 0 0 1 17.5 22H4a2 2 0 0 1-2-2v-8a2 2 0 0 1 2-2h2.76a2 2 0 0 0 1.79-1.11L12 2a3.13 3.13 0 0 1 3 3.88Z", 0, null, false, progress -> thumbTransform((Float) progress), 14, null))),
        TuplesKt.to("recent", CollectionsKt2.listOf(new NavPart(circlePath(12.0f, 12.0f, 10.0f), 0, null, false, null, 30, null), new NavPart("M12 12L16 12", 0, null, false, progress -> clockMinuteTransform((Float) progress), 14, null), new NavPart("M12 6.5L12 12", 0, null, false, progress -> clockHourTransform((Float) progress), 14, null))),
        TuplesKt.to("ip", CollectionsKt2.listOf(new NavPart("M12 10a2 2 0 0 0-2 2c0 1.02-.1 2.51-.26 4 M14 13.12c0 2.38 0 6.38-1 8.88 M17.29 21.02c.12-.6.43-2.3.5-3.02 M2 12a10 10 0 0 1 18-6 M2 16h.01 M21.8 16c.2-2 .131-5.354 0-6 M5 19.5C5.5 18 6 15 6 12a6 6 0 0 1 .34-2 M8.65 22c.21-.66.45-1.32.57-2 M9 6.8a6 6 0 0 1 9 5.2v2", 0, null, false, progress -> fingerprintBaseTransform((Float) progress), 14, null), new NavPart("M12 10a2 2 0 0 0-2 2c0 1.02-.1 2.51-.26 4", 0, null, false, progress -> fingerprintCoreTransform((Float) progress), 14, null), new NavPart("M14 13.12c0 2.38 0 6.38-1 8.88", 0, null, false, progress -> fingerprintInnerTransform((Float) progress), 14, null), new NavPart("M17.29 21.02c.12-.6.43-2.3.5-3.02", 0, null, false, progress -> fingerprintRightTransform((Float) progress), 14, null), new NavPart("M2 12a10 10 0 0 1 18-6", 0, null, false, progress -> fingerprintOuterTransform((Float) progress), 14, null), new NavPart("M2 16h.01", 0, null, false, progress -> fingerprintDotTransform((Float) progress), 14, null), new NavPart("M21.8 16c.2-2 .131-5.354 0-6", 0, null, false, progress -> fingerprintEdgeTransform((Float) progress), 14, null), new NavPart("M5 19.5C5.5 18 6 15 6 12a6 6 0 0 1 .34-2", 0, null, false, progress -> fingerprintLeftTransform((Float) progress), 14, null), new NavPart("M8.65 22c.21-.66.45-1.32.57-2", 0, null, false, progress -> fingerprintBottomTransform((Float) progress), 14, null), new NavPart("M9 6.8a6 6 0 0 1 9 5.2v2", 0, null, false, progress -> fingerprintArcTransform((Float) progress), 14, null)))
    );

    // Fills in the default corner radius of 1 when bit 32 of the mask is set.
    public static void setRoundRect$default(VectorNode path, float left, float top, float width, float height, float radius, int mask, Object marker) {
        setRoundRect(path, left, top, width, height, (mask & 32) != 0 ? 1.0f : radius);
    }

    public static final void AuCatIcon(String kind, long color, float padding, float glow, Action0 progress, Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(kind, "kind");
        Composer composerStartRestartGroup = composer.startRestartGroup(-495223303);
        // Each parameter owns a three-bit slot in changed. When the caller left a slot at zero,
        // the composer compares the new value and records 4 for changed or 2 for unchanged; for
        // kind that gives 4 or 2, for color 32 or 16.
        if ((changed & 6) == 0) {
            dirty = (composerStartRestartGroup.changed(kind) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composerStartRestartGroup.changed(color) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerStartRestartGroup.changed(padding) ? 256 : 128;
        }
        // A defaulted parameter gets both low bits of its slot (1024 | 2048 for glow), so it
        // counts as unchanged when deciding whether to skip.
        int glowDefault = defaults & 8;
        if (glowDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= composerStartRestartGroup.changed(glow) ? 2048 : 1024;
        }
        int progressDefault = defaults & 16;
        Action0 progressProvider = progress;
        if (progressDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= composerStartRestartGroup.changedInstance(progress) ? 16384 : 8192;
        }
        // 9363 keeps bit 0 and the low bit of every slot, and 9362 is that set without bit 0. The
        // body is skipped only when every slot reports unchanged or defaulted and bit 0 is clear.
        if (composerStartRestartGroup.shouldExecute((dirty & 9363) != 9362, dirty & 1)) {
            if (glowDefault != 0) {
                glow = 0.0f;
            }
            if (progressDefault != 0) {
                // The default provider is remembered so the same instance comes back on every
                // recomposition; a fresh lambda each time would look like a changed progress to
                // AuParts.
                Object objRememberedValue = composerStartRestartGroup.rememberedValue();
                if (objRememberedValue == Composer.Companion.getEmpty()) {
                    objRememberedValue = (Action0) () -> defaultCatProgress();
                    composerStartRestartGroup.updateRememberedValue(objRememberedValue);
                }
                progressProvider = (Action0) objRememberedValue;
            }
            if (RuntimeTracer.isTraceInProgress()) {
                RuntimeTracer.traceEventStart(-495223303, dirty, -1, "com.example.app.glass.AuCatIcon (AuNav.kt:110)");
            }
            // The key feeds AuParts' cache check. An unknown kind still gets its own "cat_" key
            // even though it draws the "recent" parts.
            String key = "cat_" + kind;
            Map icons = CATEGORY_ICONS;
            List parts = (List) icons.get(kind);
            // Shifting by three moves color, padding, glow and progress into AuParts' slots one
            // position higher. The mask keeps bits 7 through 18, so kind's slot lands on parts and
            // is dropped, and AuParts compares key and parts itself.
            AuParts(key, parts == null ? (List) MapUtils.getValue(icons, "recent") : parts, color, padding, glow, progressProvider, composerStartRestartGroup, (dirty << 3) & 524160);
            if (RuntimeTracer.isTraceInProgress()) {
                RuntimeTracer.traceEventEnd();
            }
        } else {
            composerStartRestartGroup.skipToGroupEnd();
        }
        // The restart lambda captures the resolved glow and provider. It calls back with the
        // original changed and defaults, so defaulted parameters are resolved again on restart.
        ScopeUpdate scopeUpdateEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateEndRestartGroup != null) {
            final float finalGlow = glow;
            final Action0 finalProgress = progressProvider;
            scopeUpdateEndRestartGroup.updateScope((composer2, flags) -> {
                return restartCatIcon(kind, color, padding, finalGlow, finalProgress, changed, defaults, (Composer) composer2, (Integer) flags);
            });
        }
    }

    // A progress far past every animation's end draws the icons at rest.
    public static final float defaultCatProgress() {
        return 99.0f;
    }

    /**
     * Passing changed | 1 sets bit 0, so the restarted call never satisfies the skip test and
     * always runs its body.
     */
    public static final Unit restartCatIcon(String kind, long color, float padding, float glow, Action0 progress, int changed, int defaults, Composer composer, int force) {
        AuCatIcon(kind, color, padding, glow, progress, composer, RecomposeFlags.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Works like AuCatIcon with four slots: index, color, padding and progress. The skip test uses
     * 1171, which is bit 0 plus the low bit of those four slots.
     */
    public static final void AuNavIcon(int index, long color, float padding, Action0 progress, Composer composer, int changed, int defaults) {
        int dirty = changed;
        Composer composerStartRestartGroup = composer.startRestartGroup(-36780386);
        if ((changed & 6) == 0) {
            dirty = (composerStartRestartGroup.changed(index) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composerStartRestartGroup.changed(color) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerStartRestartGroup.changed(padding) ? 256 : 128;
        }
        int progressDefault = defaults & 8;
        Action0 progressProvider = progress;
        if (progressDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= composerStartRestartGroup.changedInstance(progress) ? 2048 : 1024;
        }
        if (composerStartRestartGroup.shouldExecute((dirty & 1171) != 1170, dirty & 1)) {
            if (progressDefault != 0) {
                Object objRememberedValue = composerStartRestartGroup.rememberedValue();
                if (objRememberedValue == Composer.Companion.getEmpty()) {
                    objRememberedValue = (Action0) () -> defaultNavProgress();
                    composerStartRestartGroup.updateRememberedValue(objRememberedValue);
                }
                progressProvider = (Action0) objRememberedValue;
            }
            if (RuntimeTracer.isTraceInProgress()) {
                RuntimeTracer.traceEventStart(-36780386, dirty, -1, "com.example.app.glass.AuNavIcon (AuNav.kt:116)");
            }
            String key = "nav" + index;
            List icons = NAV_ICONS;
            // Clamping means a negative index draws the first icon and an index past the end draws
            // the last; with five icons, 7 becomes 4.
            List parts = (List) icons.get(MathUtils.coerceIn(index, 0, icons.size() - 1));
            int shifted = dirty << 3;
            // Color moves from 48 to 896 and padding from 384 to 7168 by the three-bit shift.
            // Progress moves from 3072 to 196608 by a six-bit shift, past glow's slot. The glow
            // slot is preset to 24576 because glow is always the constant 0 here.
            AuParts(key, parts, color, padding, 0.0f, progressProvider, composerStartRestartGroup, shifted & 7168 | (shifted & 896 | 24576) | (dirty << 6) & 458752);
            if (RuntimeTracer.isTraceInProgress()) {
                RuntimeTracer.traceEventEnd();
            }
        } else {
            composerStartRestartGroup.skipToGroupEnd();
        }
        ScopeUpdate scopeUpdateEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateEndRestartGroup != null) {
            final Action0 finalProgress = progressProvider;
            scopeUpdateEndRestartGroup.updateScope((composer2, flags) -> {
                return restartNavIcon(index, color, padding, finalProgress, changed, defaults, (Composer) composer2, (Integer) flags);
            });
        }
    }

    // A progress far past every animation's end draws the icons at rest.
    public static final float defaultNavProgress() {
        return 99.0f;
    }

    public static final Unit restartNavIcon(int index, long color, float padding, Action0 progress, int changed, int defaults, Composer composer, int force) {
        AuNavIcon(index, color, padding, progress, composer, RecomposeFlags.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Both icon entry points end here; padding shrinks the canvas, and the draw lambda is cached
     * until one of its inputs changes.
     */
    public static final void AuParts(String key, List parts, long color, float padding, float glow, Action0 progress, Composer composer, int changed) {
        int dirty = changed;
        Composer composerStartRestartGroup = composer.startRestartGroup(917952700);
        if ((changed & 6) == 0) {
            dirty = (composerStartRestartGroup.changed(key) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composerStartRestartGroup.changedInstance(parts) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerStartRestartGroup.changed(color) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composerStartRestartGroup.changed(padding) ? 2048 : 1024;
        }
        if ((changed & 24576) == 0) {
            dirty |= composerStartRestartGroup.changed(glow) ? 16384 : 8192;
        }
        if ((196608 & changed) == 0) {
            dirty |= composerStartRestartGroup.changedInstance(progress) ? 131072 : 65536;
        }
        if (composerStartRestartGroup.shouldExecute((74899 & dirty) != 74898, dirty & 1)) {
            if (RuntimeTracer.isTraceInProgress()) {
                RuntimeTracer.traceEventStart(917952700, dirty, -1, "com.example.app.glass.AuParts (AuNav.kt:121)");
            }
            // the cached paths are rebuilt only when the key changes
            int keyFlags = dirty & 14;
            // Callers never forward key information, so 4 here always comes from the composer's
            // own comparison of key. Callers build the key from the same kind or index that picks
            // parts, so a new part list arrives with a new key.
            boolean pathsInvalid = keyFlags == 4;
            // Each rememberedValue and updateRememberedValue pair uses the next remembered slot in
            // call order, so these four caches and the draw lambda below must stay in this order.
            Object objRememberedValue = composerStartRestartGroup.rememberedValue();
            if (pathsInvalid || objRememberedValue == Composer.Companion.getEmpty()) {
                Iterable iterable = (Iterable) parts;
                ArrayList arrayList = new ArrayList(CollectionsKt3.collectionSizeOrDefault(iterable, 10));
                objRememberedValue = arrayList;
                for (NavPart navPart : (Iterable<NavPart>) iterable) {
                    // An effect part gets a blank node that its effect fills each frame; every
                    // other part is parsed once from its SVG string.
                    arrayList.add(navPart.getEffect() != null ? VectorNodes.create() : PathBuilder.build$default(new PathBuilder().path(navPart.getPath()), null, 1, null));
                }
                composerStartRestartGroup.updateRememberedValue(objRememberedValue);
            }
            List basePaths = (List) objRememberedValue;
            boolean segmentsInvalid = keyFlags == 4;
            Object objRememberedValue2 = composerStartRestartGroup.rememberedValue();
            if (segmentsInvalid || objRememberedValue2 == Composer.Companion.getEmpty()) {
                Iterable iterable2 = (Iterable) parts;
                ArrayList arrayList2 = new ArrayList(CollectionsKt3.collectionSizeOrDefault(iterable2, 10));
                objRememberedValue2 = arrayList2;
                for (NavPart navPart : (Iterable<NavPart>) iterable2) {
                    // One reusable output node per part; drawParts clears it and writes the
                    // trimmed segment into it, so trimming allocates no new path per frame.
                    arrayList2.add(VectorNodes.create());
                }
                composerStartRestartGroup.updateRememberedValue(objRememberedValue2);
            }
            List segments = (List) objRememberedValue2;
            boolean pivotsInvalid = keyFlags == 4;
            Object objRememberedValue3 = composerStartRestartGroup.rememberedValue();
            if (pivotsInvalid || objRememberedValue3 == Composer.Companion.getEmpty()) {
                Iterable iterable3 = (Iterable) basePaths;
                ArrayList arrayList3 = new ArrayList(CollectionsKt3.collectionSizeOrDefault(iterable3, 10));
                objRememberedValue3 = arrayList3;
                for (VectorNode vectorNode : (Iterable<VectorNode>) iterable3) {
                    // Pivots are taken once from the base paths' bounds when the cache is built.
                    // Paths that an effect reshapes later keep the pivot from this moment.
                    arrayList3.add(Pivot.of(vectorNode.getBounds().getCenter()));
                }
                composerStartRestartGroup.updateRememberedValue(objRememberedValue3);
            }
            List pivots = (List) objRememberedValue3;
            boolean measuresInvalid = keyFlags == 4;
            Object objRememberedValue4 = composerStartRestartGroup.rememberedValue();
            if (measuresInvalid || objRememberedValue4 == Composer.Companion.getEmpty()) {
                Iterable iterable4 = (Iterable) basePaths;
                ArrayList arrayList4 = new ArrayList(CollectionsKt3.collectionSizeOrDefault(iterable4, 10));
                objRememberedValue4 = arrayList4;
                for (VectorNode vectorNode : (Iterable<VectorNode>) iterable4) {
                    // One measurer per part, indexed like basePaths; drawParts points it at the
                    // current path only when that part is trimmed.
                    arrayList4.add(PathMeasurers.create());
                }
                composerStartRestartGroup.updateRememberedValue(objRememberedValue4);
            }
            List measures = (List) objRememberedValue4;
            // Padding shapes only the modifier, which is why the draw-lambda check below does not
            // include it.
            Modifier modifierPadding = Padding2.padding(Modifier.Companion, padding);
            // The lambda is rebuilt when the progress slot reports changed (131072), glow changed
            // (16384) or color changed (256), or when any captured list is a new instance. It
            // keeps the provider, not a progress value, so animation does not need a rebuild.
            boolean drawInvalid = (458752 & dirty) == 131072 | composerStartRestartGroup.changedInstance(parts) | composerStartRestartGroup.changedInstance(pivots) | composerStartRestartGroup.changedInstance(basePaths) | composerStartRestartGroup.changedInstance(measures) | composerStartRestartGroup.changedInstance(segments) | (57344 & dirty) == 16384 | (dirty & 896) == 256;
            Object objRememberedValue5 = composerStartRestartGroup.rememberedValue();
            if (drawInvalid || objRememberedValue5 == Composer.Companion.getEmpty()) {
                Action1 action1 = $this$Canvas -> {
                    return drawParts(progress, parts, pivots, basePaths, measures, segments, glow, color, (DrawScope) $this$Canvas);
                };
                composerStartRestartGroup.updateRememberedValue(action1);
                objRememberedValue5 = action1;
            }
            // The canvas calls the cached lambda on every draw, and each call reads progress
            // afresh.
            Canvas2.Canvas(modifierPadding, (Action1) objRememberedValue5, composerStartRestartGroup, 0);
            if (RuntimeTracer.isTraceInProgress()) {
                RuntimeTracer.traceEventEnd();
            }
        } else {
            composerStartRestartGroup.skipToGroupEnd();
        }
        ScopeUpdate scopeUpdateEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateEndRestartGroup != null) {
            scopeUpdateEndRestartGroup.updateScope((composer2, flags) -> {
                return restartParts(key, parts, color, padding, glow, progress, changed, (Composer) composer2, (Integer) flags);
            });
        }
    }

    /**
     * All lists are indexed in step with parts. The loop keeps one outer save around the grid
     * scale and nests translate, scale and rotate for each part. Every inner change is undone in a
     * finally block, so one part's transform never leaks into the next.
     */
    public static final Unit drawParts(Action0 progressProvider, List parts, List pivots, List basePaths, List measures, List segments, float glow, long color, DrawScope $this$Canvas) {
        Intrinsics.checkNotNullParameter($this$Canvas, "$this$Canvas");
        // icon paths are laid out on a 24 x 24 grid
        float scale = Sizes.minDimension($this$Canvas.getSize()) / 24.0f;
        // Progress is read once per frame and shared by all parts, so their animations stay in
        // step.
        float progress = ((Number) progressProvider.invoke()).floatValue();
        // Scaling about the zero origin maps grid point (0, 0) to the canvas's top-left. A 48 x 36
        // canvas gives a scale of 36 / 24 = 1.5, and the icon fills the shorter side.
        long origin = Pivot.Companion.getZero();
        DrawContext context = $this$Canvas.getDrawContext();
        long savedSize = context.getSize();
        context.getCanvas().save();
        try {
            context.getTransform().scale(scale, scale, origin);
            int index = 0;
            for (Object item : (Iterable) parts) {
                int nextIndex = index + 1;
                // The counter is an int; this guard stops it from wrapping negative on an
                // impossibly long list before it is used as an index.
                if (index < 0) {
                    CollectionsKt2.throwIndexOverflow();
                }
                NavPart part = (NavPart) item;
                // The transform is recomputed from progress each frame; it supplies translation,
                // scale, rotation, pivot, trim and alpha for this part.
                PartTransform transform = (PartTransform) part.getTransform().invoke(progress);
                long pivot = ((Pivot) pivots.get(index)).unbox();
                ValueRef path = new ValueRef();
                path.value = basePaths.get(index);
                // The effect rewrites the cached base node in place, so the path drawn below
                // already has this frame's shape.
                if (part.getEffect() != null) {
                    part.getEffect().invoke(progress, path.value);
                }
                // trimmed parts draw only a segment of their path
                if (transform.getTrimStart() > 0.0f || transform.getTrimEnd() < 1.0f) {
                    // Example: a path length of 40 with trim 0.25 to 0.75 copies the stretch from
                    // 10 to 30 into the part's segment node.
                    SegmentMeasure measure = (SegmentMeasure) measures.get(index);
                    measure.setPath((VectorNode) path.value, false);
                    float length = measure.getLength();
                    VectorNode segment = (VectorNode) segments.get(index);
                    segment.clear();
                    // With zero length, or an end at or before the start, the cleared segment
                    // stays empty and the part draws nothing this frame.
                    if (length > 0.0f && transform.getTrimEnd() > transform.getTrimStart()) {
                        measure.getSegment(transform.getTrimStart() * length, length * transform.getTrimEnd(), segment, true);
                    }
                    path.value = segment;
                }
                float dx = transform.getTranslateX();
                float dy = transform.getTranslateY();
                // Translation is the outermost step and in grid units, so a value of 4 moves the
                // part 4 grid cells, or 6 pixels at scale 1.5.
                $this$Canvas.getDrawContext().getTransform().translate(dx, dy);
                try {
                    float scaleX = transform.getScale();
                    float scaleY = transform.getScale();
                    DrawContext scaleContext = $this$Canvas.getDrawContext();
                    long scaleSize = scaleContext.getSize();
                    scaleContext.getCanvas().save();
                    try {
                        // Scale is uniform and taken about the pivot cached for this part in
                        // AuParts.
                        scaleContext.getTransform().scale(scaleX, scaleY, pivot);
                        Action1 draw = scope -> drawPart(part, glow, path, color, transform, (DrawScope) scope);
                        // Rotation needs its own save and restore, so it is applied only when the
                        // angle is not zero.
                        if (transform.getRotation() == 0.0f) {
                            draw.invoke($this$Canvas);
                        } else {
                            float degrees = transform.getRotation();
                            float pivotX = transform.getPivotX();
                            float pivotY = transform.getPivotY();
                            long packedX = Float.floatToRawIntBits(pivotX);
                            // Packs pivotX into the high 32 bits and pivotY into the low 32 bits,
                            // the two-float layout the Pivot value unpacks.
                            long rotationPivot = Pivot.fromPacked(Float.floatToRawIntBits(pivotY) & 0xffffffffL | packedX << 32);
                            DrawContext rotateContext = $this$Canvas.getDrawContext();
                            long rotateSize = rotateContext.getSize();
                            rotateContext.getCanvas().save();
                            try {
                                rotateContext.getTransform().rotate(degrees, rotationPivot);
                                draw.invoke($this$Canvas);
                            } finally {
                                rotateContext.getCanvas().restore();
                                rotateContext.setSize(rotateSize);
                            }
                        }
                    } finally {
                        scaleContext.getCanvas().restore();
                        scaleContext.setSize(scaleSize);
                    }
                } finally {
                    // The translation is undone by the opposite move rather than by a save, so it
                    // must exactly mirror the translate above.
                    $this$Canvas.getDrawContext().getTransform().translate(-dx, -dy);
                }
                index = nextIndex;
            }
        } finally {
            // Restores the canvas and the saved size even if a transform or effect throws, so
            // later drawing is not left scaled.
            context.getCanvas().restore();
            context.setSize(savedSize);
        }
        return Unit.INSTANCE;
    }

    /**
     * The path comes through the holder so this lambda draws either the base path or the trimmed
     * segment chosen by drawParts.
     */
    public static final Unit drawPart(NavPart part, float glow, ValueRef path, long color, PartTransform transform, DrawScope scope) {
        Intrinsics.checkNotNullParameter(scope, "<this>");
        // The glow pass runs only for parts flagged for glow when glow is above 0. It draws
        // without a Stroke, so it uses the scope's default style. Its alpha is color alpha × glow
        // × part alpha, each clamped; for example 0.8 × 0.5 × 1 = 0.4.
        if (part.getGlow() && glow > 0.0f) {
            DrawScope.drawPath$default(scope, (VectorNode) path.value, Colors.copy$default(color, Colors.getAlpha(color) * MathUtils.coerceIn(glow, 0.0f, 1.0f) * MathUtils.coerceIn(transform.getAlpha(), 0.0f, 1.0f), 0.0f, 0.0f, 0.0f, 14, null), 0.0f, null, null, 0, 60, null);
        }
        // The outline is a 2-unit stroke with round caps and joins. It is drawn after the glow so
        // it sits on top, and the grid scale widens it, to 3 pixels at scale 1.5.
        DrawScope.drawPath$default(scope, (VectorNode) path.value, Colors.copy$default(color, Colors.getAlpha(color) * MathUtils.coerceIn(transform.getAlpha(), 0.0f, 1.0f), 0.0f, 0.0f, 0.0f, 14, null), 0.0f, new Stroke(2.0f, 0.0f, StrokeCap.Companion.getRound(), StrokeJoin.Companion.getRound(), null, 18, null), null, 0, 52, null);
        return Unit.INSTANCE;
    }

    /**
     * Same forced restart as restartCatIcon: bit 0 makes the body run again.
     */
    public static final Unit restartParts(String key, List parts, long color, float padding, float glow, Action0 progress, int changed, Composer composer, int force) {
        AuParts(key, parts, color, padding, glow, progress, composer, RecomposeFlags.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * The third argument eases 1 → 0.9 → 1.2 → 1 over 0.6 units of progress, one 0.2 step per
     * pair. At progress 0.3 it is 0.9 + 0.3 × smoothStep(0.5) = 1.05.
     */
    public static final PartTransform heartTransform(float f) {
        return new PartTransform(0.0f, 0.0f, keyframes(f, 0.6f, 1.0f, 0.9f, 1.2f, 1.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 507, null);
    }

    public static final PartTransform pingNeedleTransform(float f) {
        // The seventh argument swings 0 → 70 → 0 over 0.6, with 12 and 14 passed as the next two
        // arguments; beyond 0.6 it stays 0.
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 0.6f, 0.0f, 70.0f, 0.0f), 12.0f, 14.0f, 63, null);
    }

    public static final PartTransform fingerprintOuterTransform(float f) {
        // The sixth argument dips 1 → 0.05 → 1 over 1.5. At 0.75 it reaches 0.05, and every
        // fingerprint stroke using this curve reaches it together.
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintDotTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintEdgeTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintLeftTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintBottomTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintArcTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform thumbStemTransform(float f) {
        // The stem and the hand share the same curve and the same point (2, 22), so the two parts
        // move as one piece: 0 → -20 → 0 over 0.5.
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 0.5f, 0.0f, -20.0f, 0.0f), 2.0f, 22.0f, 63, null);
    }

    public static final PartTransform thumbTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 0.5f, 0.0f, -20.0f, 0.0f), 2.0f, 22.0f, 63, null);
    }

    public static final PartTransform clockMinuteTransform(float f) {
        // The minute hand goes 0 → 30 → 0 over 0.6. The hour hand below has only two values, so it
        // eases straight from 0 to 360 and ends back at its start angle.
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 0.6f, 0.0f, 30.0f, 0.0f), 12.0f, 12.0f, 63, null);
    }

    public static final PartTransform clockHourTransform(float f) {
        // Example: at progress 0.3, step is 0.6 and local time is 0.5, so the value is 360 ×
        // smoothStep(0.5) = 180.
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 0.6f, 0.0f, 360.0f), 12.0f, 12.0f, 63, null);
    }

    public static final PartTransform fingerprintBaseTransform(float f) {
        // Ignores progress entirely, so the joined fingerprint always draws with these fixed
        // values under the animated strokes.
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.2f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 503, null);
    }

    public static final PartTransform fingerprintCoreTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintInnerTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform fingerprintRightTransform(float f) {
        return new PartTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, keyframes(f, 1.5f, 1.0f, 0.05f, 1.0f), 0.0f, 0.0f, 0.0f, 479, null);
    }

    public static final PartTransform screenStandTransform(float f) {
        // The second argument goes 0 → 2 → -2 → 0 over 0.8 in three steps of about 0.267, ending
        // where it started.
        return new PartTransform(0.0f, keyframes(f, 0.8f, 0.0f, 2.0f, -2.0f, 0.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 509, null);
    }

    public static final PartTransform layerTopTransform(float f) {
        // The top layer moves by +4 and the bottom layer below by -4 on the same 0.6 timing, so
        // they move apart and back together.
        return new PartTransform(0.0f, keyframes(f, 0.6f, 0.0f, 4.0f, 0.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 509, null);
    }

    public static final PartTransform userBodyTransform(float f) {
        return new PartTransform(0.0f, keyframes(f, 0.6f, 0.0f, 2.0f, -2.0f, 0.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 509, null);
    }

    public static final PartTransform userHeadTransform(float f) {
        return new PartTransform(0.0f, keyframes(f, 0.6f, 0.0f, 4.0f, -2.0f, 0.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 509, null);
    }

    public static final PartTransform layerBottomTransform(float f) {
        return new PartTransform(0.0f, keyframes(f, 0.6f, 0.0f, -4.0f, 0.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 509, null);
    }

    public static final Unit gridTopLeft(float f, VectorNode path) {
        Intrinsics.checkNotNullParameter(path, "p");
        // Top fixed at 3 while the height eases 9 → 5 → 9, so the bottom edge moves 12 → 8 → 12;
        // the top-right tile does the opposite, 8 → 12 → 8.
        setRoundRect$default(path, 3.0f, 3.0f, 7.0f, keyframes(f, 0.6f, 9.0f, 5.0f, 9.0f), 0.0f, 32, null);
        return Unit.INSTANCE;
    }

    public static final Unit gridTopRight(float f, VectorNode path) {
        Intrinsics.checkNotNullParameter(path, "p");
        setRoundRect$default(path, 14.0f, 3.0f, 7.0f, keyframes(f, 0.6f, 5.0f, 9.0f, 5.0f), 0.0f, 32, null);
        return Unit.INSTANCE;
    }

    public static final Unit gridBottomRight(float f, VectorNode path) {
        Intrinsics.checkNotNullParameter(path, "p");
        // Top 12 + (0 → 4 → 0) and height 9 → 5 → 9 always sum to a bottom edge of 21. At the
        // midpoint it is 16 + 5 = 21.
        setRoundRect$default(path, 14.0f, keyframes(f, 0.6f, 0.0f, 4.0f, 0.0f) + 12.0f, 7.0f, keyframes(f, 0.6f, 9.0f, 5.0f, 9.0f), 0.0f, 32, null);
        return Unit.INSTANCE;
    }

    public static final Unit gridBottomLeft(float f, VectorNode path) {
        Intrinsics.checkNotNullParameter(path, "p");
        // Top 16 + (0 → -4 → 0) and height 5 → 9 → 5 also keep the bottom edge at 21, so the tiles
        // trade heights while staying aligned at the base.
        setRoundRect$default(path, 3.0f, keyframes(f, 0.6f, 0.0f, -4.0f, 0.0f) + 16.0f, 7.0f, keyframes(f, 0.6f, 5.0f, 9.0f, 5.0f), 0.0f, 32, null);
        return Unit.INSTANCE;
    }

    public static final PartTransform sparkleTransform(float f) {
        // Same shape as the heart curve, but the third argument peaks at 1.1 instead of 1.2.
        return new PartTransform(0.0f, 0.0f, keyframes(f, 0.6f, 1.0f, 0.9f, 1.1f, 1.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 507, null);
    }

    public static final PartTransform sparklePlusTransform(float f) {
        // Both the third and fourth arguments take the blink value. The plus starts 0.15 after the
        // dot, so it fades out while the dot is already hidden.
        float visibility = blink(f, 0.15f);
        return new PartTransform(0.0f, 0.0f, visibility, visibility, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 499, null);
    }

    public static final PartTransform sparkleDotTransform(float f) {
        float visibility = blink(f, 0.0f);
        return new PartTransform(0.0f, 0.0f, visibility, visibility, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 499, null);
    }

    // SVG path of a full circle drawn as two arcs.
    public static final String circlePath(float cx, float cy, float r) {
        // For (4, 20, 2) this gives "M2.0 20.0a2.0 2.0 0 1 0 4.0 0a2.0 2.0 0 1 0 -4.0 0Z". It
        // starts at the leftmost point, arcs 2r to the right, then arcs back.
        return "M" + (cx - r) + " " + cy + "a" + r + " " + r + " 0 1 0 " + 2 * r + " 0a" + r + " " + r + " 0 1 0 " + -2 * r + " 0Z";
    }

    /**
     * Returns 3t² − 2t³ after clamping to [0, 1], flat at both ends; 0.25 gives 0.15625 and 0.5
     * gives 0.5.
     */
    public static final float smoothStep(float f) {
        float t = MathUtils.coerceIn(f, 0.0f, 1.0f);
        return t * t * (3.0f - t * 2.0f);
    }

    // Eases between evenly spaced values over the given duration.
    public static final float keyframes(float f, float duration, float... values) {
        // At or below 0 this returns the first value and at or past duration the last. That is why
        // progress 99 shows every icon at rest.
        if (f <= 0.0f) {
            return ArrayUtils.first(values);
        }
        if (f >= duration) {
            return ArrayUtils.last(values);
        }
        // For times strictly inside the duration, callers pass at least two values. With four
        // values over 0.6 the step is 0.2, and progress 0.35 falls in segment 1 at local time
        // 0.75.
        float step = duration / (values.length - 1);
        // Float rounding can make f / step reach values.length − 1 just below the duration;
        // capping the index keeps index + 1 inside the array.
        int index = MathUtils.coerceAtMost((int) (f / step), values.length - 2);
        float start = values[index];
        return start + (values[index + 1] - start) * smoothStep((f - index * step) / step);
    }

    // Fades out, stays hidden, then fades back in after the given delay.
    public static final float blink(float f, float delay) {
        // With delay 0.15, progress 0.25 gives t = 0.1, so the value is 1 − smoothStep(0.5) = 0.5.
        // It is 0 from t 0.2 to 0.4 and fully back at t 0.6.
        float t = f - delay;
        if (t <= 0.0f) {
            return 1.0f;
        }
        if (t < 0.2f) {
            return 1.0f - smoothStep(t / 0.2f);
        }
        if (t < 0.4f) {
            return 0.0f;
        }
        if (t < 0.6f) {
            return smoothStep((t - 0.4f) / 0.2f);
        }
        return 1.0f;
    }

    public static final void setRoundRect(VectorNode vectorNode, float left, float top, float width, float height, float radius) {
        // Clearing first lets the grid effects call this every frame on the same cached node
        // without stacking shapes. Width and height are turned into right and bottom, so (3, 3, 7,
        // 9) covers 3..10 by 3..12.
        vectorNode.clear();
        VectorNode.addPath$default(vectorNode, RoundRectFactory.roundRect(left, top, left + width, top + height, radius, radius), null, 2, null);
    }
}
