/*
 * The active-subscription panel, ActiveSubKt.java's panel in Kotlin (as Search.kt stands for
 * SearchKt.java). From AccountStore's plan it works out the days left (rounded up), the plan length
 * (stored, else guessed from the days left) and the elapsed share, then draws a card with the
 * header (plans icon, "Pro plan", status dot, plan badge), the day count, the animated timeline and
 * the start and expiry dates; below it the feature grid (the first three below 740 dp), the stat
 * cells (data used, ads blocked, connected time), StatsExtras at 800 dp and wider, Renew and
 * Manage, and "Cancel subscription".
 */
package app.glass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ActiveSub() {
    val g = currentGlassStyle()
    val store = AccountStore.INSTANCE
    // A null expiry is what marks a lifetime plan; the expiry is in seconds.
    val expiresAt = store.planExpiresAt
    val lifetime = expiresAt == null
    // Rounded up to whole days; a past expiry gives 0.
    val daysLeft = if (expiresAt == null) 0L else maxOf(0L, (expiresAt * 1000 - System.currentTimeMillis() + 86399999L) / 86400000L)
    // A stored length of 0 or less is unknown: more than 100 days left means a year, more than 31 a quarter, else a month.
    val planDays = if (store.planDurationDays > 0) store.planDurationDays.toFloat() else if (daysLeft > 100) 365f else if (daysLeft > 31) 90f else 30f
    val progress by animateFloatAsState(if (lifetime) 1f else ((planDays - daysLeft) / planDays).coerceIn(0f, 1f), tween(1000, 200), label = "subTimeline")
    // Expired plans count too (0 days left); lifetime plans never end.
    val endingSoon = !lifetime && daysLeft <= 3
    val soonColor = if (endingSoon) g.warning else g.positive
    val dates = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
    // The start is derived: the expiry less the (maybe guessed) plan length.
    val startedText = if (expiresAt == null) "\u2014" else dates.format(Date(expiresAt * 1000 - (86400000L * planDays).toLong()))
    val expiresText = if (expiresAt == null) "Never" else dates.format(Date(expiresAt * 1000))
    val planLabel = if (lifetime) "LIFETIME" else if (planDays >= 300) "YEARLY" else if (planDays >= 80) "3 MONTHS" else "MONTHLY"
    Column(Modifier.fillMaxWidth().glassCard(RoundedCornerShape(GlassRadius.card)).padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(46.dp).clip(CircleShape).background(g.accent), contentAlignment = Alignment.Center) {
                GlassIcon(GlassIcons.proTab(Color.White, true), 26.dp)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                GlassText("Pro plan", 19, FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(7.dp).clip(CircleShape).background(soonColor))
                    Spacer(Modifier.width(6.dp))
                    GlassText(if (endingSoon) "Ending soon" else "Active", 12, FontWeight.SemiBold, soonColor)
                }
            }
            Box(Modifier.clip(RoundedCornerShape(50)).border(1.5.dp, g.accent.copy(alpha = 0.7f), RoundedCornerShape(50)).padding(11.dp, 5.dp)) {
                GlassText(planLabel, 11, FontWeight.Bold, g.accent)
            }
        }
        Spacer(Modifier.height(18.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            GlassText(if (lifetime) "\u221e" else daysLeft.toString(), 56, FontWeight.Bold, if (endingSoon) g.warning else g.text, tabular = true, trimLineHeight = true)
            Spacer(Modifier.width(8.dp))
            GlassText(if (lifetime) "never expires" else if (daysLeft == 1L) "day left" else "days left", 15, FontWeight.Medium, g.textSecondary, Modifier.padding(bottom = 6.dp))
        }
        Spacer(Modifier.height(18.dp))
        Canvas(Modifier.fillMaxWidth().height(18.dp)) {
            // The 8 dp track, the fill up to the elapsed share, and the thumb: a white ring with a 5 dp dot.
            val thickness = 8.dp.toPx()
            val radius = thickness / 2
            val top = size.height / 2 - radius
            val color = if (endingSoon) g.warning else g.accent
            drawRoundRect(g.track, Offset(0f, top), Size(size.width, thickness), CornerRadius(radius))
            val fill = (size.width * progress).coerceIn(radius, size.width)
            drawRoundRect(color, Offset(0f, top), Size(fill, thickness), CornerRadius(radius))
            val thumb = Offset(fill.coerceIn(thickness, size.width - thickness), size.height / 2)
            drawCircle(Color.White, thickness, thumb)
            drawCircle(color, 5.dp.toPx(), thumb)
        }
        Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Column(Modifier.weight(1f)) {
                GlassText("STARTED", 10, FontWeight.Bold, g.textSecondary)
                GlassText(startedText, 13, FontWeight.SemiBold)
            }
            Column(horizontalAlignment = Alignment.End) {
                GlassText(if (lifetime) "ENDS" else "EXPIRES", 10, FontWeight.Bold, g.textSecondary)
                GlassText(expiresText, 13, FontWeight.SemiBold, if (endingSoon) g.warning else g.text)
            }
        }
    }
    val features = listOf("all_inclusive" to "Unlimited data", "public" to "All locations", "shield" to "Wall-E",
        "tune" to "Every protocol", "devices" to "3 devices", "bolt" to "Full speed")
    // Below 740 dp only the first row of three shows.
    PerkGrid(if (LocalWidthDp.current < 740.dp) features.take(3) else features)
    // The ads-blocked count shows the dash without stats, a "total" object or a formatted count.
    val blocked = AdBlockStats.getStats()?.optJSONObject("total")?.let { AdBlockStats.formatCount(it.optLong("allTime")) } ?: "\u2014"
    val connected = if (AppSettings.isConnected && AppSettings.connectedAt > 0) {
        AppSettings.formatDuration(maxOf(0L, (System.currentTimeMillis() - AppSettings.connectedAt) / 1000))
    } else "\u2014"
    StatCells(listOf("Data used" to formatDataSize(store.serverUsageMb), "Ads blocked" to blocked, "Connected" to connected))
    if (LocalWidthDp.current >= 800.dp) StatsExtras()
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp)) {
        for ((label, onClick) in listOf<Pair<String, () -> Unit>>("Renew" to { AnalyticsTracker.resetAndInitialize() }, "Manage" to { AppSettings.exitCode = 313 })) {
            val shape = RoundedCornerShape(GlassRadius.button)
            Box(
                Modifier.weight(1f).height(56.dp).clip(shape).border(1.5.dp, g.border, shape).background(glassFill()).glassClickable(onClick),
                contentAlignment = Alignment.Center,
            ) {
                GlassText(label, 16, FontWeight.Bold)
            }
        }
    }
    // A fixed rose, whatever the style.
    GlassText("Cancel subscription", 13, FontWeight.SemiBold, Color(0xFFF43F5E),
        Modifier.fillMaxWidth().glassClickable { AppSettings.exitCode = 314 }.padding(vertical = 8.dp), textAlign = TextAlign.Center)
}

/** A row of bordered cells, each a value above its label (ActiveSub's stats and StatsExtras). */
@Composable
fun StatCells(items: List<Pair<String, String>>) {
    val g = currentGlassStyle()
    val shape = RoundedCornerShape(GlassRadius.cell)
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp)) {
        for ((label, value) in items) {
            Column(
                Modifier.weight(1f).clip(shape).border(1.5.dp, g.border, shape).background(glassFill()).padding(6.dp, 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                GlassText(value, 16, FontWeight.Bold, tabular = true, maxLines = 1, textAlign = TextAlign.Center)
                GlassText(label, 11, FontWeight.Medium, g.textSecondary, Modifier.padding(top = 3.dp), maxLines = 1, textAlign = TextAlign.Center)
            }
        }
    }
}
