/*
 * Builds the active-subscription panel from AccountStore, AdBlockStats and VpnController data.
 * ActiveSub first works out the days left, a plan length (stored or guessed), a progress fraction
 * and the display strings. It then emits a card holding a header, a large day count, a drawn
 * timeline and start and expiry dates, followed by a feature grid, a three-cell stats row,
 * optional extras on wide screens, and Renew, Manage and Cancel actions. The timeline is painted
 * by drawTimeline from a lambda cached on $composer, which is rebuilt only when the colors, the
 * progress state or the ending-soon flag change. The three click handlers capture nothing and are
 * cached once. At the end ActiveSub hands the object returned by $composer.F() a lambda that
 * re-enters through restartActiveSub with the same arguments.
 */
package app.glass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.glass.ab0;
import app.glass.ao6;
import app.glass.as7;
import app.glass.br;
import app.glass.dx0;
import app.glass.ec0;
import app.glass.ep0;
import app.glass.er0;
import app.glass.fx4;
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
import app.glass.lk;
import app.glass.m10;
import app.glass.m42;
import app.glass.mk8;
import app.glass.mo6;
import app.glass.mq8;
import app.glass.n28;
import app.glass.no0;
import app.glass.no6;
import app.glass.nu7;
import app.glass.ny2;
import app.glass.nz0;
import app.glass.oj7;
import app.glass.p61;
import app.glass.p62;
import app.glass.p90;
import app.glass.py2;
import app.glass.rn4;
import app.glass.s9;
import app.glass.sf6;
import app.glass.tj;
import app.glass.tj7;
import app.glass.ua0;
import app.glass.wh0;
import app.glass.xo0;
import app.glass.yg6;
import app.glass.yo0;
import app.glass.yx0;
import app.glass.zh5;
import app.glass.zm0;
import app.glass.zn6;
import app.glass.zq5;
import app.glass.zt3;

/**
 * Declared abstract and holds only static members, so it is not instantiated directly; every value
 * it shows comes from the singletons read inside ActiveSub.
 */
public abstract class ActiveSubKt {

    /**
     * modifier is used only when bit 0 of $default is clear. $changed and $default are bit masks,
     * and both are forwarded unchanged to the restart lambda at the bottom. The whole body below
     * runs only when $composer.e(...) returns true for the low bit of $changed; otherwise only
     * $composer.l() is called and the raw modifier is kept.
     */
    public static final void ActiveSub(fx4 modifier, hx0 composer, int $changed, int $default) {
        hx0 $composer = composer.D(1861066380);
        int $dirty = $changed & 1;
        fx4 resolvedModifier;
        if ($composer.e($dirty != 0, $dirty)) {
            // Bit 0 of $default set means the caller left modifier out, so fx4.a_4 is used in its
            // place.
            resolvedModifier = ($default & 1) != 0 ? fx4.a_4 : modifier;
            if (yx0.j()) {
                yx0.n(1861066380, $changed, -1, "com.example.app.glass.ActiveSub (ActiveSub.kt:44)");
            }
            AppColors colors = GlassKitKt.currentGlassStyle($composer, 0);
            AccountStore accountStore = AccountStore.INSTANCE;
            Number planExpiresAt = accountStore.getPlanExpiresAt();
            int lifetime;
            // A null expiry is the only thing that marks the plan as lifetime; the int is used as
            // a flag. Whenever lifetime != 0, daysLeft is also null, so later branches test
            // lifetime first and fall back to 0 for daysLeft.
            if (planExpiresAt == null) {
                lifetime = 1;
            } else {
                lifetime = 0;
            }
            // Remaining time rounded up to whole days
            Long daysLeft;
            if (planExpiresAt != null) {
                // The expiry is stored in seconds and multiplied by 1000 to compare with
                // currentTimeMillis. Adding one day minus 1 ms before the integer division rounds
                // up. Example: 36 hours ahead is 129600000 ms, +86399999 gives 215999999,
                // /86400000 = 2 days. Past expiries truncate toward zero: 2 days ago gives
                // −86400001/86400000 = −1, and Math.max turns it into 0.
                daysLeft = Math.max(0L, (planExpiresAt.longValue() * 1000 - System.currentTimeMillis() + 86399999L) / 86400000L);
            } else {
                daysLeft = null;
            }
            // Without a known plan length, guess it from the days left
            float planDays;
            // A stored plan duration of 0 or less counts as unknown. Example of the fallback: 45
            // days left is more than 31 but not more than 100, so 90 is assumed; 120 left assumes
            // 365; 10 left, or a lifetime plan with daysLeft null, assumes 30.
            if (accountStore.getPlanDurationDays() > 0) {
                planDays = accountStore.getPlanDurationDays();
            } else if ((daysLeft != null ? daysLeft.longValue() : 0L) > 100L) {
                planDays = 365.0F;
            } else if ((daysLeft != null ? daysLeft.longValue() : 0L) > 31L) {
                planDays = 90.0F;
            } else {
                planDays = 30.0F;
            }
            // The first argument is the elapsed share of the plan, with 0 and 1 passed as bounds.
            // Example: planDays 30 and daysLeft 12 give (30−12)/30 = 0.6. If a stored duration of
            // 30 meets 45 days left, the raw value is −0.5 before the lower bound. Lifetime plans
            // always pass 1.0.
            as7 progress = tj.e(lifetime == 0 ? sf6.l((planDays - (daysLeft != null ? daysLeft.longValue() : 0L)) / planDays, 0.0F, 1.0F) : 1.0F,
                    lk.k(1000, 200, null, 4, null), 0.0F, "subTimeline", null, $composer, 3120, 20);
            // Counts expired plans too, since a past expiry yields daysLeft 0, which is ≤ 3.
            // Lifetime plans are never ending soon.
            boolean endingSoon = lifetime == 0 && (daysLeft != null ? daysLeft.longValue() : 0L) <= 3L;
            Locale locale;
            new SimpleDateFormat("MMM d", locale = Locale.ENGLISH);
            // Locale.ENGLISH keeps month abbreviations in English whatever the device locale is.
            // SimpleDateFormat formats in the default time zone, so the shown day can shift with
            // the zone near midnight.
            DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);
            String expiresText;
            if (planExpiresAt != null) {
                long expiresAt = planExpiresAt.longValue();
                // The seconds value is scaled to milliseconds for Date. Without an expiry the text
                // is "Never", which pairs with the "ENDS" label chosen further down.
                expiresText = dateFormat.format(new Date(expiresAt * 1000));
                if (expiresText == null) {
                    expiresText = "Never";
                }
            } else {
                expiresText = "Never";
            }
            String dash = "\u2014";
            String startedText;
            if (planExpiresAt != null) {
                long expiresAt = planExpiresAt.longValue();
                // The start date is derived, not stored: expiry minus planDays whole days. With a
                // guessed planDays it is only an estimate. Example: planDays 90 subtracts 86400000
                // × 90 = 7776000000 ms from expiry × 1000. The product is computed in float and
                // then cast to long.
                startedText = dateFormat.format(new Date(expiresAt * 1000 - (long) (86400000L * planDays)));
                if (startedText == null) {
                    startedText = "\u2014";
                }
            } else {
                startedText = "\u2014";
            }
            // Lifetime wins first. Otherwise ≥300 days gives YEARLY, ≥80 gives 3 MONTHS, and
            // anything shorter gives MONTHLY. The guessed lengths 365, 90 and 30 land in those
            // three buckets, and a stored 7-day plan shows MONTHLY.
            String planLabel = lifetime != 0 ? "LIFETIME" : planDays >= 300.0F ? "YEARLY" : planDays >= 80.0F ? "3 MONTHS" : "MONTHLY";
            // Read once per pass and turned into the "Data used" text after the feature grid.
            double usedMb = accountStore.getServerUsageMb();
            fx4.a modifierCompanion = fx4.a_4;
            fx4 fullWidth = tj7.f(resolvedModifier, 0.0F, 1, null);
            Theme theme = Theme.INSTANCE;
            fx4 card = GlassKitKt.glassPanel(fullWidth, ao6.c(theme.getCardRadius()), $composer, 6, 0);
            float padLarge = 18;
            fx4 cardPadded = jq5.k(card, m42.h(padLarge));
            s9.a alignment = s9.a_4;
            s9.b centerX = alignment.g();
            br arrangement = br.a;
            // Every layout block in this method repeats one sequence: build a policy, key, locals
            // and content modifier, guard on $composer.E(), call j(), pass the factory to m() only
            // when B() is true and call g() otherwise, then apply five mq8 setters in the fixed
            // order d, f, c, a, e. Each block is closed by one later $composer.i(), innermost
            // first, so keep that pairing intact when adding or moving children.
            rn4 cardPolicy = er0.a(arrangement.i(), centerX, $composer, 48);
            int cardKey = Long.hashCode(jw0.a($composer, 0));
            nz0 cardLocals = $composer.f();
            fx4 cardContent = gx0.e($composer, cardPadded);
            dx0.a nodes = dx0.U8;
            ny2 cardFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(cardFactory);
            } else {
                $composer.g();
            }
            hx0 cardUpdater = mq8.b($composer);
            mq8.f(cardUpdater, cardPolicy, nodes.d());
            mq8.f(cardUpdater, cardLocals, nodes.f());
            mq8.c(cardUpdater, cardKey, nodes.c());
            mq8.d(cardUpdater, nodes.a());
            mq8.f(cardUpdater, cardContent, nodes.e());
            ir0 cardScope = ir0.a;
            fx4 headerModifier = tj7.f(modifierCompanion, 0.0F, 1, null);
            s9.c centerY = alignment.i();
            rn4 headerPolicy = jo6.b(arrangement.h(), centerY, $composer, 48);
            int headerKey = Long.hashCode(jw0.a($composer, 0));
            nz0 headerLocals = $composer.f();
            fx4 headerContent = gx0.e($composer, headerModifier);
            ny2 headerFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(headerFactory);
            } else {
                $composer.g();
            }
            hx0 headerUpdater = mq8.b($composer);
            mq8.f(headerUpdater, headerPolicy, nodes.d());
            mq8.f(headerUpdater, headerLocals, nodes.f());
            mq8.c(headerUpdater, headerKey, nodes.c());
            mq8.d(headerUpdater, nodes.a());
            mq8.f(headerUpdater, headerContent, nodes.e());
            no6 rowScope = no6.a;
            // A 46-unit icon box with an accent background holds the plans icon at size 26. The
            // i() two lines below closes it before the spacer and the title column.
            fx4 iconBoxModifier = m10.d(zm0.a(tj7.n(modifierCompanion, m42.h(46)), ao6.f()), colors.getAccent(), null, 2, null);
            rn4 iconBoxPolicy = ua0.i(alignment.e(), false);
            int iconBoxKey = Long.hashCode(jw0.a($composer, 0));
            nz0 iconBoxLocals = $composer.f();
            fx4 iconBoxContent = gx0.e($composer, iconBoxModifier);
            ny2 iconBoxFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(iconBoxFactory);
            } else {
                $composer.g();
            }
            hx0 iconBoxUpdater = mq8.b($composer);
            mq8.f(iconBoxUpdater, iconBoxPolicy, nodes.d());
            mq8.f(iconBoxUpdater, iconBoxLocals, nodes.f());
            mq8.c(iconBoxUpdater, iconBoxKey, nodes.c());
            mq8.d(iconBoxUpdater, nodes.a());
            mq8.f(iconBoxUpdater, iconBoxContent, nodes.e());
            ab0 iconBoxScope = ab0.a;
            GlassKitKt.icon(IconFactory.INSTANCE.plansItem(yo0.b.f(), true), m42.h(26), null, $composer, 48, 4);
            $composer.i();
            float padMedium = 12;
            ko7.a(tj7.q(modifierCompanion, m42.h(padMedium)), $composer, 6);
            // The title column sits in the header row between the icon box and the plan badge, and
            // holds the "Pro plan" title above the status row.
            fx4 titleModifier = mo6.b(rowScope, modifierCompanion, 1.0F, false, 2, null);
            rn4 titlePolicy = er0.a(arrangement.i(), alignment.k(), $composer, 0);
            int titleKey = Long.hashCode(jw0.a($composer, 0));
            nz0 titleLocals = $composer.f();
            fx4 titleContent = gx0.e($composer, titleModifier);
            ny2 titleFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(titleFactory);
            } else {
                $composer.g();
            }
            hx0 titleUpdater = mq8.b($composer);
            mq8.f(titleUpdater, titlePolicy, nodes.d());
            mq8.f(titleUpdater, titleLocals, nodes.f());
            mq8.c(titleUpdater, titleKey, nodes.c());
            mq8.d(titleUpdater, nodes.a());
            mq8.f(titleUpdater, titleContent, nodes.e());
            ju2.a fontWeights = ju2.b;
            // The title text is fixed and does not change with planLabel; the plan length appears
            // only in the badge.
            GlassKitKt.glassText("Pro plan", 19, fontWeights.g(), 0L, null, false, 0, 0L, null, false, false, false, 0, $composer, 438, 0, 8184);
            s9.c statusCenterY = alignment.i();
            rn4 statusPolicy = jo6.b(arrangement.h(), statusCenterY, $composer, 48);
            int statusKey = Long.hashCode(jw0.a($composer, 0));
            nz0 statusLocals = $composer.f();
            fx4 statusContent = gx0.e($composer, modifierCompanion);
            ny2 statusFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(statusFactory);
            } else {
                $composer.g();
            }
            hx0 statusUpdater = mq8.b($composer);
            mq8.f(statusUpdater, statusPolicy, nodes.d());
            mq8.f(statusUpdater, statusLocals, nodes.f());
            mq8.c(statusUpdater, statusKey, nodes.c());
            mq8.d(statusUpdater, nodes.a());
            mq8.f(statusUpdater, statusContent, nodes.e());
            // A 7-unit status dot that takes the warning color when endingSoon is true and the
            // positive color otherwise, matching the status text beside it.
            ua0.b(m10.d(zm0.a(tj7.n(modifierCompanion, m42.h(7)), ao6.f()), endingSoon ? colors.getWarning() : colors.getPositive(), null, 2, null), $composer, 0);
            float padSmall = 6;
            ko7.a(tj7.q(modifierCompanion, m42.h(padSmall)), $composer, 6);
            String statusText = endingSoon ? "Ending soon" : "Active";
            GlassKitKt.glassText(statusText, 12, fontWeights.f(), endingSoon ? colors.getWarning() : colors.getPositive(), null, false, 0, 0L, null, false, false, false, 0, $composer, 432, 0,
                    8176);
            // These two i() calls close the status row and then the title column, in that order.
            $composer.i();
            $composer.i();
            fx4 badgeClip = zm0.a(modifierCompanion, ao6.a(50));
            float borderWidth = (float) 1.5;
            // The badge outline uses the accent color with 0.7 passed to yo0.k, and the same
            // ao6.a(50) shape as the clip above, so the border follows the clipped outline.
            fx4 badgeBordered = p90.g(badgeClip, m42.h(borderWidth), yo0.k(colors.getAccent(), 0.7F, 0.0F, 0.0F, 0.0F, 14, null), ao6.a(50));
            float badgeHorizontal = m42.h(11);
            float padTiny = 5;
            fx4 badgeModifier = jq5.l(badgeBordered, badgeHorizontal, m42.h(padTiny));
            rn4 badgePolicy = ua0.i(alignment.o(), false);
            int badgeKey = Long.hashCode(jw0.a($composer, 0));
            nz0 badgeLocals = $composer.f();
            fx4 badgeContent = gx0.e($composer, badgeModifier);
            ny2 badgeFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(badgeFactory);
            } else {
                $composer.g();
            }
            hx0 badgeUpdater = mq8.b($composer);
            mq8.f(badgeUpdater, badgePolicy, nodes.d());
            mq8.f(badgeUpdater, badgeLocals, nodes.f());
            mq8.c(badgeUpdater, badgeKey, nodes.c());
            mq8.d(badgeUpdater, nodes.a());
            mq8.f(badgeUpdater, badgeContent, nodes.e());
            // Shows planLabel inside the badge. The two i() calls that follow close the badge box
            // and then the header row.
            GlassKitKt.glassText(planLabel, 11, fontWeights.g(), colors.getAccent(), null, false, 0, 0L, null, false, false, false, 0, $composer, 432, 0, 8176);
            $composer.i();
            $composer.i();
            // The 18-unit spacer reuses padLarge, so the card padding and the vertical gaps change
            // together.
            ko7.a(tj7.g(modifierCompanion, m42.h(padLarge)), $composer, 6);
            s9.c bottom = alignment.a();
            rn4 countPolicy = jo6.b(arrangement.h(), bottom, $composer, 48);
            int countKey = Long.hashCode(jw0.a($composer, 0));
            nz0 countLocals = $composer.f();
            fx4 countContent = gx0.e($composer, modifierCompanion);
            ny2 countFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(countFactory);
            } else {
                $composer.g();
            }
            hx0 countUpdater = mq8.b($composer);
            mq8.f(countUpdater, countPolicy, nodes.d());
            mq8.f(countUpdater, countLocals, nodes.f());
            mq8.c(countUpdater, countKey, nodes.c());
            mq8.d(countUpdater, nodes.a());
            mq8.f(countUpdater, countContent, nodes.e());
            // Lifetime plans show the infinity sign; otherwise the rounded-up day count, with 0
            // for expired plans. The number switches to the warning color under the same
            // endingSoon rule as the status dot.
            GlassKitKt.glassText(lifetime != 0 ? "\u221e" : String.valueOf(daysLeft != null ? daysLeft.longValue() : 0L), 56, fontWeights.g(), endingSoon ? colors.getWarning() : colors.getText(),
                    null, true, 0, 0L, null, true, false, false, 0, $composer, 805503408, 0, 7632);
            float gap = 8;
            ko7.a(tj7.q(modifierCompanion, m42.h(gap)), $composer, 6);
            // Only exactly 1 gives the singular. Example: 1 → "day left", while 0 and 2 → "days
            // left". Lifetime plans say "never expires".
            GlassKitKt.glassText(lifetime != 0 ? "never expires" : daysLeft == null || daysLeft.longValue() != 1L ? "days left" : "day left", 15, fontWeights.e(),
                    colors.getTextSecondary(), jq5.o(modifierCompanion, 0.0F, 0.0F, 0.0F, m42.h(padSmall), 7, null), false, 0, 0L, null, false, false, false, 0,
                    $composer, 25008, 0, 8160);
            $composer.i();
            ko7.a(tj7.g(modifierCompanion, m42.h(padLarge)), $composer, 6);
            // The timeline box is full width and uses the padLarge value. Its only child is the
            // canvas sized by canvasModifier.
            fx4 trackModifier = tj7.g(tj7.f(modifierCompanion, 0.0F, 1, null), m42.h(padLarge));
            rn4 trackPolicy = ua0.i(alignment.h(), false);
            int trackKey = Long.hashCode(jw0.a($composer, 0));
            nz0 trackLocals = $composer.f();
            fx4 trackContent = gx0.e($composer, trackModifier);
            ny2 trackFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(trackFactory);
            } else {
                $composer.g();
            }
            hx0 trackUpdater = mq8.b($composer);
            mq8.f(trackUpdater, trackPolicy, nodes.d());
            mq8.f(trackUpdater, trackLocals, nodes.f());
            mq8.c(trackUpdater, trackKey, nodes.c());
            mq8.d(trackUpdater, nodes.a());
            mq8.f(trackUpdater, trackContent, nodes.e());
            fx4 canvasModifier = tj7.d(modifierCompanion, 0.0F, 1, null);
            // The results of t(colors), t(progressState) and v(soon) are joined with | rather than
            // ||, so all three calls run on every pass whichever one reports a change. The
            // sequence of calls on $composer therefore stays the same on each pass.
            boolean colorsChanged = $composer.t(colors);
            as7 progressState = progress;
            boolean progressChanged = colorsChanged | $composer.t(progressState);
            boolean soon = endingSoon;
            boolean drawInvalid = progressChanged | $composer.v(soon);
            Object drawBlock = $composer.N();
            // The cached draw lambda is rebuilt when an input changed or nothing is stored yet,
            // which is the hx0.a_4.a() value. Otherwise the lambda from an earlier pass is reused.
            // It reads progress at draw time through progressValue, so changes to the state value
            // reach the canvas without rebuilding the lambda.
            if (drawInvalid || drawBlock == hx0.a_4.a()) {
                drawBlock = (py2) scope -> drawTimeline(colors, soon, progressState, (p62) scope);
                $composer.H(drawBlock);
            }
            wh0.b(canvasModifier, (py2) drawBlock, $composer, 6);
            $composer.i();
            // The dates row puts a STARTED column on the left and an EXPIRES or ENDS column on the
            // right below the timeline, offset by the 8-unit gap.
            fx4 datesModifier = jq5.o(tj7.f(modifierCompanion, 0.0F, 1, null), 0.0F, m42.h(gap), 0.0F, 0.0F, 13, null);
            rn4 datesPolicy = jo6.b(arrangement.h(), alignment.l(), $composer, 0);
            int datesKey = Long.hashCode(jw0.a($composer, 0));
            nz0 datesLocals = $composer.f();
            fx4 datesContent = gx0.e($composer, datesModifier);
            ny2 datesFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(datesFactory);
            } else {
                $composer.g();
            }
            hx0 datesUpdater = mq8.b($composer);
            mq8.f(datesUpdater, datesPolicy, nodes.d());
            mq8.f(datesUpdater, datesLocals, nodes.f());
            mq8.c(datesUpdater, datesKey, nodes.c());
            mq8.d(datesUpdater, nodes.a());
            mq8.f(datesUpdater, datesContent, nodes.e());
            fx4 startedModifier = mo6.b(rowScope, modifierCompanion, 1.0F, false, 2, null);
            rn4 startedPolicy = er0.a(arrangement.i(), alignment.k(), $composer, 0);
            int startedKey = Long.hashCode(jw0.a($composer, 0));
            nz0 startedLocals = $composer.f();
            fx4 startedContent = gx0.e($composer, startedModifier);
            ny2 startedFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(startedFactory);
            } else {
                $composer.g();
            }
            hx0 startedUpdater = mq8.b($composer);
            mq8.f(startedUpdater, startedPolicy, nodes.d());
            mq8.f(startedUpdater, startedLocals, nodes.f());
            mq8.c(startedUpdater, startedKey, nodes.c());
            mq8.d(startedUpdater, nodes.a());
            mq8.f(startedUpdater, startedContent, nodes.e());
            ju2 labelWeight = fontWeights.g();
            long labelColor = colors.getTextSecondary();
            boolean soonForExpiry = soon;
            // The small uppercase label uses the secondary text color. The date below it is
            // startedText, which shows a dash when there is no expiry.
            GlassKitKt.glassText("STARTED", 10, labelWeight, labelColor, null, false, 0, 0L, null, false, false, false, 0, $composer, 438, 0, 8176);
            GlassKitKt.glassText(startedText, 13, fontWeights.f(), 0L, null, false, 0, 0L, null, false, false, false, 0, $composer, 432, 0, 8184);
            $composer.i();
            s9.b end = alignment.j();
            rn4 expiresPolicy = er0.a(arrangement.i(), end, $composer, 48);
            int expiresKey = Long.hashCode(jw0.a($composer, 0));
            nz0 expiresLocals = $composer.f();
            fx4 expiresContent = gx0.e($composer, modifierCompanion);
            ny2 expiresFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(expiresFactory);
            } else {
                $composer.g();
            }
            hx0 expiresUpdater = mq8.b($composer);
            mq8.f(expiresUpdater, expiresPolicy, nodes.d());
            mq8.f(expiresUpdater, expiresLocals, nodes.f());
            mq8.c(expiresUpdater, expiresKey, nodes.c());
            mq8.d(expiresUpdater, nodes.a());
            mq8.f(expiresUpdater, expiresContent, nodes.e());
            String expiresLabel = lifetime != 0 ? "ENDS" : "EXPIRES";
            GlassKitKt.glassText(expiresLabel, 10, fontWeights.g(), colors.getTextSecondary(), null, false, 0, 0L, null, false, false, false, 0, $composer, 432, 0, 8176);
            // The expiry date takes the warning color under the same endingSoon rule as the day
            // count. Lifetime plans show "Never" in the normal text color.
            GlassKitKt.glassText(expiresText, 13, fontWeights.f(), soonForExpiry ? colors.getWarning() : colors.getText(), null, false, 0, 0L, null, false, false, false, 0, $composer, 432, 0,
                    8176);
            // Closes the expires column, the dates row and then the outer card, in that order.
            $composer.i();
            $composer.i();
            $composer.i();
            // Each entry pairs an icon name (read back with d()) and a label (read back with g()).
            // There are six entries, meant as two rows of three.
            List features = no0.o(new zq5[]{mk8.a("all_inclusive", "Unlimited data"), mk8.a("public", "All locations"),
                    mk8.a("shield", "Wall-E"), mk8.a("tune", "Every protocol"), mk8.a("devices", "3 devices"),
                    mk8.a("bolt", "Full speed")});
            // Narrow screens show only the first row of features
            if (m42.g(((m42) $composer.T(PlansScreenKt.getLocalWidthDp())).m(), m42.h(740)) < 0) {
                // Example: a width below 740 keeps the first three entries. A width of exactly 740
                // keeps all six, because only a comparison result below 0 trims the list.
                features = xo0.K0((Iterable) features, 3);
            }
            zn6 cardShape = ao6.c(theme.getCardRadius());
            // The features panel is clipped to the card shape, given a 1.5-unit border in the
            // border color, and filled with cellBackground, so it matches the stat cells and
            // buttons below.
            fx4 featuresBackground = m10.d(p90.g(zm0.a(tj7.f(modifierCompanion, 0.0F, 1, null), cardShape), m42.h(borderWidth), colors.getBorder(), cardShape), GlassKitKt.cellBackground($composer, 0), null, 2,
                    null);
            float featuresVertical = m42.h(padMedium);
            fx4 featuresModifier = jq5.l(featuresBackground, m42.h(gap), featuresVertical);
            float spacing = 10;
            rn4 featuresPolicy = er0.a(arrangement.p(m42.h(spacing)), alignment.k(), $composer, 6);
            int featuresKey = Long.hashCode(jw0.a($composer, 0));
            nz0 featuresLocals = $composer.f();
            fx4 featuresContent = gx0.e($composer, featuresModifier);
            ny2 featuresFactory = nodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(featuresFactory);
            } else {
                $composer.g();
            }
            hx0 featuresUpdater = mq8.b($composer);
            mq8.f(featuresUpdater, featuresPolicy, nodes.d());
            mq8.f(featuresUpdater, featuresLocals, nodes.f());
            mq8.c(featuresUpdater, featuresKey, nodes.c());
            mq8.d(featuresUpdater, nodes.a());
            mq8.f(featuresUpdater, featuresContent, nodes.e());
            // This u() call, keyed by its own constant, is matched by the p() after the outer
            // loop. The loops emit a varying number of children between that pair.
            $composer.u(1884163263);
            // Each inner list of the outer list built from features becomes one full-width row.
            // With six features at a wide width there are two rows; when the list was trimmed
            // there is one.
            for (List featureRow : (List<List>) xo0.Y((Iterable) features, 3)) {
                fx4 rowModifier = tj7.f(fx4.a_4, 0.0F, 1, null);
                rn4 rowPolicy = jo6.b(br.a.h(), s9.a_4.l(), $composer, 0);
                int rowKey = Long.hashCode(jw0.a($composer, 0));
                nz0 rowLocals = $composer.f();
                fx4 rowContent = gx0.e($composer, rowModifier);
                dx0.a rowNodes = dx0.U8;
                ny2 rowFactory = rowNodes.b();
                if ($composer.E() == null) {
                    jw0.c();
                }
                $composer.j();
                if ($composer.B()) {
                    $composer.m(rowFactory);
                } else {
                    $composer.g();
                }
                hx0 rowUpdater = mq8.b($composer);
                mq8.f(rowUpdater, rowPolicy, rowNodes.d());
                mq8.f(rowUpdater, rowLocals, rowNodes.f());
                mq8.c(rowUpdater, rowKey, rowNodes.c());
                mq8.d(rowUpdater, rowNodes.a());
                mq8.f(rowUpdater, rowContent, rowNodes.e());
                no6 featureRowScope = no6.a;
                $composer.u(362731310);
                // Each feature becomes a cell column: an icon box with a translucent accent fill
                // around a BadgeItem icon, then its label below.
                for (zq5 feature : (List<zq5>) featureRow) {
                    String iconName = (String) feature.d();
                    String featureLabel = (String) feature.g();
                    fx4.a cellCompanion = fx4.a_4;
                    fx4 cellModifier = mo6.b(featureRowScope, cellCompanion, 1.0F, false, 2, null);
                    s9.a cellAlignment = s9.a_4;
                    s9.b cellCenterX = cellAlignment.g();
                    rn4 cellPolicy = er0.a(br.a.i(), cellCenterX, $composer, 48);
                    int cellKey = Long.hashCode(jw0.a($composer, 0));
                    nz0 cellLocals = $composer.f();
                    fx4 cellContent = gx0.e($composer, cellModifier);
                    dx0.a cellNodes = dx0.U8;
                    ny2 cellFactory = cellNodes.b();
                    if ($composer.E() == null) {
                        jw0.c();
                    }
                    $composer.j();
                    if ($composer.B()) {
                        $composer.m(cellFactory);
                    } else {
                        $composer.g();
                    }
                    hx0 cellUpdater = mq8.b($composer);
                    mq8.f(cellUpdater, cellPolicy, cellNodes.d());
                    mq8.f(cellUpdater, cellLocals, cellNodes.f());
                    mq8.c(cellUpdater, cellKey, cellNodes.c());
                    mq8.d(cellUpdater, cellNodes.a());
                    mq8.f(cellUpdater, cellContent, cellNodes.e());
                    ir0 cellScope = ir0.a;
                    fx4 featureIconModifier = m10.d(zm0.a(tj7.n(cellCompanion, m42.h(32)), ao6.c(m42.h(spacing))),
                            yo0.k(colors.getAccent(), 0.14F, 0.0F, 0.0F, 0.0F, 14, null), null, 2, null);
                    rn4 featureIconPolicy = ua0.i(cellAlignment.e(), false);
                    int featureIconKey = Long.hashCode(jw0.a($composer, 0));
                    nz0 featureIconLocals = $composer.f();
                    fx4 featureIconContent = gx0.e($composer, featureIconModifier);
                    ny2 featureIconFactory = cellNodes.b();
                    if ($composer.E() == null) {
                        jw0.c();
                    }
                    $composer.j();
                    if ($composer.B()) {
                        $composer.m(featureIconFactory);
                    } else {
                        $composer.g();
                    }
                    hx0 featureIconUpdater = mq8.b($composer);
                    mq8.f(featureIconUpdater, featureIconPolicy, cellNodes.d());
                    mq8.f(featureIconUpdater, featureIconLocals, cellNodes.f());
                    mq8.c(featureIconUpdater, featureIconKey, cellNodes.c());
                    mq8.d(featureIconUpdater, cellNodes.a());
                    mq8.f(featureIconUpdater, featureIconContent, cellNodes.e());
                    ab0 featureIconScope = ab0.a;
                    // The icon comes from the feature's name string through BadgeItem, tinted with
                    // the accent color, at size 19.
                    GlassKitKt.icon(new BadgeItem(iconName, colors.getAccent(), false, null, 8, null), m42.h(19), null, $composer, 48, 4);
                    $composer.i();
                    GlassKitKt.glassText(featureLabel, 11, ju2.b.f(), 0L, jq5.o(cellCompanion, 0.0F, m42.h(padTiny), 0.0F, 0.0F, 13, null), false, 1, 0L,
                            n28.h(n28.b.a()), false, false, false, 0, $composer, 1597872, 0, 7848);
                    $composer.i();
                }
                // p() closes the per-row bracket opened with key 362731310, and i() then closes
                // the row itself. Both run once per outer iteration.
                $composer.p();
                $composer.i();
            }
            // Closes the outer loop bracket and then the features column.
            $composer.p();
            $composer.i();
            String usedText;
            // At 1024 MB or more the value shows in GB with one decimal; below that, in whole MB.
            // Example: 1536 → "1.5 GB", 512.4 → "512 MB". Locale.ENGLISH keeps a dot as the
            // decimal separator.
            if (usedMb >= 1024.0) {
                nu7 stringCompanion = nu7.a;
                usedText = String.format(Locale.ENGLISH, "%.1f GB", Arrays.copyOf(new Object[]{Double.valueOf(usedMb / 1024)}, 1));
            } else {
                nu7 stringCompanion = nu7.a;
                usedText = String.format(Locale.ENGLISH, "%.0f MB", Arrays.copyOf(new Object[]{Double.valueOf(usedMb)}, 1));
            }
            zt3.g(usedText, "format(...)");
            zq5 dataUsed = mk8.a("Data used", usedText);
            AdBlockStats adBlockStats = AdBlockStats.INSTANCE;
            JSONObject adStats = adBlockStats.getStats();
            JSONObject total;
            String blockedText;
            // The dash is used when there are no stats, when there is no "total" object, or when
            // formatCount returns null. org.json's optLong gives 0 for a missing "allTime", so an
            // empty total still shows a formatted zero rather than the dash.
            if (adStats == null || (total = adStats.optJSONObject("total")) == null
                    || (blockedText = adBlockStats.formatCount(total.optLong("allTime"))) == null) {
                blockedText = "\u2014";
            }
            zq5 adsBlocked = mk8.a("Ads blocked", blockedText);
            VpnController vpn = VpnController.INSTANCE;
            // The third cell shows the connection duration only while connected and with a
            // positive start value. The difference from now() is divided by 1000 and floored at 0
            // before formatDuration; for example, 90500 becomes 90. In any other case it shows the
            // dash.
            List statItems = no0.o(new zq5[]{dataUsed, adsBlocked,
                    mk8.a("Connected",
                    vpn.isConnected() && vpn.getConnectedSince() > 0L ? vpn.formatDuration(Math.max(0L, (vpn.now() - vpn.getConnectedSince()) / 1000)) : dash)});
            fx4 statsModifier = tj7.f(fx4.a_4, 0.0F, 1, null);
            rn4 statsPolicy = jo6.b(br.a.p(m42.h(spacing)), s9.a_4.l(), $composer, 6);
            int statsKey = Long.hashCode(jw0.a($composer, 0));
            nz0 statsLocals = $composer.f();
            fx4 statsContent = gx0.e($composer, statsModifier);
            dx0.a statsNodes = dx0.U8;
            ny2 statsFactory = statsNodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(statsFactory);
            } else {
                $composer.g();
            }
            hx0 statsUpdater = mq8.b($composer);
            mq8.f(statsUpdater, statsPolicy, statsNodes.d());
            mq8.f(statsUpdater, statsLocals, statsNodes.f());
            mq8.c(statsUpdater, statsKey, statsNodes.c());
            mq8.d(statsUpdater, statsNodes.a());
            mq8.f(statsUpdater, statsContent, statsNodes.e());
            no6 statsRowScope = no6.a;
            $composer.u(1551194319);
            // Each stat cell shows its value (the g() element) in large text above its label (the
            // d() element). The three cells share the row width and use cellRadius rather than
            // cardRadius for their shape.
            for (zq5 stat : (List<zq5>) statItems) {
                String statLabel = (String) stat.d();
                String statValue = (String) stat.g();
                zn6 cellShape = ao6.c(Theme.INSTANCE.getCellRadius());
                fx4.a statCompanion = fx4.a_4;
                fx4 statBackground = m10.d(p90.g(zm0.a(mo6.b(statsRowScope, statCompanion, 1.0F, false, 2, null), cellShape), m42.h(borderWidth), colors.getBorder(), cellShape),
                        GlassKitKt.cellBackground($composer, 0), null, 2, null);
                float statVertical = m42.h(14);
                fx4 statModifier = jq5.l(statBackground, m42.h(padSmall), statVertical);
                s9.b statCenterX = s9.a_4.g();
                rn4 statPolicy = er0.a(br.a.i(), statCenterX, $composer, 48);
                int statKey = Long.hashCode(jw0.a($composer, 0));
                nz0 statLocals = $composer.f();
                fx4 statContent = gx0.e($composer, statModifier);
                dx0.a statNodes = dx0.U8;
                ny2 statFactory = statNodes.b();
                if ($composer.E() == null) {
                    jw0.c();
                }
                $composer.j();
                if ($composer.B()) {
                    $composer.m(statFactory);
                } else {
                    $composer.g();
                }
                hx0 statUpdater = mq8.b($composer);
                mq8.f(statUpdater, statPolicy, statNodes.d());
                mq8.f(statUpdater, statLocals, statNodes.f());
                mq8.c(statUpdater, statKey, statNodes.c());
                mq8.d(statUpdater, statNodes.a());
                mq8.f(statUpdater, statContent, statNodes.e());
                ir0 statColumnScope = ir0.a;
                ju2.a statWeights = ju2.b;
                ju2 valueWeight = statWeights.g();
                n28.a overflows = n28.b;
                GlassKitKt.glassText(statValue, 16, valueWeight, 0L, null, true, 1, 0L, n28.h(overflows.a()), false, false, false, 0, $composer, 1769904, 0, 7832);
                GlassKitKt.glassText(statLabel, 11, statWeights.e(), colors.getTextSecondary(), jq5.o(statCompanion, 0.0F, m42.h(3), 0.0F, 0.0F, 13, null), false, 1, 0L,
                        n28.h(overflows.a()), false, false, false, 0, $composer, 1597872, 0, 7840);
                $composer.i();
            }
            $composer.p();
            $composer.i();
            // A width of 800 or more adds StatsExtras. Between 740 and 800 the full feature grid
            // shows but the extras do not. Each branch calls u() with its own key, and both are
            // closed by the shared p() below.
            if (m42.g(((m42) $composer.T(PlansScreenKt.getLocalWidthDp())).m(), m42.h(800)) >= 0) {
                $composer.u(67068312);
                PlansScreenKt.StatsExtras($composer, 0);
            } else {
                $composer.u(2079129206);
            }
            $composer.p();
            fx4.a buttonCompanion = fx4.a_4;
            fx4 buttonsModifier = tj7.f(buttonCompanion, 0.0F, 1, null);
            br.f buttonSpacing = br.a.p(m42.h(spacing));
            s9.a buttonAlignment = s9.a_4;
            rn4 buttonsPolicy = jo6.b(buttonSpacing, buttonAlignment.l(), $composer, 6);
            int buttonsKey = Long.hashCode(jw0.a($composer, 0));
            nz0 buttonsLocals = $composer.f();
            fx4 buttonsContent = gx0.e($composer, buttonsModifier);
            dx0.a buttonNodes = dx0.U8;
            ny2 buttonsFactory = buttonNodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(buttonsFactory);
            } else {
                $composer.g();
            }
            hx0 buttonsUpdater = mq8.b($composer);
            mq8.f(buttonsUpdater, buttonsPolicy, buttonNodes.d());
            mq8.f(buttonsUpdater, buttonsLocals, buttonNodes.f());
            mq8.c(buttonsUpdater, buttonsKey, buttonNodes.c());
            mq8.d(buttonsUpdater, buttonNodes.a());
            mq8.f(buttonsUpdater, buttonsContent, buttonNodes.e());
            no6 buttonsScope = no6.a;
            zn6 buttonShape = ao6.c(Theme.INSTANCE.getButtonRadius());
            fx4 renewWeighted = mo6.b(buttonsScope, buttonCompanion, 1.0F, false, 2, null);
            // Renew and Manage share this 56-unit height and the button shape, border and fill, so
            // the two buttons look the same.
            float buttonHeight = 56;
            fx4 renewBackground = m10.d(p90.g(zm0.a(tj7.g(renewWeighted, m42.h(buttonHeight)), buttonShape), m42.h(borderWidth), colors.getBorder(), buttonShape), GlassKitKt.cellBackground($composer, 0), null, 2,
                    null);
            // The click lambdas capture nothing, so each is created only when nothing is stored
            // yet and is reused on every later pass. The same pattern is used for Manage and
            // Cancel.
            Object renewClick = $composer.N();
            hx0.a composerCompanion = hx0.a_4;
            if (renewClick == composerCompanion.a()) {
                renewClick = (ny2) () -> onRenewClick();
                $composer.H(renewClick);
            }
            // The tap modifier wraps the styled background, so the clickable area covers the whole
            // button box and not just the "Renew" text.
            fx4 renewModifier = GlassKitKt.tap(renewBackground, (ny2) renewClick, false, $composer, 48, 2);
            rn4 renewPolicy = ua0.i(buttonAlignment.e(), false);
            int renewKey = Long.hashCode(jw0.a($composer, 0));
            nz0 renewLocals = $composer.f();
            fx4 renewContent = gx0.e($composer, renewModifier);
            ny2 renewFactory = buttonNodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(renewFactory);
            } else {
                $composer.g();
            }
            hx0 renewUpdater = mq8.b($composer);
            mq8.f(renewUpdater, renewPolicy, buttonNodes.d());
            mq8.f(renewUpdater, renewLocals, buttonNodes.f());
            mq8.c(renewUpdater, renewKey, buttonNodes.c());
            mq8.d(renewUpdater, buttonNodes.a());
            mq8.f(renewUpdater, renewContent, buttonNodes.e());
            ab0 renewScope = ab0.a;
            ju2.a buttonWeights = ju2.b;
            GlassKitKt.glassText("Renew", 16, buttonWeights.g(), 0L, null, false, 0, 0L, null, false, false, false, 0, $composer, 438, 0, 8184);
            $composer.i();
            fx4 manageBackground = m10.d(p90.g(zm0.a(tj7.g(mo6.b(buttonsScope, buttonCompanion, 1.0F, false, 2, null), m42.h(buttonHeight)), buttonShape), m42.h(borderWidth),
                    colors.getBorder(), buttonShape), GlassKitKt.cellBackground($composer, 0), null, 2, null);
            Object manageClick = $composer.N();
            if (manageClick == composerCompanion.a()) {
                manageClick = (ny2) () -> onManageClick();
                $composer.H(manageClick);
            }
            fx4 manageModifier = GlassKitKt.tap(manageBackground, (ny2) manageClick, false, $composer, 48, 2);
            rn4 managePolicy = ua0.i(buttonAlignment.e(), false);
            int manageKey = Long.hashCode(jw0.a($composer, 0));
            nz0 manageLocals = $composer.f();
            fx4 manageContent = gx0.e($composer, manageModifier);
            ny2 manageFactory = buttonNodes.b();
            if ($composer.E() == null) {
                jw0.c();
            }
            $composer.j();
            if ($composer.B()) {
                $composer.m(manageFactory);
            } else {
                $composer.g();
            }
            hx0 manageUpdater = mq8.b($composer);
            mq8.f(manageUpdater, managePolicy, buttonNodes.d());
            mq8.f(manageUpdater, manageLocals, buttonNodes.f());
            mq8.c(manageUpdater, manageKey, buttonNodes.c());
            mq8.d(manageUpdater, buttonNodes.a());
            mq8.f(manageUpdater, manageContent, buttonNodes.e());
            GlassKitKt.glassText("Manage", 16, buttonWeights.g(), 0L, null, false, 0, 0L, null, false, false, false, 0, $composer, 438, 0, 8184);
            $composer.i();
            // Closes the Manage box and then the buttons row. The cancel text that follows sits
            // outside the row, full width.
            $composer.i();
            ju2 cancelWeight = buttonWeights.f();
            // This fixed color does not come from colors, so the cancel link keeps the same color
            // under every style returned by currentGlassStyle.
            long cancelColor = ep0.d(4294197086L);
            fx4 cancelModifier = tj7.f(buttonCompanion, 0.0F, 1, null);
            Object cancelClick = $composer.N();
            if (cancelClick == composerCompanion.a()) {
                cancelClick = (ny2) () -> onCancelClick();
                $composer.H(cancelClick);
            }
            // The tap modifier is applied to the full-width modifier before the vertical gap
            // padding is added, so the whole line under the buttons responds to taps.
            GlassKitKt.glassText("Cancel subscription", 13, cancelWeight, cancelColor,
                    jq5.m(GlassKitKt.tap(cancelModifier, (ny2) cancelClick, false, $composer, 54, 2), 0.0F, m42.h(gap), 1, null), false, 0, 0L,
                    n28.h(n28.b.a()), false, false, false, 0, $composer, 3510, 0, 7904);
            ko8 unit = ko8.a;
            if (yx0.j()) {
                yx0.m();
            }
        } else {
            // Skip path: no layout is emitted this pass, and the caller's modifier is kept as is,
            // even if bit 0 of $default is set.
            $composer.l();
            resolvedModifier = modifier;
        }
        // F() may return null, and then no restart lambda is registered. The lambda captures the
        // resolved modifier and the original masks, so a later call rebuilds with the same inputs.
        fz6 scopeUpdate = $composer.F();
        if (scopeUpdate != null) {
            fx4 finalModifier = resolvedModifier;
            scopeUpdate.a((nextComposer, force) -> restartActiveSub(finalModifier, $changed, $default, (hx0) nextComposer, (Integer) force));
        }
    }

    /**
     * The state holds a Number, and the float taken from it is the fraction the timeline fill
     * multiplies by the canvas width.
     */
    public static final float progressValue(as7 state) {
        return ((Number) state.getValue()).floatValue();
    }

    // Draws the track, the filled part and the thumb at the current progress
    public static final ko8 drawTimeline(AppColors colors, boolean endingSoon, as7 progress, p62 $this$Canvas) {
        zt3.h($this$Canvas, "$this$Canvas");
        // The 8-unit thickness sets the track height and also, through X1, the outer thumb radius
        // and how far the thumb center is kept from each end.
        float thickness = 8;
        float trackHeight = $this$Canvas.X1(m42.h(thickness));
        // The canvas size a() packs the width in the high 32 bits and the height in the low 32
        // bits as float bit patterns, so masking the low half and halving it gives the vertical
        // center.
        float centerY = Float.intBitsToFloat((int) ($this$Canvas.a() & 0xffffffffL)) / 2.0F;
        long trackColor = colors.getTrack();
        float radius = trackHeight / 2;
        float top = centerY - radius;
        // The track spans the full width from x 0 at top, with height trackHeight and both corner
        // radii equal to half that height, so its ends are fully round. Points and sizes are
        // packed the same way, x or width high and y or height low.
        p62.l0($this$Canvas, trackColor,
                zh5.e((long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(top) & 0xffffffffL),
                oj7.d((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) ($this$Canvas.a() >> 32))) << 32
                | Float.floatToRawIntBits(trackHeight) & 0xffffffffL),
                p61.b((long) Float.floatToRawIntBits(radius) << 32 | Float.floatToRawIntBits(radius) & 0xffffffffL), null, 0.0F,
                null, 0, 240, null);
        // Width times progress, passed to sf6.l with radius and the full width as its other
        // arguments. Example: width 300, progress 0.6 → 180.
        float fillWidth = sf6.l(Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) * progressValue(progress), radius,
                Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)));
        // The fill is drawn after the track, over it, from the same left edge and top with width
        // fillWidth. Its color list holds the same color twice: warning when ending soon, accent
        // otherwise.
        p62.w0($this$Canvas,
                ec0.a
                .c(ec0.b,
                endingSoon ? no0.o(new yo0[]{yo0.g(colors.getWarning()), yo0.g(colors.getWarning())}) : no0.o(new yo0[]{yo0.g(colors.getAccent()), yo0.g(colors.getAccent())}), 0.0F,
                Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)), 0, 8, null),
                zh5.e((long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(top) & 0xffffffffL),
                oj7.d((long) Float.floatToRawIntBits(fillWidth) << 32 | Float.floatToRawIntBits(trackHeight) & 0xffffffffL),
                p61.b((long) Float.floatToRawIntBits(radius) << 32 | Float.floatToRawIntBits(radius) & 0xffffffffL), 0.0F, null,
                null, 0, 240, null);
        // The thumb center x is fillWidth with the thickness and width minus the thickness as the
        // other sf6.l arguments, at centerY. Example: fillWidth 180 on a 300-wide canvas gives
        // center 180. This outer circle uses yo0.b.f() with the thickness radius.
        p62.A1($this$Canvas, yo0.b.f(), $this$Canvas.X1(m42.h(thickness)),
                zh5.e((long) Float.floatToRawIntBits(sf6.l(fillWidth, $this$Canvas.X1(m42.h(thickness)),
                Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) - $this$Canvas.X1(m42.h(thickness)))) << 32
                | Float.floatToRawIntBits(centerY) & 0xffffffffL), 0.0F, null, null, 0, 120, null);
        // A second circle with the 5-unit radius is drawn at the same center after the outer one,
        // in the same warning-or-accent color as the fill, so it shows inside the outer circle.
        p62.A1($this$Canvas, endingSoon ? colors.getWarning() : colors.getAccent(), $this$Canvas.X1(m42.h(5)),
                zh5.e((long) Float.floatToRawIntBits(sf6.l(fillWidth, $this$Canvas.X1(m42.h(thickness)),
                Float.intBitsToFloat((int) ($this$Canvas.a() >> 32)) - $this$Canvas.X1(m42.h(thickness)))) << 32
                | Float.floatToRawIntBits(centerY) & 0xffffffffL), 0.0F, null, null, 0, 120, null);
        return ko8.a;
    }

    /**
     * The Renew button only asks BillingManager to reset and initialize; nothing else on this
     * panel changes directly on tap.
     */
    public static final ko8 onRenewClick() {
        AnalyticsTracker.INSTANCE.resetAndInitialize();
        return ko8.a;
    }

    /**
     * The Manage button only sets exit code 313 on VpnController. The Cancel link sets 314
     * instead, and that number is the only difference between the two handlers.
     */
    public static final ko8 onManageClick() {
        VpnController.INSTANCE.setExitCode(313);
        return ko8.a;
    }

    public static final ko8 onCancelClick() {
        VpnController.INSTANCE.setExitCode(314);
        return ko8.a;
    }

    /**
     * force is accepted but not used. The low bit is set on $changed before it is passed through
     * yg6.a, so re-entry passes that bit to $composer.e(...) on the next call.
     */
    public static final ko8 restartActiveSub(fx4 modifier, int $changed, int $default, hx0 composer, int force) {
        ActiveSub(modifier, composer, yg6.a($changed | 1), $default);
        return ko8.a;
    }
}
