/*
 * Decides whether the debug settings registered on ConsentManager take effect on this device, and
 * logs the decision. resolveDebugSettings reads the settings and the app's debuggable flag, then
 * passes selectDebugMode lazy suppliers for the emulator check and the device hash, so neither
 * runs unless needed. A release build always yields ReleaseBuildDebug; an emulator, or a device
 * whose MD5 android_id hash is in testDeviceIds, gets ActiveDebug; any other device gets
 * UnregisteredDevice. Every exception is caught in resolveDebugSettings and becomes a warning and
 * a null result.
 */
package com.appodeal.consent.debug;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.appodeal.consent.ConsentDebugSettings;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.logger.ConsentLogger;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.glass.ResultUtils;
import kotlin.text.StringsKt;

public abstract class DebugResolver {

    /**
     * Resolves the debug settings set on ConsentManager for this device and logs the outcome.
     *
     * <p>Returns null when no debug settings are set or they could not be resolved; any failure
     * is logged and never thrown.
     */
    public static DebugMode resolveDebugSettings(Context context) {
        Throwable failure;
        Object result;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            ResultUtils.Companion companion = ResultUtils.Companion;
            // Null settings produce a null result, so nothing is logged and null is returned.
            ConsentDebugSettings debugSettings = ConsentManager.getDebugSettings();
            result = ResultUtils.wrap(debugSettings != null
                    ? selectDebugMode(
                            debugSettings,
                            // ApplicationInfo.FLAG_DEBUGGABLE
                            (context.getApplicationInfo().flags & 2) != 0,
                            DebugResolver::isEmulator,
                            () -> deviceIdHash(context))
                    : null);
        } catch (Throwable th2) {
            // Any throwable from reading settings, flags or hashing lands here, including checked
            // ones rethrown by computeDeviceIdHash.
            ResultUtils.Companion companion2 = ResultUtils.Companion;
            result = ResultUtils.wrap(ResultKt.createFailure(th2));
        }
        DebugMode resolved = null;
        failure = ResultUtils.exceptionOrNull(result);
        if (failure != null) {
            // Level 5 sends this to Log.w with the throwable attached.
            ConsentLogger.log("[Appodeal CMP] Debug settings ignored - could not resolve them", failure, 5);
        }
        if (!ResultUtils.isFailure(result)) {
            // Only a success value is cast; on failure resolved stays null and only the warning
            // above is written.
            resolved = (DebugMode) result;
        }
        if (resolved != null) {
            // Mask 2 drops the throwable and, with bit 4 clear, picks level 5, so the description
            // is also written through Log.w.
            ConsentLogger.logDefault(DebugMessages.describe(resolved), null, 2);
        }
        return resolved;
    }

    /**
     * Reached through the lambda given to selectDebugMode, so the hash is computed only on a
     * debuggable device that is not an emulator.
     */
    public static String deviceIdHash(Context context) {
        return computeDeviceIdHash(context);
    }

    /** Upper-case hex MD5 of the device's android_id (empty string when it is missing). */
    public static String computeDeviceIdHash(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "<this>");
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // A missing android_id is hashed as an empty string rather than failing.
            String id = androidId == null ? "" : androidId;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = id.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // MD5 yields 16 bytes, so the joined result is always 32 hex characters.
            byte[] hash = digest.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
            // Each byte goes through formatByte and the pieces are joined with no separator, e.g.
            // bytes 0x0A and 0xFF give "0AFF".
            return ArraysKt.joinToString(hash, "", "", "", -1, "...",
                    value -> formatByte(((Byte) value).byteValue()));
        } catch (Throwable thrown) {
            // Rethrows unchanged, so a checked exception such as NoSuchAlgorithmException reaches
            // the caller without being declared; resolveDebugSettings catches it.
            throw sneakyThrow(thrown);
        }
    }

    public static DebugMode selectDebugMode(
            ConsentDebugSettings settings,
            boolean debuggable,
            Function0 isEmulator,
            Function0 deviceId) {
        Intrinsics.checkNotNullParameter(settings, "<this>");
        Intrinsics.checkNotNullParameter(isEmulator, "isEmulator");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        // The debuggable check comes first, so release builds never run the emulator test or read
        // android_id.
        if (!debuggable) {
            return ReleaseBuildDebug.INSTANCE;
        }
        // Emulators apply the settings without needing to be registered.
        if (((Boolean) isEmulator.invoke()).booleanValue()) {
            return new ActiveDebug(settings.getGeography());
        }
        String hash = (String) deviceId.invoke();
        List<String> testDeviceIds = settings.getTestDeviceIds();
        boolean registered = false;
        // A List is always a Collection, so this only skips the scan when testDeviceIds is empty,
        // which leaves registered false.
        if (!(testDeviceIds instanceof Collection) || !testDeviceIds.isEmpty()) {
            Iterator<String> it = testDeviceIds.iterator();
            while (true) {
                if (it.hasNext()) {
                    // The scan stops at the first entry that matches the hash.
                    if (StringsKt.equals(it.next(), hash, true)) {
                        registered = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // An unregistered device keeps its hash so the log can tell the developer which id to add.
        return registered ? new ActiveDebug(settings.getGeography()) : new UnregisteredDevice(hash);
    }

    public static boolean isEmulator() {
        // From API 31 the build fingerprint and hardware name are inspected; older versions only
        // check whether the device name starts with "generic".
        if (Build.VERSION.SDK_INT >= 31) {
            String fingerprint = Build.FINGERPRINT;
            Intrinsics.checkNotNullExpressionValue(fingerprint, "FINGERPRINT");
            // Any one of the three markers is enough; each check stands on its own.
            if (StringsKt.contains(fingerprint, "generic", false)) {
                return true;
            }
            String fingerprint2 = Build.FINGERPRINT;
            Intrinsics.checkNotNullExpressionValue(fingerprint2, "FINGERPRINT");
            if (StringsKt.contains(fingerprint2, "emulator", false)) {
                return true;
            }
            String hardware = Build.HARDWARE;
            Intrinsics.checkNotNullExpressionValue(hardware, "HARDWARE");
            if (StringsKt.contains(hardware, "ranchu", false)) {
                return true;
            }
            return false;
        }
        String device = Build.DEVICE;
        Intrinsics.checkNotNullExpressionValue(device, "DEVICE");
        if (StringsKt.startsWith(device, "generic", false)) {
            return true;
        }
        return false;
    }

    public static CharSequence formatByte(byte value) {
        // String.format prints a Byte as two upper-case hex digits, adding 256 to negatives, so
        // (byte) -1 gives "FF" and 10 gives "0A".
        String hex = String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
        return hex;
    }

    /** Rethrows {@code thrown} unchanged, also when it is a checked exception. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets callers throw any Throwable without a throws clause;
        // nothing is ever returned.
        throw (T) thrown;
    }
}
