/*
 * The search panel, SearchKt.java's panel in Kotlin (as GlassKit.kt stands for GlassKitKt.java).
 * SearchState holds the query and whether the panel shows. SearchResults draws, while it shows, a
 * query field and a list: for an empty query six suggestions, else the servers whose country, city
 * or region holds every query word (or whose flag is one), at most 8, then the catalogue items
 * whose title, section and keywords hold every word, at most 10. A row's click runs its action and
 * clears SearchState. The catalogue (buildSearchItems) and its actions open pages through the tab
 * channel and sheets through the sheet channel, flip settings and report them, start Get Pro and
 * open outside links.
 */
package app.glass

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** The panel's query and visibility. */
object SearchState {
    /**
     * Held in Compose state, so every composable that reads the query recomposes when the text
     * field changes it.
     */
    var query by mutableStateOf("")
    /**
     * While this is false, SearchResults still composes but AnimatedVisibility hides the panel and
     * BackHandler is disabled.
     */
    var isVisible by mutableStateOf(false)

    /** Empties the query and hides the panel. */
    fun clear() {
        // Clearing the query too means the next opening starts from the six suggestions rather
        // than the last results.
        query = ""
        isVisible = false
    }
}

/** One row: a server (with its flag) or a catalogue entry (with its badge and keywords). */
class SearchItem(
    val title: String,
    val subtitle: String,
    val flag: String?,
    val icon: Badge?,
    val keywords: String = "",
    val action: () -> Unit,
)

/**
 * Suggestions are looked up by exact title in the catalogue, so renaming a catalogue entry
 * silently drops it from this list.
 */
private val suggestionTitles = listOf("Speed test", "Protocol", "Appearance", "Kill switch", "Split tunneling", "Help & FAQ")

/** The rows for a trimmed, lower-cased query: servers first, then catalogue items; suggestions when empty. */
fun searchRows(context: Context, query: String, catalogue: List<SearchItem>): List<SearchItem> {
    /**
     * With no query, rows follow this list's order; mapNotNull drops any title the catalogue lacks
     * instead of failing.
     */
    if (query.isEmpty()) return suggestionTitles.mapNotNull { t -> catalogue.firstOrNull { it.title == t } }
    /**
     * Splits on runs of whitespace, so "new   york" gives ["new", "york"]; the filter drops the
     * empty piece a leading space would give when the caller has not trimmed.
     */
    val words = query.split(Regex("\\s+")).filter { it.isNotEmpty() }
    /**
     * Each call asks the bridge for profiles again and leaves out the one named "Germany —
     * Frankfurt". A server passes only if every word matches: for "de", Sweden passes because
     * "sweden" holds "de", and flag "DE" passes by exact match. Only the first 8 survivors are
     * kept, and each becomes a row titled with the country and subtitled with the city.
     */
    val servers = NativeVpnBridge.listProfiles().filter { it.name != "Germany \u2014 Frankfurt" }.filter { s ->
        words.all { w ->
            s.country.lowercase(Locale.ROOT).contains(w) || s.city.lowercase(Locale.ROOT).contains(w) ||
                s.region.lowercase(Locale.ROOT).contains(w) || s.flag.lowercase(Locale.ROOT) == w
        }
    }.take(8).map { s -> SearchItem(s.country, s.city, s.flag, null) { connectServer(context, s) } }
    val items = catalogue.filter { item ->
        (AccountStore.INSTANCE.isPro || item.title != "Home Category") && words.all { w ->
            "${item.title} ${item.subtitle} ${item.keywords} ${CountryFlags.flagFor(item.title)}".lowercase(Locale.ROOT).contains(w)
        }
    }.take(10)
    /**
     * Servers always come before catalogue items, so the list has at most 18 rows.
     */
    return servers + items
}

/** The panel over the tabs while SearchState.isVisible; back closes it. */
@Composable
fun SearchResults() {
    val style = currentGlassStyle()
    val context = LocalContext.current
    // Enabled only while the panel shows, so at other times back presses reach other handlers.
    BackHandler(SearchState.isVisible) { SearchState.clear() }
    // The field shows the raw text; matching uses this trimmed, lower-cased copy, which is why
    // searchRows need not lower-case the words itself.
    val query = SearchState.query.trim().lowercase(Locale.ROOT)
    // Keyed on the context, so the catalogue and its captured actions are rebuilt only when the
    // context changes, not on each keystroke.
    val catalogue = remember(context) { buildSearchItems(context) }
    // Runs on every recomposition that reads the query, so each keystroke filters the server list
    // and the catalogue again.
    val items = searchRows(context, query, catalogue)
    // Grows from the top centre and fades in; the exit is shorter than the entry.
    AnimatedVisibility(
        SearchState.isVisible,
        enter = fadeIn(tween(240)) + expandIn(tween(340), Alignment.TopCenter),
        exit = fadeOut(tween(140)) + shrinkOut(tween(240), Alignment.TopCenter),
    ) {
        // The status-bar inset keeps the field below the system bar.
        Column(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(top = 8.dp)) {
            QueryField(style)
            // The list is capped at 340dp and scrolls past that.
            Column(
                Modifier.padding(start = 14.dp, end = 14.dp, bottom = 8.dp).fillMaxWidth().heightIn(max = 340.dp)
                    .glassSurface(RoundedCornerShape(GlassRadius.card), fill = style.surfaceColor)
                    .verticalScroll(rememberScrollState()).padding(vertical = 6.dp)
            ) {
                // Only a non-empty query can reach this, since the empty query always yields the
                // six suggestions.
                if (items.isEmpty()) GlassText("Nothing found", 14, FontWeight.Normal, style.secondaryText, Modifier.padding(16.dp))
                // The heading shows whether the rows are suggestions or matches, judged by the
                // normalised query.
                GlassText(if (query.isEmpty()) "Suggestions" else "Results", 11, FontWeight.SemiBold, style.secondaryText,
                    Modifier.padding(start = 16.dp, top = 6.dp, bottom = 2.dp))
                // A tap runs the row's action through runItemAction, which then also closes the
                // panel.
                items.forEachIndexed { index, item ->
                    Row(
                        Modifier.fillMaxWidth().glassTapPulse({ runItemAction(item) }).padding(horizontal = 16.dp, vertical = 9.dp)
                            .entranceAnimation(index),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Server rows carry a flag. Rows without one take the else branch, which
                        // dereferences icon with !!, so a catalogue entry built with neither flag
                        // nor icon would throw here.
                        if (item.flag != null) FlagImage(item.flag, 30, 21, 4)
                        else Box(Modifier.size(30.dp), contentAlignment = Alignment.Center) {
                            // The badge is rebuilt with the current style's accent in place of the
                            // colour packed when the catalogue was built.
                            GlassIcon(Badge(item.icon!!.name, style.accent.packed(), false, item.icon.svgKey), 20.dp)
                        }
                        Spacer(Modifier.width(12.dp))
                        // The weight lets the text column take the space left between the icon and
                        // the chevron.
                        Column(Modifier.weight(1f)) {
                            GlassText(item.title, 14, FontWeight.SemiBold, maxLines = 1)
                            GlassText(item.subtitle, 11, FontWeight.Normal, style.secondaryText, maxLines = 1)
                        }
                        // The chevron uses the secondary text colour, as the subtitle does.
                        GlassIcon(IconFactory.INSTANCE.chevronItem(style.secondaryText.packed()), 14.dp)
                    }
                }
            }
        }
    }
}

/** The query field above the list; it takes focus when the panel opens, and its cross closes the panel. */
@Composable
private fun QueryField(style: SpeedSheetStyle) {
    // Remembered so the same requester stays attached to the field across recompositions.
    val focus = remember { FocusRequester() }
    // This runs once each time the field enters composition, which happens each time
    // AnimatedVisibility shows the panel, so the keyboard target is set on every opening.
    LaunchedEffect(Unit) {
        try {
            // requestFocus can throw if the requester is not yet attached to a focusable node; the
            // catch swallows that.
            focus.requestFocus()
        } catch (e: Exception) {
            // Focusing the field is best effort.
        }
    }
    // A fixed 44dp row with a glass background and a field radius, holding the search icon, the
    // field and the cross.
    Row(
        Modifier.padding(start = 14.dp, end = 14.dp, bottom = 8.dp).fillMaxWidth().height(44.dp)
            .glassSurface(RoundedCornerShape(GlassRadius.field)).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassIcon(IconFactory.search(style.accent), 20.dp)
        Spacer(Modifier.width(10.dp))
        // The field writes straight into SearchState.query, so SearchResults recomputes its rows
        // from the new text.
        BasicTextField(
            value = SearchState.query,
            onValueChange = { SearchState.query = it },
            modifier = Modifier.weight(1f).focusRequester(focus),
            textStyle = TextStyle(color = style.text, fontSize = 15.sp, fontFamily = appFontFamily()),
            singleLine = true,
            cursorBrush = SolidColor(style.accent),
            decorationBox = { inner ->
                if (SearchState.query.isEmpty()) GlassText("Search settings and servers…", 15, FontWeight.Normal, style.textTertiary)
                inner()
            },
        )
        // The cross both empties the query and hides the panel, the same as back or a row tap.
        GlassIcon(IconFactory.INSTANCE.closeItem(style.secondaryText.packed()), 18.dp, Modifier.glassClickable { SearchState.clear() })
    }
}

/** Runs a row's action, then clears SearchState. */
fun runItemAction(item: SearchItem) {
    // The action runs first, while the panel and query are still set; clearing afterwards hides
    // the panel whatever the action did.
    item.action()
    SearchState.clear()
}

/* ── The catalogue ── */

/** The fixed catalogue, in result order. Entries that open other apps or system screens use [context]. */
fun buildSearchItems(context: Context): List<SearchItem> {
    // The badge colour comes from the default style when the catalogue is built, not from the
    // style in use; SearchResults recolours badges when it draws.
    val c = defaultGlassStyle().accent.packed()
    val icons = IconFactory.INSTANCE
    fun badge(name: String) = icons.settingsRowItem(name, c)
    // The sheet channel: setting AppSettings.exitCode to the id opens that sheet, e.g. sheet(6)
    // for Protocol.
    fun sheet(id: Int): () -> Unit = { AppSettings.exitCode = id }
    // The tab channel: navigation by page name, e.g. tab("servers").
    fun tab(name: String): () -> Unit = { AppSettings.navigateTo(name) }
    val flags = ConfigFlags.INSTANCE
    return listOf(
        SearchItem("Home", "Page", null, icons.homeItem(c, false), "map connect dashboard", tab("home")),
        SearchItem("Servers", "Page", null, icons.serversItem(c, false), "locations countries list", tab("servers")),
        SearchItem("Wall-E", "Page", null, icons.shieldItem(c, false), "guardian ad block protection blocked", tab("protection")),
        SearchItem("Plans", "Page", null, icons.plansItem(c, false), "pro premium subscription price", tab("plans")),
        SearchItem("Profile", "Page", null, icons.profileItem(c, false), "settings options account", tab("profile")),
        SearchItem("Protection Category", "Wall-E", null, badge("faq"),
            "ad networks trackers crypto scams youtube ads malware adult content categories", sheet(301)),
        SearchItem("Most blocked today", "Wall-E", null, icons.chartItem(c), "blocked ads domains statistics", tab("protection")),
        SearchItem("Account info", "Account", null, badge("info"), "name email id uid username sign-in created", sheet(0)),
        SearchItem("Active devices", "Account", null, badge("devices"), "phones logged in remove device", sheet(2)),
        SearchItem("Promo Code", "Account", null, badge("redeem"), "redeem code voucher gift", sheet(324)),
        SearchItem("Login code", "Account", null, badge("logincode"), "sign in another device", sheet(325)),
        SearchItem("Inbox", "Account", null, icons.notificationItem(c, false), "messages notifications news", sheet(102)),
        SearchItem("Switch account", "Account", null, badge("switch"), "accounts add another", sheet(101)),
        SearchItem("Choose your avatar", "Account", null, icons.profileItem(c, false), "avatar picture face photo", sheet(100)),
        SearchItem("Change email", "Account", null, Badge("mail", c, false, null), "email address", sheet(201)),
        SearchItem("Delete account", "Account", null, icons.trashItem(c), "remove erase", sheet(202)),
        SearchItem("Sign out", "Account", null, icons.logoutItem(c), "log out exit account", sheet(321)),
        SearchItem("Protocol", "Connection", null, badge("protocol"), "wireguard openvpn udp tcp ikev2 hyperflow seclink vpn type", sheet(6)),
        SearchItem("DNS Mode", "Connection", null, icons.settingsRowItem("dns", Color(0xFF0EA5E9).packed()),
            "dns cloudflare google quad9 nextdns adguard opendns 1.1.1.1 8.8.8.8 9.9.9.9 45.90.28.0 94.140.14.14 208.67.222.222", sheet(5)),
        SearchItem("Auto-connect", "Connection", null, icons.settingsRowItem("autoconnect", Color(0xFF8B5CF6).packed()),
            "auto connect wifi mobile cellular network startup", sheet(17)),
        SearchItem("Auto-reconnect", "Connection", null, icons.settingsRowItem("autoreconnect", Color(0xFF10B981).packed()),
            "auto reconnect drop retry keepalive") { flags.toggleAutoReconnect(); reportToggleState("Auto-reconnect", flags.getAutoReconnect()); AppSettings.navigateTo("profile") },
        SearchItem("Split tunneling", "Connection", null, badge("split"), "apps bypass vpn exclude include", sheet(32)),
        // The kill switch is the tunnelEnabled flag (AppSettings.killSwitch, the dev tools), Allow LAN serviceEnabled (LanSettings).
        SearchItem("Kill switch", "Connection", null, badge("killswitch"), "block traffic drop leak") {
            // Each toggle entry flips the flag, reads it back so the message states the new value,
            // then goes to the profile page.
            flags.toggleTunnel(); reportToggleState("Kill switch", flags.getTunnelEnabled()); AppSettings.navigateTo("profile")
        },
        SearchItem("Allow LAN", "Connection", null, badge("lan"), "local network printer router") {
            // The same pattern as above, on the serviceEnabled flag.
            flags.toggleService(); reportToggleState("Allow LAN", flags.getServiceEnabled()); AppSettings.navigateTo("profile")
        },
        SearchItem("Speed test", "Connection", null, badge("speed"), "ping download upload mbps", sheet(30)),
        SearchItem("Connection diagnostics", "Connection", null, badge("diag"), "check dns internet problem not connecting", sheet(31)),
        SearchItem("Export diagnostic logs", "Connection", null, badge("logs"), "log report share bug") { DiagnosticsExporter.exportDiagnosticLogs(context) },
        SearchItem("Appearance", "Appearance", null, badge("appearance"), "dark light theme mode night system", sheet(323)),
        SearchItem("Animations", "Appearance", null, badge("animations"), "motion effects") {
            // The same flip, report and profile navigation, for the animations flag.
            flags.toggleAnimations(); reportToggleState("Animations", flags.getAnimations()); AppSettings.navigateTo("profile")
        },
        SearchItem("Map auto zoom", "Appearance", null, badge("mapzoom"), "map zoom fit country") {
            // The same pattern again, for the map auto-zoom flag.
            flags.toggleMapAuto(); reportToggleState("Map auto zoom", flags.getMapAuto()); AppSettings.navigateTo("profile")
        },
        SearchItem("Home Category", "Appearance", null, badge("homecat"), "recent favorites fastest popular quick pick row", sheet(20)),
        SearchItem("Battery optimization", "Appearance", null, badge("battery"), "background power saving") { BatteryOptimizationHelper.openSettings(context) },
        SearchItem("Language", "Appearance", null, badge("language"),
            "english persian farsi russian turkish chinese portuguese \u0641\u0627\u0631\u0633\u06cc", sheet(329)),
        SearchItem("Glass style", "Appearance", null, icons.tuneItem(c), "clear tinted blur transparent") {
            // Unlike the other toggles, this reports "Tinted" or "Clear" directly and stays on the
            // current page.
            flags.toggleGlassTinted(); AppSettings.showError("Glass style: " + if (flags.getGlassTinted()) "Tinted" else "Clear")
        },
        SearchItem("Get Pro", "Plans", null, icons.sparklesItem(c), "buy upgrade subscribe pay crypto toman rial ruble card tetra") { AnalyticsTracker.resetAndInitialize() },
        SearchItem("Manage subscription", "Plans", null, icons.cogItem(c), "renew cancel refund payments history", sheet(313)),
        SearchItem("Check for updates", "Support", null, badge("updates"), "update version new build download") {},
        SearchItem("Help & FAQ", "Support", null, badge("faq"), "questions answers how to", sheet(21)),
        SearchItem("Live chat", "Support", null, badge("chat"), "talk message team", sheet(22)),
        SearchItem("Email us", "Support", null, Badge("mail", c, false, null), "support@mail.example mail") { openUrl(context, "mailto:support@mail.example") },
        SearchItem("Website", "Support", null, icons.compassItem(c), "site.example site web") { openUrl(context, "https://site.example") },
        SearchItem("GitHub", "Support", null, icons.linkItem(c), "repo source code") { openUrl(context, "https://github.com/example-user/example-repo") },
        SearchItem("Open an Issue", "Support", null, Badge("bug_report", c, false, null), "bug report problem github issue") {
            // Opens a new-issue page in whatever handles the link, through openOrSay.
            openUrl(context, "https://github.com/example-user/example-repo/issues/new")
        },
    )
}

/** A server row: accounts that are not pro get the Pro sheet (300); pro accounts pick it as the Servers screen does. */
private fun connectServer(context: Context, server: ServerInfo) {
    // The Pro check happens at tap time, so a server row found while signed out as free still
    // routes to the Pro sheet.
    if (!AccountStore.INSTANCE.isPro) AppSettings.exitCode = 300 else AppSettings.connectTo(context, server)
}

/** "<label> is on" or "<label> is off", as a message. */
private fun reportToggleState(label: String, on: Boolean) {
    // Toggle results are shown through the same showError channel as failures.
    AppSettings.showError(label + if (on) " is on" else " is off")
}

/** Opens a link in whatever answers it. */
private fun openUrl(context: Context, url: String) = openOrSay(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** Starts [intent] in whatever answers it; "Could not open it" when nothing does. */
private fun openOrSay(context: Context, intent: Intent) {
    try {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        // Any failure, such as no app handling the intent, becomes this one message instead of a
        // crash.
        AppSettings.showError("Could not open it")
    }
}

/** The catalogue's "Export diagnostic logs": runs the diagnostics and shares their report as the Diagnostics sheet does. */
object DiagnosticsExporter {
    @JvmStatic
    fun exportDiagnosticLogs(context: Context) {
        // The launch returns at once, so runItemAction closes the panel while the work goes on in
        // AppSettings.scope.
        AppSettings.scope.launch {
            // A fresh map for each export, filled by the diagnostics and read by the report.
            val results = mutableStateMapOf<String, Any?>()
            // coroutineScope suspends until every coroutine started inside it ends, so the report
            // is built from complete results.
            coroutineScope { runNetworkDiagnostics(results) }
            shareDiagnostics(diagnosticsReport(results), context)
        }
    }
}

/** The catalogue's "Battery optimization": the system's battery-optimisation settings. */
object BatteryOptimizationHelper {
    /**
     * When no activity answers this settings action, openOrSay shows its failure message instead.
     */
    fun openSettings(context: Context) = openOrSay(context, Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
}
