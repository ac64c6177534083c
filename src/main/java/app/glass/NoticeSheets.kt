/*
 * Builds the sheet content for three kinds of notices (a server status notice, a promo discount
 * and a device clock warning) and runs the background loop that keeps their data fresh. Each sheet
 * reads WorkScheduler when it is composed and emits its pieces as siblings for the caller's layout
 * to stack: a NoticeHero circle, a Chip2 pill, a centered title and secondary text, then
 * SectionTitle actions. Those actions open plans through ScreenRouter or close the sheet through
 * AppSettings.dismissNotice. runNoticeUpdates never returns, so it must be started in a coroutine
 * that lives as long as notices matter.
 */
package app.glass

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

// Glass sheets for status, clock and promo notices.

/** Accent color for a status notice type. */
fun statusColor(type: String): Color {
    // "offer" and "maintenance" share one accent, and any type not listed here gets the same
    // accent as "issue".
    return when (type) {
        "resolved" -> Color(0xFF30D158)
        "info" -> Color(0xFF4F86F7)
        "issue" -> Color(0xFFF43F5E)
        "offer" -> Color(0xFFF16C1A)
        "maintenance" -> Color(0xFFF16C1A)
        else -> Color(0xFFF43F5E)
    }
}

/** Chip label for a status notice type. */
fun statusLabel(type: String): String {
    // Any type not listed here, including an empty string, is labeled as a security alert.
    return when (type) {
        "resolved" -> "Resolved"
        "info" -> "Announcement"
        "issue" -> "Service issue"
        "offer" -> "Special offer"
        "maintenance" -> "Maintenance"
        else -> "Security alert"
    }
}

/** Fallback title for a status notice without its own title. */
fun statusTitle(type: String): String {
    // Uses the same fallback as statusLabel, so an unknown type gets the security-notice title to
    // match its chip.
    return when (type) {
        "resolved" -> "All fixed"
        "info" -> "News from Nimbus"
        "issue" -> "We're working on a problem"
        "offer" -> "A special offer for you"
        "maintenance" -> "Scheduled maintenance"
        else -> "Important security notice"
    }
}

/**
 * Starts two delayed one-off notice refreshes, then refreshes every 45 seconds forever.
 * Failures are ignored.
 */
suspend fun runNoticeUpdates(context: Context) {
    // Both one-off loads are launched in AppSettings.appScope rather than the caller's coroutine,
    // so they don't hold up the loop below and can still finish if the caller is cancelled.
    AppSettings.appScope.launch {
        delay(1500)
        try {
            WorkScheduler.loadStatus(context)
        } catch (e: Exception) {
        }
    }
    AppSettings.appScope.launch {
        delay(5000)
        try {
            WorkScheduler.loadOffer(context)
        } catch (e: Exception) {
        }
    }
    // The timeline is: first refresh at 0.8 s, status load at 1.5 s, offer load at 5 s, second
    // refresh at 45.8 s. The loop ends only on cancellation, which surfaces at the delay outside
    // the try.
    delay(800)
    while (true) {
        try {
            WorkScheduler.refresh()
        } catch (e: Exception) {
        }
        delay(45000)
    }
}

/** Status notice sheet: icon hero, type chip, title, message and expected end time. */
@Composable
fun StatusSheet() {
    val d = styleLocked()
    val a = WorkScheduler.currentStatus()
    // If no status is current, for example because a refresh cleared it, the sheet closes itself
    // and draws nothing.
    if (a == null) {
        AppSettings.dismissNotice()
        return
    }
    val b = statusColor(a.type)
    NoticeHero(b) {
        when (a.type) {
            "offer" -> glassText("%", 24, FontWeight.Medium, color = b)
            "resolved" -> icon(IconProvider.checkItem(b), 30.dp)
            "maintenance" -> icon(IconProvider.hammerItem(b), 28.dp)
            "info" -> glassText("i", 26, FontWeight.Medium, color = b)
            else -> glassText("!", 28, FontWeight.Medium, color = b)
        }
    }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Chip2(statusLabel(a.type), b)
    }
    // A blank or whitespace-only title falls back to the type's default. A "maintenance" notice
    // titled "  " trims to empty and shows "Scheduled maintenance".
    val c = a.title.trim()
    val d1 = if (c.isEmpty()) statusTitle(a.type) else c

    glassText(
        d1,
        20,
        FontWeight.Medium,
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        textAlign = TextAlign.Center
    )
    // The message is shown untrimmed, but only when it has at least one non-whitespace character.
    if (a.message.isNotBlank()) {
        glassText(
            a.message,
            14,
            FontWeight.Normal,
            color = d.textSecondary,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            textAlign = TextAlign.Center
        )
    }
    // until holds seconds since the epoch and is scaled to milliseconds for Date. A value of zero
    // or less, or any other type, hides the row. The text uses English month names, 24-hour time
    // and the device's default time zone.
    if (a.until > 0 && (a.type == "maintenance" || a.type == "issue" || a.type == "offer")) {
        val e = SimpleDateFormat("MMM d, HH:mm", Locale.ENGLISH).format(Date(a.until * 1000))
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon(IconProvider.clockItem(d.textSecondary), 14.dp)
            Spacer(Modifier.width(6.dp))
            glassText(
                if (a.type == "offer") "Offer ends $e" else "Expected until $e",
                12,
                FontWeight.W400,
                color = d.textSecondary
            )
        }
    }
    Spacer(Modifier.height(16.dp))

    // "Got it" always dismisses. Offers add a second action that opens plans without dismissing
    // the sheet.
    SectionTitle("Got it") { AppSettings.dismissNotice() }
    if (a.type == "offer") {
        Spacer(Modifier.height(8.dp))

        SectionTitle("See plans", false) { ScreenRouter.openPlans() }
    }
}

/** Hero with two tinted circles around the notice icon. */
@Composable
fun NoticeHero(color: Color, icon: @Composable () -> Unit) {
    // The outer 78 dp circle is tinted at 10% alpha and the inner 58 dp circle at 18%, which
    // leaves a 10 dp ring on each side of the inner circle.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(78.dp).clip(CircleShape).background(color.copy(alpha = 0.1f))
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(58.dp).clip(CircleShape).background(color.copy(alpha = 0.18f))
            ) {
                icon()
            }
        }
    }
}

/** Small tinted pill with a colored dot and a label. */
@Composable
fun Chip2(text: String, color: Color) {
    // clip comes before background so the tint follows the pill shape, and padding comes after it
    // so the padded area is tinted too.
    Row(
        modifier = Modifier.clip(CircleShape).background(color.copy(alpha = 0.14f))
            .padding(horizontal = 11.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(6.dp))
        glassText(text, 11, FontWeight.Medium, color = color)
    }
}

/**
 * Promo sheet built from WorkScheduler's discount, title and remaining time, with the app accent
 * as its color.
 */
@Composable
fun PromoSheet() {
    val d = styleLocked()
    val b = d.accent
    NoticeHero(b) {
        glassText("-${WorkScheduler.discountPercent()}%", 17, FontWeight.Medium, color = b)
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Chip2("Special offer", b)
    }
    // An empty promo title, or one equal to the chip text, becomes "Limited offer", so the title
    // never repeats "Special offer".
    val title = WorkScheduler.promoTitle().ifEmpty { "Limited offer" }.let {
        if (it == "Special offer") "Limited offer" else it
    }

    glassText(
        title,
        20,
        FontWeight.Medium,
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        textAlign = TextAlign.Center
    )
    val detail = buildString {
        // With a 30% discount and some time left, this reads "Pro is 30% off. The offer ends in
        // …", where the remainder comes from formatDuration. With no time left, the text stops
        // after the first sentence.
        append("Pro is ${WorkScheduler.discountPercent()}% off.")
        if (WorkScheduler.offerTimeLeft() > 0) append(" The offer ends in ${WorkScheduler.formatDuration(WorkScheduler.offerTimeLeft())}.")
    }
    glassText(
        detail,
        14,
        FontWeight.Normal,
        color = d.textSecondary,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(16.dp))
    SectionTitle("See plans") { ScreenRouter.openPlans() }
    Spacer(Modifier.height(8.dp))

    // "See plans" leaves the sheet open, while "Later" only dismisses it.
    SectionTitle("Later", false) { AppSettings.dismissNotice() }
}

/**
 * Clock sheet that warns the device time differs from the time WorkScheduler tracks, and offers
 * the system Date & time settings.
 */
@Composable
fun ClockSheet() {
    val d = styleLocked()
    val context = LocalContext.current
    val b = Color(0xFF4F86F7)

    NoticeHero(b) { icon(IconProvider.clockItem(b), 30.dp) }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Chip2("Your phone", b)
    }

    glassText(
        "Your phone's clock is off",
        20,
        FontWeight.Medium,
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        textAlign = TextAlign.Center
    )

    // The magnitude comes from the absolute value and the direction from the sign. For -150, 150 ≥
    // 120 gives "2 h" (integer division drops the 30 minutes) and "behind". For 119 the text is
    // "119 min". A zero offset reads "0 min behind".
    val offsetMinutes = abs(WorkScheduler.clockOffsetMinutes())
    val offsetText = "Your date and time are about ${
        if (offsetMinutes >= 120) "${offsetMinutes / 60} h" else "$offsetMinutes min"
    } ${if (WorkScheduler.clockOffsetMinutes() > 0) "ahead of" else "behind"} the real time. VPN connections can fail until this is fixed."
    glassText(
        offsetText,
        14,
        FontWeight.Normal,
        color = d.textSecondary,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(16.dp))

    SectionTitle("Open Date & time") {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context. If no activity can be
            // started, the exception is swallowed and the notice is still dismissed on the next
            // line.
            context.startActivity(Intent(Settings.ACTION_DATE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
        }
        AppSettings.dismissNotice()
    }

    Spacer(Modifier.height(8.dp))

    SectionTitle("Later", false) { AppSettings.dismissNotice() }
}
