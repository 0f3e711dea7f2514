/*
 * Rewrites the camera app's fragment request by hooking y3.c.n before it runs: when the id array
 * holds FRAG_V1, both arguments are replaced with GROUP_V2 and a one-element array holding
 * FRAG_V2. init must receive the app's class loader. It installs that rewrite first, then a
 * logging hook on h5.C.initView that shows whether the replacement fragment reaches view setup;
 * each registration has its own try block, so one failing does not block the other.
 */
package com.alderen.cameratuner;

import android.util.Log;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.Arrays;

/**
 * 拦截 V1 智构图 Fragment 的创建，重定向到 V2。
 *
 * <p>在 {@code y3.c.n} 入口将 V1 请求 ({@code 0x15, [0xee5]}) 改写为
 * V2 组 ({@code 0x14, [0xee7]})，并探测 h5.C.initView 是否被调用。
 */
final class SmartCompFrag {

    private SmartCompFrag() {}

    private static final String TAG = "STFrag";

    // 厂商配置 ID
    private static final int GROUP_V1  = 0x15;         // 21
    /**
     * The hook matches only on FRAG_V1 in the id array; GROUP_V1 appears only in the log text, so
     * FRAG_V1 under any group id is rewritten.
     */
    private static final int FRAG_V1   = 0x0ee5;       // 3813 —— V1 智构图 Fragment
    private static final int GROUP_V2  = 0x14;         // 20
    private static final int FRAG_V2   = 0x0ee7;       // 3815 —— V2 智构图 Fragment

    private static void log(String s) {
        Log.i(TAG, s);
        XposedBridge.log("[" + TAG + "] " + s);
    }

    static void init(ClassLoader cl) {
        // V1 创建调用：y3.c.n(int groupId, int[] ids)
        // 在入口将 V1 请求改写为 V2。
        try {
            XposedHelpers.findAndHookMethod(
                "y3.c", cl, "n",
                int.class, int[].class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        // This inner catch keeps a cast or logging error inside the callback from
                        // reaching the app's call.
                        try {
                            int groupId = (int) p.args[0];
                            int[] ids = (int[]) p.args[1];
                            // A null array leaves the call untouched; an empty array finds no
                            // match and is passed through with a log line.
                            if (ids == null) return;
                            boolean containsV1 = false;
                            // Example: ids [0xee5, 0x1] matches, and the whole array is replaced,
                            // so 0x1 is no longer in the call.
                            for (int id : ids) {
                                if (id == FRAG_V1) { containsV1 = true; break; }
                            }
                            if (!containsV1) {
                                log("n(group=0x" + Integer.toHexString(groupId) +
                                    ", ids=" + Arrays.toString(ids) + ") 非 V1，放行");
                                return;
                            }
                            // Changing p.args before the original runs makes n receive the new
                            // group and a fresh array, while the caller's own array object is not
                            // written to.
                            p.args[0] = GROUP_V2;
                            p.args[1] = new int[] { FRAG_V2 };
                            log("拦截 V1 配置：n(0x" + Integer.toHexString(GROUP_V1) +
                                ", [0x" + Integer.toHexString(FRAG_V1) + "])" +
                                " -> n(0x" + Integer.toHexString(GROUP_V2) +
                                ", [0x" + Integer.toHexString(FRAG_V2) + "])，改为请求 V2 智构图 Fragment");
                        } catch (Throwable t) { log("n hook 异常 " + t); }
                    }
                }
            );
            log("hook y3.c.n ok（V1 Frag -> V2 Frag）");
        } catch (Throwable t) {
            // A missing y3.c or n(int, int[]) is only logged, and init still goes on to install
            // the probe.
            log("!! hook y3.c.n 失败 " + t);
        }

        // V2 Fragment 创建探测：h5.C.initView(View)
        probeFragmentCreate(cl);
    }

    private static void probeFragmentCreate(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod(
                "h5.C", cl, "initView",
                View.class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam p) {
                        log("★ V2 Fragment（h5.C）initView 被调用 —— 创建成功！");
                    }
                }
            );
            log("probe h5.C.initView ok");
        } catch (Throwable t) {
            log("!! probe h5.C.initView 失败（可能签名不同）" + t);
        }
    }
}
