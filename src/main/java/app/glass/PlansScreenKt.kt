/*
 * Renders a two-tab plans screen (Free and Pro) whose state lives in PricingRepository and
 * FeatureFlags rather than in local Compose state. PlansScreen starts a price load, then shows the
 * tab bar and whichever tab PricingRepository reports as selected. Tab and plan clicks write back
 * to the repository through selectProPlanTab and setPeriodIndex, and the composables read those
 * values again to mark the selection. The Pro tab assumes the price, label, month and period-key
 * lists share the same indices. Optional rows appear only when LocalWidthDp reaches a width
 * threshold.
 */
package app.glass

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import java.util.Locale

// Available size hint; extra perks and the support row only show when it is large enough.
val LocalWidthDp = compositionLocalOf { defaultWidthDp() }

/**
 * Supplies the LocalWidthDp fallback; at 700 dp it is below the 740, 780 and 800 dp thresholds
 * used below, so those optional rows stay hidden unless a provider supplies a larger value.
 */
fun defaultWidthDp(): Dp {
    return 700.dp
}

@Composable
fun PlansScreen() {
    // Keyed on Unit, so the load runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { AnalyticsTracker.loadPaymentOptions() }
    BoxWithConstraints(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
        CompositionLocalProvider(LocalWidthDp provides LocalConfiguration.current.screenWidthDp.dp) {
            Column {
                // A Pro account sees its plan; a free one the Free and Pro tabs.
                if (AccountStore.INSTANCE.isPro) ActiveSub() else {
                    PlansTabs()
                    // Any index other than 0 shows the Pro tab.
                    if (PricingRepository.selectedTabIndex() == 0) FreeTab() else ProTab()
                }
            }
        }
    }
}

@Composable
private fun PlansTabs() {
    val g = currentGlassStyle()
    val sel = PricingRepository.selectedTabIndex()
    // Animates the selected index as a float, so frac moves smoothly from 0 to 1 when switching to
    // Pro and back.
    val frac by animateFloatAsState(sel.toFloat(), tween(260), label = "plansTab")
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .glassSurface(RoundedCornerShape(GlassRadius.row))
            .padding(4.dp)
    ) {
        // maxWidth is measured inside the 4 dp padding, so each half is one tab's width.
        val tabW = maxWidth / 2
        // The indicator slides by a share of one tab width; with maxWidth 320 dp, tabW is 160 dp
        // and frac 0.5 mid-animation puts it at 80 dp.
        val indicatorOffset = frac * tabW
        // Drawn before the Row so the labels paint on top of the accent indicator.
        Box(
            Modifier
                .padding(start = indicatorOffset)
                .width(tabW)
                .fillMaxSize()
                .clip(RoundedCornerShape(GlassRadius.indicator))
                .background(g.accent)
        )
        Row(Modifier.fillMaxSize()) {
            listOf("Free", "Pro").forEachIndexed { i, label ->
                val tabColor by animateColorAsState(if (sel == i) Color.White else g.textMuted, tween(200), label = "tabc$i")
                Row(
                    Modifier.weight(1f).fillMaxSize().glassClickable({ PricingRepository.selectProPlanTab(i) }),
                    Arrangement.Center,
                    Alignment.CenterVertically
                ) {
                    GlassIcon(if (i == 0) GlassIcons.freeTab(tabColor) else GlassIcons.proTab(tabColor, true), 18.dp)
                    Spacer(Modifier.width(8.dp))
                    GlassText(label, 15, FontWeight.Bold, tabColor)
                }
            }
        }
    }
}

@Composable
private fun FreeTab() {
    val g = currentGlassStyle()
    val usedM = FeatureFlags.usedMb
    val limitM = FeatureFlags.freeLimitMb
    // Falls back to 0 when the limit is 0 or negative, which keeps the division from running; for
    // example 3584 of 7168 MB gives 0.5.
    val pct = if (limitM > 0) (usedM / limitM) else 0.0
    // Clamped to 0..1 so usage over the limit shows a full bar; the tween runs 900 ms after a 150
    // ms delay.
    val bar by animateFloatAsState(pct.coerceIn(0.0, 1.0).toFloat(), tween(900, 150), label = "freeBar")
    // Requires a positive limit, so a zero limit never shows the over-limit danger color.
    val reached = limitM > 0 && usedM >= limitM
    Column(Modifier.fillMaxWidth().glassSurface(RoundedCornerShape(GlassRadius.card)).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .border(1.5.dp, g.border, RoundedCornerShape(11.dp)),
                contentAlignment = Alignment.Center
            ) {
                GlassIcon(GlassIcons.freePlan(g.text), 20.dp)
            }
            Spacer(Modifier.width(12.dp))
            GlassText("Free plan", 17, FontWeight.Bold, modifier = Modifier.weight(1f))
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(g.success.copy(alpha = 0.16f))
                    .padding(10.dp, 4.dp)
            ) {
                GlassText("Current", 11, FontWeight.Bold, g.success)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            // Uses danger color once usage reaches or passes the limit; the same flag colors the
            // bar fill.
            GlassText(formatDataSize(usedM), 26, FontWeight.Bold, if (reached) g.danger else g.text, tabular = true, emphasis = true)
            Spacer(Modifier.width(8.dp))
            GlassText("of " + formatDataSize(limitM) + " this month", 13, FontWeight.Normal, g.textMuted, Modifier.padding(bottom = 2.dp))
        }
        Spacer(Modifier.height(8.dp))
        Box(Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(g.track)) {
            Box(
                Modifier
                    .fillMaxWidth(bar.coerceAtLeast(0.02f))
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(if (reached) g.danger else g.accent)
            )
        }
    }
    val widthDp = LocalWidthDp.current
    // Each pair is a label and whether the Free plan includes it; included items come first, then
    // the Pro-only items that PerkList marks with a lock.
    val perks = mutableListOf<Pair<String, Boolean>>(
        "7 GB every week" to true,
        "Free locations: Finland, Frankfurt, France" to true
    )
    // Inserted before the excluded items so the included rows stay grouped together.
    if (widthDp >= 740.dp) perks.add("WireGuard protocol" to true)
    perks.add("Unlimited data" to false)
    perks.add("Every location and protocol" to false)
    perks.add("Wall-E ad and tracker blocking" to false)
    PerkList(perks)
    if (widthDp >= 800.dp) SupportRow()
    // Switches to the Pro tab rather than starting a purchase.
    PrimaryCta("See Pro plans", null) { PricingRepository.selectProPlanTab(1) }
}

/** ActiveSub's further stat cells at 800 dp and wider: the session's data, download rate and latency, as AppSettings keeps them. */
@Composable
fun StatsExtras() {
    val ping = AppSettings.lastLatencyMs
    StatCells(listOf("Session data" to formatDataSize(AppSettings.receivedBytes / 1048576.0),
        "Download" to String.format(Locale.ENGLISH, "%.1f kbps", AppSettings.rxRateKbps), "Ping" to if (ping >= 0) "$ping ms" else "\u2014"))
}

@Composable
private fun ProTab() {
    val g = currentGlassStyle()
    val prices = PricingRepository.getPrices()
    // Index 0 is treated as the monthly price that every other plan's saving is measured against,
    // so prices must not be empty.
    val base = prices[0]
    val sel = PricingRepository.getPeriodIndex()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Labels drive the loop, so prices, getPlanMonths and the period keys need at least as
        // many entries, indexed the same way.
        PricingRepository.getPlanLabels().forEachIndexed { i, label ->
            val total = prices[i]
            val perMonth = total / PricingRepository.getPlanMonths()[i]
            // Saving is the per-month discount against the base, rounded; with base 10.00 and a
            // 3-month total of 27.00, perMonth is 9.00 and saving is 10. It is 0 for the first row
            // or a zero base, and negative values are hidden later.
            val saving = if (i > 0 && base > 0) Math.round((1 - perMonth / base) * 100).toInt() else 0
            val selected = sel == i
            val shape = RoundedCornerShape(GlassRadius.card)
            val edge by animateColorAsState(if (selected) g.accent else g.border, tween(220), label = "planEdge$i")
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .border(if (selected) 2.dp else 1.5.dp, edge, shape)
                    .background(if (selected) g.accent.copy(alpha = 0.08f) else glassFill())
                    .glassClickable({ selectPlan(i) })
                    .padding(16.dp, 11.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .border(2.dp, if (selected) g.accent else g.textMuted.copy(alpha = 0.5f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    if (selected) {
                        Box(Modifier.size(12.dp).clip(CircleShape).background(g.accent))
                    }
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        GlassText(label, 16, FontWeight.Bold)
                        // Badges are tied to position, not to the label text: index 1 is marked
                        // popular and index 2 best value.
                        when (i) {
                            1 -> {
                                Spacer(Modifier.width(8.dp))
                                Box(
                                    Modifier
                                        .clip(RoundedCornerShape(50))
                                        .background(g.accent.copy(alpha = 0.16f))
                                        .padding(8.dp, 3.dp)
                                ) {
                                    GlassText("POPULAR", 9, FontWeight.Bold, g.accent)
                                }
                            }
                            2 -> {
                                Spacer(Modifier.width(8.dp))
                                Box(
                                    Modifier
                                        .clip(RoundedCornerShape(50))
                                        .background(g.accent)
                                        .padding(8.dp, 3.dp)
                                ) {
                                    GlassText("BEST VALUE", 9, FontWeight.Bold, Color.White)
                                }
                            }
                            else -> {}
                        }
                    }
                    GlassText(
                        if (i == 0) "Billed every month" else formatPrice(total) + (if (i == 1) " every 3 months" else " every year"),
                        12,
                        FontWeight.Normal,
                        g.textMuted,
                        Modifier.padding(top = 2.dp)
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        GlassText(formatPrice(perMonth), 19, FontWeight.Bold, if (selected) g.accent else g.text, tabular = true)
                        GlassText(" /mo", 12, FontWeight.Medium, g.textMuted, Modifier.padding(bottom = 2.dp))
                    }
                    // Only positive savings are shown, so a longer plan that costs more per month
                    // shows no badge.
                    if (saving > 0) {
                        GlassText("Save $saving%", 11, FontWeight.Bold, g.success, Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
    }
    PerkGrid()
    // With the default width of 700 dp this extra list is not shown.
    if (LocalWidthDp.current >= 780.dp) {
        PerkList(
            listOf(
                "Activates instantly after payment" to true,
                "Works on up to 3 devices" to true,
                "Pay with crypto, card or Rial" to true
            )
        )
    }
    // sel must be a valid index into prices; the button shows the full period total, not the
    // per-month figure.
    val totalText = formatPrice(prices[sel])
    // Passes the index captured at this composition, so the key used is the one shown as selected.
    PrimaryCta("Get Pro", totalText) { selectProPlan(sel) }
    Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
        GlassIcon(GlassIcons.lock(g.textMuted), 14.dp)
        Spacer(Modifier.width(6.dp))
        GlassText("Secure payment \u00b7 crypto, card and Rial", 12, FontWeight.Normal, g.textMuted)
    }
    // Why the last Get Pro failed (a gateway that is down asks for another method), and the
    // method Get Pro uses, which opens the payment-method sheet (311).
    AnalyticsTracker.errorMessage?.let { GlassText(it, 13, FontWeight.SemiBold, g.danger, Modifier.fillMaxWidth(), textAlign = TextAlign.Center) }
    AnalyticsTracker.gateways.getOrNull(PricingRepository.resolveGatewayIndex())?.let { gw ->
        GlassText("Pay with " + AnalyticsTracker.gatewayLabel(gw) + " \u00b7 Change", 13, FontWeight.SemiBold, g.accent,
            Modifier.fillMaxWidth().glassClickable({ AppSettings.exitCode = 311 }), textAlign = TextAlign.Center)
    }
}

@Composable
fun SupportRow() {
    val g = currentGlassStyle()
    val shape = RoundedCornerShape(GlassRadius.row)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.5.dp, g.border, shape)
            .background(glassFill())
            .glassClickable({ supportChat() })
            .padding(14.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(g.accent.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            GlassIcon(GlassIcons.named("chat", g.accent), 20.dp)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            GlassText("Questions about your plan?", 14, FontWeight.SemiBold, maxLines = 1)
            GlassText("Ask our team in the live chat", 12, FontWeight.Normal, g.textMuted, maxLines = 1)
        }
        GlassIcon(GlassIcons.chevron(g.textMuted), 16.dp)
    }
}

/**
 * Only records the period index; ProTab reads it back to highlight the row and price the button.
 */
private fun selectPlan(index: Int) {
    PricingRepository.setPeriodIndex(index)
}

/**
 * Maps the selected index to its period key and hands it to AnalyticsTracker, creates the invoice
 * on the gateway PricingRepository resolves, then starts polling. The buy sheet (310) pays with it too.
 */
fun selectProPlan(index: Int) {
    val key = PricingRepository.getPlanPeriodKeys()[index]
    AnalyticsTracker.selectedPlanKey = key
    AnalyticsTracker.createInvoice(AnalyticsTracker.gateways.getOrElse(PricingRepository.resolveGatewayIndex()) { return })
    AnalyticsTracker.startStatusPolling()
}

private fun supportChat() {
    AppSettings.exitCode = 22
}

/**
 * Locale.ENGLISH keeps a dot as the decimal separator on any device; 9 becomes "$9.00".
 */
private fun formatPrice(value: Double): String {
    return "$" + String.format(Locale.ENGLISH, "%.2f", value)
}

/**
 * Switches to gigabytes at 1024 MB; 7168 becomes "7.0 GB". Below that it rounds to whole
 * megabytes, so 1023.6 prints as "1024 MB".
 */
internal fun formatDataSize(mb: Double): String {
    return if (mb >= 1024.0) {
        String.format(Locale.ENGLISH, "%.1f GB", mb / 1024)
    } else {
        String.format(Locale.ENGLISH, "%.0f MB", mb)
    }
}

@Composable
fun PerkList(items: List<Pair<String, Boolean>>) {
    val g = currentGlassStyle()
    Column(Modifier.fillMaxWidth().glassSurface(RoundedCornerShape(GlassRadius.card))) {
        items.forEachIndexed { i, item ->
            val label = item.first
            val included = item.second
            // The divider starts before every row except the first, inset 50 dp to match 14 dp
            // padding plus the 24 dp icon plus the 12 dp spacer, so it lines up under the text.
            if (i > 0) Box(Modifier.padding(start = 50.dp).fillMaxWidth().height(0.5.dp).background(g.border))
            Row(Modifier.fillMaxWidth().padding(14.dp, 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(if (included) g.success.copy(alpha = 0.16f) else g.accent.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center
                ) {
                    if (included) GlassIcon(GlassIcons.check(g.success), 14.dp) else GlassIcon(GlassIcons.lock(g.accent), 13.dp)
                }
                Spacer(Modifier.width(12.dp))
                GlassText(
                    label,
                    14,
                    FontWeight.Medium,
                    if (included) g.text else g.text.copy(alpha = 0.85f),
                    Modifier.weight(1f),
                    maxLines = 1
                )
                if (!included) {
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(g.accent)
                            .padding(8.dp, 3.dp)
                    ) {
                        GlassText("PRO", 9, FontWeight.Bold, Color.White)
                    }
                }
            }
        }
    }
}

@Composable
fun PerkGrid(
    // Each pair is an icon name and a caption; the first string goes straight into GlassIconSpec.
    cats: List<Pair<String, String>> = listOf("all_inclusive" to "Unlimited data", "public" to "All locations", "tune" to "Every protocol", "shield" to "Wall-E", "devices" to "3 devices", "bolt" to "Full speed")
) {
    val g = currentGlassStyle()
    val shape = RoundedCornerShape(GlassRadius.card)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.5.dp, g.border, shape)
            .background(glassFill())
            .padding(8.dp, 12.dp),
        Arrangement.spacedBy(10.dp)
    ) {
        // Six entries split into two rows of three; each cell has weight 1f, so a shorter final
        // row would stretch its cells wider.
        cats.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth()) {
                row.forEach { cat ->
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(g.accent.copy(alpha = 0.14f)),
                            contentAlignment = Alignment.Center
                        ) {
                            GlassIcon(GlassIconSpec(cat.first, g.accent, false), 19.dp)
                        }
                        GlassText(
                            cat.second,
                            11,
                            FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 5.dp),
                            maxLines = 1,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun PrimaryCta(label: String, trailing: String?, onClick: () -> Unit) {
    val g = currentGlassStyle()
    val shape = RoundedCornerShape(GlassRadius.cta)
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(shape)
            .background(g.accent)
            .glassClickable({ onClick() })
            .padding(horizontal = 20.dp),
        Arrangement.Center,
        Alignment.CenterVertically
    ) {
        GlassText(label, 16, FontWeight.Bold, Color.White, textAlign = TextAlign.Center)
        if (trailing != null) {
            Spacer(Modifier.width(10.dp))
            Box(Modifier.width(1.5.dp).height(18.dp).background(Color.White.copy(alpha = 0.45f)))
            Spacer(Modifier.width(10.dp))
            GlassText(trailing, 16, FontWeight.Bold, Color.White)
        }
    }
}
