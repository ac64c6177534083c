/*
 * Draws the server picker: a toolbar with search, sort and Auto controls above a pull-to-refresh
 * list made of a top section and collapsible region groups. ServersScreen reads the server list
 * from NativeVpnBridge, builds a comparator from AppSettings.sortMode, and uses it to order both
 * the servers inside each region and the regions themselves. Search text, favorites, expanded
 * regions and sort mode all live in AppSettings, and selection lives in AppState, so the list
 * follows their changes. ServerRow, Signal and RegionHeader draw single rows, and their taps write
 * back into those shared objects.
 */
package app.glass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import app.glass.GlassIcons as IconFactory

// Locations shown as "Top Servers" when there are no matching favorites.
private val topLocations = listOf(
    "Netherlands" to "Amsterdam",
    "Germany" to "Munich",
    "United Kingdom" to "London",
)

@Composable
fun ServersScreen() {
    val colors = appColors()
    val context = LocalContext.current
    AppSettings.attach(context)

    // "Germany — Frankfurt" is excluded from the list.
    val servers = remember(FeatureFlags.isPro()) {
        // The remember key is the pro flag, so the bridge is asked for servers again only when
        // that flag flips, not on every recomposition.
        NativeVpnBridge.listServers().filter { it.key != "Germany — Frankfurt" }
    }
    // The query is trimmed and lowercased once here, and matchesQuery lowercases only the server
    // fields, so it depends on this step; for example "  Lon " becomes "lon" and matches London.
    val query = AppSettings.searchQuery.trim().lowercase()
    // distinct keeps the order in which regions first appear, and every region here owns at least
    // one server, which regionOrder relies on.
    val regions = remember(servers) { servers.map { it.region }.distinct() }

    // Keyed on Unit, so ServerPinger is attached and then refreshed once each time the screen
    // enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        ServerPinger.attach(context)
        ServerPinger.refresh(context)
    }
    val listState = rememberLazyListState()
    // Sort mode 1 needs the popularity data; fetch it when it is still missing.
    LaunchedEffect(AppSettings.sortMode) {
        if (AppSettings.sortMode == 1 && AppState.popularSize().isEmpty()) {
            AppState.refreshPopular()
        }
    }
    val popular = AppState.popularSize()
    // Rebuilt only when the sort mode or the popularity map changes; ping and signal values are
    // read when a sort runs. In mode 1, with two servers at popularity 10 and signal levels 3 and
    // 4, the level 4 server comes first, and an equal level falls back to the lower ping.
    val comparator = remember(AppSettings.sortMode, popular) {
        when (AppSettings.sortMode) {
            1 -> compareByDescending<ServerInfo> { popular[it.key] ?: 0 }
                .thenByDescending { ServerPinger.signalLevel(it) }
                .thenBy { ServerPinger.sortKey(it) }
            // Mode 2 is alphabetical by country, then by city; any other mode value sorts by ping,
            // using the stronger signal to break ties.
            2 -> compareBy<ServerInfo> { it.country }.thenBy { it.city }
            else -> compareBy<ServerInfo> { ServerPinger.sortKey(it) }
                .thenByDescending { ServerPinger.signalLevel(it) }
        }
    }

    // Servers grouped by region, each group sorted with the current comparator.
    val byRegion = remember(servers, comparator) {
        // Each region's list is sorted here, so its first element is that region's best server
        // under the current comparator.
        regions.associateWith { region -> servers.filter { it.region == region }.sortedWith(comparator) }
    }
    // Regions ordered by name (sort mode 2) or by their best server.
    val regionOrder = remember(AppSettings.sortMode, byRegion, comparator) {
        // Regions are compared through their best servers; in ping mode, a region whose best ping
        // is 20 sorts before one whose best is 35. The !! and first() cannot fail because every
        // region came from at least one server.
        regions.sortedWith { a, b ->
            val aBest = byRegion[a]!!.first()
            val bBest = byRegion[b]!!.first()
            if (AppSettings.sortMode == 2) a.compareTo(b) else comparator.compare(aBest, bBest)
        }
    }

    Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
        Spacer(Modifier.height(1.dp))
        SheetTitleBar("Servers")

        // Search field, sort toggle and Auto button.
        Row(
            modifier = Modifier.sheetSection(1).padding(start = 16.dp, top = 8.dp, end = 16.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f).height(44.dp).glassSurface(RoundedCornerShape(Radii.field))
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlassIcon(IconFactory.search(colors.accent), 20.dp)
                Spacer(Modifier.width(10.dp))
                val focusRequester = remember { FocusRequester() }
                // The effect restarts each time focusSearch changes, and it returns at once when
                // the flag is false.
                LaunchedEffect(AppSettings.focusSearch) {
                    if (!AppSettings.focusSearch) return@LaunchedEffect
                    // The delay gives the field time to appear before focus is requested.
                    delay(350)
                    try {
                        focusRequester.requestFocus()
                    } catch (e: Exception) {
                        // Focusing the field is best effort.
                    }
                    // Resetting the flag lets a later switch back to true change the key and run
                    // the effect again.
                    AppSettings.focusSearch = false
                }
                BasicTextField(
                    value = AppSettings.searchQuery,
                    onValueChange = { AppSettings.searchQuery = it },
                    modifier = Modifier.weight(1f).focusRequester(focusRequester),
                    textStyle = TextStyle(
                        color = colors.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = appFontFamily(),
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.accent),
                    decorationBox = { innerTextField ->
                        if (AppSettings.searchQuery.isEmpty()) {
                            // The placeholder checks the raw, untrimmed text, so a query made only
                            // of spaces hides it while the list stays unfiltered, because the
                            // trimmed query is empty.
                            GlassText("Search servers…", 15, FontWeight.Normal, colors.textTertiary)
                        }
                        innerTextField()
                    },
                )
            }
            Row(
                modifier = Modifier.height(44.dp).glassSurface(RoundedCornerShape(Radii.button))
                    .glassClickable { AppSettings.cycleSortMode(context) }
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlassIcon(IconFactory.sort(colors.accent), 20.dp)
                Spacer(Modifier.width(6.dp))
                // The label is looked up by sort mode index, so sortLabels needs an entry for
                // every value sortMode can take.
                GlassText(AppSettings.sortLabels[AppSettings.sortMode], 14, FontWeight.Medium)
            }
            Box(
                modifier = Modifier.size(44.dp).glassSurface(RoundedCornerShape(Radii.button))
                    .glassClickable { AppSettings.connectAuto(context) },
                contentAlignment = Alignment.Center,
            ) {
                // A null selectedKey means Auto is selected, and the bolt is tinted with the
                // accent colour only then.
                BoltGlyph(if (AppState.selectedKey == null) colors.accent else colors.textTertiary, 26.dp)
            }
        }
        Spacer(Modifier.height(8.dp))

        Box(modifier = Modifier.fillMaxSize().sheetSection(2)) {
            // The refresh first requests popularity data, then runs a ServerPinger refresh with
            // the extra argument, waits 400 ms and shows the toast. The toast appears whatever
            // those calls produced.
            PullRefreshLayout(listState, {
                AppState.refreshPopular()
                ServerPinger.refresh(context, true)
                delay(400)
                AppState.showToast("Servers updated")
            }) {
                // The large bottom padding lets the last rows scroll clear of the screen's lower
                // edge.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 130.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The region groups below are drawn for both tiers; this branch decides only
                    // what fills the top section.
                    if (!FeatureFlags.isPro()) {
                        // Free tier: only the pinned Auto row.
                        if (query.isEmpty() || "auto".contains(query) || "best location".contains(query)) {
                            // The fixed key keeps the header item stable across recompositions.
                            item(key = "top_hdr_free") {
                                Row(
                                    modifier = Modifier.fillMaxWidth()
                                        .onGloballyPositioned {
                                            if (AppState.isTourActive) {
                                                // Bounds are recorded only while the tour runs, and
                                                // the pro header below writes to the same
                                                // "servers_top" anchor, so both layouts mark the
                                                // same spot.
                                                AppState.tourAnchors["servers_top"] = it.boundsInWindow()
                                            }
                                        }
                                        .glassSurface(RoundedCornerShape(Radii.section))
                                        .padding(horizontal = 14.dp, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    GlassIcon(IconFactory.topServers(colors.accent), 20.dp)
                                    Spacer(Modifier.width(10.dp))
                                    GlassText("Top Servers", 14, FontWeight.Medium)
                                    Box(
                                        Modifier.padding(start = 12.dp).weight(1f).height(1.dp)
                                            .background(colors.divider)
                                    )
                                }
                            }
                            item(key = "top_auto_free") {
                                // The Auto row has the selected border exactly when no specific
                                // server key is selected.
                                val isAuto = AppState.selectedKey == null
                                Box(Modifier.animateItem()) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth()
                                            .glassSurface(RoundedCornerShape(Radii.row))
                                            .selectedBorder(isAuto, 1.dp, colors.accent, RoundedCornerShape(Radii.row))
                                            .glassClickable { AppSettings.connectAuto(context) }
                                            .padding(horizontal = 12.dp, vertical = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Box(
                                            modifier = Modifier.size(34.dp, 24.dp).clip(RoundedCornerShape(4.dp))
                                                .background(colors.accent.copy(alpha = 0.22f)),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            GlassIcon(IconFactory.globe(colors.accent), 18.dp)
                                        }
                                        Spacer(Modifier.width(12.dp))
                                        Column(Modifier.weight(1f)) {
                                            GlassText("Auto", 15, FontWeight.Medium, colors.text, maxLines = 1)
                                            GlassText("Best Location", 12, FontWeight.Normal, colors.textTertiary, maxLines = 1)
                                        }
                                        // Auto always shows four bars, all lit, with no ping
                                        // lookup.
                                        Signal(4)
                                    }
                                }
                            }
                        }
                    } else {
                        // Favorites fill the top section; without any, the default top locations.
                        val favSome = servers.filter { it.key in AppSettings.favorites && matchesQuery(query, it) }
                        // Defaults keep the topLocations order; a location with no matching server
                        // is dropped instead of failing.
                        val defaults = topLocations.mapNotNull { (country, city) ->
                            servers.firstOrNull { it.country == country && it.city == city }
                        }
                        val topSome = if (favSome.isNotEmpty()) {
                            // take(5) runs before sorting, so the section shows the first five
                            // matching favorites in bridge order, ranked afterwards; a sixth
                            // favorite never appears, even if it would rank first.
                            favSome.take(5).sortedWith(comparator)
                        } else {
                            // Defaults are used whenever no favorite matches, including when
                            // favorites exist but the query filters them all out.
                            defaults.filter { matchesQuery(query, it) }
                        }
                        if (topSome.isNotEmpty()) {
                            item {
                                Row(
                                    modifier = Modifier.fillMaxWidth()
                                        .onGloballyPositioned {
                                            if (AppState.isTourActive) {
                                                AppState.tourAnchors["servers_top"] = it.boundsInWindow()
                                            }
                                        }
                                        .glassSurface(RoundedCornerShape(Radii.section))
                                        .padding(horizontal = 14.dp, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The icon and title follow the same favSome test that chose
                                    // topSome, so the header always names the list that is
                                    // actually shown.
                                    GlassIcon(
                                        if (favSome.isNotEmpty()) IconFactory.star(colors.accent, true)
                                        else IconFactory.topServers(colors.accent),
                                        20.dp,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    GlassText(if (favSome.isNotEmpty()) "Favorites" else "Top Servers", 14, FontWeight.Medium)
                                    Box(
                                        Modifier.padding(start = 12.dp).weight(1f).height(1.dp)
                                            .background(colors.divider)
                                    )
                                }
                            }
                            // The "t" prefix keeps these keys distinct from the region keys, since
                            // one server can appear in both sections and LazyColumn requires
                            // unique keys.
                            items(topSome, key = { "t${it.key}" }) { server ->
                                ServerRow(server, highlighted = true)
                            }
                        }
                    }

                    for (region in regionOrder) {
                        // The empty-list fallback only guards the map lookup; every region in
                        // regionOrder has an entry in byRegion.
                        val list = byRegion[region] ?: emptyList()
                        val filtered = if (query.isEmpty()) list else list.filter { matchesQuery(query, it) }
                        // A region is hidden only during a search with no hits; without a query
                        // every region header is shown.
                        if (query.isNotEmpty() && filtered.isEmpty()) continue
                        // A search expands every matching region.
                        val expanded = query.isNotEmpty() || region in AppSettings.regions

                        item(key = "r$region") {
                            Box(Modifier.animateItem()) {
                                // The count is the region's full size, not the number that matched
                                // the search.
                                RegionHeader(region, list.size, expanded)
                            }
                        }
                        if (expanded) {
                            // Keys include the region name as well as the server key, so they
                            // never collide with the top section's keys.
                            items(filtered, key = { "rs_${region}_${it.key}" }) { server ->
                                ServerRow(server)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Expects a query that is already trimmed and lowercased; an empty query matches everything, and
 * "ams" matches Amsterdam through the city field.
 */
private fun matchesQuery(query: String, info: ServerInfo): Boolean =
    query.isEmpty() || info.country.lowercase().contains(query) || info.city.lowercase().contains(query)

/**
 * Draws one server row. The row's own tap connects to the server, and the trailing box shows
 * either a lock or a favorite star depending on the pro flag.
 */
@Composable
private fun ServerRow(server: ServerInfo, highlighted: Boolean = false) {
    val colors = appColors()
    val context = LocalContext.current
    val isPro = FeatureFlags.isPro()
    val locked = !isPro
    val selected = AppState.selectedKey == server.key
    val favorite = server.key in AppSettings.favorites
    // Locked rows are drawn at 80 percent opacity through the graphics layer, which leaves their
    // layout unchanged.
    val base = Modifier.fillMaxWidth().graphicsLayer { alpha = if (locked) 0.8f else 1f }
    // Highlighted rows in the top section use a clipped outline that is accent coloured when
    // selected; regular rows use the glass surface with a selection border.
    val card = if (highlighted) {
        base.clip(RoundedCornerShape(Radii.button))
            .border(1.dp, if (selected) colors.accent else colors.divider, RoundedCornerShape(Radii.button))
    } else {
        base.glassSurface(RoundedCornerShape(Radii.row))
            .selectedBorder(selected, 1.dp, colors.accent, RoundedCornerShape(Radii.row))
    }
    // The connect tap sits on the whole row; a locked row opens the Pro sheet (300) instead and
    // leaves the selection as it was.
    Row(
        modifier = card.glassClickable { if (locked) AppSettings.navigate(300) else AppSettings.connectTo(context, server) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Free users see the server details blurred.
        Row(
            modifier = Modifier.weight(1f)
                .then(if (locked) Modifier.blur(3.dp, BlurredEdgeTreatment.Unbounded) else Modifier),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FlagImage(server.flag, 34, 24, 4)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                GlassText(server.country, 15, FontWeight.Medium, colors.text, maxLines = 1)
                GlassText(server.city, 12, FontWeight.Normal, colors.textTertiary, maxLines = 1)
            }
            Signal(ServerPinger.signalLevel(server))
            Spacer(Modifier.width(10.dp))
        }
        // Only unlocked rows get the star button, and its own clickable handles taps on that box
        // instead of the row's connect action.
        if (locked) {
            Box(Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                GlassIcon(IconFactory.lock(colors.accent), 18.dp)
            }
        } else {
            Box(
                modifier = Modifier.size(28.dp)
                    .glassClickable { AppSettings.toggleFavorite(context, server.key) },
                contentAlignment = Alignment.Center,
            ) {
                // The star is filled and accent coloured when the key is in favorites, and
                // outlined and dimmed when it is not.
                GlassIcon(IconFactory.star(if (favorite) colors.accent else colors.textTertiary, favorite), 20.dp)
            }
        }
    }
}

// Four bars; bars up to [level] are lit.
@Composable
private fun Signal(level: Int) {
    val colors = appColors()
    Row(horizontalArrangement = Arrangement.spacedBy(2.5.dp), verticalAlignment = Alignment.Bottom) {
        for (bar in 1..4) {
            // Bar heights grow as bar * 3 + 4, giving 7, 10, 13 and 16 dp. Bars numbered at or
            // below level use the signal colour, so level 0 leaves all four dimmed and any value
            // of 4 or more lights them all.
            Box(
                Modifier.width(3.dp).height((bar * 3 + 4).dp).clip(RoundedCornerShape(2.dp))
                    .background(if (bar <= level) colors.signal else colors.textTertiary.copy(alpha = 0.25f))
            )
        }
    }
}

// Tapping the header expands or collapses the region.
@Composable
private fun RegionHeader(region: String, count: Int, expanded: Boolean) {
    val colors = appColors()
    Row(
        modifier = Modifier.fillMaxWidth().glassSurface(RoundedCornerShape(Radii.row))
            .glassClickable {
                // Adding or removing the region name toggles its expanded state. During a search
                // every matching region is forced open, so a tap then only changes what is shown
                // after the query is cleared.
                if (AppSettings.regions.contains(region)) {
                    AppSettings.regions.remove(region)
                } else {
                    AppSettings.regions.add(region)
                }
            }
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(56.dp, 46.dp), contentAlignment = Alignment.Center) {
            GlassIcon(IconFactory.region(region, colors.accent), 40.dp)
        }
        Box(Modifier.padding(horizontal = 12.dp).width(1.dp).height(34.dp).background(colors.divider))
        Column(Modifier.weight(1f)) {
            GlassText(region, 15, FontWeight.Medium)
            // The count is joined with the localized word for locations, and the number itself is
            // not formatted.
            GlassText("$count ${Localization.text("locations")}", 12, FontWeight.Normal, colors.textTertiary)
        }
        // The chevron turns from 0 to 90 degrees over 240 ms when the region opens, and turns back
        // when it closes.
        val rotation by animateFloatAsState(if (expanded) 90f else 0f, tween(240), label = "regionChev")
        Box(Modifier.graphicsLayer { rotationZ = rotation }) {
            GlassIcon(IconFactory.chevronRight(colors.textTertiary), 18.dp)
        }
    }
}
