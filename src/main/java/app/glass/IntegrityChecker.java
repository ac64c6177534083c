/*
 * Scores the running app's environment as an int bit set. computeEnvFlags gathers install-time
 * findings once and caches them in flagsCache: a debuggable build, a wrong package name or signing
 * certificate, patching tools and root traces. collectTamperFlags starts from that cached value
 * and ORs in runtime findings: an attached debugger, markers in the memory map and thread names, a
 * native check and a listening local port. It stores the total in lastCheckFlags.
 * isEnvironmentClean reduces the bits to a yes or no, and getCachedFlags reads earlier results
 * without rescanning.
 */
package app.glass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Debug;

import com.elbefen.app.XrayCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;

public abstract class IntegrityChecker {
    /**
     * Package names whose presence sets bit 128 in computeEnvFlags; one installed name is enough.
     */
    public static final String[] patchToolPackages = {"com.chelpus.lackypatch", "com.chelpus.luckypatch", "com.dimonvideo.luckypatch", "com.forpda.lp", "com.android.vending.billing.InAppBillingService.LUCK", "com.android.vending.billing.InAppBillingService.COIN", "cc.madkite.freedom", "org.sbtools.gamehack", "com.cih.game_cih", "com.zune.gamekiller", "catch_.me_.if_.you_.can_"};
    // Expected signing certificate hashes, each stored as two XOR-split halves.
    public static final byte[] signatureMaskA = {56, -21, -85, 64, -112, 124, -50, -94, 84, 4, -84, -127, -58, 85, 103, 80, 33, -31, -40, 82, 84, -11, -47, -77, 65, -38, 2, 77, -73, 122, -86, -61};
    public static final byte[] signatureMaskB = {-115, -101, -98, -47, 65, -18, 94, -62, -77, -97, 28, 87, -71, -8, 46, -6, 40, -25, -60, 91, -80, -48, 61, -108, 116, 55, 94, 87, 71, 49, 103, 6};
    /**
     * isGenuineBuild XORs this array with the next, byte by byte, into a second expected hash. All
     * four arrays must stay 32 bytes long, the size of a SHA-256 digest.
     */
    public static final byte[] signatureMaskC = {40, -4, 25, 85, 44, 22, 61, 19, 125, 96, 97, -103, -2, -4, -97, 49, 66, -66, 48, 82, 34, 105, -33, -109, 123, 115, -61, 89, 103, 96, -96, 45};
    public static final byte[] signatureMaskD = {42, -52, 8, -124, -100, 124, 96, 116, -72, 104, -110, 28, -82, 77, 15, 30, 106, 115, -89, -40, 60, 78, 108, -50, -32, -77, -12, 46, -83, -29, 27, -118};
    /**
     * -1 means computeEnvFlags has not run yet. The value is never reset afterwards, so
     * install-time flags are computed once per process.
     */
    public static volatile int flagsCache = -1;
    /**
     * Holds the latest collectTamperFlags result; it is 0 both before the first scan and after a
     * scan that found nothing.
     */
    public static volatile int lastCheckFlags = 0;
    /**
     * Fallback list checked by isSuBinaryPresent when none of the su paths exist.
     */
    public static final String[] rootManagerPackages = {"com.topjohnwu.magisk", "me.weishu.kernelsu", "eu.chainfire.supersu", "com.noshufou.android.su"};
    /**
     * Set only on a successful lookup, so a failed lookup leaves it null and is tried again on the
     * next call.
     */
    public static volatile String signatureHash;

    /**
     * Asks PackageManager for each name in order and returns true at the first one that resolves.
     * Any exception, including a not-found error, counts as not installed, and an empty array
     * gives false.
     */
    public static boolean isAnyPackageInstalled(Context context, String[] strArr) {
        PackageManager packageManager = context.getPackageManager();
        for (String str : strArr) {
            try {
                packageManager.getPackageInfo(str, 0);
                return true;
            } catch (Throwable unused) {
            }
        }
        return false;
    }

    public static boolean isCheckEnabled(Context context) {
        return true;
    }

    public static String getSigningCertSha256(Context context) {
        String str = signatureHash;
        if (str != null) {
            return str;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            Signature[] signatureArr = null;
            // On API 28 and later, GET_SIGNING_CERTIFICATES (134217728) fills signingInfo; older
            // versions use GET_SIGNATURES (64).
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = packageManager.getPackageInfo(context.getPackageName(), 134217728).signingInfo;
                if (signingInfo != null) {
                    // Multiple signers use the APK content signers, otherwise the rotation
                    // history; either way only the first certificate is hashed below.
                    signatureArr = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatureArr = packageManager.getPackageInfo(context.getPackageName(), 64).signatures;
            }
            if (signatureArr != null && signatureArr.length != 0) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatureArr[0].toByteArray());
                signatureHash = toHex(digest);
                return signatureHash;
            }
        } catch (Exception unused) {
        }
        // An empty string on missing signatures or any error; isGenuineBuild then rejects it
        // through its length test.
        return "";
    }

    /**
     * One step failing stops the later steps but keeps the bits already found, and the total is
     * always stored in lastCheckFlags.
     */
    public static int collectTamperFlags(Context context) {
        int computeEnvFlags = computeEnvFlags(context);
        try {
            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                computeEnvFlags |= 1;
            }
            computeEnvFlags = scanMapsForHooks() | computeEnvFlags | scanThreadNamesForHooks();
            try {
                // A missing or failing native library is ignored so the Java checks still count.
                computeEnvFlags |= XrayCore.nativeCheckEnv();
            } catch (Throwable unused) {
            }
            if (isFridaPortOpen()) {
                computeEnvFlags |= 8;
            }
        } catch (Throwable unused2) {
        }
        lastCheckFlags = computeEnvFlags;
        return computeEnvFlags;
    }

    /**
     * Prefers the last full scan. If that is 0, because no scan ran or nothing was found, it falls
     * back to the install-time flags, and returns 0 when neither has run.
     */
    public static int getCachedFlags() {
        int i = lastCheckFlags;
        if (i != 0) {
            return i;
        }
        int i2 = flagsCache;
        if (i2 < 0) {
            return 0;
        }
        return i2;
    }

    public static boolean isFridaPortOpen() {
        try {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 27042), 80);
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isGenuineBuild(Context context) {
        if (!"com.astrixvpn.app".equals(context.getPackageName())) {
            return false;
        }
        String signingCertSha256 = getSigningCertSha256(context);
        // Anything other than 64 hex characters, which is a 32-byte digest, fails here; this also
        // covers the empty string from a failed lookup.
        if (signingCertSha256.length() != 64) {
            return false;
        }
        byte[] bArr = new byte[32];
        for (int i = 0; i < 32; i++) {
            bArr[i] = (byte) (signatureMaskA[i] ^ signatureMaskB[i]);
        }
        // The hex comparison ignores case, and a match with either expected hash is enough.
        if (toHex(bArr).equalsIgnoreCase(signingCertSha256)) {
            return true;
        }
        byte[] bArr2 = new byte[32];
        for (int i2 = 0; i2 < 32; i2++) {
            bArr2[i2] = (byte) (signatureMaskC[i2] ^ signatureMaskD[i2]);
        }
        return toHex(bArr2).equalsIgnoreCase(signingCertSha256);
    }

    /**
     * Writes two lowercase hex digits per byte. With a Byte argument, %02x formats the unsigned
     * value, so -1 becomes "ff" rather than "ffffffff".
     */
    public static String toHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArr) {
            sb.append(String.format("%02x", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    public static boolean isSuBinaryPresent(Context context) {
        String[] strArr = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};
        // The bound 7 must match the length of the path array above.
        for (int i = 0; i < 7; i++) {
            try {
                if (new File(strArr[i]).exists()) {
                    return true;
                }
            } catch (Throwable unused) {
            }
        }
        return isAnyPackageInstalled(context, rootManagerPackages);
    }

    /**
     * Reads the process memory map line by line in lowercase: one marker group sets 8 and another
     * sets 4. An unreadable map leaves 0. If the named bridge class can be loaded, 4 is set as
     * well.
     */
    public static int scanMapsForHooks() {
        int i = 0;
        try {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/self/maps"))) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    String lowerCase = readLine.toLowerCase();
                    if (lowerCase.contains("frida") || lowerCase.contains("gum-js") || lowerCase.contains("linjector")) {
                        i |= 8;
                    }
                    if (lowerCase.contains("xposed") || lowerCase.contains("lsposed") || lowerCase.contains("edxposed") || lowerCase.contains("substrate")) {
                        i |= 4;
                    }
                }
            }
        } catch (Exception unused) {
        }
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return i | 4;
        } catch (Throwable unused2) {
            return i;
        }
    }

    /**
     * Each thread's comm file holds its name. A thread that exits mid-scan or cannot be read is
     * skipped alone, and an unreadable task directory returns 0.
     */
    public static int scanThreadNamesForHooks() {
        int i = 0;
        try {
            File[] listFiles2 = new File("/proc/self/task").listFiles();
            if (listFiles2 == null) {
                return 0;
            }
            for (File file : listFiles2) {
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(file, "comm")))) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        String lowerCase = readLine.toLowerCase();
                        if (lowerCase.contains("gum-js") || lowerCase.contains("frida") || lowerCase.contains("linjector")) {
                            i |= 8;
                        }
                        if (lowerCase.contains("xposed") || lowerCase.contains("lsposed")) {
                            i |= 4;
                        }
                    }
                } catch (Exception unused) {
                }
            }
            return i;
        } catch (Throwable unused2) {
            // Stop scanning and keep the flags found so far.
            return i;
        }
    }

    /**
     * Later calls return the cached value even if the environment has changed. The bits are 2 for
     * the debuggable manifest flag, 32 for a failed genuineness check, 16 when isCheckEnabled is
     * false, 128 for a patch tool and 256 for root. An exception partway keeps the earlier bits
     * and still caches them.
     */
    public static int computeEnvFlags(Context context) {
        int i = flagsCache;
        if (i >= 0) {
            return i;
        }
        int i2 = 0;
        try {
            if ((context.getApplicationInfo().flags & 2) != 0) {
                i2 = 2;
            }
            if (!isGenuineBuild(context)) {
                i2 |= 32;
            }
            if (!isCheckEnabled(context)) {
                i2 |= 16;
            }
            if (isAnyPackageInstalled(context, patchToolPackages)) {
                i2 |= 128;
            }
            if (isSuBinaryPresent(context)) {
                i2 |= 256;
            }
        } catch (Throwable unused) {
        }
        flagsCache = i2;
        return i2;
    }

    public static boolean isEnvironmentClean(Context context) {
        // 62 is 2|4|8|16|32, so the debugger bit 1 and bits 128 and 256 never change the answer.
        // Each call runs a full rescan.
        return (collectTamperFlags(context) & 62) == 0;
    }
}
