/*
 * Installs logging-only hooks on camera app methods that take part in showing a fragment: two on
 * data.F, two on w2.a and four on the v1.a fragment class. Each probe registers inside its own try
 * block, so a missing class or changed signature logs a failure line and the remaining probes
 * still install. The callbacks read arguments, fields and results and pass them to log, which sLog
 * can silence at runtime; none of them change an argument or a result. init registers the probes
 * in a fixed order, which is also the order of the registration lines in the log.
 */
package com.alderen.cameratuner;

import android.util.Log;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.List;

/**
 * 智构图探测日志。
 * 不改值，只打点 + 记入 XposedBridge.log。
 */
final class SmartCompProbe {

    private SmartCompProbe() {}

    private static final String TAG = "STProbe";

    /** 探测 hook 是否输出日志（默认开） */
    private static volatile boolean sLog = true;
    /**
     * sLog is volatile, so a change made on one thread is seen by hook callbacks on other threads;
     * turning it off only silences output and leaves every hook installed.
     */
    static void setLogEnabled(boolean on) { sLog = on; }

    private static void log(String s) {
        // When disabled, messages are dropped before logcat and the Xposed log, including
        // registration and failure lines.
        if (!sLog) return;
        Log.i(TAG, s);
        XposedBridge.log("[" + TAG + "] " + s);
    }

    /**
     * cl must be the camera app's class loader, because every class name in the probes below is
     * resolved through it.
     */
    static void init(ClassLoader cl) {
        probeDataF_d0(cl);
        probeDataF_Q(cl);
        probeW2_isSwitchOn(cl);
        probeW2_j(cl);
        // V1 智构图 Fragment
        probeV1_dp(cl);
        probeV1_ps(cl);
        probeV1_initView(cl);
        probeV1_pae(cl);
    }

    // ---------- 1. data.F.d0(int, g) ----------
    private static void probeDataF_d0(ClassLoader cl) {
        try {
            // The parameter type l9.g is resolved from cl while the arguments are built; if that
            // class is absent, findClass throws and the outer catch logs the registration as
            // failed.
            XposedHelpers.findAndHookMethod(
                "com.android.camera.data.data.F", cl, "d0",
                int.class, XposedHelpers.findClass("l9.g", cl),
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            int mode = (int) p.args[0];
                            Object caps = p.args[1];
                            // Only the runtime class name of the second argument is logged, or
                            // "null", never its contents.
                            String capsName = caps == null ? "null" : caps.getClass().getName();
                            log("F.d0 进入 mode=" + mode + " caps=" + capsName);
                        } catch (Throwable t) { log("F.d0 before 异常 " + t); }
                    }
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        // If d0 threw, getResult gives null, so a logged null can also mean an
                        // exception.
                        try { log("F.d0 返回 " + p.getResult()); }
                        catch (Throwable t) { log("F.d0 after 异常 " + t); }
                    }
                }
            );
            log("probe F.d0 注册成功");
        } catch (Throwable t) { log("!! probe F.d0 注册失败 " + t); }
    }

    // ---------- 2. data.F.Q(int) ----------
    private static void probeDataF_Q(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                "com.android.camera.data.data.F", cl, "Q",
                int.class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            int mode = (int) p.args[0];
                            String expMode;
                            // The value comes from a chain: static g2.a.j(), then x(w2.a class) on
                            // that object, then getComponentValue(mode); a failure at any step is
                            // caught here and written into the log text, so the entry line is
                            // still printed.
                            try {
                                // 取 g2.a.j().x(w2.a.class).getComponentValue(mode)
                                Object g2a = XposedHelpers.callStaticMethod(
                                    XposedHelpers.findClass("g2.a", cl), "j");
                                Object w2 = XposedHelpers.callMethod(g2a, "x",
                                    XposedHelpers.findClass("w2.a", cl));
                                Object val = XposedHelpers.callMethod(w2, "getComponentValue", mode);
                                expMode = String.valueOf(val);
                            } catch (Throwable t) { expMode = "(读取失败:" + t + ")"; }
                            log("F.Q 进入 mode=" + mode + " getComponentValue=" + expMode);
                        } catch (Throwable t) { log("F.Q before 异常 " + t); }
                    }
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        log("F.Q 返回 " + p.getResult());
                    }
                }
            );
            log("probe F.Q 注册成功");
        } catch (Throwable t) { log("!! probe F.Q 注册失败 " + t); }
    }

    // ---------- 3. w2.a.isSwitchOn(int) ----------
    private static void probeW2_isSwitchOn(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                "w2.a", cl, "isSwitchOn",
                int.class,
                new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            // Runs after every call and prints the int argument next to the value
                            // isSwitchOn returned.
                            log("w2.a.isSwitchOn(" + p.args[0] + ") = " + p.getResult());
                        } catch (Throwable t) { log("w2.a.isSwitchOn after 异常 " + t); }
                    }
                }
            );
            log("probe w2.a.isSwitchOn 注册成功");
        } catch (Throwable t) { log("!! probe w2.a.isSwitchOn 注册失败 " + t); }
    }

    // ---------- 4. w2.a.j(int) ----------
    private static void probeW2_j(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                "w2.a", cl, "j",
                int.class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        log("w2.a.j(" + p.args[0] + ") 进入");
                    }
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        Object ret = p.getResult();
                        log("w2.a.j 返回 " + (ret == null ? "null（→ dp() 判失败）" : ret.toString()));
                    }
                }
            );
            log("probe w2.a.j 注册成功");
        } catch (Throwable t) { log("!! probe w2.a.j 注册失败 " + t); }
    }

    // ================= V1 智构图 Fragment（v1.a） =================

    private static final String V1_FRAGMENT = "com.android.camera.fragment.smartComposition.v1.a";

    // ---------- 5. v1.a.dp() ----------
    private static void probeV1_dp(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                V1_FRAGMENT, cl, "dp",
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            // isAdded is called reflectively on the fragment instance; if the call
                            // or the cast to boolean fails, the catch still logs the entry, with
                            // the error attached.
                            boolean isAdded = (boolean) XposedHelpers.callMethod(p.thisObject, "isAdded");
                            log("dp 进入  isAdded=" + isAdded);
                        } catch (Throwable t) { log("dp 进入 (isAdded 读取失败 " + t + ")"); }
                    }
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        // Only Boolean.TRUE gets the shown label; false, null or any other value
                        // gets the hidden label.
                        log("dp 返回 " + p.getResult() +
                            (Boolean.TRUE.equals(p.getResult()) ? " （→ 会显示）" : " （→ 保持隐藏）"));
                    }
                }
            );
            log("probe v1.a.dp 注册成功");
        } catch (Throwable t) { log("!! probe v1.a.dp 注册失败 " + t); }
    }

    // ---------- 6. v1.a.ps() ----------
    private static void probeV1_ps(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                V1_FRAGMENT, cl, "ps",
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            // mCurrentMode is read by name as an int field of the fragment; if
                            // that fails, the line is logged without the exception text.
                            int mode = XposedHelpers.getIntField(p.thisObject, "mCurrentMode");
                            log("ps 进入 mode=" + mode);
                        } catch (Throwable t) { log("ps 进入 (mode 读取失败)"); }
                    }
                }
            );
            log("probe v1.a.ps 注册成功");
        } catch (Throwable t) { log("!! probe v1.a.ps 注册失败 " + t); }
    }

    // ---------- 7. v1.a.initView(View) ----------
    private static void probeV1_initView(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                V1_FRAGMENT, cl, "initView",
                View.class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) { log("initView 进入"); }
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        // getThrowable is non-null when initView threw; the callback only reports
                        // it, and the exception still goes on to the caller.
                        Throwable err = p.getThrowable();
                        log("initView 返回" + (err == null ? "（正常）" : "（抛异常 " + err + "）"));
                    }
                }
            );
            log("probe v1.a.initView 注册成功");
        } catch (Throwable t) { log("!! probe v1.a.initView 注册失败 " + t); }
    }

    // ---------- 8. v1.a.provideAnimateElement(int, List, int) ----------
    private static void probeV1_pae(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                V1_FRAGMENT, cl, "provideAnimateElement",
                int.class, List.class, int.class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        // Only whether the list argument is null is printed, not its size or
                        // elements.
                        log("provideAnimateElement 进入 mode=" + p.args[0] +
                            " list=" + (p.args[1] == null ? "null" : "非null") +
                            " anim=" + p.args[2]);
                    }
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        Throwable err = p.getThrowable();
                        // Same reporting as for initView: a normal return or the exception the
                        // method threw.
                        log("provideAnimateElement 返回" + (err == null ? "（正常）" : "（抛异常 " + err + "）"));
                    }
                }
            );
            log("probe v1.a.provideAnimateElement 注册成功");
        } catch (Throwable t) { log("!! probe v1.a.provideAnimateElement 注册失败 " + t); }
    }
}
