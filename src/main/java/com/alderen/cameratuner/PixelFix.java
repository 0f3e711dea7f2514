/*
 * Hooks three methods in the camera app and counts how many were found, so init can report how
 * many of the three were hooked and how many were missing. A ThreadLocal marks when the current
 * thread is inside PixelModule.onCaptureStart. The l3 hook reads that mark and returns false only
 * during that window, and only when the fix is on. The getComponentValue hook only logs.
 */
package com.alderen.cameratuner;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 2亿像素修复：在 PixelModule.onCaptureStart 执行期间把 l9.h.l3() 压成 false，
 * 避免 mPixelManager 为空时崩溃；另挂 onCaptureStart 与 r2.e0.getComponentValue 两个观察点打日志。
 */
public final class PixelFix {

    private static final String TAG = "pixelfix";
    private PixelFix() {}

    private static MainHook host;
    /** 当前线程是否处于 onCaptureStart 内。 */
    private static final ThreadLocal<Boolean> IN_CAPTURE = new ThreadLocal<>();

    public static int init(MainHook h, ClassLoader cl, boolean on) {
        host = h;
        int total = install(cl, on);
        // The "not found" count assumes install attempts exactly three hooks.
        log("2亿像素: 已挂载 " + total + " 个 / 未找到 " + (3 - total) + " 个（修复=" + (on ? "开" : "关") + "）");
        return total;
    }

    private static void log(String msg) {
        XposedBridge.log("[CamTuner/PixelFix] " + msg);
        // A failure in the host logger is swallowed, so logging never breaks the hooked call.
        if (host != null) try { host.logiTag(TAG, msg); } catch (Throwable ignore) {}
    }

    public static int install(ClassLoader cl, boolean fix) {
        if (cl == null) { XposedBridge.log("[CamTuner/PixelFix] classLoader 为 null，放弃"); return 0; }
        int n = 0;

        // l9.h.l3 闸门：仅在 onCaptureStart 期间返回 false
        try {
            XposedBridge.hookAllMethods(
                    XposedHelpers.findClass("l9.h", cl), "l3", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    if (!fix) return;
                    // Because the mark is per thread, l3 calls on other threads, or outside
                    // onCaptureStart, keep their original result.
                    if (!Boolean.TRUE.equals(IN_CAPTURE.get())) return;
                    p.setResult(false);
                    if (!logged) { logged = true; log("2亿像素【已修复】onCaptureStart 内 l3() 被压成 false，跳过 mPixelManager 空指针（复刻 prepareNormalCapture 的优雅降级）"); }
                }
            });
            n++;
            log("2亿像素: 闸门 l9.h->l3 已挂（修复=" + (fix ? "开" : "关") + "）");
        } catch (Throwable t) { log("2亿像素: 闸门 hook 失败 " + t); }

        // PixelModule.onCaptureStart：标记进入/退出，修复开启时记录 mPixelManager
        try {
            XposedBridge.hookAllMethods(
                    XposedHelpers.findClass("com.android.camera.features.mode.pixel.PixelModule", cl),
                    "onCaptureStart", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    // The mark is set even when the fix is off; the l3 hook then ignores it,
                    // because it checks fix first.
                    IN_CAPTURE.set(Boolean.TRUE);
                    if (!fix) return;
                    Object pm = null;
                    try { pm = XposedHelpers.getObjectField(p.thisObject, "mPixelManager"); } catch (Throwable ignore) {}
                    log("2亿像素: onCaptureStart 进入，mPixelManager=" + pm
                            + (pm == null ? "（空 ⇒ 已跳过像素动画块）" : ""));
                }
                // remove clears this thread's entry, so the mark does not outlive the call.
                @Override protected void afterHookedMethod(MethodHookParam p) { IN_CAPTURE.remove(); }
            });
            n++;
            log("2亿像素: 观察点 PixelModule.onCaptureStart 已挂");
        } catch (Throwable t) { log("2亿像素: onCaptureStart hook 失败 " + t); }

        // r2.e0.getComponentValue 观察点：只在返回值变化时打日志
        try {
            XposedBridge.hookAllMethods(
                    XposedHelpers.findClass("r2.e0", cl), "getComponentValue", new XC_MethodHook() {
                // One hook object serves every r2.e0 instance, so last is shared across all of
                // them. String.valueOf turns a null result into "null", so the comparison works on
                // null too. Results of ON, ON, OFF log two lines.
                private String last = null;
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    String cur = String.valueOf(p.getResult());
                    if (!cur.equals(last)) {
                        last = cur;
                        log("2亿像素: ComponentConfigUltraPixel.getComponentValue(" + (p.args.length > 0 ? p.args[0] : "?") + ") = " + cur);
                    }
                }
            });
            n++;
            log("2亿像素: 超像素配置观察点已挂（仅在取值变化时打日志）");
        } catch (Throwable t) { log("2亿像素: 超像素配置 hook 失败 " + t); }

        return n;
    }

    /** 标记：l3() 修复只记一次日志，防日志刷屏。 */
    private static boolean logged = false;
}
