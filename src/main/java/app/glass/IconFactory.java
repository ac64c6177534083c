/*
 * Builds Badge values that pair an icon glyph name with a color and, for most of them, a key
 * string. The shared singleton routes most factories through newItem, which fills in the key.
 * auIcon derives the key from the name with an 'au_' prefix, and a few items use the other Badge
 * constructor with a null key. The $default companions supply false when the selected flag is
 * omitted. protocolItem, dnsItem and regionItem choose the key from their input and fall back to a
 * fixed key when nothing matches.
 */
package app.glass;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.compose.ui.graphics.Color;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IconFactory {
    /**
     * The factory holds no state, so one shared instance serves all callers.
     */
    public static final IconFactory INSTANCE = new IconFactory();

    /**
     * Bit value 2 in i marks the boolean as omitted, and it then becomes false; obj is ignored.
     */
    public static Badge homeItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.homeItem(j, z);
    }

    public static Badge autoItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.autoItem(j, z);
    }

    public static Badge lockItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.lockItem(j, z);
    }

    public static Badge mailItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.mailItem(j, z);
    }

    /**
     * Here the flag is the fourth argument, so bit value 8 marks it; callers in this class pass 8
     * to get false.
     */
    public static Badge newItem$default(IconFactory iconFactory, String str, long j, String str2, boolean z, int i, Object obj) {
        if ((i & 8) != 0) {
            z = false;
        }
        return iconFactory.newItem(str, j, str2, z);
    }

    public static Badge notificationItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.notificationItem(j, z);
    }

    public static Badge plansItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.plansItem(j, z);
    }

    public static Badge profileItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.profileItem(j, z);
    }

    public static Badge serversItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.serversItem(j, z);
    }

    public static Badge shieldItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.shieldItem(j, z);
    }

    public static Badge youtubeItem$default(IconFactory iconFactory, long j, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return iconFactory.youtubeItem(j, z);
    }

    /**
     * The key is always 'au_' followed by the name, so 'trash-2' gives 'au_trash-2', and the flag
     * is always false.
     */
    public final Badge auIcon(String str, long j) {
        return new Badge(str, j, false, "au_" + str, null);
    }

    /**
     * Returns three stroked paths that share one color from (Color) ColorOps.box(j) and a stroke width of 1.8.
     * The first path draws the outline and the other two draw vertical lines at x 9 and x 15.
     */
    public final List boxIcons(long j) {
        return CollectionsKt.listOf(new SvgShape[]{new SvgShape("M3 7l6 -3l6 3l6 -3v13l-6 3l-6 -3l-6 3v-13", null, (Color) ColorOps.box(j), 1.8f, false, false, null, null, 242, null), new SvgShape("M9 4v13", null, (Color) ColorOps.box(j), 1.8f, false, false, null, null, 242, null), new SvgShape("M15 7v13", null, (Color) ColorOps.box(j), 1.8f, false, false, null, null, 242, null)});
    }

    public final Badge homeItem(long j, boolean z) {
        return newItem("home", j, "nav_home", z);
    }

    public final Badge linkItem(long j) {
        return auIcon("link", j);
    }

    public final Badge lockItem(long j, boolean z) {
        return newItem("lock", j, "lock", z);
    }

    public final Badge logoutItem(long j) {
        return newItem$default(this, "logout", j, "signout", false, 8, (Object) null);
    }

    public final Badge mailItem(long j, boolean z) {
        // No key here: this and the other six-argument constructions pass null and 8 in place of a
        // key string.
        return new Badge("mail", j, z, null, 8, null);
    }

    /**
     * The argument order is glyph name, color, selected flag and key; the last constructor
     * argument is always null here.
     */
    public final Badge newItem(String str, long j, String str2, boolean z) {
        return new Badge(str, j, z, str2, null);
    }

    public final Badge premiumItem(long j) {
        return newItem$default(this, "workspace_premium", j, "pro_crown", false, 8, (Object) null);
    }

    public final Badge protocolItem(String str, long j) {
        String str2;
        // The null check runs before the switch, since switching on a null String throws
        // NullPointerException.
        Intrinsics.checkNotNullParameter(str, "p");
        switch (str) {
            case "SECLINK":
                str2 = "proto_seclink";
                break;
            case "IKEV2":
                str2 = "proto_ikev2";
                break;
            case "MIMIC":
                str2 = "proto_mimic";
                break;
            case "WIREGUARD":
                str2 = "proto_wireguard";
                break;
            default:
                // Matching is case-sensitive, so any unlisted protocol, including a lowercase
                // spelling of a listed one, gets the OpenVPN key.
                str2 = "proto_openvpn";
                break;
        }
        // Every protocol shares the 'vpn_key' glyph; only the key differs.
        return newItem$default(this, "vpn_key", j, str2, false, 8, (Object) null);
    }

    public final Badge refreshItem(long j) {
        return new Badge("refresh", j, false, null, 8, null);
    }

    public final Badge regionItem(String str, long j) {
        IconFactory iconFactory;
        Intrinsics.checkNotNullParameter(str, "name");
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String lowerCase = str.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // kv7.L is given the lowercased name together with ' ' and '_', and its result is prefixed
        // with 'region_'.
        String str2 = "region_" + StringsKt.replace(lowerCase, ' ', '_', false);
        Map regions = RegionRegistry.INSTANCE.getRegions();
        // A key missing from the registry map falls back to 'region_fallback', so an unknown
        // region still gets a key.
        if (!regions.containsKey(str2)) {
            iconFactory = this;
            str2 = "region_fallback";
        } else {
            iconFactory = this;
        }
        return newItem$default(iconFactory, "public", j, str2, false, 8, (Object) null);
    }

    public final Badge settingsRowItem(String str, long j) {
        Intrinsics.checkNotNullParameter(str, "key");
        // The key is 'row_' plus the given key, so 'vpn' gives 'row_vpn'; the glyph is 'settings',
        // the same as in gearItem.
        return newItem$default(this, "settings", j, "row_" + str, false, 8, (Object) null);
    }

    public final Badge searchItem(long j) {
        return newItem$default(this, "search", j, "search", false, 8, (Object) null);
    }

    /**
     * The 'dns' glyph is also used by dnsItem; only the key tells the two apart.
     */
    public final Badge serversItem(long j, boolean z) {
        return newItem("dns", j, "nav_servers", z);
    }

    public final Badge gearItem(long j) {
        return newItem$default(this, "settings", j, "gear", false, 8, (Object) null);
    }

    public final Badge shieldItem(long j, boolean z) {
        return newItem("shield", j, "nav_guardian", z);
    }

    public final Badge tuneItem(long j) {
        return new Badge("tune", j, false, null, 8, null);
    }

    public final Badge sortItem(long j) {
        return newItem$default(this, "swap_vert", j, "sort", false, 8, (Object) null);
    }

    public final Badge sparklesItem(long j) {
        return auIcon("sparkles", j);
    }

    public final Badge trashItem(long j) {
        return auIcon("trash-2", j);
    }

    public final Badge adsItem(long j) {
        return newItem$default(this, "ads_click", j, "cat_ads", false, 8, (Object) null);
    }

    public final Badge trendingItem(long j) {
        return newItem$default(this, "trending_up", j, "top", false, 8, (Object) null);
    }

    public final Badge adultContentItem(long j) {
        return newItem$default(this, "no_adult_content", j, "cat_nsfw", false, 8, (Object) null);
    }

    public final Badge profileItem(long j, boolean z) {
        return newItem("person", j, "nav_profile", z);
    }

    public final Badge warningItem(long j) {
        return auIcon("message-circle-warning", j);
    }

    public final Badge backItem(long j) {
        return new Badge("arrow_back", j, false, null, 8, null);
    }

    public final Badge youtubeItem(long j, boolean z) {
        return newItem("smart_display", j, "cat_youtube", z);
    }

    public final Badge badgeItem(long j) {
        return auIcon("badge-check", j);
    }

    public final Badge wifiOffItem(long j) {
        return new Badge("wifi_off", j, false, null, 8, null);
    }

    /**
     * The selected flag is passed through, but no key is set.
     */
    public final Badge notificationItem(long j, boolean z) {
        return new Badge("notifications", j, z, null, 8, null);
    }

    public final Badge hammerItem(long j) {
        return auIcon("hammer", j);
    }

    public final Badge blockItem(long j) {
        return new Badge("block", j, false, null, 8, null);
    }

    public final Badge malwareItem(long j) {
        return newItem$default(this, "bug_report", j, "cat_malware", false, 8, (Object) null);
    }

    public final Badge chartItem(long j) {
        return auIcon("chart-column-increasing", j);
    }

    public final Badge checkItem(long j) {
        return new Badge("check", j, false, null, 8, null);
    }

    public final Badge chevronItem(long j) {
        return newItem$default(this, "chevron_right", j, "chev_r", false, 8, (Object) null);
    }

    public final Badge scheduleItem(long j) {
        return new Badge("schedule", j, false, null, 8, null);
    }

    public final Badge closeItem(long j) {
        return newItem$default(this, "close", j, "clear", false, 8, (Object) null);
    }

    public final Badge cogItem(long j) {
        return auIcon("cog", j);
    }

    public final Badge compassItem(long j) {
        return auIcon("compass", j);
    }

    public final Badge plansItem(long j, boolean z) {
        // Shares the 'workspace_premium' glyph with premiumItem but uses the 'nav_plans' key.
        return newItem("workspace_premium", j, "nav_plans", z);
    }

    public final Badge cryptoItem(long j) {
        return newItem$default(this, "currency_bitcoin", j, "cat_crypto", false, 8, (Object) null);
    }

    public final Badge devicesItem(long j) {
        return new Badge("devices", j, false, null, 8, null);
    }

    public final Badge dnsItem(String str, long j) {
        String str2;
        Intrinsics.checkNotNullParameter(str, "key");
        switch (str) {
            case "opendns":
                str2 = "dns_opendns";
                break;
            case "google":
                str2 = "dns_google";
                break;
            case "adguard":
                str2 = "dns_adguard";
                break;
            case "quad9":
                str2 = "dns_quad9";
                break;
            case "nextdns":
                str2 = "dns_nextdns";
                break;
            default:
                // Any key not listed, matched case-sensitively, maps to 'dns_cloudflare'.
                str2 = "dns_cloudflare";
                break;
        }
        return newItem$default(this, "dns", j, str2, false, 8, (Object) null);
    }

    public final Badge autoItem(long j, boolean z) {
        return newItem("public", j, "auto", z);
    }

    public final Badge favoriteItem(long j, boolean z) {
        return new Badge("favorite", j, z, null, 8, null);
    }

    public final Badge trackersItem(long j) {
        return newItem$default(this, "visibility_off", j, "cat_trackers", false, 8, (Object) null);
    }

    /*
     * Names the Kotlin screens call, taking a Compose Color: each hands on to the factory above.
     */
    public static Badge search(Color c) {
        return INSTANCE.searchItem(ColorOps.value(c));
    }

    public static Badge sort(Color c) {
        return INSTANCE.sortItem(ColorOps.value(c));
    }

    public static Badge topServers(Color c) {
        return INSTANCE.trendingItem(ColorOps.value(c));
    }

    public static Badge globe(Color c) {
        return INSTANCE.autoItem(ColorOps.value(c), false);
    }

    public static Badge star(Color c, boolean filled) {
        return INSTANCE.favoriteItem(ColorOps.value(c), filled);
    }

    public static Badge lock(Color c) {
        return INSTANCE.lockItem(ColorOps.value(c), false);
    }

    public static Badge region(String name, Color c) {
        return INSTANCE.regionItem(name, ColorOps.value(c));
    }

    public static Badge chevronRight(Color c) {
        return INSTANCE.chevronItem(ColorOps.value(c));
    }

    public static Badge arrowBack(Color c) {
        return INSTANCE.backItem(ColorOps.value(c));
    }

    public static Badge mail(Color c) {
        return INSTANCE.mailItem(ColorOps.value(c), false);
    }
}
