/*
 * Installs a single before-hook on y0 of class i9.g and rate-limits its drag-move calls, using
 * static state shared by that hook and a main-thread flush runnable. init must run first: it sets
 * the interval and the handler, then install attaches the hook. Each intercepted call overwrites
 * the pending target and ratio, and at most one delayed flush is posted at a time. The flush
 * replays the latest values by calling y0 again, with isFlushing set so the hook lets that call
 * through.
 */
package com.alderen.cameratuner;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 拖动变焦节流：hook i9.g.y0(ratio, action)。
 *
 * 对 ACTION_DRAG_MOVE(3) 按 intervalMs 节流：距上次放行不足一个间隔的调用被拦截，
 * 只保留最新的焦段 ratio，到期后在主线程补发一次，保证拖动仍然跟手。
 *
 * 非 MOVE 动作会立即放行并复位节流窗口。
 */
public final class ZoomThrottle {

    private static final String TAG = "zoomthrottle";
    private static final int ACTION_DRAG_MOVE = 3;
    private static final String CLS_ZOOM_MGR = "i9.g";

    private static MainHook host;
    private static Handler mainHandler;

    private static long lastPassUptime = 0L;
    private static boolean hasPending = false;
    private static float pendingRatio = 0f;
    private static Object pendingSelf = null;
    private static boolean scheduled = false;
    private static boolean isFlushing = false;
    private static long intervalMs = 33L;

    private ZoomThrottle() {}

    public static int init(MainHook h, ClassLoader cl, boolean enabled, long intervalMsArg) {
        host = h;
        // Returns 0 when disabled or when no class loader is given, so the hook is never installed
        // and mainHandler stays null.
        if (!enabled || cl == null) return 0;
        // Clamps the interval to 8..100 ms; for example, 5 becomes 8 and 250 becomes 100.
        intervalMs = Math.max(8L, Math.min(100L, intervalMsArg));
        mainHandler = new Handler(Looper.getMainLooper());
        int n = install(cl);
        log("拖动变焦节流: 已挂载 " + n + " 个 hook（间隔=" + intervalMs + "ms）");
        return n;
    }

    private static void log(String s) {
        // With no host, logging always goes to Xposed; with a host, only when its log flag is on.
        if (host != null && !host.isLogEnabled()) return;
        XposedBridge.log("[CamTuner/ZoomThrottle] " + s);
        if (host != null) {
            try { host.logiTag(TAG, s); } catch (Throwable ignored) {}
        }
    }

    private static int install(ClassLoader cl) {
        Class<?> cls = XposedHelpers.findClassIfExists(CLS_ZOOM_MGR, cl);
        if (cls == null) {
            log("未找到 " + CLS_ZOOM_MGR + "，跳过");
            return 0;
        }
        try {
            XposedHelpers.findAndHookMethod(cls, "y0",
                    float.class, int.class, new XC_MethodHook() {
                        @Override
                        protected void beforeHookedMethod(MethodHookParam p) {
                            // Lets the flush runnable's own replay reach the original method
                            // instead of being throttled again.
                            if (isFlushing) return;
                            // 平滑变焦驱动期间直接放行，不做节流
                            if (SmoothZoomV2.isDriving()) return;
                            int action = (int) p.args[1];
                            long now = SystemClock.uptimeMillis();

                            if (action != ACTION_DRAG_MOVE) {
                                hasPending = false;
                                pendingSelf = null;
                                if (scheduled && mainHandler != null) {
                                    mainHandler.removeCallbacks(FLUSH_RUNNABLE);
                                    scheduled = false;
                                }
                                lastPassUptime = now;
                                return;
                            }

                            float ratio = (float) p.args[0];
                            long since = now - lastPassUptime;
                            // A move at least one interval after the last pass goes through and
                            // cancels any queued flush, because this newer value supersedes the
                            // pending one.
                            if (since >= intervalMs) {
                                hasPending = false;
                                if (scheduled && mainHandler != null) {
                                    mainHandler.removeCallbacks(FLUSH_RUNNABLE);
                                    scheduled = false;
                                }
                                lastPassUptime = now;
                                return;
                            }
                            pendingSelf = p.thisObject;
                            pendingRatio = ratio;
                            hasPending = true;
                            if (!scheduled && mainHandler != null) {
                                scheduled = true;
                                // Waits only for the rest of the window: with 33 ms and since =
                                // 20, the flush fires after 13 ms; the 1 ms floor avoids a zero
                                // delay.
                                long delay = Math.max(1L, intervalMs - since);
                                mainHandler.postDelayed(FLUSH_RUNNABLE, delay);
                            }
                            // Setting a result skips the original method; the caller receives true
                            // as if it had run.
                            p.setResult(Boolean.TRUE);
                        }
                    });
            return 1;
        } catch (Throwable t) {
            log("hook " + CLS_ZOOM_MGR + ".y0 失败: " + t);
            return 0;
        }
    }

    private static final Runnable FLUSH_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            // Clears the flag first so a move arriving after this run can schedule a new flush.
            scheduled = false;
            if (!hasPending || pendingSelf == null) return;
            Object self = pendingSelf;
            float ratio = pendingRatio;
            hasPending = false;
            isFlushing = true;
            try {
                XposedHelpers.callMethod(self, "y0", ratio, ACTION_DRAG_MOVE);
            } catch (Throwable ignored) {
            }
            isFlushing = false;
            // Restarts the window from the replay, so the next move within intervalMs is queued
            // again.
            lastPassUptime = SystemClock.uptimeMillis();
        }
    };
}
