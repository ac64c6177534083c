/*
 * Builds the search panel: it reads the query from SearchState, filters the profiles from
 * NativeVpnBridge and a fixed catalogue of pages and settings, and draws the combined list as
 * animated, clickable rows. searchResults builds the list in arrayList2 and hands it to
 * searchResultsContent, which draws the header, the empty message and one row per item. A click on
 * any row goes through runItemAction, which runs that item's action and then clears SearchState.
 * The actions at the bottom work through shared singletons: VpnController for tabs, exit codes,
 * messages and connecting, AppSettings for toggles, AccountStore for the pro flag and
 * BillingManager.
 */
package app.glass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.glass.ab0;
import app.glass.ao6;
import app.glass.bk;
import app.glass.br;
import app.glass.c10;
import app.glass.ck;
import app.glass.dx0;
import app.glass.er0;
import app.glass.fx4;
import app.glass.fz2;
import app.glass.fz6;
import app.glass.gx0;
import app.glass.hx0;
import app.glass.ir0;
import app.glass.jo6;
import app.glass.jq5;
import app.glass.ju2;
import app.glass.jw0;
import app.glass.ko7;
import app.glass.ko8;
import app.glass.m42;
import app.glass.mo6;
import app.glass.mq8;
import app.glass.no0;
import app.glass.no6;
import app.glass.nv7;
import app.glass.nz0;
import app.glass.pd2;
import app.glass.pi6;
import app.glass.rn4;
import app.glass.s9;
import app.glass.tj7;
import app.glass.ua0;
import app.glass.wz6;
import app.glass.yg6;
import app.glass.zt3;

/**
 * Static functions only; the lambdas stored in catalogue items and rows point back at the action
 * methods further down.
 */
public abstract class SearchKt {

    /**
     * The list is built only when composerStartRestartGroup.e(...) returns true for i5; otherwise
     * the else branch runs. In both cases a restart lambda is registered at the end, so the
     * function can be re-entered through restartSearchResults.
     */
    public static final void searchResults(hx0 composer, final int i5) {
        hx0 composerStartRestartGroup = composer.D(-179768203);
        if (composerStartRestartGroup.e(i5 != 0, i5 & 1)) {
            if (RuntimeTracer.isTraced()) {
                RuntimeTracer.trace(-179768203, i5, -1, "com.elbefen.app.glass.SearchResults (Search.kt:109)");
            }
            // The style is read once here and captured as speedSheetStyle, so the inner content
            // lambda draws with the same colors this pass used.
            SpeedSheetStyle speedSheetStyleCurrentGlassStyle = GlassKitKt.currentGlassStyle(composerStartRestartGroup, 0);
            Context context = (Context) composerStartRestartGroup.T(AndroidCompositionLocals_androidKt.d());
            SearchState searchState = SearchState.INSTANCE;
            // This visibility value goes to c10.a; the animated panel reads the flag again further
            // down.
            boolean zIsVisible = searchState.isVisible();
            // The clear action is created only when the stored value equals hx0.a_4.a(); on later
            // passes the stored object is reused, so c10.a receives the same instance each time.
            Object objRememberedValue = composerStartRestartGroup.N();
            if (objRememberedValue == hx0.a_4.a()) {
                objRememberedValue = (Action0) () -> clearSearchQuery();
                composerStartRestartGroup.H(objRememberedValue);
            }
            // clearSearchQuery is handed to c10.a together with the visibility flag, tying that
            // call to whether the panel is shown.
            c10.a(zIsVisible, (Action0) objRememberedValue, composerStartRestartGroup, 48, 0);
            // nv7.i1 is applied to the query, which is then lower-cased with Locale.ROOT, so all
            // matching below ignores case and does not depend on the device locale; for example
            // "DNS" becomes "dns".
            String lowerCase = nv7.i1(searchState.getQuery()).toString().toLowerCase(Locale.ROOT);
            // Every profile except the one whose name equals the fixed string becomes a candidate.
            // This filter runs on every pass, before the query is checked.
            Iterable iterableListProfiles = (Iterable) NativeVpnBridge.INSTANCE.listProfiles();
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterableListProfiles) {
                if (!zt3.d(((ServerInfo) obj).name, "Germany — Frankfurt")) {
                    arrayList.add(obj);
                }
            }
            // arrayList2 holds the rows in display order: matching servers first, then matching
            // catalogue items. When the query is empty it holds the fixed suggestions instead.
            final ArrayList arrayList2 = new ArrayList();
            // The catalogue is rebuilt only when context changes or nothing is stored yet, because
            // several item actions capture that context.
            boolean zChangedInstance = composerStartRestartGroup.t(context);
            Object objRememberedValue2 = composerStartRestartGroup.N();
            if (zChangedInstance || objRememberedValue2 == hx0.a_4.a()) {
                objRememberedValue2 = buildSearchItems(context);
                composerStartRestartGroup.H(objRememberedValue2);
            }
            // list and objRememberedValue2 refer to the same catalogue; one is used for
            // suggestions, the other for query matching.
            List list = (List) objRememberedValue2;
            // A non-empty query selects result mode; an empty one selects suggestions. The header
            // text in searchResultsContent follows the same test.
            if (lowerCase.length() > 0) {
                composerStartRestartGroup.u(350093229);
                // Tokens come from the \s+ pattern, and any empty pieces are dropped before
                // matching.
                Iterable iterableSplit = (Iterable) new pi6("\\s+").l(lowerCase, 0);
                ArrayList arrayList3 = new ArrayList();
                Iterator<Object> it = iterableSplit.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (((String) next).length() > 0) {
                        arrayList3.add(next);
                    }
                }
                // A server matches when every query word is found in its country, city or region, or equals its flag.
                final ArrayList arrayList4 = new ArrayList();
                // Each candidate server is tested against all tokens, and arrayList4 keeps the
                // passing servers in their original order.
                Iterator<Object> it2 = arrayList.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Object next2 = it2.next();
                    ServerInfo serverInfo = (ServerInfo) next2;
                    Iterable iterable = arrayList3;
                    boolean z5 = true;
                    // With no tokens the inner loop is skipped and z5 stays true, so every
                    // candidate server passes. Otherwise the first token that fails all four
                    // fields sets z5 to false and ends the scan.
                    if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                        Iterator<Object> it3 = iterable.iterator();
                        while (true) {
                            if (!it3.hasNext()) {
                                break;
                            }
                            String str = (String) it3.next();
                            String country = serverInfo.country;
                            String lowerCase2 = country.toLowerCase(Locale.ROOT);
                            // Country, city and region are lower-cased with Locale.ROOT and tested
                            // with nv7.Y, so part of a word can match there. The flag is compared
                            // whole through zt3.d, so it matches only when the entire lower-cased
                            // flag equals the token.
                            if (!nv7.Y(lowerCase2, str, false, 2, null)
                                    && !nv7.Y(serverInfo.city.toLowerCase(Locale.ROOT), str, false, 2, null)
                                    && !nv7.Y(serverInfo.region.toLowerCase(Locale.ROOT), str, false, 2, null)
                                    && !zt3.d(serverInfo.flag.toLowerCase(Locale.ROOT), str)) {
                                z5 = false;
                                break;
                            }
                        }
                    }
                    // Nothing is scored or ranked: a server either passes every token or is
                    // dropped.
                    if (z5) {
                        arrayList4.add(next2);
                    }
                }
                // Only the list returned by JsonUtils.take(arrayList4, 8) becomes rows, and each
                // of those rows connects through connectServer when clicked.
                for (final ServerInfo serverInfo2 : (List<ServerInfo>) JsonUtils.take(arrayList4, 8)) {
                    String str2 = serverInfo2.country;
                    String str3 = serverInfo2.city;
                    String str4 = serverInfo2.flag;
                    // The click lambda is rebuilt when either context or the server reports a
                    // change, so a reused lambda always refers to the same context and server
                    // pair.
                    boolean zChangedInstance2 = composerStartRestartGroup.P(context) | composerStartRestartGroup.P(serverInfo2);
                    Object objRememberedValue3 = composerStartRestartGroup.N();
                    if (zChangedInstance2 || objRememberedValue3 == hx0.a_4.a()) {
                        objRememberedValue3 = (Action0) () -> connectServer(context, serverInfo2);
                        composerStartRestartGroup.H(objRememberedValue3);
                    }
                    // Server rows use the country as title, the city as subtitle and the server's
                    // flag, with null in the icon and keyword positions.
                    arrayList2.add(new SearchItem(str2, str3, str4, null, null, (Action0) objRememberedValue3, 16, null));
                }
                // Catalogue matching reads the same remembered list that served as the suggestion
                // source.
                Iterable iterable2 = (List) objRememberedValue2;
                final List arrayList5 = new ArrayList();
                Iterator<Object> it4 = iterable2.iterator();
                while (true) {
                    if (!it4.hasNext()) {
                        break;
                    }
                    Object next3 = it4.next();
                    SearchItem searchItem = (SearchItem) next3;
                    // The "Home Category" item is left out of results unless AccountStore reports
                    // pro. Every other item goes on to the token test.
                    if (AccountStore.INSTANCE.isPro() || !zt3.d(searchItem.getTitle(), "Home Category")) {
                        Iterable iterable3 = arrayList3;
                        boolean z6 = true;
                        if (!(iterable3 instanceof Collection) || !((Collection) iterable3).isEmpty()) {
                            Iterator<Object> it5 = iterable3.iterator();
                            while (true) {
                                if (!it5.hasNext()) {
                                    break;
                                }
                                String str5 = (String) it5.next();
                                // The searchable text joins title, subtitle, keywords and
                                // CountryFlags.flagFor(title) with spaces, then lower-cases it.
                                // Example: the query "dns google" gives the tokens "dns" and
                                // "google". "DNS Mode" passes because its keywords hold both.
                                // "Connection diagnostics" passes "dns" but fails on "google".
                                // "Protocol" fails on the first token.
                                String lowerCase3 = (searchItem.getTitle() + " " + searchItem.getSubtitle() + " "
                                        + searchItem.getKeywords() + " " + CountryFlags.INSTANCE.flagFor(searchItem.getTitle()))
                                        .toLowerCase(Locale.ROOT);
                                // As with servers, a single failing token rejects the item, and
                                // the matches keep catalogue order.
                                if (!nv7.Y(lowerCase3, str5, false, 2, null)) {
                                    z6 = false;
                                    break;
                                }
                            }
                        }
                        if (z6) {
                            arrayList5.add(next3);
                        }
                    }
                }
                // Catalogue matches go after the server rows, through JsonUtils.take with 10, so
                // servers always appear above pages and settings.
                Iterator<Object> it7 = JsonUtils.take(arrayList5, 10).iterator();
                while (it7.hasNext()) {
                    arrayList2.add(it7.next());
                }
                composerStartRestartGroup.p();
            } else {
                composerStartRestartGroup.u(350996662);
                composerStartRestartGroup.p();
                // Without a query, a fixed set of suggestions is shown.
                for (String str6 : (List<String>) no0.o(new String[]{"Speed test", "Protocol", "Appearance", "Kill switch", "Split tunneling", "Help & FAQ"})) {
                    // obj2 ends up as the first catalogue item whose title equals str6, or null
                    // once the iterator runs out.
                    Object obj2;
                    Iterator<Object> it8 = list.iterator();
                    while (true) {
                        if (it8.hasNext()) {
                            Object next4 = it8.next();
                            if (zt3.d(((SearchItem) next4).getTitle(), str6)) {
                                obj2 = next4;
                                break;
                            }
                        } else {
                            obj2 = null;
                            break;
                        }
                    }
                    SearchItem searchItem2 = (SearchItem) obj2;
                    // A missing suggestion adds nothing, so the list can be shorter than the title
                    // array but never has null entries.
                    if (searchItem2 != null) {
                        arrayList2.add(searchItem2);
                    }
                }
            }
            // Visibility is read again and drives bk.e. On entry, a 240 fade-in is combined with a
            // 340 expand. On exit, a 140 fade-out is combined with a 240 shrink. Both the expand
            // and the shrink use s9.a_4.a().
            boolean zIsVisible2 = SearchState.INSTANCE.isVisible();
            pd2 enterFade = Transitions.fadeIn(Tweens.tween$default(240, 0, null, 6, null), 0.0f, 2, null);
            final SpeedSheetStyle speedSheetStyle = speedSheetStyleCurrentGlassStyle;
            final String str7 = lowerCase;
            // The content lambda captures the style, arrayList2 and the lower-cased query, so
            // searchResultsContent draws exactly the list built in this pass.
            bk.e(zIsVisible2, null,
                    enterFade.c(Transitions.expandIn$default(Tweens.tween$default(340, 0, null, 6, null), s9.a_4.a(), false, null, 12, null)),
                    Transitions.fadeOut(Tweens.tween$default(140, 0, null, 6, null), 0.0f, 2, null)
                            .c(Transitions.shrinkOut$default(Tweens.tween$default(240, 0, null, 6, null), s9.a_4.a(), false, null, 12, null)),
                    null,
                    ComposableLambdas.rememberLambda(-751457635, true,
                            (fz2) (scope, innerComposer, changed) -> searchResultsContent(speedSheetStyle, arrayList2, str7,
                                    (ck) scope, (hx0) innerComposer, (Integer) changed),
                            composerStartRestartGroup, 54),
                    composerStartRestartGroup, 200064, 18);
            if (RuntimeTracer.isTraced()) {
                RuntimeTracer.endSection();
            }
        } else {
            // When the check at the top fails, composerStartRestartGroup.l() runs instead, and no
            // list is built or drawn.
            composerStartRestartGroup.l();
        }
        // F() can return null; a restart lambda carrying the original i5 is registered only when
        // it returns a scope.
        fz6 restartScope = composerStartRestartGroup.F();
        if (restartScope != null) {
            restartScope.a((nextComposer, changed) -> restartSearchResults(i5, (hx0) nextComposer, (Integer) changed));
        }
    }

    /**
     * Re-enters searchResults with bit 0 of i5 forced on through yg6.a; the changed argument is
     * not used.
     */
    public static final ko8 restartSearchResults(int i5, hx0 composer, int changed) {
        searchResults(composer, yg6.a(i5 | 1));
        return ko8.a;
    }

    /**
     * Draws the panel from a list that is already filtered: it does no matching itself and only
     * reads style, items and query. Each layout node follows the same sequence: composer.j(), then
     * m(factory) or g() depending on B(), five mq8 updates, and a closing composer.i(). The
     * column, each row, the icon box and the text column all nest this way, so every closing i()
     * must stay paired with its opening.
     */
    public static final ko8 searchResultsContent(SpeedSheetStyle style, ArrayList items, String query, ck scope, hx0 composer, int changed) {
        if (RuntimeTracer.isTraced()) {
            RuntimeTracer.trace(-751457635, changed, -1, "com.elbefen.app.glass.SearchResults.<anonymous> (Search.kt:135)");
        }
        fx4.a modifier = fx4.a_4;
        float inset = 14;
        // inset (14) sets the panel's side padding here and also the chevron size at the end of
        // each row, so changing it affects both.
        fx4 panelModifier = wz6.i(GlassKitKt.glassSurface(tj7.i(tj7.f(jq5.o(modifier, m42.h(inset), 0.0F, m42.h(inset), m42.h(8), 2, null), 0.0F, 1, null), 0.0F,
                m42.h(340), 1, null), ao6.c(GlassShapes.INSTANCE.getPanelRadius()), m42.b.c(), m42.h(0), style.getSurfaceColor(), 0L, false, composer, 3462, 48),
                wz6.d(0, composer, 0, 1), false, null, false, 14, null);
        // listPadding (6) pads the column vertically and also sets the header's top padding.
        float listPadding = 6;
        fx4 columnModifier = jq5.m(panelModifier, 0.0F, m42.h(listPadding), 1, null);
        rn4 columnPolicy = er0.a(br.a.i(), s9.a_4.k(), composer, 0);
        int columnKeyHash = Long.hashCode(jw0.a(composer, 0));
        nz0 columnLocals = composer.f();
        fx4 columnMaterialized = gx0.e(composer, columnModifier);
        dx0.a node = dx0.U8;
        Action0 columnFactory = node.b();
        // The same null check on composer.E() comes before every node opening in this method.
        if (composer.E() == null) {
            jw0.c();
        }
        composer.j();
        if (composer.B()) {
            composer.m(columnFactory);
        } else {
            composer.g();
        }
        hx0 columnUpdater = mq8.b(composer);
        mq8.f(columnUpdater, columnPolicy, node.d());
        mq8.f(columnUpdater, columnLocals, node.f());
        mq8.c(columnUpdater, columnKeyHash, node.c());
        mq8.d(columnUpdater, node.a());
        mq8.f(columnUpdater, columnMaterialized, node.e());
        ir0 columnScope = ir0.a;
        // An empty list adds a "Nothing found" line. The header is still drawn after that line in
        // both modes.
        if (items.isEmpty()) {
            composer.u(810288564);
            GlassKitKt.glassText("Nothing found", 14, ju2.b.d(), style.getSecondaryText(), jq5.k(modifier, m42.h(16)), false, 0, 0L, null, false, false, false,
                    0, composer, 25014, 0, 8160);
        } else {
            composer.u(-650784293);
        }
        composer.p();
        // query is the lower-cased string from searchResults, so an empty value here means the
        // list came from the suggestions branch.
        String header = query.length() == 0 ? "Suggestions" : "Results";
        ju2 headerWeight = ju2.b.f();
        long headerColor = style.getSecondaryText();
        float rowPadding = 16;
        GlassKitKt.glassText(header, 11, headerWeight, headerColor, jq5.o(modifier, m42.h(rowPadding), m42.h(listPadding), 0.0F, m42.h(2), 4, null), false, 0, 0L, null, false,
                false, false, 0, composer, 25008, 0, 8160);
        // The rows group opens here and is closed by the p() after the loop.
        composer.u(810297199);
        int size = items.size();
        int position = 0;
        int index = 0;
        // position walks through items. index counts rows from 0 and goes to staggeredEntrance
        // together with the query, so each row's entrance gets its own index.
        while (position < size) {
            Object element = items.get(position);
            position++;
            int nextIndex = index + 1;
            if (index < 0) {
                no0.u();
            }
            SearchItem item = (SearchItem) element;
            fx4.a rowBase = fx4.a_4;
            fx4 fillWidth = tj7.f(rowBase, 0.0F, 1, null);
            // The click lambda is rebuilt only when the item changes or nothing is stored yet. It
            // calls runItemAction, which clears SearchState after the item's action has run.
            boolean itemChanged = composer.t(item);
            Object rememberedClick = composer.N();
            if (itemChanged || rememberedClick == hx0.a_4.a()) {
                rememberedClick = (Action0) () -> runItemAction(item);
                composer.H(rememberedClick);
            }
            // Wrapping order: full width, then pressableClick, then 16 by 9 padding through jq5.l,
            // then staggeredEntrance on the outside.
            fx4 rowModifier = GlassKitKt.staggeredEntrance(jq5.l(GlassKitKt.pressableClick(fillWidth, (Action0) rememberedClick, false, composer, 6, 2), m42.h(rowPadding), m42.h(9)), index, query);
            // Row: leading flag or icon, title and subtitle, trailing chevron.
            s9.a alignment = s9.a_4;
            s9.c centerVertically = alignment.i();
            br arrangement = br.a;
            rn4 rowPolicy = jo6.b(arrangement.h(), centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(jw0.a(composer, 0));
            nz0 rowLocals = composer.f();
            fx4 rowMaterialized = gx0.e(composer, rowModifier);
            dx0.a rowNode = dx0.U8;
            Action0 rowFactory = rowNode.b();
            if (composer.E() == null) {
                jw0.c();
            }
            composer.j();
            if (composer.B()) {
                composer.m(rowFactory);
            } else {
                composer.g();
            }
            hx0 rowUpdater = mq8.b(composer);
            mq8.f(rowUpdater, rowPolicy, rowNode.d());
            mq8.f(rowUpdater, rowLocals, rowNode.f());
            mq8.c(rowUpdater, rowKeyHash, rowNode.c());
            mq8.d(rowUpdater, rowNode.a());
            mq8.f(rowUpdater, rowMaterialized, rowNode.e());
            no6 rowScope = no6.a;
            // Server rows carry a flag and get FlagIconKt.flagIcon with 30, 21 and 4. Catalogue
            // items are built with a null flag and always take the badge branch.
            if (item.getFlag() != null) {
                composer.u(-1091924142);
                FlagIconKt.flagIcon(item.getFlag(), 30, 21, 4, composer, 3504, 0);
                composer.p();
            } else {
                composer.u(-1091922985);
                fx4 boxModifier = tj7.n(rowBase, m42.h(30));
                rn4 boxPolicy = ua0.i(alignment.e(), false);
                int boxKeyHash = Long.hashCode(jw0.a(composer, 0));
                nz0 boxLocals = composer.f();
                fx4 boxMaterialized = gx0.e(composer, boxModifier);
                Action0 boxFactory = rowNode.b();
                if (composer.E() == null) {
                    jw0.c();
                }
                composer.j();
                if (composer.B()) {
                    composer.m(boxFactory);
                } else {
                    composer.g();
                }
                hx0 boxUpdater = mq8.b(composer);
                mq8.f(boxUpdater, boxPolicy, rowNode.d());
                mq8.f(boxUpdater, boxLocals, rowNode.f());
                mq8.c(boxUpdater, boxKeyHash, rowNode.c());
                mq8.d(boxUpdater, rowNode.a());
                mq8.f(boxUpdater, boxMaterialized, rowNode.e());
                ab0 boxScope = ab0.a;
                // The badge is rebuilt from the item icon's name and tag with style.getAccent(),
                // so its color follows the current style, not the color given in buildSearchItems.
                Badge icon = item.getIcon();
                String iconName = icon.getName();
                long accent = style.getAccent();
                String iconTag = item.getIcon().getTag();
                GlassKitKt.glassIcon(new Badge(iconName, accent, false, iconTag, null), m42.h(20), null, composer, 48, 4);
                composer.i();
                composer.p();
            }
            // A 12 spacer separates the leading flag or badge from the text column.
            ko7.a(tj7.q(rowBase, m42.h(12)), composer, 6);
            // The text column is built from rowScope and 1.0F, and the title and subtitle are
            // placed in it.
            fx4 textModifier = mo6.b(rowScope, rowBase, 1.0F, false, 2, null);
            rn4 textPolicy = er0.a(arrangement.i(), alignment.k(), composer, 0);
            int textKeyHash = Long.hashCode(jw0.a(composer, 0));
            nz0 textLocals = composer.f();
            fx4 textMaterialized = gx0.e(composer, textModifier);
            Action0 textFactory = rowNode.b();
            if (composer.E() == null) {
                jw0.c();
            }
            composer.j();
            if (composer.B()) {
                composer.m(textFactory);
            } else {
                composer.g();
            }
            hx0 textUpdater = mq8.b(composer);
            mq8.f(textUpdater, textPolicy, rowNode.d());
            mq8.f(textUpdater, textLocals, rowNode.f());
            mq8.c(textUpdater, textKeyHash, rowNode.c());
            mq8.d(textUpdater, rowNode.a());
            mq8.f(textUpdater, textMaterialized, rowNode.e());
            ir0 textScope = ir0.a;
            // The title is drawn at 14 in the default color; the subtitle is drawn at 11 in the
            // secondary color.
            String title = item.getTitle();
            ju2.a weights = ju2.b;
            GlassKitKt.glassText(title, 14, weights.f(), 0L, null, false, 1, 0L, null, false, false, false, 0, composer, 1573296, 0, 8120);
            GlassKitKt.glassText(item.getSubtitle(), 11, weights.d(), style.getSecondaryText(), null, false, 1, 0L, null, false, false, false, 0, composer, 1573296, 0, 8112);
            composer.i();
            // The trailing chevron uses the secondary text color and the inset size.
            GlassKitKt.glassIcon(IconFactory.INSTANCE.chevronItem(style.getSecondaryText()), m42.h(inset), null, composer, 48, 4);
            composer.i();
            // index advances on every pass because no row is skipped.
            index = nextIndex;
        }
        // Closes the rows group first and then the column opened at the top.
        composer.p();
        composer.i();
        if (RuntimeTracer.isTraced()) {
            RuntimeTracer.endSection();
        }
        return ko8.a;
    }

    /**
     * Clears SearchState. This is the action given to c10.a in searchResults.
     */
    public static final ko8 clearSearchQuery() {
        SearchState.INSTANCE.clear();
        return ko8.a;
    }

    /**
     * Builds the fixed catalogue. Each entry holds a title, a subtitle naming its section, a null
     * flag, a badge, a keyword string and an action. Keywords only widen matching;
     * searchResultsContent never draws them. Badge colors come from Color2's accent at build time,
     * but rows recolor them with the style's accent. Entries that open other apps or system
     * screens capture context, which is why searchResults rebuilds this list when context changes.
     */
    public static final List buildSearchItems(Context context) {
        long iconColor = Color2.Companion.getAccent();
        IconFactory icons = IconFactory.INSTANCE;
        // Entry order here is the order of catalogue results. The suggestion titles in
        // searchResults must match these titles exactly.
        return no0.o(new SearchItem[]{
                new SearchItem("Home", "Page", null, IconFactory.homeItem$default(icons, iconColor, false, 2, null),
                        "map connect dashboard", () -> openHome()),
                new SearchItem("Servers", "Page", null, IconFactory.serversItem$default(icons, iconColor, false, 2, null),
                        "locations countries list", () -> openServers()),
                new SearchItem("Wall-E", "Page", null, IconFactory.walleItem$default(icons, iconColor, false, 2, null),
                        "guardian ad block protection blocked", () -> openWallE()),
                new SearchItem("Plans", "Page", null, IconFactory.plansItem$default(icons, iconColor, false, 2, null),
                        "pro premium subscription price", () -> openPlans()),
                new SearchItem("Profile", "Page", null, IconFactory.profileItem$default(icons, iconColor, false, 2, null),
                        "settings options account", () -> openProfile()),
                new SearchItem("Protection Category", "Wall-E", null, categoryBadge(iconColor, "faq"),
                        "ad networks trackers crypto scams youtube ads malware adult content categories", () -> openProtectionCategory()),
                new SearchItem("Most blocked today", "Wall-E", null, icons.chartItem(iconColor),
                        "blocked ads domains statistics", () -> openMostBlocked()),
                new SearchItem("Account info", "Account", null, categoryBadge(iconColor, "info"),
                        "name email id uid username sign-in created", () -> openAccountInfo()),
                new SearchItem("Active devices", "Account", null, categoryBadge(iconColor, "devices"),
                        "phones logged in remove device", () -> openActiveDevices()),
                new SearchItem("Promo Code", "Account", null, categoryBadge(iconColor, "redeem"),
                        "redeem code voucher gift", () -> openPromoCode()),
                new SearchItem("Login code", "Account", null, categoryBadge(iconColor, "logincode"),
                        "sign in another device", () -> openLoginCode()),
                new SearchItem("Inbox", "Account", null, IconFactory.inboxItem$default(icons, iconColor, false, 2, null),
                        "messages notifications news", () -> openInbox()),
                new SearchItem("Switch account", "Account", null, categoryBadge(iconColor, "switch"),
                        "accounts add another", () -> openSwitchAccount()),
                new SearchItem("Choose your avatar", "Account", null, IconFactory.profileItem$default(icons, iconColor, false, 2, null),
                        "avatar picture face photo", () -> openAvatar()),
                new SearchItem("Change email", "Account", null, new Badge("mail", iconColor, false, null, 8, null),
                        "email address", () -> openChangeEmail()),
                new SearchItem("Delete account", "Account", null, icons.trashItem(iconColor),
                        "remove erase", () -> openDeleteAccount()),
                new SearchItem("Sign out", "Account", null, icons.logoutItem(iconColor),
                        "log out exit account", () -> openSignOut()),
                new SearchItem("Protocol", "Connection", null, categoryBadge(iconColor, "protocol"),
                        "wireguard openvpn udp tcp ikev2 hyperflow seclink vpn type", () -> openProtocol()),
                new SearchItem("DNS Mode", "Connection", null, icons.settingsRowItem("dns", ColorUtils.fromArgb(4279150057L)),
                        "dns cloudflare google quad9 nextdns adguard opendns 1.1.1.1 8.8.8.8 9.9.9.9 45.90.28.0 94.140.14.14 208.67.222.222",
                        () -> openDnsMode()),
                new SearchItem("Auto-connect", "Connection", null, icons.settingsRowItem("autoconnect", ColorUtils.fromArgb(4287323382L)),
                        "auto connect wifi mobile cellular network startup", () -> openAutoConnect()),
                new SearchItem("Auto-reconnect", "Connection", null, icons.settingsRowItem("autoreconnect", ColorUtils.fromArgb(4279286145L)),
                        "auto reconnect drop retry keepalive", () -> toggleAutoReconnect()),
                new SearchItem("Split tunneling", "Connection", null, categoryBadge(iconColor, "split"),
                        "apps bypass vpn exclude include", () -> openSplitTunneling()),
                new SearchItem("Kill switch", "Connection", null, categoryBadge(iconColor, "killswitch"),
                        "block traffic drop leak", () -> toggleKillSwitch()),
                new SearchItem("Allow LAN", "Connection", null, categoryBadge(iconColor, "lan"),
                        "local network printer router", () -> toggleAllowLan()),
                new SearchItem("Speed test", "Connection", null, categoryBadge(iconColor, "speed"),
                        "ping download upload mbps", () -> openSpeedTest()),
                new SearchItem("Connection diagnostics", "Connection", null, categoryBadge(iconColor, "diag"),
                        "check dns internet problem not connecting", () -> openConnectionDiagnostics()),
                new SearchItem("Export diagnostic logs", "Connection", null, categoryBadge(iconColor, "logs"),
                        "log report share bug", () -> exportDiagnosticLogs(context)),
                new SearchItem("Appearance", "Appearance", null, categoryBadge(iconColor, "appearance"),
                        "dark light theme mode night system", () -> openAppearance()),
                new SearchItem("Animations", "Appearance", null, categoryBadge(iconColor, "animations"),
                        "motion effects", () -> toggleAnimations()),
                new SearchItem("Map auto zoom", "Appearance", null, categoryBadge(iconColor, "mapzoom"),
                        "map zoom fit country", () -> toggleMapAutoZoom()),
                new SearchItem("Home Category", "Appearance", null, categoryBadge(iconColor, "homecat"),
                        "recent favorites fastest popular quick pick row", () -> openHomeCategory()),
                new SearchItem("Battery optimization", "Appearance", null, categoryBadge(iconColor, "battery"),
                        "background power saving", () -> openBatterySettings(context)),
                new SearchItem("Language", "Appearance", null, categoryBadge(iconColor, "language"),
                        "english persian farsi russian turkish chinese portuguese \u0641\u0627\u0631\u0633\u06cc", () -> openLanguage()),
                new SearchItem("Glass style", "Appearance", null, icons.tuneItem(iconColor),
                        "clear tinted blur transparent", () -> toggleGlassStyle()),
                new SearchItem("Get Pro", "Plans", null, icons.sparklesItem(iconColor),
                        "buy upgrade subscribe pay crypto toman rial ruble card tetra", () -> openGetPro()),
                new SearchItem("Manage subscription", "Plans", null, icons.cogItem(iconColor),
                        "renew cancel refund payments history", () -> openSubscription()),
                new SearchItem("Check for updates", "Support", null, categoryBadge(iconColor, "updates"),
                        "update version new build download", () -> checkForUpdates()),
                new SearchItem("Help & FAQ", "Support", null, categoryBadge(iconColor, "faq"),
                        "questions answers how to", () -> openHelp()),
                new SearchItem("Live chat", "Support", null, categoryBadge(iconColor, "chat"),
                        "talk message team", () -> openLiveChat()),
                new SearchItem("Email us", "Support", null, new Badge("mail", iconColor, false, null, 8, null),
                        "support@mail.example mail", () -> emailSupport(context)),
                new SearchItem("Website", "Support", null, icons.compassItem(iconColor),
                        "site.example site web", () -> openWebsite(context)),
                new SearchItem("GitHub", "Support", null, icons.linkItem(iconColor),
                        "repo source code", () -> openGithub(context)),
                new SearchItem("Open an Issue", "Support", null, new Badge("bug_report", iconColor, false, null, 8, null),
                        "bug report problem github issue", () -> openIssue(context))});
    }

    /**
     * Shorthand for IconFactory.settingsRowItem, taking the color first and passing the name
     * first.
     */
    public static final Badge categoryBadge(long color, String name) {
        return IconFactory.INSTANCE.settingsRowItem(name, color);
    }

    /**
     * Page actions switch VpnController's home tab through navigateTo. openMostBlocked reuses the
     * "protection" tab that openWallE opens.
     */
    public static final ko8 openHome() {
        navigateTo("home");
        return ko8.a;
    }

    public static final ko8 openServers() {
        navigateTo("servers");
        return ko8.a;
    }

    public static final ko8 openWallE() {
        navigateTo("protection");
        return ko8.a;
    }

    public static final ko8 openPlans() {
        navigateTo("plans");
        return ko8.a;
    }

    public static final ko8 openProfile() {
        navigateTo("profile");
        return ko8.a;
    }

    /**
     * Many actions pass a fixed number to VpnController.setExitCode instead of changing the tab.
     * The numbers differ for each entry, and connectServer uses 300 for accounts that are not pro.
     */
    public static final ko8 openProtectionCategory() {
        VpnController.INSTANCE.setExitCode(301);
        return ko8.a;
    }

    public static final ko8 openMostBlocked() {
        navigateTo("protection");
        return ko8.a;
    }

    public static final ko8 openAccountInfo() {
        VpnController.INSTANCE.setExitCode(0);
        return ko8.a;
    }

    public static final ko8 openActiveDevices() {
        VpnController.INSTANCE.setExitCode(2);
        return ko8.a;
    }

    public static final ko8 openPromoCode() {
        VpnController.INSTANCE.setExitCode(324);
        return ko8.a;
    }

    public static final ko8 openLoginCode() {
        VpnController.INSTANCE.setExitCode(325);
        return ko8.a;
    }

    public static final ko8 openInbox() {
        VpnController.INSTANCE.setExitCode(102);
        return ko8.a;
    }

    public static final ko8 openSwitchAccount() {
        VpnController.INSTANCE.setExitCode(101);
        return ko8.a;
    }

    public static final ko8 openAvatar() {
        VpnController.INSTANCE.setExitCode(100);
        return ko8.a;
    }

    public static final ko8 openChangeEmail() {
        VpnController.INSTANCE.setExitCode(201);
        return ko8.a;
    }

    public static final ko8 openDeleteAccount() {
        VpnController.INSTANCE.setExitCode(202);
        return ko8.a;
    }

    public static final ko8 openSignOut() {
        VpnController.INSTANCE.setExitCode(321);
        return ko8.a;
    }

    public static final ko8 openProtocol() {
        VpnController.INSTANCE.setExitCode(6);
        return ko8.a;
    }

    public static final ko8 openDnsMode() {
        VpnController.INSTANCE.setExitCode(5);
        return ko8.a;
    }

    public static final ko8 openAutoConnect() {
        VpnController.INSTANCE.setExitCode(17);
        return ko8.a;
    }

    /**
     * All the setting toggles follow one order: flip the setting, read it back for
     * reportToggleState, then switch to the "profile" tab. Reading after the flip makes the
     * message show the new value.
     */
    public static final ko8 toggleAutoReconnect() {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.toggleAutoReconnect();
        // The getter is called after toggleAutoReconnect, so "is on" means the value just set.
        reportToggleState("Auto-reconnect", appSettings.getAutoReconnect());
        navigateTo("profile");
        return ko8.a;
    }

    public static final ko8 openSplitTunneling() {
        VpnController.INSTANCE.setExitCode(32);
        return ko8.a;
    }

    /**
     * Calls toggleTunnel, reports getTunnelEnabled under the "Kill switch" label, then shows the
     * profile tab.
     */
    public static final ko8 toggleKillSwitch() {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.toggleTunnel();
        reportToggleState("Kill switch", appSettings.getTunnelEnabled());
        navigateTo("profile");
        return ko8.a;
    }

    /**
     * Calls toggleService, reports getServiceEnabled under the "Allow LAN" label, then shows the
     * profile tab.
     */
    public static final ko8 toggleAllowLan() {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.toggleService();
        reportToggleState("Allow LAN", appSettings.getServiceEnabled());
        navigateTo("profile");
        return ko8.a;
    }

    public static final ko8 openSpeedTest() {
        VpnController.INSTANCE.setExitCode(30);
        return ko8.a;
    }

    public static final ko8 openConnectionDiagnostics() {
        VpnController.INSTANCE.setExitCode(31);
        return ko8.a;
    }

    /**
     * Passes the captured context to DiagnosticsExporter; this is one of the catalogue actions
     * that depend on context.
     */
    public static final ko8 exportDiagnosticLogs(Context context) {
        DiagnosticsExporter.exportDiagnosticLogs(context);
        return ko8.a;
    }

    public static final ko8 openAppearance() {
        VpnController.INSTANCE.setExitCode(323);
        return ko8.a;
    }

    public static final ko8 toggleAnimations() {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.toggleAnimations();
        reportToggleState("Animations", appSettings.getAnimations());
        navigateTo("profile");
        return ko8.a;
    }

    public static final ko8 toggleMapAutoZoom() {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.toggleMapAuto();
        reportToggleState("Map auto zoom", appSettings.getMapAuto());
        navigateTo("profile");
        return ko8.a;
    }

    public static final ko8 openHomeCategory() {
        VpnController.INSTANCE.setExitCode(20);
        return ko8.a;
    }

    /**
     * Also depends on the captured context, which BatteryOptimizationHelper needs to open its
     * settings screen.
     */
    public static final ko8 openBatterySettings(Context context) {
        BatteryOptimizationHelper.INSTANCE.openSettings(context);
        return ko8.a;
    }

    public static final ko8 openLanguage() {
        VpnController.INSTANCE.setExitCode(329);
        return ko8.a;
    }

    /**
     * Unlike the other toggles, this one stays on the current tab.
     */
    public static final ko8 toggleGlassStyle() {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.toggleGlassTinted();
        // The message reads "Tinted" or "Clear" based on the value after the flip.
        VpnController.INSTANCE.showError("Glass style: " + (appSettings.getGlassTinted() ? "Tinted" : "Clear"));
        return ko8.a;
    }

    /**
     * Only calls BillingManager.resetAndInitialize; it changes neither the tab nor the exit code.
     */
    public static final ko8 openGetPro() {
        AnalyticsTracker.INSTANCE.resetAndInitialize();
        return ko8.a;
    }

    public static final ko8 openSubscription() {
        VpnController.INSTANCE.setExitCode(313);
        return ko8.a;
    }

    /** Leaves the stored settings as they are: there is no update check to start. */
    public static final ko8 checkForUpdates() {
        return ko8.a;
    }

    public static final ko8 openHelp() {
        VpnController.INSTANCE.setExitCode(21);
        return ko8.a;
    }

    public static final ko8 openLiveChat() {
        VpnController.INSTANCE.setExitCode(22);
        return ko8.a;
    }

    /**
     * The external links all go through openUrl, so a failure turns into a message instead of an
     * exception.
     */
    public static final ko8 emailSupport(Context context) {
        openUrl(context, "mailto:support@mail.example");
        return ko8.a;
    }

    public static final ko8 openWebsite(Context context) {
        openUrl(context, "https://site.example");
        return ko8.a;
    }

    public static final ko8 openGithub(Context context) {
        openUrl(context, "https://github.com/example-user/example-repo");
        return ko8.a;
    }

    public static final ko8 openIssue(Context context) {
        openUrl(context, "https://github.com/example-user/example-repo/issues/new");
        return ko8.a;
    }

    /**
     * Reached from server rows only.
     */
    public static final ko8 connectServer(Context context, ServerInfo serverInfo) {
        // Accounts that are not pro get setExitCode(300) instead of a connection; pro accounts
        // connect to the chosen server, with true as the third argument.
        if (!AccountStore.INSTANCE.isPro()) {
            VpnController.INSTANCE.setExitCode(300);
        } else {
            VpnController.INSTANCE.connect(context, serverInfo, true);
        }
        return ko8.a;
    }

    /**
     * Shared click handler for every row, whether server or catalogue item.
     */
    public static final ko8 runItemAction(SearchItem searchItem) {
        // The action runs while the query is still set; SearchState is cleared only after it
        // returns.
        searchItem.getAction().invoke();
        // If the action throws, this clear is not reached.
        SearchState.INSTANCE.clear();
        return ko8.a;
    }

    /**
     * The single place where tab names such as "home", "servers", "protection", "plans" and
     * "profile" reach VpnController.setHomeTab.
     */
    public static final void navigateTo(String str) {
        VpnController.INSTANCE.setHomeTab(str);
    }

    /**
     * Appends " is on" or " is off" to the label and shows the result through
     * VpnController.showError.
     */
    public static final void reportToggleState(String str, boolean z5) {
        VpnController.INSTANCE.showError(str + (z5 ? " is on" : " is off"));
    }

    /**
     * Opens str with an ACTION_VIEW intent that adds the 268435456 flag.
     */
    public static final void openUrl(Context context, String str) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)).addFlags(268435456));
        } catch (Exception unused) {
            // Any exception, such as no activity being able to handle the link, is caught and
            // shown as "Could not open it" instead of crashing the click.
            VpnController.INSTANCE.showError("Could not open it");
        }
    }
}
