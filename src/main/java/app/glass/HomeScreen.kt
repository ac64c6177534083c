/*
 * Builds the home screen in Compose: a headline near the top and a bottom card that stacks recents
 * chips, a location selector beside a connect pill, a time and IP row, and a stats strip. Every
 * composable reads connection state from AppSettings, ConfigFlags and FeatureFlags on each
 * recomposition and keeps only its own animation state. HomeCard and RecentsHost report measured
 * heights to HomeLayoutMetrics. The IP pill and the connect row record their window bounds in
 * AppSettings when layout capture is on. Taps call back into AppSettings to connect, toggle,
 * navigate or mask the IP, and maskIpAddress formats the IP text.
 */
package app.glass

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/* ── Home screen ── */

@Composable
fun HomeScreen(map: State<MapState>? = null) {
    currentGlassStyle()
    LocalDensity.current.density
    val connected = AppSettings.isConnected
    if (connected) AppSettings.vpnIp else AppSettings.homeIp
    // The headline column and HomeCard share one full-size Box, so they overlay each other: one is
    // aligned to the top under the status bar and the other to the bottom, rather than stacked.
    Box(modifier = Modifier.fillMaxSize()) {
        // The map the root keeps, behind the headline and the card.
        if (map != null) MapLayer(map.value)
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(top = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(modifier = Modifier.entranceAnimation(0)) {
                // The order of checks sets the priority. Disconnecting wins over connecting, and
                // both win over connected, so a teardown shows its own text even while isConnected
                // still reads true. The blocked-traffic text appears only when none of the tunnel
                // states apply.
                HeadlineText(
                    text = if (AppSettings.isDisconnecting) "Disconnecting\u2026"
                    else if (AppSettings.isConnecting) "Going Secure\u2026"
                    else if (connected) "You're In Secure"
                    else if (AppSettings.isTrafficBlocked()) "Traffic is blocked"
                    else "You're Not Protected",
                    fontSize = 24,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        HomeCard(Modifier.align(Alignment.BottomCenter).entranceAnimation(2))
    }
}

/* ── Time card ── */

@Composable
fun CompactTimeCard(modifier: Modifier = Modifier) {
    val d = currentGlassStyle()
    val connected = AppSettings.isConnected
    val shape = RoundedCornerShape(Radii.card)
    // Whole seconds of the session, computed as sessionEnd minus sessionStart divided by 1000 and
    // clamped at zero. For example, a start of 10000 and an end of 75500 give 65. It is 0 when not
    // connected or when no start is recorded.
    val elapsed: Long = if (connected && AppSettings.sessionStart > 0L) {
        max(0L, (AppSettings.sampleTime - AppSettings.sessionStart) / 1000)
    } else 0L
    Row(
        modifier = modifier
            .height(40.dp)
            .clip(shape)
            .border(1.5.dp, d.border, shape)
            .background(glassSurfaceColor())
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clock icon receives the same elapsed value as the text, so its hands move with
            // each change of the displayed time.
            LiveClockIcon(tint = d.textSecondary, size = 13.dp, elapsedSeconds = elapsed)
            Spacer(Modifier.width(5.dp))
            GlassText(
                text = "Time",
                fontSize = 11,
                fontWeight = FontWeight.Medium,
                color = d.textSecondary,
                maxLines = 1,
            )
        }
        Spacer(Modifier.width(4.dp))
        // Repeats the elapsed guard, so an unset start shows all zeros rather than a formatted 0.
        // The value is dimmed to the secondary colour whenever the tunnel is down.
        MonoText(
            text = if (connected && AppSettings.sessionStart > 0L) AppSettings.formatDuration(elapsed) else "00:00:00",
            fontSize = 12,
            fontWeight = FontWeight.Bold,
            color = if (connected) d.textPrimary else d.textSecondary,
            singleLine = true,
        )
    }
}


/* ── Compact IP card ── */

@Composable
fun CompactIpCard(modifier: Modifier = Modifier) {
    val d = currentGlassStyle()
    val connected = AppSettings.isConnected
    val connecting = AppSettings.isConnecting
    val disconnecting = AppSettings.isDisconnecting
    val shape = RoundedCornerShape(Radii.card)
    // True in any tunnel state. It picks both the "Virtual IP" label and the branch that reads the
    // VPN address instead of the home one.
    val virtual = connected || connecting || disconnecting
    val masked = ConfigFlags.INSTANCE.getIpMasked()

    // Progress for the IP icon, where 1.5 is the finished state and 0 is rest. The initial value
    // matches the current connection, so the first composition shows the right frame without
    // animating.
    val flicker = remember { Animatable(if (connected) 1.5f else 0f) }
    // Keyed on all three flags, so any state change cancels the running coroutine, including the
    // endless sweep below, and starts a new one.
    LaunchedEffect(connected, connecting, disconnecting) {
        // With animations off, the icon jumps straight to the end state for the current connection
        // and nothing loops.
        if (!ConfigFlags.INSTANCE.getAnimations()) {
            flicker.snapTo(if (connected) 1.5f else 0f)
            return@LaunchedEffect
        }
        if (!connecting && !disconnecting) {
            if (connected) {
                // Replays the sweep only if the icon is not already at its end, so a recomposition
                // while connected does not restart it. The 1.49 threshold absorbs float rounding
                // at 1.5.
                if (flicker.value < 1.49f) {
                    flicker.animateTo(1.5f, tween(1500, easing = LinearEasing))
                }
            } else {
                // Connection dropped and no transition in progress: the icon winds back to rest
                // over 1100 ms, starting from wherever it was.
                flicker.animateTo(0f, tween(1100, easing = LinearEasing))
            }
            return@LaunchedEffect
        }
        // While the tunnel is changing state the icon keeps sweeping.
        while (true) {
            flicker.snapTo(0f)
            flicker.animateTo(1.5f, tween(1500, easing = LinearEasing))
        }
    }

    Box(
        modifier = modifier
            .height(40.dp)
            .onGloballyPositioned {
                // Bounds are stored under "ip_pill" only while layout capture is on, so the map is
                // not written during normal use.
                if (AppSettings.isTourActive) {
                    AppSettings.tourAnchors.put("ip_pill", it.boundsInWindow())
                }
            }
            .clip(shape)
            .border(1.5.dp, d.border, shape)
            .background(glassSurfaceColor())
            .glassClickable { ConfigFlags.INSTANCE.toggleIpMasked() }
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The progress is passed as a lambda, so the icon reads flicker's current value when
            // it asks for it instead of receiving a value fixed at composition.
            AnimatedIcon(name = "ip", tint = d.textSecondary, size = 13.dp, progress = { flicker.value })
            Spacer(Modifier.width(5.dp))
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlassText(
                    text = if (virtual) "Virtual IP" else "Local IP",
                    fontSize = 11,
                    fontWeight = FontWeight.Medium,
                    color = d.textSecondary,
                    maxLines = 1,
                )
                Spacer(Modifier.width(6.dp))
                if (!virtual) {
                    // The shimmer shows only while no home IP exists yet. Once an address is
                    // known, a reload keeps showing the old address instead of flashing the
                    // shimmer.
                    if (AppSettings.homeIp == null && AppSettings.starting) {
                        ShimmerBar(width = 82, height = 12, rounded = true)
                    } else {
                        MonoText(
                            text = maskIpAddress(AppSettings.homeIp?.ip, masked),
                            fontSize = 12,
                            fontWeight = FontWeight.Bold,
                            color = d.textPrimary,
                            singleLine = true,
                            tag = "my_ip",
                        )
                    }
                } else {
                    when {
                        // Branch order matters: both transition states, and a connected state
                        // still loading its address, show the shimmer before the connected branch
                        // can print a possibly stale VPN address.
                        connecting || disconnecting || (connected && AppSettings.starting) ->
                            ShimmerBar(width = 82, height = 12, rounded = true)
                        connected -> MonoText(
                            text = maskIpAddress(AppSettings.vpnIp?.ip, masked),
                            fontSize = 12,
                            fontWeight = FontWeight.Bold,
                            color = d.textPrimary,
                            singleLine = true,
                            tag = null,
                        )
                        else -> MonoText(
                            text = "\u2014",
                            fontSize = 12,
                            fontWeight = FontWeight.Bold,
                            color = d.textSecondary,
                            singleLine = true,
                            tag = null,
                        )
                    }
                }
            }
        }
    }
}


/** Two-column row: time card and IP card. */
@Composable
fun CompactIpRow() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two cards split the row's width 42/58 after the fixed 8 dp gap, so the IP card gets
        // the larger share for the address text.
        CompactTimeCard(Modifier.weight(0.42f))
        CompactIpCard(Modifier.weight(0.58f))
    }
}

/* ── Big connect pill ── */

@Composable
fun ConnectPill(modifier: Modifier = Modifier) {
    val d = currentGlassStyle()
    val connected = AppSettings.isConnected
    val connecting = AppSettings.isConnecting
    // The colour drives the border, the tinted background, the spinner and the label together. It
    // is warning while disconnecting, ok when connected and accent otherwise, with a 240 ms
    // crossfade between them.
    val pillColor by animateColorAsState(
        targetValue = if (AppSettings.isDisconnecting) d.warning else if (connected) d.ok else d.accent,
        animationSpec = tween(240),
        label = "pill",
    )
    val shape = RoundedCornerShape(Radii.card)
    Row(
        modifier = modifier
            .height(56.dp)
            .clip(shape)
            .border(1.6.dp, pillColor, shape)
            .background(pillColor.copy(alpha = if (connected) 0.16f else 0.1f).compositeOver(glassSurfaceColor()))
            .glassClickable { AppSettings.toggleConnection() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner slot exists only while connecting. It grows in over 240 ms and leaves
        // faster, over 140 ms. clip = false lets the scaling spinner draw outside the expanding
        // width instead of being cut off.
        AnimatedVisibility(
            visible = connecting,
            enter = expandHorizontally(tween(240), clip = false) + fadeIn(tween(240)) + scaleIn(tween(240), initialScale = 0.65f),
            exit = shrinkHorizontally(tween(140), clip = false) + fadeOut(tween(140)) + scaleOut(tween(140), targetScale = 0.65f),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(16.dp), contentAlignment = Alignment.Center) {
                    Spinner(color = pillColor, size = 15.dp)
                }
                Spacer(Modifier.width(7.dp))
            }
        }
        // Same priority as the headline: disconnecting, then connecting, then connected. RECONNECT
        // replaces CONNECT only when traffic is blocked.
        val label = if (AppSettings.isDisconnecting) "DISCONNECTING"
        else if (connecting) "CONNECTING"
        else if (connected) "CONNECTED"
        else if (AppSettings.isTrafficBlocked()) "RECONNECT"
        else "CONNECT"
        // Keyed on the label string, so a crossfade runs only when the text actually changes, not
        // on every colour step.
        AnimatedContent(
            targetState = label,
            transitionSpec = { fadeIn(tween(240)) togetherWith fadeOut(tween(140)) },
            contentAlignment = Alignment.Center,
            label = "pillText",
        ) { it: String ->
            GlassText(
                text = it,
                fontSize = 14,
                fontWeight = FontWeight.Bold,
                color = pillColor,
                maxLines = 1,
                letterSpacing = 0.3.sp,
                uppercase = true,
            )
        }
    }
}

/* ── Home card ── */

@Composable
internal fun HomeCard(modifier: Modifier) {
    val d = currentGlassStyle()
    val selected = AppSettings.findSelectedServer()
    val density = LocalDensity.current.density
    // Runs after every successful composition of the card and reports zero header, banner and
    // sheet heights to HomeLayoutMetrics for this layout.
    SideEffect {
        HomeLayoutMetrics.setHeaderHeight(0f)
        HomeLayoutMetrics.setBannerHeight(0f)
        HomeLayoutMetrics.setSheetHeight(0f)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { HomeLayoutMetrics.setHomeCardHeight(min(it.height.toFloat(), density * 380f)) }
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(start = 14.dp, end = 14.dp, bottom = 86.dp),
    ) {
        // Recents sits above the connect row and takes no space when RecentsHost is not showing
        // it.
        Recents()
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned {
                        if (AppSettings.isTourActive) {
                            AppSettings.tourAnchors.put("connect", it.boundsInWindow())
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val shape = RoundedCornerShape(Radii.card)
                Row(
                    modifier = Modifier
                        .weight(0.58f)
                        .height(56.dp)
                        .clip(shape)
                        .border(1.5.dp, d.border, shape)
                        .background(glassSurfaceColor())
                        .glassClickable { AppSettings.navigateTo("servers") }
                        .padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // "__auto__" stands for no selected location. Both AnimatedContent blocks key
                    // on this string, so they change together.
                    val selectedKey = selected?.key ?: "__auto__"
                    // The location list is fetched once and fetched again only when the recents
                    // flag changes. Otherwise every recomposition reuses the remembered list.
                    val servers = remember(FeatureFlags.recentsEnabled()) { NativeVpnBridge.locations() }
                    AnimatedContent(
                        targetState = selectedKey,
                        transitionSpec = {
                            if (!ConfigFlags.INSTANCE.getAnimations()) {
                                // With animations off, the flag swaps instantly with no enter or
                                // exit transition.
                                EnterTransition.None togetherWith ExitTransition.None
                            } else {
                                (fadeIn(tween(380)) +
                                    scaleIn(tween(540, easing = CubicBezierEasing(0.22f, 1.12f, 0.36f, 1f)), initialScale = 0.65f)) togetherWith
                                    (fadeOut(tween(220)) + scaleOut(tween(220), targetScale = 0.85f)) using
                                    // The enter easing overshoots past full scale. clip = false on
                                    // the size transform lets that overshoot draw beyond the 48×36
                                    // box instead of being clipped.
                                    SizeTransform(clip = false)
                            }
                        },
                        label = "swapFlag",
                    ) { targetKey ->
                        val server = if (targetKey == "__auto__") null else servers.firstOrNull { it.key == targetKey }
                        // A key missing from the list, or the auto key, leaves server null. That
                        // case shows the auto icon on an accent-tinted tile instead of a flag.
                        Box(
                            modifier = Modifier
                                .size(width = 48.dp, height = 36.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(d.accent.copy(alpha = 0.22f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (server != null) {
                                FlagImage(code = server.flag, width = 48, height = 36, cornerRadius = 8)
                            } else {
                                GlassIcon(icon = GlassIcons.auto(d.accent), size = 26.dp)
                            }
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    AnimatedContent(
                        targetState = selectedKey,
                        modifier = Modifier.weight(1f),
                        transitionSpec = {
                            if (!ConfigFlags.INSTANCE.getAnimations()) {
                                EnterTransition.None togetherWith ExitTransition.None
                            } else {
                                (fadeIn(tween(420, delayMillis = 90)) +
                                    slideInVertically(tween(560, 70, CubicBezierEasing(0.22f, 1f, 0.36f, 1f))) { it / 2 }) togetherWith
                                    (fadeOut(tween(200)) +
                                        slideOutVertically(tween(220, easing = FastOutLinearInEasing)) { -it / 3 }) using
                                    SizeTransform(clip = false)
                            }
                        },
                        label = "swapName",
                    ) { targetKey ->
                        val server = if (targetKey == "__auto__") null else servers.firstOrNull { it.key == targetKey }
                        // With no matching server, the texts fall back to "Auto" and "Best
                        // Location".
                        Column {
                            GlassText(
                                text = server?.name ?: "Auto",
                                fontSize = 16,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                            )
                            GlassText(
                                text = server?.region ?: "Best Location",
                                fontSize = 11,
                                fontWeight = FontWeight.Normal,
                                color = d.textSecondary,
                                maxLines = 1,
                            )
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                    GlassIcon(
                        icon = GlassIcons.chevronRight(d.textSecondary.copy(alpha = 0.72f)),
                        size = 14.dp,
                        modifier = Modifier.padding(end = 2.dp),
                    )
                }
                // The pill takes the remaining 42% of the row, beside the selector's 58%.
                ConnectPill(Modifier.weight(0.42f))
            }
            Spacer(Modifier.height(8.dp))
            CompactIpRow()
            Spacer(Modifier.height(8.dp))
            StatsStrip(compact = true)
        }
    }
}

/* ── Recents ── */

@Composable
internal fun Recents() {
    val d = currentGlassStyle()
    val context = LocalContext.current
    val servers = NativeVpnBridge.locations()
    // The keys shown as recent chips, ordered by AppSettings. The row appears only when the
    // feature flag is on and at least one key exists.
    val recents = AppSettings.sortedLocations(servers)
    val recentsOn = FeatureFlags.recentsEnabled() && recents.isNotEmpty()
    val border = d.border
    val borderWidth = 1.5.dp
    val surface = glassSurfaceColor()
    val shape = RoundedCornerShape(Radii.chip)
    RecentsHost(visible = recentsOn) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Scale used for the press bounce on the auto chip. It rests at 1.
            val autoScale = remember { Animatable(1f) }
            val scope = rememberCoroutineScope()
            // Auto is active when there is no active server key. The chip then gets an accent
            // border and an accent badge.
            val isAuto = AppSettings.selectedKey == null
            val autoEdge by animateColorAsState(
                targetValue = if (isAuto) d.accent else border,
                animationSpec = tween(240),
                label = "autoEdge",
            )
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .graphicsLayer { scaleX = autoScale.value; scaleY = autoScale.value }
                    .clip(shape)
                    .background(surface, shape)
                    .border(if (isAuto) 1.2.dp else borderWidth, autoEdge, shape)
                    .glassClickable {
                        // The bounce runs on the remembered scope, so it continues after the click
                        // returns. It snaps to 85% and eases back over 220 ms. connectAuto is
                        // called right away and does not wait for the bounce.
                        scope.launch {
                            autoScale.snapTo(0.85f)
                            autoScale.animateTo(1f, tween(220))
                        }
                        AppSettings.connectAuto(context)
                    },
                contentAlignment = Alignment.Center,
            ) {
                AutoBadge(color = if (isAuto) d.accent else d.textPrimary, size = 17.dp)
            }
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(shape)
                    .background(surface, shape)
                    .border(borderWidth, border, shape),
                contentAlignment = Alignment.Center,
            ) {
                // The icon name comes straight from recentsMode. It is drawn filled only in
                // "favorites" mode.
                AnimatedIcon(
                    name = AppSettings.getHomeCategory(),
                    tint = d.accent,
                    size = 17.dp,
                    fill = if (AppSettings.getHomeCategory() == "favorites") 1f else 0f,
                )
            }
            val listState = rememberLazyListState()
            // Scrolls back to the start whenever the first recent or the active server changes, so
            // the newest entry comes into view.
            LaunchedEffect(recents.firstOrNull(), AppSettings.selectedKey) {
                listState.animateScrollToItem(0)
            }
            LazyRow(
                modifier = Modifier
                    .weight(1f)
                    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                    .drawWithContent {
                        drawContent()
                        // Fade out the right edge of the list.
                        drawRect(
                            brush = Brush.horizontalGradient(
                                0f to Color.Black,
                                1f to Color.Transparent,
                                startX = size.width - 28.dp.toPx(),
                                endX = size.width,
                            ),
                            blendMode = BlendMode.DstIn,
                        )
                    },
                state = listState,
                contentPadding = PaddingValues(start = 0.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // Items are keyed by their location key, so a chip keeps its identity when the
                // order changes.
                itemsIndexed(recents, key = { _, k -> k }) { _, key ->
                    val server = servers.firstOrNull { it.key == key }
                    Box(
                        modifier = Modifier
                            .size(width = 44.dp, height = 32.dp)
                            .clip(shape)
                            .background(surface, shape)
                            .border(borderWidth, border, shape)
                            .glassClickable { AppSettings.startConnect(context, key) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // A key with no matching location still renders an empty chip that
                        // connects to that key when tapped.
                        if (server != null) {
                            FlagImage(code = server.flag, width = 22, height = 16, cornerRadius = 3)
                        }
                    }
                }
            }
        }
    }
}

/** Shows [content] with a fade/slide in and out, and reports its height. */
@Composable
fun RecentsHost(visible: Boolean, content: @Composable () -> Unit) {
    // progress, from 0 to 1, drives alpha and vertical offset. shown decides whether the content
    // is in composition at all, so it can stay visible while fading out.
    val progress = remember { Animatable(if (visible) 1f else 0f) }
    var shown by remember { mutableStateOf(visible) }
    val density = LocalDensity.current.density
    // Keyed on visible, so toggling mid-animation cancels the running fade and starts the new
    // direction.
    LaunchedEffect(visible) {
        if (!ConfigFlags.INSTANCE.getAnimations()) {
            progress.snapTo(if (visible) 1f else 0f)
            shown = visible
            return@LaunchedEffect
        }
        // Hide path: fades out over 220 ms first, then removes the content, so the exit is
        // visible.
        if (!visible) {
            progress.animateTo(0f, tween(220, easing = CubicBezierEasing(0.4f, 0f, 0.6f, 1f)))
            shown = false
            return@LaunchedEffect
        }
        // Show path: waits 140 ms, inserts the content, forces progress back to 0 and fades in
        // over 300 ms.
        delay(140L)
        shown = true
        progress.snapTo(0f)
        progress.animateTo(1f, tween(300, easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)))
    }
    if (shown) {
        Box(
            modifier = Modifier
                .onSizeChanged { HomeLayoutMetrics.setRecentsHeight(it.height.toFloat()) }
                .graphicsLayer {
                    alpha = progress.value
                    // Offset in pixels: 8 dp when entering, 6 dp when leaving, scaled by the
                    // remaining progress. Entering at progress 0.5 on density 3 gives (0.5 × 8 ×
                    // 3) = 12 px downward.
                    translationY = (1f - progress.value) * (if (visible) 8f else 6f) * density
                },
        ) {
            content()
        }
    }
    // While hidden, the Box and its onSizeChanged are gone, so zero is reported here instead of
    // leaving the last measured height in place.
    SideEffect {
        if (!shown) {
            HomeLayoutMetrics.setRecentsHeight(0f)
        }
    }
}

/* ── Spinner ── */

@Composable
internal fun Spinner(color: Color, size: Dp = 18.dp) {
    val transition = rememberInfiniteTransition(label = "spin")
    val angle = transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart),
        label = "a",
    )
    // The angle is read inside the graphicsLayer block, so each frame only updates the layer's
    // rotation instead of recomposing the Canvas.
    Canvas(modifier = Modifier.size(size).graphicsLayer { rotationZ = angle.value }) {
        // Spinners of 16 dp and smaller get a thinner stroke. The arc is inset by half the stroke
        // on every side, so the stroke stays inside the canvas.
        val stroke = (if (size <= 16.dp) 2.2 else 2.5).dp.toPx()
        val half = stroke / 2f
        // A 270° arc leaves a quarter-circle gap, which makes the rotation visible.
        drawArc(
            color = color,
            startAngle = 0f,
            sweepAngle = 270f,
            useCenter = false,
            topLeft = Offset(half, half),
            size = Size(this.size.width - stroke, this.size.height - stroke),
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )
    }
}

/** Clock face: the minute hand follows the elapsed time, the second hand animates between ticks. */
@Composable
fun LiveClockIcon(tint: Color, size: Dp, elapsedSeconds: Long) {
    val seconds = elapsedSeconds.toFloat()
    // 6° per elapsed second. The value keeps growing past 360, so 65 s gives 390°, drawn like 30°.
    // Because it never wraps back to 0, each tick animates forward by 6° over 240 ms, with no
    // backward spin.
    val secondAngle by animateFloatAsState(
        targetValue = seconds * 6f,
        animationSpec = if (ConfigFlags.INSTANCE.getAnimations()) tween(240, easing = FastOutSlowInEasing) else snap(),
        label = "clockSec",
    )
    // Also 6° per elapsed minute, with no animation: 65 s gives 65/60 × 6 = 6.5°.
    val minuteAngle = seconds / 60f * 6f
    Canvas(modifier = Modifier.size(size)) {
        // Drawing uses a 24-unit grid fitted to the smaller side: the centre is at 12 units, the
        // ring has a 10-unit radius, and each stroke is 2.15 units wide.
        val unit = this.size.minDimension / 24f
        val center = unit * 12f
        val stroke = unit * 2.15f
        drawCircle(
            color = tint,
            radius = 10f * unit,
            center = Offset(center, center),
            style = Stroke(width = stroke),
        )
        val minuteRad = Math.toRadians(minuteAngle.toDouble())
        val minuteLength = (4.2f * unit).toDouble()
        // x uses sin and y subtracts cos, so 0° points straight up and angles turn clockwise in
        // screen coordinates, where y grows downward.
        drawLine(
            color = tint,
            start = Offset(center, center),
            end = Offset(
                center + (sin(minuteRad) * minuteLength).toFloat(),
                center - (minuteLength * cos(minuteRad)).toFloat(),
            ),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
        val secondRad = Math.toRadians(secondAngle.toDouble())
        val secondLength = (unit * 6.2f).toDouble()
        // The second hand is 6.2 units long against the minute hand's 4.2, and is drawn last, so
        // it sits on top.
        drawLine(
            color = tint,
            start = Offset(center, center),
            end = Offset(
                center + (sin(secondRad) * secondLength).toFloat(),
                center - (secondLength * cos(secondRad)).toFloat(),
            ),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
    }
}

/**
 * Masks an IP for display: IPv4 keeps the first two octets, anything else gets its
 * first four hex digits replaced with '*'.
 */
fun maskIpAddress(ip: String?, masked: Boolean): String {
    // Null or empty input gives an em dash, the same placeholder the IP card uses when no address
    // applies.
    if (ip == null || ip.length == 0) {
        return "\u2014"
    }
    // When masking is off, the input is returned exactly as given, without trimming.
    if (!masked) {
        return ip
    }
    val parts = ip.split('.')
    if (parts.size == 4 && parts.all { part -> part.length > 0 && part.all { Character.isDigit(it) } }) {
        return "${parts[0]}.${parts[1]}.**.**"
    }
    // Any other string has its first four hex-looking characters (digits, or a–f in either case)
    // replaced with '*'. Other characters pass through unchanged. "2001:db8::1" becomes
    // "****:db8::1", and "fe80::1" becomes "****::1".
    var remaining = 4
    val chars = ip.trim().map { c ->
        var out = c
        if (remaining > 0) {
            if (!Character.isDigit(c)) {
                val lower = Character.toLowerCase(c)
                if (lower >= 'a' && lower < 'g') {
                    remaining--
                    out = '*'
                }
            } else {
                remaining--
                out = '*'
            }
        }
        out
    }
    // The input is trimmed before mapping and the joined result is trimmed again, so surrounding
    // whitespace never reaches the display.
    return chars.joinToString("").trim()
}
