/*
 * Replaces the camera's instant click zoom with a timed animation. A hook on i9.g.y0 intercepts
 * action 2 and starts a ValueAnimator. On each throttled frame, the animator calls y0 itself with
 * action 3 and an intermediate ratio, then lands on the target with action 2. The static driving
 * flag marks these self-issued calls so the hook lets them through. The single static activeAnim
 * is shared by every i9.g instance, so any new click or other action cancels the running
 * animation. Optionally, a hook on l9.n0.d0 fills an empty frame-rate range, using the mode
 * captured from i9.g constructors.
 */
package com.alderen.cameratuner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.util.Range;
import android.view.animation.LinearInterpolator;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 平滑缩放 V2：拦截 i9.g.y0 的点击缩放（action=2），改为按 16 点非线性曲线
 * 在比例的对数空间内逐步驱动（action=3），结束时再以 action=2 落到目标值。
 *
 * 辅助功能（单独开关）：
 *   — AE 锁 30fps：l9.n0.d0 参数的 f 为空时填入 [30,30]，仅在模式 163 下生效。
 *   — FPS Boost (30-60)：填入 [30,60]，不限模式；同时缩放步进间隔由 32ms 降为 16ms。
 *   两者同时开启时 Boost 优先。
 */
public final class SmoothZoomV2 {

    private static final String TAG = "smoothv2";

    private static final String CLS_ZOOM_MGR = "i9.g";

    /** y0 的 action=3：动画中间步 */
    private static final int ACTION_DRAG_MOVE = 3;
    /** y0 的 action=2：点击缩放 / 最终落位 */
    private static final int ACTION_CLICK_ZOOM = 2;

    /** 放大动画时长 495ms，缩小 429ms */
    private static final long IN_DURATION_MS  = 495;
    private static final long OUT_DURATION_MS = 429;

    /** 缩放曲线：端点固定为 0 和 1，中间按进度线性插值取值 */
    private static final float[] IN_CURVE  = {0f, 0.096952f, 0.250322f, 0.410400f, 0.554030f, 0.672803f, 0.765965f, 0.832890f,
                                              0.887790f, 0.924591f, 0.950294f, 0.979701f, 0.992495f, 0.995663f, 1f};
    /**
     * Each curve maps linear progress to a zoom fraction. evalCurve spaces the points evenly by
     * array length, so the two curves need not have equal lengths.
     */
    private static final float[] OUT_CURVE = {0f, 0.138220f, 0.337774f, 0.526194f, 0.678156f, 0.790388f, 0.868467f, 0.920337f,
                                              0.953474f, 0.973896f, 0.986041f, 0.992996f, 0.996809f, 0.998788f, 0.999740f, 1f};

    /**
     * Supplies the log switch and the tagged log. While it is null, log always writes.
     */
    private static MainHook host;

    /** 帧 range：锁 30fps / Boost 30-60fps */
    private static final Range<Integer> CAPTURE_RANGE = Range.create(30, 30);
    private static final Range<Integer> BOOST_RANGE   = Range.create(30, 60);

    private static ValueAnimator activeAnim;
    /**
     * True only while this class itself calls y0, so the y0 hook passes those calls through
     * unmodified.
     */
    private static volatile boolean driving = false;

    private static volatile boolean boostFpsEnabled = false;
    private static volatile boolean lock30Enabled   = false;
    /** 当前模式（取自 i9.g 的字段 c；锁 30fps 仅在模式 163 下生效） */
    private static volatile int currentMode = -1;
    /** 上一次步进的时间戳（毫秒，用于步进节流） */
    private static long lastStepMs = 0L;
    private static volatile boolean boostActive = false;  // 缩放动画中由 zoom hook 置位

    private SmoothZoomV2() {}

    /** 是否正由本模块自行驱动 y0 */
    static boolean isDriving() { return driving; }

    /**
     * 挂载本模块。
     *
     * 返回 1 表示缩放 hook 已挂上，0 表示未启用或失败。
     */
    public static int init(MainHook h, ClassLoader cl, boolean enable, boolean boostOn, boolean lock30On) {
        host = h;
        boostFpsEnabled = boostOn;
        lock30Enabled   = lock30On;

        // Host and flags are stored before this check, but neither hook is installed when the
        // module is disabled or there is no class loader.
        if (!enable || cl == null) return 0;

        // l9.n0.d0 的第二个参数字段 f 为空时填入帧 range
        if (boostOn || lock30On) {
            // The range is fixed when the hook is installed, and Boost takes precedence when both
            // options are on.
            Range<Integer> r = boostOn ? BOOST_RANGE : CAPTURE_RANGE;
            try {
                Class<?> n0Cls = XposedHelpers.findClassIfExists("l9.n0", cl);
                if (n0Cls != null) {
                    XposedBridge.hookAllMethods(n0Cls, "d0", new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            try {
                                if (p.args.length < 2 || p.args[1] == null) return;
                                // Without Boost, the range applies only when the most recently
                                // constructed i9.g reported mode 163.
                                if (!boostFpsEnabled && currentMode != 163) return;
                                // A range the app has already set is never overwritten.
                                if (XposedHelpers.getObjectField(p.args[1], "f") != null) return;
                                XposedHelpers.setObjectField(p.args[1], "f", r);
                            } catch (Throwable ig) {}
                        }
                    });
                }
                log("SmoothZoomV2 j0.f=" + r + " 已挂载");
            } catch (Throwable t) { log("hook FPS 失败: " + t); }
        }

        Class<?> mgrCls = XposedHelpers.findClassIfExists(CLS_ZOOM_MGR, cl);
        // Returns 0 here even if the FPS hook above was installed.
        if (mgrCls == null) { log("未找到 " + CLS_ZOOM_MGR + "，跳过"); return 0; }
        try {
            // 记录当前模式（供 FPS 钩子判断）
            XposedBridge.hookAllConstructors(mgrCls, new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    try { currentMode = XposedHelpers.getIntField(p.thisObject, "c"); } catch (Throwable ig) {}
                }
            });
            XposedHelpers.findAndHookMethod(mgrCls, "y0",
                    float.class, int.class, new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    // Self-issued step and landing calls reach the original method directly.
                    if (driving) return;
                    // Any action other than a click, such as a drag, stops the running animation
                    // so the two don't compete, then runs normally.
                    if (((Integer) p.args[1]) != ACTION_CLICK_ZOOM) {
                        if (activeAnim != null && activeAnim.isRunning()) {
                            activeAnim.cancel();
                        }
                        return;
                    }
                    final Object self = p.thisObject;
                    final float target = (float) p.args[0];

                    final float startVal;
                    // Field l serves as the starting ratio; if it cannot be read, the original
                    // click zoom runs.
                    try { startVal = XposedHelpers.getFloatField(self, "l"); }
                    catch (Throwable t) { return; }

                    // 起点与目标都有效且相差足够 → 由动画接管；否则交给原版
                    if (!(startVal <= 0f || target <= 0f)
                            && !(Math.abs(target - startVal) < 0.02f)) {
                        if (activeAnim != null && activeAnim.isRunning()) {
                            activeAnim.cancel();
                        }
                        final boolean zoomingIn = target > startVal;
                        final float[] curve = zoomingIn ? IN_CURVE : OUT_CURVE;
                        long duration = zoomingIn ? IN_DURATION_MS : OUT_DURATION_MS;

                        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                        animator.setDuration(duration);
                        animator.setInterpolator(new LinearInterpolator());
                        // Resetting to 0 guarantees the first frame is never throttled.
                        lastStepMs = 0;
                        boostActive = boostFpsEnabled;

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override public void onAnimationUpdate(ValueAnimator a) {
                                float t = (float) a.getAnimatedValue();
                                long nowMs = SystemClock.uptimeMillis();
                                long minStep = boostFpsEnabled ? 16L : 32L; // Boost 60fps，其余 30fps
                                // The final frame at t=1 is always delivered; earlier frames
                                // arriving within 16 or 32 ms of the last step are dropped.
                                if (t < 1f && nowMs - lastStepMs < minStep) return; // 帧率节流
                                lastStepMs = nowMs;
                                float u = evalCurve(curve, t);
                                // 乘法插值：在缩放比例的对数空间内均匀
                                float v = (float) (startVal * Math.pow(target / startVal, u));
                                // Brackets the call so the re-entered hook does not treat it as a
                                // new click.
                                driving = true;
                                try { XposedHelpers.callMethod(self, "y0", v, ACTION_DRAG_MOVE); }
                                catch (Throwable ig) {}
                                driving = false;
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            // Animator calls onAnimationEnd after a cancel as well, so this flag
                            // keeps a cancelled animation from snapping to its target.
                            private boolean cancelled = false;
                            @Override public void onAnimationCancel(Animator a) {
                                cancelled = true;
                                boostActive = false;
                            }
                            @Override public void onAnimationEnd(Animator a) {
                                boostActive = false;
                                if (cancelled) return;
                                driving = true;
                                // The final click-zoom call lets the original code settle exactly
                                // on the target value.
                                try { XposedHelpers.callMethod(self, "y0", target, ACTION_CLICK_ZOOM); }
                                catch (Throwable ig) {}
                                driving = false;
                            }
                        });
                        activeAnim = animator;
                        animator.start();
                        // Setting a result skips the original click zoom, leaving the animation to
                        // perform it.
                        p.setResult(Boolean.TRUE);
                    }
                }
            });
            log("SmoothZoomV2 16点非线性曲线已挂载");
            // Reflects only the y0 hook; a failed FPS hook does not change this value.
            return 1;
        } catch (Throwable t) { log("hook i9.g.y0 失败: " + t); return 0; }
    }

    /**
     * Interpolates linearly between evenly spaced curve points. For OUT_CURVE at t=0.5: pos=7.5,
     * i=7, frac=0.5, giving 0.920337+(0.953474-0.920337)*0.5 ≈ 0.93691.
     */
    private static float evalCurve(float[] curve, float t) {
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        int lastIdx = curve.length - 1;
        float pos = t * lastIdx;
        int i = (int) pos;
        // Guards against float rounding that would put pos on the last index and read past the
        // array.
        if (i >= lastIdx) return 1f;
        float frac = pos - i;
        return curve[i] + (curve[i + 1] - curve[i]) * frac;
    }

    private static void log(String s) {
        // Output is suppressed only when a host exists and reports logging off.
        if (host != null && !host.isLogEnabled()) return;
        XposedBridge.log("[CamTuner/SmoothV2] " + s);
        // 同时写入 MainHook 的分标签日志
        if (host != null) { try { host.logiTag(TAG, s); } catch (Throwable ig) {} }
    }
}
