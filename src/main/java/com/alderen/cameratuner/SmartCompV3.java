/*
 * Forces l9.h.V3(l9.g) to return true inside the com.android.camera process, unless the config
 * file sets smartcomp.v3 to 0. init ignores other packages, records the class loader, and installs
 * the hook at most once per process. The sInstalled flag is set before the hook attempt, so a
 * failed install is never retried. readCfg supplies the switch, and a missing file, missing key or
 * read error yields null, which leaves the hook enabled.
 */
package com.alderen.cameratuner;

import android.util.Log;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 构图V3：在相机进程中强制 l9.h.V3(l9.g) 返回 true。
 *
 * 配置文件中 smartcomp.v3=0 时不挂载；只安装一次，hook 失败也不重试。
 */
public final class SmartCompV3 {

    private static final String HEAD    = "构图V3: ";
    private static final String C_H     = "l9.h";
    private static final String C_G     = "l9.g";
    private static final String C_CAMERA_PKG = "com.android.camera";
    private static final String TAG     = "CameraTuner";

    private static boolean      sInstalled;
    private static ClassLoader  sCl;

    private SmartCompV3() {}

    public static void init(XC_LoadPackage.LoadPackageParam lpp) {
        if (lpp == null) return;
        if (!C_CAMERA_PKG.equals(lpp.packageName)) return;
        // The class loader is stored on every camera-package call, even after installation has
        // already happened.
        sCl = lpp.classLoader;
        if (sInstalled) return;
        sInstalled = true;

        // Only the exact value 0 disables the hook; smartcomp.v3=false or an absent key keeps it
        // on.
        boolean off = "0".equals(readCfg("smartcomp.v3"));
        log("installed enabled=" + !off);
        if (off) return;

        // 原方法执行后把结果改为 TRUE
        try {
            XposedHelpers.findAndHookMethod(C_H, sCl, "V3", C_G, new XC_MethodHook() {
                // An after-hook lets the original V3 run first and then replaces whatever it
                // returned.
                @Override protected void afterHookedMethod(MethodHookParam p) throws Throwable {
                    try {
                        Object orig = p.getResult();
                        p.setResult(Boolean.TRUE);
                        logN("V3 被调用 orig=" + orig + " -> force TRUE");
                    } catch (Throwable ig) { err(ig); }
                }
            });
            log("hook " + C_H + ".V3(" + C_G + ") ok");
        } catch (Throwable t) {
            log("!! hook " + C_H + ".V3 失败: " + t);
            err(t);
        }
    }

    /* ============ helpers ============ */

    /** 读取 key=value 配置；跳过空行与 # 注释行，找不到或出错时返回 null */
    private static String readCfg(String key) {
        try {
            File cfg = new File("/sdcard/CameraTuner/config.conf");
            if (!cfg.exists()) return null;
            BufferedReader br = new BufferedReader(new FileReader(cfg));
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#") || line.isEmpty()) continue;
                    int eq = line.indexOf('=');
                    // Skips lines with no '=' and lines that start with it. For "smartcomp.v3 = 0"
                    // the key trims to smartcomp.v3 and the value to 0. The first matching line
                    // wins over later duplicates.
                    if (eq <= 0) continue;
                    if (line.substring(0, eq).trim().equals(key))
                        return line.substring(eq + 1).trim();
                }
            } finally { br.close(); }
        } catch (Throwable ig) {}
        return null;
    }

    private static void log(String s)  { XposedBridge.log(TAG + ": " + HEAD + s); }
    private static void logN(String s) { log(s); }
    /**
     * Logs the full stack trace rather than only the exception message.
     */
    private static void err(Throwable t) { XposedBridge.log(TAG + ": " + HEAD + "!! " + Log.getStackTraceString(t)); }
}
