/*
 * Holds the app's user settings as shared StateHolder values and saves them. initialize must run
 * once, with any Context, before any toggle or update method, because it stores the application
 * context and the preferences object those methods use. It loads saved values into the holders,
 * except the tunnel and service flags, which come from FeatureStore. Plain setters change only
 * memory; toggle and update methods change memory first and then write the new value back.
 */
package app.glass;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import java.util.List;

/**
 * All state sits in static fields, so every caller reaching INSTANCE sees the same values.
 */
public final class ConfigFlags {
    /**
     * Set by initialize and null until then; the tunnel, service and auto-connect paths read it.
     */
    public static Context appContext;
    /**
     * Set by initialize; a non-null value also marks initialization as done.
     */
    public static SharedPreferences prefs;
    public static final ConfigFlags INSTANCE = new ConfigFlags();
    /**
     * Each holder starts with the default that initialize later overrides. The getters cast the
     * stored value, so each holder must keep the type of its default, for example an Integer for
     * perfLevel and a String for autoConnectMode.
     */
    public static final MutableState animations = MapFactory.createState(Boolean.TRUE, null, 2, null);
    public static final MutableState mapAuto = MapFactory.createState(Boolean.FALSE, null, 2, null);
    public static final MutableState mapHex = MapFactory.createState(Boolean.FALSE, null, 2, null);
    public static final MutableState perfLevel = MapFactory.createState(1, null, 2, null);
    public static final MutableState glassTinted = MapFactory.createState(Boolean.TRUE, null, 2, null);
    public static final MutableState ipMasked = MapFactory.createState(Boolean.TRUE, null, 2, null);
    public static final MutableState tunnelEnabled = MapFactory.createState(Boolean.FALSE, null, 2, null);
    public static final MutableState serviceEnabled = MapFactory.createState(Boolean.FALSE, null, 2, null);
    public static final MutableState autoReconnect = MapFactory.createState(Boolean.FALSE, null, 2, null);
    /**
     * Both string holders start with the same defaults that initialize falls back to when the
     * stored string is missing or null.
     */
    public static final MutableState autoConnectMode = MapFactory.createState("off", null, 2, null);
    public static final MutableState autoConnectServer = MapFactory.createState("", null, 2, null);
    /**
     * Labels kept alongside perfLevel; setPerfLevel does not check its argument against this
     * list's size.
     */
    public static final List perfLevels = ListUtils.listOf(new String[]{"Low", "Balanced", "Max"});

    public static final int LIMIT = 8;

    public final boolean getAnimations() {
        return ((Boolean) animations.getValue()).booleanValue();
    }

    public final boolean getServiceEnabled() {
        return ((Boolean) serviceEnabled.getValue()).booleanValue();
    }

    public final boolean getMapAuto() {
        return ((Boolean) mapAuto.getValue()).booleanValue();
    }

    public final boolean getMapHex() {
        return ((Boolean) mapHex.getValue()).booleanValue();
    }

    public final int getPerfLevel() {
        return ((Number) perfLevel.getValue()).intValue();
    }

    public final boolean getGlassTinted() {
        return ((Boolean) glassTinted.getValue()).booleanValue();
    }

    public final boolean getIpMasked() {
        return ((Boolean) ipMasked.getValue()).booleanValue();
    }

    public final boolean getTunnelEnabled() {
        return ((Boolean) tunnelEnabled.getValue()).booleanValue();
    }

    public final boolean getAutoReconnect() {
        return ((Boolean) autoReconnect.getValue()).booleanValue();
    }

    public final String getAutoConnectMode() {
        return (String) autoConnectMode.getValue();
    }

    public final String getAutoConnectServer() {
        return (String) autoConnectServer.getValue();
    }

    public final void initialize(Context context) {
        NullChecks.checkParameterNotNull(context, "ctx");
        // Once prefs is set, later calls return here, so saved values are not reloaded over
        // in-memory changes made since.
        if (prefs != null) {
            return;
        }
        // Only the application context is stored in the static field, never the Context passed in.
        Context applicationContext = context.getApplicationContext();
        NullChecks.checkValueNotNull(applicationContext, "getApplicationContext(...)");
        appContext = applicationContext;
        Context serviceContext = null;
        // This null branch, like the ones below it, passes the field name to
        // NullChecks.throwUninitialized instead of dereferencing null.
        if (applicationContext == null) {
            NullChecks.throwUninitialized("appCtx");
            applicationContext = null;
        }
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences sharedPreferences3 = applicationContext.getSharedPreferences("MetrixNativeApp", 0);
        NullChecks.checkValueNotNull(sharedPreferences3, "getSharedPreferences(...)");
        prefs = sharedPreferences3;
        if (sharedPreferences3 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences3 = null;
        }
        // These defaults match the holders' starting values. With nothing saved, animations,
        // glassTinted and ipMasked stay on, mapAuto, mapHex and autoReconnect stay off, and the
        // level stays 1, read under key "perf".
        setAnimations(sharedPreferences3.getBoolean("animations", true));
        SharedPreferences sharedPreferences4 = prefs;
        if (sharedPreferences4 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences4 = null;
        }
        setMapAuto(sharedPreferences4.getBoolean("mapAuto", false));
        SharedPreferences sharedPreferences5 = prefs;
        if (sharedPreferences5 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences5 = null;
        }
        setMapHex(sharedPreferences5.getBoolean("mapHex", false));
        SharedPreferences sharedPreferences6 = prefs;
        if (sharedPreferences6 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences6 = null;
        }
        setPerfLevel(sharedPreferences6.getInt("perf", 1));
        SharedPreferences sharedPreferences7 = prefs;
        if (sharedPreferences7 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences7 = null;
        }
        setGlassTinted(sharedPreferences7.getBoolean("glassTinted", true));
        SharedPreferences sharedPreferences8 = prefs;
        if (sharedPreferences8 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences8 = null;
        }
        setIpMasked(sharedPreferences8.getBoolean("ipMasked", true));
        SharedPreferences sharedPreferences9 = prefs;
        if (sharedPreferences9 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences9 = null;
        }
        setAutoReconnect(sharedPreferences9.getBoolean("autoReconnect", false));
        SharedPreferences sharedPreferences10 = prefs;
        if (sharedPreferences10 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences10 = null;
        }
        // getString can still return null when null was stored under the key. The code maps that
        // to "off" here and to "" below, so the non-null checks in the setters pass.
        String string = sharedPreferences10.getString("autoConnectMode", "off");
        setAutoConnectMode(string == null ? "off" : string);
        SharedPreferences sharedPreferences11 = prefs;
        if (sharedPreferences11 == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences11 = null;
        }
        String string2 = sharedPreferences11.getString("autoConnectServer", "");
        setAutoConnectServer(string2 == null ? "" : string2);
        Context context2 = appContext;
        if (context2 == null) {
            NullChecks.throwUninitialized("appCtx");
            context2 = null;
        }
        // The tunnel and service flags are read through FeatureStore rather than this preferences
        // file, and their toggles write back there too.
        setTunnelEnabled(FeatureStore.isTunnelEnabled(context2));
        Context context3 = appContext;
        if (context3 == null) {
            NullChecks.throwUninitialized("appCtx");
        } else {
            serviceContext = context3;
        }
        setServiceEnabled(FeatureStore.isServiceEnabled(serviceContext));
    }

    /**
     * Like the other plain setters, this changes only the in-memory holder and saves nothing.
     */
    public final void setServiceEnabled(boolean z) {
        serviceEnabled.setValue(Boolean.valueOf(z));
    }

    public final void setAnimations(boolean z) {
        animations.setValue(Boolean.valueOf(z));
    }

    /**
     * Order matters: the flag is flipped first and then read back for storage. For example, false
     * becomes true, and true is what FeatureStore records.
     */
    public final void toggleService() {
        setServiceEnabled(!getServiceEnabled());
        Context context = appContext;
        if (context == null) {
            NullChecks.throwUninitialized("appCtx");
            context = null;
        }
        FeatureStore.setServiceEnabled(context, getServiceEnabled());
    }

    public final void setAutoConnectMode(String str) {
        NullChecks.checkParameterNotNull(str, "<set-?>");
        autoConnectMode.setValue(str);
    }

    /**
     * Stores the mode, saves it with apply (which writes to disk asynchronously) and then asks
     * AutoConnectManager to sync its schedule after the edit.
     */
    public final void updateAutoConnectMode(String str) {
        NullChecks.checkParameterNotNull(str, "mode");
        setAutoConnectMode(str);
        SharedPreferences sharedPreferences = prefs;
        Context context = null;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putString("autoConnectMode", str).apply();
        Context context2 = appContext;
        if (context2 == null) {
            NullChecks.throwUninitialized("appCtx");
        } else {
            context = context2;
        }
        AutoConnectManager.syncSchedule(context);
    }

    public final void setAutoConnectServer(String str) {
        NullChecks.checkParameterNotNull(str, "<set-?>");
        autoConnectServer.setValue(str);
    }

    /**
     * Unlike updateAutoConnectMode, changing the server saves the key but does not resync the
     * schedule.
     */
    public final void updateAutoConnectServer(String str) {
        NullChecks.checkParameterNotNull(str, "key");
        setAutoConnectServer(str);
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putString("autoConnectServer", str).apply();
    }

    public final void setAutoReconnect(boolean z) {
        autoReconnect.setValue(Boolean.valueOf(z));
    }

    public final void setGlassTinted(boolean z) {
        glassTinted.setValue(Boolean.valueOf(z));
    }

    public final void setIpMasked(boolean z) {
        ipMasked.setValue(Boolean.valueOf(z));
    }

    public final void setTunnelEnabled(boolean z) {
        tunnelEnabled.setValue(Boolean.valueOf(z));
    }

    public final void setMapAuto(boolean z) {
        mapAuto.setValue(Boolean.valueOf(z));
    }

    public final void setMapHex(boolean z) {
        mapHex.setValue(Boolean.valueOf(z));
    }

    /**
     * Any int is accepted, including values outside the range of perfLevels.
     */
    public final void setPerfLevel(int i) {
        perfLevel.setValue(Integer.valueOf(i));
    }

    /**
     * Each preference-backed toggle flips the holder, then saves the new value under the same key
     * initialize reads, so the next initialize restores it.
     */
    public final void toggleMapAuto() {
        setMapAuto(!getMapAuto());
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("mapAuto", getMapAuto()).apply();
    }

    public final void toggleMapHex() {
        setMapHex(!getMapHex());
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("mapHex", getMapHex()).apply();
    }

    /**
     * Mirrors toggleService: the new tunnel state goes to FeatureStore, not to the preferences
     * file.
     */
    public final void toggleTunnel() {
        setTunnelEnabled(!getTunnelEnabled());
        Context context = appContext;
        if (context == null) {
            NullChecks.throwUninitialized("appCtx");
            context = null;
        }
        FeatureStore.setTunnelEnabled(context, getTunnelEnabled());
    }

    public final void toggleIpMasked() {
        setIpMasked(!getIpMasked());
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("ipMasked", getIpMasked()).apply();
    }

    public final void toggleGlassTinted() {
        setGlassTinted(!getGlassTinted());
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("glassTinted", getGlassTinted()).apply();
    }

    public final void toggleAutoReconnect() {
        setAutoReconnect(!getAutoReconnect());
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("autoReconnect", getAutoReconnect()).apply();
    }

    /**
     * Works like the other toggles; called before initialize it reaches throwUninitialized,
     * because prefs is still null.
     */
    public final void toggleAnimations() {
        setAnimations(!getAnimations());
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            NullChecks.throwUninitialized("prefs");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("animations", getAnimations()).apply();
    }
}
