/*
 * Logs the suspend-reason bookkeeping of com.android.camera.features.mode.ai.a to show what
 * suspends the AI composition feature. Three hooks run before their methods: FragmentAi.vt, reason
 * addition through a(reason) and reason removal through c(reason). The vt hook passes the
 * fragment's d1 field and the add hook passes the hooked instance to dumpReasons. dumpReasons
 * reads the private map by field name and prints the count and reason set stored under the
 * AI_COMPOSITION key; nothing is modified.
 */
package com.alderen.cameratuner;

import android.util.Log;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * hook 智构图的"挂起原因"机制 —— 确认是谁把 ai-composition 挂起的。
 * 目标类：com.android.camera.features.mode.ai.a
 */
final class SmartCompProbe2 {

    private SmartCompProbe2() {}

    private static final String TAG = "STSuspend";

    private static void log(String s) {
        Log.i(TAG, s);
        XposedBridge.log("[" + TAG + "] " + s);
    }

    static void init(ClassLoader cl) {
        hookStartAiComposition(cl);
        hookAddReason(cl);
        hookRemoveReason(cl);
    }

    // ---------- 1. FragmentAi.vt() —— startAiComposition ----------
    private static void hookStartAiComposition(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                "com.android.camera.features.mode.ai.FragmentAi", cl, "vt",
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            // d1 is read by field name from the fragment; when it is null there is
                            // nothing to dump, so the hook logs and returns.
                            Object d1 = XposedHelpers.getObjectField(p.thisObject, "d1");
                            if (d1 == null) { log("startAiComposition: d1 为 null"); return; }
                            // 读取 AI_COMPOSITION 的当前挂起计数
                            dumpReasons(d1, "startAiComposition");
                        } catch (Throwable t) {
                            log("startAiComposition probe 异常 " + t);
                        }
                    }
                }
            );
            log("probe FragmentAi.vt ok");
        } catch (Throwable t) { log("!! probe FragmentAi.vt 失败 " + t); }
    }

    // ---------- 2. ai.a.a(Reason) —— 添加挂起原因 ----------
    private static void hookAddReason(ClassLoader cl) {
        try {
            // The nested enum a$b is resolved first because findAndHookMethod needs the exact
            // parameter class to pick the overload a(a$b).
            Class<?> reasonEnum = XposedHelpers.findClass("com.android.camera.features.mode.ai.a$b", cl);
            XposedHelpers.findAndHookMethod(
                "com.android.camera.features.mode.ai.a", cl, "a", reasonEnum,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        log("【挂起原因 +】 " + p.args[0]);
                        // The dump runs before a(reason) executes, so the printed count and set do
                        // not yet include this reason.
                        dumpReasons(p.thisObject, "afterAdd-pre");
                    }
                }
            );
            log("probe ai.a.a ok");
        } catch (Throwable t) { log("!! probe ai.a.a 失败 " + t); }
    }

    // ---------- 3. ai.a.c(Reason) —— 移除挂起原因 ----------
    private static void hookRemoveReason(ClassLoader cl) {
        try {
            Class<?> reasonEnum = XposedHelpers.findClass("com.android.camera.features.mode.ai.a$b", cl);
            XposedHelpers.findAndHookMethod(
                "com.android.camera.features.mode.ai.a", cl, "c", reasonEnum,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        // Removal only logs the reason; no dump is taken for it.
                        log("【挂起原因 -】 " + p.args[0]);
                    }
                }
            );
            log("probe ai.a.c ok");
        } catch (Throwable t) { log("!! probe ai.a.c 失败 " + t); }
    }

    /**
     * 直接读 ai.a 对象的 a 字段（LinkedHashMap），
     * 提取 AI_COMPOSITION 对应行的计数 a + 原因集合 b。
     */
    private static void dumpReasons(Object aiA, String tag) {
        try {
            Object mapObj = XposedHelpers.getObjectField(aiA, "a");
            // A null or non-LinkedHashMap value stops the dump with a log line, since instanceof
            // is false for null.
            if (!(mapObj instanceof LinkedHashMap)) {
                log("[" + tag + "] a 不是 LinkedHashMap: " + mapObj); return;
            }
            LinkedHashMap<?, ?> m = (LinkedHashMap<?, ?>) mapObj;
            // The lookup key is the static field a of nested class a$a, resolved through the
            // instance's own class loader, so the key comes from the same class the map was filled
            // with.
            Class<?> refCountCls = XposedHelpers.findClass(
                    "com.android.camera.features.mode.ai.a$a", aiA.getClass().getClassLoader());
            Object aiComp = m.get(XposedHelpers.getStaticObjectField(refCountCls, "a"));
            // A missing entry for the key is reported as no suspension.
            if (aiComp == null) { log("[" + tag + "] AI_COMPOSITION 无记录（等于无挂起）"); return; }

            // The entry's int field a is read as the count, and its field b as the set of reasons.
            int count = XposedHelpers.getIntField(aiComp, "a");
            Object suspend = XposedHelpers.getObjectField(aiComp, "b");
            String reasons = "null";
            // Reasons are joined with ", "; an empty set prints (空), and a b that is not a Set
            // leaves the text "null".
            if (suspend instanceof Set) {
                StringBuilder sb = new StringBuilder();
                for (Object r : (Set<?>) suspend) { if (sb.length() > 0) sb.append(", "); sb.append(String.valueOf(r)); }
                reasons = sb.length() == 0 ? "(空)" : sb.toString();
            }
            log("[" + tag + "] 计数=" + count + " 原因={" + reasons + "}");
        } catch (Throwable t) {
            log("[" + tag + "] dump 异常 " + t);
        }
    }
}
