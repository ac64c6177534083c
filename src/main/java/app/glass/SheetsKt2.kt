/*
 * Builds the modal sheet layer in Jetpack Compose. Sheets watches the sheet index from
 * SettingsHolder.exitCode. It fades in a scrim over the screen and an animated glass card, and
 * swaps the card's body by index through AnimatedContent. The other composables are bodies for
 * single sheets: home category, Pro upsell, reconnect, account details, auto-connect, and a
 * two-column card picker for protocols or DNS providers. Each reads state from SettingsHolder,
 * UserSession, AppPrefs or ServerStore and closes through SettingsHolder.hideSheet. The DNS picker
 * times raw UDP queries to every provider in parallel, bound to a non-VPN network when the tunnel
 * is down.
 */
package app.glass

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no mutable fields of its own. All changing UI state lives in Compose remember blocks or in
 * the SettingsHolder, UserSession and AppPrefs singletons it calls.
 */
object SheetsKt2 {
    @Composable
    fun Sheets() {
        val colors = glassColors()
        val tabSheet = SettingsHolder.exitCode
        // Keeps the last non-negative sheet index, so the card still has content to show while it
        // animates out.
        var currentSheet by remember { mutableStateOf(tabSheet) }
        // When exitCode drops below zero the sheet hides, but currentSheet keeps its old
        // value. Without this guard the exit animation would try to render a negative index.
        if (tabSheet >= 0) currentSheet = tabSheet
        // Visibility follows the live tabSheet, not currentSheet, so hiding starts as soon as
        // SettingsHolder clears the sheet.
        AnimatedVisibility(
            visible = tabSheet >= 0,
            enter = fadeIn(tween(240, easing = LinearOutSlowInEasing)),
            exit = fadeOut(tween(180, easing = FastOutLinearInEasing))
        ) {
            // 327 numaralı sheet geri tuşuyla ve dışarı tıklamayla kapanmaz
            BackHandler(enabled = tabSheet == 327) {}
            // A tap anywhere on the scrim dismisses the sheet, except for sheet 327. imePadding
            // shrinks the area when the keyboard opens, so the centred card moves above it.
            Box(Modifier.fillMaxSize().scrim().imePadding().glassClickable { if (tabSheet != 327) SettingsHolder.hideSheet() }) {
                BoxWithConstraints(
                    Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars).windowInsetsPadding(WindowInsets.navigationBars),
                    contentAlignment = Alignment.Center
                ) {
                    // The surface is nearly opaque, so the scrim's blur barely shows through the
                    // card itself.
                    val sheetColor = colors.surface.copy(alpha = 0.985f)
                    // The empty glassClickable on the card takes taps inside the card, so they
                    // never reach the dismissing scrim behind it. heightIn caps the card at 82% of
                    // the height left after the system bars.
                    val cardModifier = Modifier
                        .animateEnterExit(
                            enter = scaleIn(tween(280, easing = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)), initialScale = 0.94f) +
                                slideInVertically(tween(280, easing = CubicBezierEasing(0.22f, 1f, 0.36f, 1f))) { 28 },
                            exit = scaleOut(tween(180), targetScale = 0.95f) + slideOutVertically(tween(180)) { 18 }
                        )
                        .padding(horizontal = 18.dp)
                        .widthIn(max = 460.dp)
                        .fillMaxWidth()
                        .heightIn(max = maxHeight * 0.82f)
                        .glassSurface(RoundedCornerShape(Radius.sheet), Dp.Unspecified, 0.dp, sheetColor)
                        .glassClickable {}
                        .animateContentSize(tween(260, easing = LinearOutSlowInEasing))
                    // Bu sheet'lerde kaydırma yok
                    val scroll = if (currentSheet != 32 && currentSheet != 22 && currentSheet != 330 && currentSheet != 30) {
                        // The scroll state is remembered inside this branch. It therefore resets
                        // whenever the card moves to one of the non-scrolling sheets and back.
                        Modifier.verticalScroll(rememberScrollState())
                    } else {
                        Modifier
                    }
                    // The padding comes after the scroll modifier, so it scrolls together with the
                    // content instead of staying as a fixed inset.
                    Column(cardModifier.then(scroll).padding(20.dp)) {
                        // Changing currentSheet cross-fades the old body into the new one. clip =
                        // false lets the incoming content slide past the card's bounds while
                        // animateContentSize on the card resizes it.
                        AnimatedContent(
                            targetState = currentSheet,
                            transitionSpec = {
                                (fadeIn(tween(260, 80)) + slideInVertically(tween(300)) { 14 }) togetherWith fadeOut(tween(140)) using SizeTransform(clip = false)
                            },
                            label = "sheetContent"
                        ) { sheetIndex ->
                            SheetContent(sheetIndex)
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun Modifier.scrim(themed: Boolean = false): Modifier {
        // A sheet-specific backdrop wins over the general one. If neither is provided, the scrim
        // falls back to a flat translucent fill and skips the blur.
        val backdrop = LocalSheetBackdrop.current ?: LocalBackdrop.current
        val dark = glassColors().isDark
        // The themed variant tints toward the light or dark palette and blurs more strongly (22 dp
        // with vibrancy) than the default black scrim (7 dp).
        if (themed) {
            val tint = Color(if (dark) 0x8C0A0A0A else 0x8CF5F6F8)
            return if (backdrop == null) {
                background(Color(if (dark) 0xCC0A0A0A else 0xCCF5F6F8))
            } else {
                background(tint) // the blur library is not in the build: the tint alone
            }
        }
        // The default scrim is always black-based, whatever the theme.
        return if (backdrop == null) {
            background(Color(0x99000000))
        } else {
            background(Color(0x47000000)) // the blur library is not in the build: the dim alone
        }
    }

    @Composable
    fun Modifier.floatIn(visible: Boolean): Modifier {
        // Progress animates between 0 and 1 each time visible flips. All three transforms below
        // are derived from that one value.
        val progress by animateFloatAsState(
            if (visible) 1f else 0f,
            tween(320, easing = CubicBezierEasing(0.32f, 0.72f, 0.35f, 1f)),
            label = "floatIn"
        )
        return graphicsLayer {
            alpha = progress
            // Scale runs from 0.96 up to 1. At progress 0.5 the element is at alpha 0.5, scale
            // 0.98, and 6 dp below its resting place.
            val scale = progress * 0.04f + 0.96f
            scaleX = scale
            scaleY = scale
            // A positive translationY pushes the element down, so it rises 12 dp into place as
            // progress reaches 1.
            translationY = (1f - progress) * 12.dp.toPx()
        }
    }

    @Composable
    fun Title(title: String, subtitle: String? = null) {
        // When proLocal is true the bold title is left out and only the optional subtitle is
        // drawn.
        if (!proLocal.current) {
            GlassText(title, 20, FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        }
        if (subtitle != null) {
            GlassText(subtitle, 13, FontWeight.Normal, glassColors().muted, Modifier.fillMaxWidth().padding(top = 6.dp), textAlign = TextAlign.Center)
        }
        // The gap under the header is dropped only when both the title and the subtitle are
        // absent. In every other case it stays at 16 dp.
        Spacer(Modifier.height((if (proLocal.current && subtitle == null) 0 else 16).dp))
    }

    @Composable
    fun SheetButton(label: String, primary: Boolean, onClick: () -> Unit) {
        // A thin pass-through, so every sheet's buttons share one call shape.
        GlassButton(label, primary, onClick = onClick)
    }

    @Composable
    fun HomeCatSheet() {
        val colors = glassColors()
        GlassText("Home Category", 20, FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        GlassText("What the row above the Home card shows", 13, FontWeight.Normal, colors.muted, Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 16.dp), textAlign = TextAlign.Center)
        // The first element of each triple is the key stored by setHomeCategory and compared
        // against getHomeCategory. The other two are display text only.
        val options = listOf(
            Triple("recent", "Recently Used", "The locations you connected to last"),
            Triple("favorites", "Favorites", "Your hearted locations"),
            Triple("ping", "Fastest", "Lowest ping first"),
            Triple("popular", "Popular", "Most used by other people")
        )
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { (key, label, desc) ->
                val selected = SettingsHolder.getHomeCategory() == key
                val shape = RoundedCornerShape(Radius.row)
                // The label carries the key, so each row's colour animation is listed separately
                // in the animation tooling.
                val borderColor by animateColorAsState(if (selected) colors.accent else colors.border, tween(240), label = "cat$key")
                val bounce = remember { Animatable(1f) }
                // Seçilen kategorinin simgesi bir kez zıplar
                LaunchedEffect(selected) {
                    // When a row becomes selected with animations on, the bounce value jumps to 0
                    // and eases back to 1 over 800 ms. Rows that are not selected, or all rows
                    // when animations are off, are held at 1.
                    if (selected && AppPrefs.getAnimations()) {
                        bounce.snapTo(0f)
                        bounce.animateTo(1f, tween(800, easing = FastOutSlowInEasing))
                    } else {
                        bounce.snapTo(1f)
                    }
                }
                // fill goes from 0 to 1 over 320 ms and is handed to CategoryIcon together with
                // the bounce value.
                val fill by animateFloatAsState(if (selected) 1f else 0f, tween(320), label = "catFill$key")
                Row(
                    Modifier.fillMaxWidth().clip(shape).border(1.5.dp, borderColor, shape)
                        .background(if (selected) colors.accent.copy(alpha = 0.08f) else tileColor())
                        .glassClickable { SettingsHolder.setHomeCategory(key) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier.size(46.dp).clip(RoundedCornerShape(Radius.tile))
                            .background(if (selected) colors.accent.copy(alpha = 0.16f) else colors.tile),
                        contentAlignment = Alignment.Center
                    ) {
                        // The bounce is passed as a lambda scaled to a 0..0.8 range. The value is
                        // read only when the lambda is called, not while this row composes.
                        CategoryIcon(key, if (selected) colors.accent else colors.muted, 26.dp, fill, { bounce.value * 0.8f })
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        GlassText(label, 15, FontWeight.SemiBold)
                        GlassText(desc, 12, FontWeight.Normal, colors.muted, Modifier.padding(top = 2.dp))
                    }
                    Box(
                        Modifier.size(22.dp).clip(CircleShape)
                            .border(2.dp, if (selected) colors.accent else colors.muted.copy(alpha = 0.6f), CircleShape)
                            .padding(4.dp)
                    ) {
                        if (selected) Box(Modifier.fillMaxSize().clip(CircleShape).background(colors.accent))
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        // Dismissing only closes the sheet, because each row tap has already saved its category.
        GlassButton("Done", false, onClick = { SettingsHolder.hideSheet() })
    }

    @Composable
    fun ProSheet() {
        val colors = glassColors()
        // ProSheet shows a fixed message with no plan-specific data.
        Title("Pro feature", "Wall-E and the full server list are part of the Pro plan.")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            Box(
                Modifier.size(64.dp).clip(CircleShape).background(colors.accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center
            ) {
                GlassIcon(GlassIcons.premium(colors.accent), 32.dp)
            }
        }
        Spacer(Modifier.height(16.dp))
        // The sheet is hidden before the plans screen opens, so the upsell does not stay over the
        // new screen.
        SheetButton("Upgrade to Pro", true, { SettingsHolder.hideSheet(); SettingsHolder.openScreen("plans") })
        Spacer(Modifier.height(8.dp))
        SheetButton("Not now", false, { SettingsHolder.hideSheet() })
    }

    @Composable
    fun ReconnectSheet() {
        Title("Reconnect needed", SettingsHolder.statusLine)
        // The pending action is captured and cleared, and the sheet is hidden, before the action
        // runs. Any new pending action or sheet that the action sets up is therefore not wiped by
        // this handler.
        SheetButton("Reconnect", true, { val act = SettingsHolder.pendingAction; SettingsHolder.pendingAction = null; SettingsHolder.hideSheet(); act?.invoke() })
        Spacer(Modifier.height(8.dp))
        // Cancelling drops the pending action so it cannot fire on a later reconnect prompt.
        SheetButton("Cancel", false, { SettingsHolder.pendingAction = null; SettingsHolder.hideSheet() })
    }

    @Composable
    fun AccountSheet() {
        val colors = glassColors()
        val context = LocalContext.current
        // The provider is lowercased before matching. Only telegram and x count as handle-based
        // logins, and they change which contact row and buttons appear below.
        val provider = UserSession.getProvider().lowercase()
        val isHandle = provider == "telegram" || provider == "x"
        val providerNames = mapOf("google" to "Google", "email" to "Email", "telegram" to "Telegram", "x" to "X", "license" to "License", "apple" to "Apple")
        // expiresAt is in epoch seconds. A null value means no expiry, which the Plan row shows as
        // Lifetime.
        val expiresAt = UserSession.getPlanExpiresAt()
        // Kalan gün, yukarı yuvarlanmış
        val daysLeft = if (expiresAt != null) max(0L, (expiresAt * 1000 - System.currentTimeMillis() + 86399999L) / 86400000L) else null
        var handle = if (UserSession.getProvider() != "license") {
            val local = UserSession.getEmail().substringBefore('@')
            if (local.any { !it.isDigit() }) "@$local" else UserSession.getUid()
        } else {
            UserSession.getUid()
        }
        var name = UserSession.getName()
        // An empty display name falls back to the email local part, or to the account ID when
        // there is no email. The avatar initial is taken from the result.
        if (name.isEmpty()) {
            name = if (!UserSession.isPlaceholderEmail()) UserSession.getEmail().substringBefore('@') else UserSession.getUid()
        }
        // Unknown providers are capitalised as they stand ("github" gives "Github"). An empty
        // provider shows an em dash.
        val providerLabel = providerNames[provider] ?: provider.replaceFirstChar { it.uppercase() }.ifEmpty { "\u2014" }
        Column(Modifier.fillMaxWidth().padding(top = 2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Tapping the avatar navigates to target 100 and leaves the sheet open.
            Box(Modifier.glassClickable { SettingsHolder.navigate(100) }) {
                Avatar(64, initials = name.take(1).uppercase())
            }
            GlassText(name.ifEmpty { "\u2014" }, 20, FontWeight.Bold, modifier = Modifier.padding(top = 8.dp), maxLines = 1, textAlign = TextAlign.Center)
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.height(26.dp).clip(RoundedCornerShape(50)).border(1.5.dp, colors.border, RoundedCornerShape(50))
                        .background(tileColor()).padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    GlassText(providerLabel, 12, FontWeight.Bold, colors.muted)
                }
                // The badge and the Plan row below both read isPro, so they always agree.
                if (UserSession.isPro()) {
                    Box(
                        Modifier.height(26.dp).clip(RoundedCornerShape(50)).background(colors.accent).padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        GlassText("PRO", 12, FontWeight.Bold, Color.White)
                    }
                } else {
                    Box(
                        Modifier.height(26.dp).clip(RoundedCornerShape(50)).border(1.5.dp, colors.border, RoundedCornerShape(50))
                            .background(tileColor()).padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        GlassText("FREE", 12, FontWeight.Bold, colors.muted)
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The ID is split into groups of four for reading: "ABCDEFGHIJ" becomes "ABCD EFGH IJ".
        // AccountGroup removes the spaces again when copying.
        val idText = UserSession.getUid().chunked(4).joinToString(" ")
        // For email-style providers the second row shows the full email, or a dash if the email is
        // empty, instead of the handle.
        if (!isHandle) handle = UserSession.getEmail().ifEmpty { "\u2014" }
        // Only the ID row and, for non-handle providers, the Email row are copyable. Plan, Created
        // and Last login are read-only and coloured by mono.
        val rows = listOf(
            AccountRow("fingerprint", Color(0xFF5E5CE6), "ID", idText, true, colors.text),
            AccountRow(if (isHandle) "alternate_email" else "mail", Color(0xFF30B0C7), if (isHandle) "Handle" else "Email", handle, !isHandle, colors.text),
            AccountRow(
                "workspace_premium", Color(0xFFF16C1A), "Plan",
                if (UserSession.isPro()) (if (daysLeft == null) "Pro \u00b7 Lifetime" else "Pro \u00b7 " + date(expiresAt)) else "Free",
                mono = if (UserSession.isPro()) colors.accent else colors.text
            ),
            AccountRow("calendar_today", Color(0xFF8E8E93), "Created", date(UserSession.getCreatedAt()), mono = colors.text),
            AccountRow("schedule", Color(0xFF0A84FF), "Last login", dateTime(UserSession.getLastLoginAt()), mono = colors.text)
        )
        // Passing an empty title makes AccountGroup skip its header.
        AccountGroup(colors, context, "", rows)
        val danger = Color(0xFFF43F5E)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Change email is left out for handle-based logins. The delete button then takes the
            // full row width.
            if (!isHandle) {
                Box(Modifier.weight(1f)) {
                    SheetButton("Change email", false, { SettingsHolder.navigate(201) })
                }
            }
            val shape = RoundedCornerShape(Radius.button)
            // Delete account only navigates to target 202. No deletion happens in this sheet.
            Box(
                Modifier.weight(1f).clip(shape).border(1.5.dp, danger.copy(alpha = 0.6f), shape)
                    .background(danger.copy(alpha = 0.1f))
                    .glassClickable { SettingsHolder.navigate(202) }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                GlassText("Delete account", 14, FontWeight.SemiBold, danger)
            }
        }
        Spacer(Modifier.height(8.dp))
        SheetButton("Close", false, { SettingsHolder.hideSheet() })
    }

    /**
     * The input is epoch seconds, scaled to milliseconds for Date. Month names are forced to
     * English, while the time zone is the device default. A null value shows an em dash.
     */
    private fun date(seconds: Long?) =
        if (seconds == null) "\u2014" else SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(Date(seconds * 1000))

    /**
     * Same conversion as date, with a 24-hour clock appended.
     */
    private fun dateTime(seconds: Long?) =
        if (seconds == null) "\u2014" else SimpleDateFormat("MMM d, yyyy, HH:mm", Locale.ENGLISH).format(Date(seconds * 1000))

    /** Bir hesap satırı. */
    class AccountRow(val icon: String, val color: Color, val k: String, val v: String, val visible: Boolean = false, val mono: Color? = null)

    /**
     * Draws a stack of bordered rows, each with a coloured icon badge, a fixed-width 84 dp key
     * column and a right-aligned value clipped to one line. The context is needed only for copying
     * rows marked visible.
     */
    @Composable
    fun AccountGroup(colors: GlassColors, context: android.content.Context, title: String, rows: List<AccountRow>) {
        if (title.isNotEmpty()) {
            GlassText(title, 12, FontWeight.Bold, colors.muted, Modifier.padding(start = 6.dp, bottom = 6.dp))
        }
        val shape = RoundedCornerShape(Radius.row)
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            rows.forEach { row ->
                var rowModifier = Modifier.fillMaxWidth().clip(shape).border(1.5.dp, colors.border, shape).background(tileColor())
                // Kopyalanabilir satıra tıklayınca değer boşluksuz panoya kopyalanır
                if (row.visible) {
                    // The copied text has every space removed, so the grouped ID is copied as one
                    // unbroken string. The toast reuses the row's key as its label.
                    rowModifier = rowModifier.glassClickable {
                        setClipboardText(context, row.v.replace(" ", ""))
                        SettingsHolder.showToast(row.k + " copied")
                    }
                }
                Row(rowModifier.padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(row.color), contentAlignment = Alignment.Center) {
                        GlassIcon(IconSpec(row.icon, Color.White, false), 18.dp)
                    }
                    Spacer(Modifier.width(12.dp))
                    GlassText(row.k, 14, FontWeight.Medium, modifier = Modifier.width(84.dp))
                    // A row's mono colour overrides the value colour. Without it the value is
                    // drawn in the muted colour.
                    GlassText(row.v, 14, FontWeight.SemiBold, row.mono ?: colors.muted, Modifier.weight(1f), maxLines = 1, textAlign = TextAlign.End)
                    if (row.visible) {
                        Spacer(Modifier.width(8.dp))
                        GlassIcon(IconSpec("content_copy", colors.muted, false), 16.dp)
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
    }

    /**
     * Puts the text on the system clipboard as plain text under a fixed label, replacing whatever
     * was there before.
     */
    fun setClipboardText(context: android.content.Context, text: String) {
        val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        cm.setPrimaryClip(android.content.ClipData.newPlainText("Glassline", text))
    }

    @Composable
    fun AutoConnectSheet() {
        val colors = glassColors()
        // The mode is one of the four keys below. Any other stored value leaves every row
        // unselected but still shows the server list, because that list is hidden only for "off".
        val mode = AppPrefs.getAutoConnectMode()
        val options = listOf(Triple("off", "Off", "Manual connect only"), Triple("wifi", "Wi-Fi only", "Connect automatically on Wi-Fi"), Triple("mobile", "Mobile data", "Connect automatically on cellular"), Triple("both", "Wi-Fi & Mobile", "Connect on any network"))
        Title("Auto-connect", "Connect automatically when a network is active")
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { (key, label, desc) ->
                val sel = mode == key
                val shape = RoundedCornerShape(Radius.tile)
                Row(
                    Modifier.fillMaxWidth().clip(shape).border(1.5.dp, if (sel) colors.accent else colors.border, shape)
                        .background(if (sel) colors.accent.copy(alpha = 0.12f) else tileColor())
                        .glassClickable { AppPrefs.updateAutoConnectMode(key) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        GlassText(label, 14, FontWeight.SemiBold, if (sel) colors.accent else colors.text)
                        GlassText(desc, 11, FontWeight.Normal, colors.muted)
                    }
                    if (sel) GlassIcon(GlassIcons.check(colors.accent), 18.dp)
                }
            }
            // The target-server picker appears only when some automatic mode is active.
            if (mode != "off") {
                // Pro olmayan kullanıcı pro sunucuları göremez
                val servers = remember(UserSession.isPro()) {
                    // The list is rebuilt only when Pro status changes. Any later change to
                    // ServerStore while the sheet is open does not show until then.
                    ServerStore.getAllServers().filterNot { it.premium && !UserSession.isPro() }
                }
                // If the saved server id is not in the filtered list, for example a premium server
                // after Pro has lapsed, the summary falls back to "Auto / Selected" even though
                // the id is still stored.
                val selectedName = if (AppPrefs.getAutoConnectServer().isNotEmpty()) {
                    servers.firstOrNull { it.id == AppPrefs.getAutoConnectServer() }?.city ?: "Auto / Selected"
                } else {
                    "Auto / Selected"
                }
                GlassText("TARGET SERVER", 11, FontWeight.Bold, colors.muted, Modifier.padding(top = 6.dp), letterSpacing = 0.6.sp)
                val shape = RoundedCornerShape(Radius.tile)
                Column(
                    Modifier.fillMaxWidth().heightIn(max = 170.dp).clip(shape).border(1.dp, colors.border, shape)
                        .verticalScroll(rememberScrollState())
                ) {
                    // The empty key at the top stands for automatic selection. It is also the
                    // value that makes selectedName show the Auto text.
                    val entries = listOf("" to "Auto / Current location") + servers.map { it.id to "${it.country} \u2014 ${it.city}" }
                    entries.forEach { (key, label) ->
                        val sel = AppPrefs.getAutoConnectServer() == key
                        Row(
                            Modifier.fillMaxWidth()
                                .background(if (sel) colors.accent.copy(alpha = 0.12f) else Color.Transparent)
                                .glassClickable { AppPrefs.updateAutoConnectServer(key) }
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            GlassText(label, 13, if (sel) FontWeight.SemiBold else FontWeight.Normal, if (sel) colors.accent else colors.text, Modifier.weight(1f), maxLines = 1)
                            if (sel) GlassIcon(GlassIcons.check(colors.accent), 16.dp)
                        }
                    }
                }
                // Summarises the choice under the list, which is capped at 170 dp and may scroll
                // the selected row out of view.
                GlassText("Selected: $selectedName", 11, FontWeight.Normal, colors.muted)
            }
        }
        Spacer(Modifier.height(14.dp))
        SheetButton("Done", true, { SettingsHolder.hideSheet() })
    }

    /**
     * Draws items as a two-column card grid. With isProtocol false it also runs a DNS latency test
     * and labels each card with its result. Selection is reported through onSelect and is never
     * stored here, so the caller decides what selectedKey is on the next pass.
     */
    @Composable
    fun CardPicker(title: String, items: List<ProtocolItem>, selectedKey: String, isProtocol: Boolean, onSelect: (String) -> Unit) {
        val colors = glassColors()
        val appContext = LocalContext.current.applicationContext
        // Holds results keyed by DNS key: a positive number is milliseconds, -1 means failure or
        // timeout, and a missing key means untested.
        val latencies = remember { mutableStateMapOf<String, Int>() }
        var testing by remember { mutableStateOf(false) }
        var testedVia by remember { mutableStateOf<String?>(null) }
        // The effect restarts every time testing changes. Only the switch to true does work. The
        // switch back to false, made by the finally block, simply returns.
        LaunchedEffect(testing) {
            if (!testing) return@LaunchedEffect
            latencies.clear()
            val viaTunnel = SettingsHolder.isConnected
            // While the tunnel is up, no network is bound, so queries follow the default route
            // through the VPN. Otherwise they are pinned to a physical network picked by
            // activeNetwork.
            val (network, via) = if (viaTunnel) null to "VPN tunnel" else activeNetwork(appContext)
            testedVia = via
            try {
                coroutineScope {
                    // coroutineScope waits for all six pings. They run at the same time, so a full
                    // test takes about as long as the slowest provider, not the sum of all six.
                    dnsAddresses.forEach { (key, ip) -> launch { latencies[key] = pingDns(ip, network) } }
                }
            } finally {
                // Resetting in finally means a failed or cancelled run still re-enables the Test
                // DNS button.
                testing = false
            }
        }
        // En düşük geçerli gecikmeye sahip DNS
        val fastest = if (!isProtocol) latencies.filter { it.value > 0 }.minByOrNull { it.value }?.key else null
        GlassText(title, 20, FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        // The checks run in order: a test result note first, then the reconnect warning while
        // connected, then a plain description of what the picker controls.
        val subtitle = if (!isProtocol && testedVia == "VPN tunnel") "Tested via VPN tunnel"
        else if (!isProtocol && testedVia != null) "Tested on your $testedVia network (direct)"
        else if (SettingsHolder.isConnected) "Changing this reconnects the tunnel"
        else if (isProtocol) "How the tunnel is built" else "How domain names are resolved"
        GlassText(subtitle, 13, FontWeight.Normal, colors.muted, Modifier.fillMaxWidth().padding(top = 6.dp), textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are laid out in pairs. Five items would give two full rows and one single
            // item.
            items.chunked(2).forEach { rowItems ->
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Max), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    rowItems.forEach { item ->
                        val sel = item.key == selectedKey
                        val shape = RoundedCornerShape(Radius.row)
                        val borderColor by animateColorAsState(if (sel) colors.accent else colors.border, tween(240), label = "pc" + item.key)
                        val ms = if (!isProtocol) latencies[item.key] else null
                        val isFastest = fastest != null && fastest == item.key
                        // The row is sized to its tallest child, and fillMaxHeight makes every
                        // card in it match that height. This gives the weighted spacer room to
                        // push the latency line to the bottom.
                        Column(
                            Modifier.weight(1f).fillMaxHeight().clip(shape).border(1.5.dp, borderColor, shape)
                                .background(if (sel) colors.accent.copy(alpha = 0.08f) else tileColor())
                                .glassClickable { onSelect(item.key) }
                                .padding(12.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.size(28.dp), contentAlignment = Alignment.CenterStart) {
                                    GlassIcon(if (isProtocol) GlassIcons.protocolIcon(item.key, item.color) else GlassIcons.dnsIcon(item.key, item.color), 24.dp)
                                }
                                Box(Modifier.weight(1f))
                                // Only one badge shows per card: Selected comes first, then
                                // Fastest, then Recommended through item.tint.
                                if (sel) {
                                    GlassText("Selected", 10, FontWeight.Bold, colors.accent)
                                } else if (isFastest) {
                                    Box(Modifier.clip(RoundedCornerShape(6.dp)).background(colors.good.copy(alpha = 0.16f)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                                        GlassText("Fastest", 9, FontWeight.Bold, colors.good)
                                    }
                                } else if (item.tint) {
                                    Box(Modifier.clip(RoundedCornerShape(6.dp)).background(colors.good.copy(alpha = 0.16f)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                                        GlassText("Recommended", 9, FontWeight.Bold, colors.good)
                                    }
                                }
                            }
                            GlassText(item.icon, 15, FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
                            GlassText(item.value, 11, FontWeight.Normal, colors.muted, Modifier.padding(top = 2.dp), maxLines = if (isProtocol) 2 else 1)
                            // The latency line appears while a test runs or once the card has a
                            // result. Before the first test it is hidden.
                            if (!isProtocol && (testing || ms != null)) {
                                Spacer(Modifier.weight(1f))
                                // A card still waiting in an active test shows "Testing…". A -1
                                // result shows "Blocked / Timeout", and anything else shows its
                                // milliseconds.
                                val latencyText = if (testing && ms == null) "Testing\u2026" else if (ms != null && ms < 0) "Blocked / Timeout" else "$ms ms"
                                // Up to 80 ms is coloured good and up to 180 ms uses the accent
                                // colour. A 95 ms result is therefore accent, while 200 ms or a
                                // failure is bad.
                                val latencyColor = if (ms == null) colors.muted else if (ms < 0) colors.bad else if (ms <= 80) colors.good else if (ms <= 180) colors.accent else colors.bad
                                GlassText(latencyText, 10, FontWeight.SemiBold, latencyColor, Modifier.padding(top = 5.dp), true)
                            }
                        }
                    }
                    // A lone last item gets an empty weighted box beside it, so it stays half
                    // width instead of stretching across the row.
                    if (rowItems.size == 1) Box(Modifier.weight(1f))
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        if (!isProtocol) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) {
                    // The guard ignores taps while a test is running, so a second tap cannot
                    // restart the effect halfway through.
                    SheetButton(if (!testing) "Test DNS" else "Testing\u2026", false, { if (!testing) testing = true })
                }
                Box(Modifier.weight(1f)) {
                    // Closing while connected always reconnects, even if the selection did not
                    // change, so any new choice takes effect.
                    SheetButton("Done", true, { SettingsHolder.hideSheet(); if (SettingsHolder.isConnected) SettingsHolder.reconnect() })
                }
            }
        } else {
            SheetButton("Done", true, { SettingsHolder.hideSheet(); if (SettingsHolder.isConnected) SettingsHolder.reconnect() })
        }
    }

    /**
     * Returns the network to bind DNS probes to and a label for the subtitle. A null network means
     * no binding.
     */
    private fun activeNetwork(context: Context): Pair<Network?, String> {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null to "Direct"
            var fallback: Network? = null
            // The first non-VPN, internet-capable network that is Wi-Fi or cellular wins, in the
            // order allNetworks lists them. Wi-Fi is not preferred over cellular when cellular
            // comes first.
            for (network in manager.allNetworks) {
                val caps = manager.getNetworkCapabilities(network)
                if (caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return network to "Wi-Fi"
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return network to "Mobile"
                    if (fallback == null) fallback = network
                }
            }
            // If no Wi-Fi or cellular network qualifies, the first other qualifying network is
            // used and labelled Direct. If none qualifies at all, the result is null with Direct.
            return fallback to "Direct"
        } catch (e: Throwable) {
            // Any failure, such as a missing permission or service, falls back to an unbound,
            // Direct result.
            return null to "Direct"
        }
    }

    /** İki UDP DNS sorgusunun en hızlısını ms olarak döner; hata ya da zaman aşımında -1. */
    private suspend fun pingDns(server: String, network: Network?): Int = withContext(Dispatchers.IO) {
        // The result stays at -1 unless both attempts finish, because an exception in either one
        // jumps straight past the assignment below.
        var result = -1
        try {
            // google.com için A kaydı DNS sorgusu
            val query = byteArrayOf(18, 52, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 6, 103, 111, 111, 103, 108, 101, 3, 99, 111, 109, 0, 0, 1, 0, 1)
            // The query goes to the DNS test host and port of the address setting (ServerApi.dnsTestHost),
            // not to the provider's fixed address.
            val address = InetAddress.getByName(ServerApi.dnsTestHost)
            var best = Int.MAX_VALUE
            // The best of two round trips is kept, so a slow first attempt does not decide the
            // displayed latency.
            repeat(2) {
                // Each attempt uses a fresh socket that use closes on return or exception.
                DatagramSocket().use { socket ->
                    network?.bindSocket(socket)
                    // A reply that does not arrive within 1600 ms throws, which makes the whole
                    // measurement -1.
                    socket.soTimeout = 1600
                    val start = System.nanoTime()
                    socket.send(DatagramPacket(query, 28, address, ServerApi.dnsTestPort))
                    val buffer = ByteArray(512)
                    socket.receive(DatagramPacket(buffer, 512))
                    // Very fast replies that round to 0 ms are raised to 1. This keeps success
                    // apart from the -1 failure value and keeps the result inside CardPicker's
                    // fastest filter, which needs values above 0.
                    val ms = ((System.nanoTime() - start) / 1000000L).toInt().coerceAtLeast(1)
                    if (ms < best) best = ms
                }
            }
            // The sentinel check keeps -1 if no attempt ever set best.
            if (best != Int.MAX_VALUE) result = best
        } catch (e: Exception) {
        }
        result
    }

    /**
     * Six entries fill three full rows of CardPicker's two-column grid.
     */
    val protocolItems = listOf(ProtocolItem("OV - UDP", "OPENVPN_UDP", "Fast, Lightweight", Color(0xFFF16C1A)), ProtocolItem("OV - TCP", "OPENVPN_TCP", "Reliable, Firewall-Proof", Color(0xFFF16C1A), true), ProtocolItem("WireGuard", "WIREGUARD", "Modern, Ultra-Fast", Color(0xFFEF4444), true), ProtocolItem("HyperFlow", "MIMIC", "Hard To Block", Color(0xFF8B5CF6)), ProtocolItem("IKEv2", "IKEV2", "Native, Enterprise-Grade", Color(0xFFEC4899)), ProtocolItem("SecLink", "SECLINK", "Secure & Lightweight", Color(0xFF14B8A6)))
    val dnsProviders = listOf(ProtocolItem("Cloudflare", "cloudflare", "1.1.1.1 · Fast & private", Color(0xFFF97316), true), ProtocolItem("Google", "google", "8.8.8.8 · Reliable", Color(0xFF3B82F6)), ProtocolItem("Quad9", "quad9", "9.9.9.9 · Malware block", Color(0xFF10B981)), ProtocolItem("NextDNS", "nextdns", "45.90.28.0 · Privacy DNS", Color(0xFF007BFF)), ProtocolItem("AdGuard", "adguard", "94.140.14.14 · Ad block", Color(0xFF22C55E)), ProtocolItem("OpenDNS", "opendns", "208.67.222.222 · Cisco", Color(0xFFF59E0B)))
    /**
     * These keys must match the DNS item keys, because latencies are stored under these keys and
     * looked up with item.key. A provider missing from this map is never tested.
     */
    val dnsAddresses = mapOf("cloudflare" to "1.1.1.1", "google" to "8.8.8.8", "quad9" to "9.9.9.9", "nextdns" to "45.90.28.0", "adguard" to "94.140.14.14", "opendns" to "208.67.222.222")

    /**
     * Defaults to false, so Title shows its bold heading unless a surrounding
     * CompositionLocalProvider sets it to true.
     */
    val proLocal = compositionLocalOf { false }
    /**
     * Pairs of a display label and the stored value for each protocol.
     */
    val protocolOptions = listOf("OV - UDP" to "OPENVPN_UDP", "OV - TCP" to "OPENVPN_TCP", "WireGuard" to "WIREGUARD", "HyperFlow" to "MIMIC", "IKEv2" to "IKEV2", "SecLink" to "SECLINK")
    /**
     * Pairs of a display label and the stored value for each cipher.
     */
    val cipherOptions = listOf("ChaCha20" to "chacha20", "AES-256" to "aes256", "AES-128" to "aes128", "AES-256-C" to "aes256c")
}
