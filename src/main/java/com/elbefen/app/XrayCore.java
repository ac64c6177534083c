/*
 * Wraps the native core binary shipped in the app's native library directory, which is launched
 * through the mxspawn JNI library loaded in the static block. start writes the JSON config under
 * files/xray, spawns the binary with the TUN descriptor, and starts a daemon thread that blocks in
 * nativeWait. When the process ends, that thread marks the XrayProcess exited and reports the exit
 * code. XrayProcess holds the pid and a volatile exited flag, so isAlive turns false only after
 * the waiter thread returns. tailLog reads the same log file that start points the core at.
 */
package com.elbefen.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Spawns the native Xray binary over the TUN descriptor. */
public final class XrayCore {
    public static final String VERSION = "26.10.10";

    public interface ExitListener { void onExit(int exitCode); }

    private XrayCore() {}

    public static final class XrayProcess {
        public final int pid;
        public volatile boolean exited;
        public XrayProcess(int pid) { this.pid = pid; }
        public static void setExited(XrayProcess p, boolean v) { p.exited = v; }
        public boolean isAlive() { return !exited; }
        public void kill() { XrayCore.killPid(pid); }
    }

    public static File binary(Context context) {
        return new File(context.getApplicationInfo().nativeLibraryDir, "libxray.so");
    }

    public static boolean isAvailable(Context context) {
        File f = binary(context);
        // Both checks are needed: spawning requires a regular file that also carries execute
        // permission.
        return f.isFile() && f.canExecute();
    }

    public static String reportedVersion(Context context) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(binary(context).getAbsolutePath(), "version").redirectErrorStream(true);
        Process process = pb.start();
        try {
            byte[] buf = new byte[512];
            // A single read of at most 512 bytes. Only the first line of what arrives is returned, and
            // an empty string when nothing arrives.
            int n = process.getInputStream().read(buf);
            process.waitFor();
            if (n > 0) {
                String line = new String(buf, 0, n);
                return line.split("\r?\n")[0].trim();
            }
            return "";
        } finally {
            process.destroy();
        }
    }

    public static XrayProcess start(Context context, String configJson, int tunFd, ExitListener onExit)
            throws IOException {
        File dir = new File(context.getFilesDir(), "xray");
        // mkdirs is tried only when the directory is missing, so an existing directory never
        // raises the error.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File configFile = new File(dir, "config.json");
        // The config file is overwritten on every start.
        try (FileOutputStream out = new FileOutputStream(configFile)) {
            out.write(configJson.getBytes("UTF-8"));
        }
        File logFile = new File(dir, "xray.log");

        File binary = binary(context);
        int pid = nativeSpawn(
                binary.getAbsolutePath(),
                configFile.getAbsolutePath(),
                dir.getAbsolutePath(),
                logFile.getAbsolutePath(),
                dir.getAbsolutePath(),
                tunFd);
        // nativeSpawn reports failure as a non-positive pid.
        if (pid <= 0) throw new IOException("could not start Xray");

        XrayProcess proc = new XrayProcess(pid);
        // nativeWait blocks until the process ends, so it runs on its own thread. exited is set
        // before the listener runs, so isAlive already reads false inside the callback.
        Thread waiter = new Thread(() -> {
            int code = nativeWait(pid);
            XrayProcess.setExited(proc, true);
            if (onExit != null) onExit.onExit(code);
        }, "xray-wait");
        // Made a daemon so a wait that is still blocked does not keep the JVM alive.
        waiter.setDaemon(true);
        waiter.start();
        return proc;
    }

    /** Last characters of Xray's own log, for diagnostics. */
    public static String tailLog(Context context, int maxChars) {
        try {
            File log = new File(new File(context.getFilesDir(), "xray"), "xray.log");
            byte[] bytes = Files.readAllBytes(log.toPath());
            String text = new String(bytes, "UTF-8");
            // Keeps the last maxChars characters; for example, a 1000-character log with maxChars
            // 300 returns characters 700 to 999.
            if (text.length() > maxChars) return text.substring(text.length() - maxChars);
            return text;
        } catch (Exception e) {
            // Any read failure, including a log file that does not exist yet, yields an empty
            // string.
            return "";
        }
    }

    private static native int nativeSpawn(
            String program, String configPath, String workDir, String logPath, String assetDir, int tunFd);

    private static native void nativeKill(int pid);

    private static native int nativeWait(int pid);

    public static native int nativeCheckEnv();

    public static void killPid(int pid) { nativeKill(pid); }

    static {
        // The native methods above resolve only after this library is loaded, which happens on
        // first use of the class.
        System.loadLibrary("mxspawn");
    }
}
