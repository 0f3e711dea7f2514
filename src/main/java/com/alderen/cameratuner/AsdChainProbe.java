/*
 * Installs Xposed logging hooks on classes loaded through the host app's ClassLoader, so calls,
 * return values and a few field values are written to logcat under the STAsd tag and to the Xposed
 * log. init runs each probe once, in a fixed order. Every probe wraps its own lookups and hooks in
 * try blocks, so a class or method that cannot be found produces a failure log line while the
 * remaining probes still install. The hooks only observe: none of them changes arguments, results
 * or thrown exceptions. The probes share nothing beyond the class-name constants and the log
 * helper.
 */
package com.alderen.cameratuner;

import android.hardware.camera2.CaptureResult;
import android.util.Log;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.ArrayList;

/**
 * 一次性探针：把 ASD 拦截器链的 emit 路径关键点都打上日志。
 *   1. appendModuleExternalASD 进入（开始注册拦截器）
 *   2. interceptor.create 每次调用
 *   3. Lc/c emit 的 subscribe
 *   4. ASDIinterceptorChain 构造
 *   5. u2.G.j() 的判定结果
 */
final class AsdChainProbe {

    /**
     * Used both as the logcat tag and as the bracketed prefix on Xposed log lines, so both outputs
     * can be filtered by the same string.
     */
    private static final String TAG = "STAsd";
    /**
     * Fully qualified host class names. CLS_CHAIN is resolved by three probes: as a parameter
     * type, for its constructors, and as a load check. A change to it therefore affects all three.
     */
    private static final String CLS_BASE = "com.android.camera.module.t";
    private static final String CLS_CREATOR = "com.android.camera.module.interceptor.base.d";
    private static final String CLS_CHAIN = "com.android.camera.module.interceptor.base.b";

    private AsdChainProbe() {}

    /**
     * Writes every message twice, at info level to logcat and to the Xposed log, so the output
     * shows up whichever log is being read.
     */
    private static void log(String s) {
        Log.i(TAG, s);
        XposedBridge.log("[" + TAG + "] " + s);
    }

    /**
     * Must be given the host app's ClassLoader, because every class name below is resolved through
     * it; the call order only decides the order of the setup lines logged here.
     */
    static void init(ClassLoader cl) {
        probeAppendExternalAsd(cl);
        probeInterceptorCreate(cl);
        probeEmitterSubscribe(cl);
        probeNewChain(cl);
        probeChainSize(cl);
        probeU2Gj(cl);
        probeT0(cl);
        probeS6T0(cl);
    }

    /** s6.t0 拦截器的 acceptResult / parseComplexValueManually / consume 调用探针 */
    private static void probeS6T0(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod("s6.t0", cl, "acceptResult",
                    new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            log("★★★ s6.t0.acceptResult 被调用 —— 拦截器真的在跑！");
                        }
                    });
            log("probe s6.t0.acceptResult ok");
        } catch (Throwable t) { log("!! probe s6.t0.acceptResult 失败 " + t); }

        try {
            XposedHelpers.findAndHookMethod("s6.t0", cl, "parseComplexValueManually",
                    CaptureResult.class,
                    new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            log("s6.t0.parseComplexValueManually 进入");
                        }
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            // getThrowable is non-null when the original method threw. The log
                            // therefore shows whether parsing ended normally or with which
                            // exception, and the hook neither swallows nor replaces that
                            // exception.
                            Throwable t = p.getThrowable();
                            log("s6.t0.parseComplexValueManually 返回" + (t == null ? "（正常）" : "（异常 " + t + "）"));
                        }
                    });
            log("probe s6.t0.parseComplexValueManually ok");
        } catch (Throwable t) { log("!! probe s6.t0.parseComplexValueManually 失败 " + t); }

        // 主线程上发现 result 有变，把它消费掉的地方
        try {
            XposedHelpers.findAndHookMethod("s6.t0", cl,
                    "consumeResultOnMainThreadIfDataChanged",
                    new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            log("s6.t0.consumeResultOnMainThreadIfDataChanged 进入");
                        }
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            try {
                                // Reads instance field a after the original method has finished,
                                // so the logged value is whatever the call left there; reflection
                                // failures are ignored so logging cannot disturb the host call.
                                Object a = XposedHelpers.getObjectField(p.thisObject, "a");
                                log("consume 后 h5.L=" + a);
                            } catch (Throwable ignored) {}
                        }
                    });
            log("probe s6.t0.consume ok");
        } catch (Throwable t) { log("!! probe s6.t0.consume 失败 " + t); }

        // 读 ia.B0.N2 对应的真实 CaptureResult.Key
        try {
            Class<?> declareTags = XposedHelpers.findClass("ia.B0", cl);
            // Reads static field N2 of ia.B0 once at install time, not on each call, so the logged
            // value is the one present when init runs.
            Object key = XposedHelpers.getStaticObjectField(declareTags, "N2");
            log("declareTags 第一个 key 对象 = " + key);
            if (key != null) {
                try {
                    // Calls the no-argument method a on that object and logs its return value; if
                    // this fails the error is ignored and only the previous line appears.
                    Object realName = XposedHelpers.callMethod(key, "a");
                    log("  实际 CaptureResult.Key = " + realName);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable t) { log("!! 读取 ia.B0.N2 失败 " + t); }
    }

    /** u2.G.j() 返回 true 时拦截器启用 */
    private static void probeU2Gj(ClassLoader cl) {
        try {
            XposedHelpers.findAndHookMethod("u2.G", cl, "j",
                    new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            // The field reads have their own try block, so a missing field logs a
                            // read failure while the after hook still reports the return value.
                            try {
                                boolean a = XposedHelpers.getBooleanField(p.thisObject, "a");
                                Object mode = XposedHelpers.getObjectField(p.thisObject, "mCurrentMode");
                                log("u2.G.j() 进入  [能力a=" + a + " mode=" + mode + "]");
                            } catch (Throwable t) {
                                log("u2.G.j() 入参读取失败 " + t);
                            }
                        }
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            // Boolean.TRUE.equals picks the label, so a null or non-Boolean result
                            // gets the not-enabled label, just as false does.
                            Object r = p.getResult();
                            log("u2.G.j() 返回 " + r
                                    + (Boolean.TRUE.equals(r) ? "  → 拦截器启用"
                                       : "  → 拦截器不启用"));
                        }
                    });
            log("probe u2.G.j ok");
        } catch (Throwable t) { log("!! probe u2.G.j 失败 " + t); }
    }

    /** 记录 l9.h.t0(l9.g) 与 r2.T.getComponentValue 的返回值。 */
    private static void probeT0(ClassLoader cl) {
        try {
            // The parameter class must be resolved first because findAndHookMethod matches the
            // exact signature t0(l9.g). If l9.g is absent, only this t0 hook is skipped; the
            // getComponentValue hook below is installed in its own try block.
            Class<?> clsG = XposedHelpers.findClass("l9.g", cl);
            XposedHelpers.findAndHookMethod("l9.h", cl, "t0",
                    clsG, new XC_MethodHook() {
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            log("l9.h.t0(caps) 返回 " + p.getResult());
                        }
                    });
            log("probe l9.h.t0 ok");
        } catch (Throwable t) { log("!! probe l9.h.t0 失败 " + t); }

        try {
            XposedHelpers.findAndHookMethod("r2.T", cl, "getComponentValue",
                    int.class, new XC_MethodHook() {
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            // args[0] is the int argument boxed to Integer, so each call logs the
                            // requested value next to the returned one.
                            log("r2.T.getComponentValue(" + p.args[0] + ") = " + p.getResult());
                        }
                    });
            log("probe r2.T.getComponentValue ok");
        } catch (Throwable t) { log("!! probe r2.T.getComponentValue 失败 " + t); }
    }

    private static void probeAppendExternalAsd(ClassLoader cl) {
        try {
            // The parameter type is resolved from CLS_CHAIN inside this try, so if that class is
            // missing the hook is not installed and the failure line is logged instead.
            XposedHelpers.findAndHookMethod(CLS_BASE, cl,
                    "appendModuleExternalASD",
                    XposedHelpers.findClass(CLS_CHAIN, cl),
                    new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            log("appendModuleExternalASD 进入（开始注册拦截器）");
                        }
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            try {
                                // p.args[0] is the chain object passed in, and its field a is read
                                // after the method ran, so the count includes what the call added;
                                // anything other than an ArrayList, including null, is reported as
                                // -1.
                                Object aField = XposedHelpers.getObjectField(p.args[0], "a");
                                int n = (aField instanceof ArrayList)
                                        ? ((ArrayList<?>) aField).size() : -1;
                                log("appendModuleExternalASD 返回，待创建的拦截器数=" + n);
                            } catch (Throwable t) {
                                log("appendModuleExternalASD 返回值读取失败 " + t);
                            }
                        }
                    });
            log("probe appendModuleExternalASD ok");
        } catch (Throwable t) {
            log("!! probe appendModuleExternalASD 失败 " + t);
        }
    }

    private static void probeInterceptorCreate(ClassLoader cl) {
        try {
            Class<?> creator = XposedHelpers.findClass(CLS_CREATOR, cl);
            // hookAllMethods hooks every method named create that this class declares. If there is
            // none it hooks nothing and the ok line below is still logged, so ok only means no
            // exception was thrown.
            XposedBridge.hookAllMethods(creator, "create", new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    // getClass on thisObject returns the runtime class, so when a subclass
                    // instance runs an inherited create, the log names the subclass.
                    log("拦截器 create: " + p.thisObject.getClass().getSimpleName()
                            + " -> " + p.getResult());
                }
            });
            log("probe interceptor.create ok");
        } catch (Throwable t) { log("!! probe interceptor.create 失败（可能没有统一基类）" + t); }
    }

    private static void probeEmitterSubscribe(ClassLoader cl) {
        // Lc/c.subscribe 是 emit 的订阅点
        try {
            Class<?> emitter;
            try {
                emitter = XposedHelpers.findClass("Lc.c", cl);
            } catch (Throwable ignored) {
                // 也试试 Lc.c.1 的写法
                try { emitter = XposedHelpers.findClass("Lc.c.1", cl); }
                catch (Throwable t) { log("Lc/c 两种写法都找不到: " + t); emitter = null; }
            }
            // Both lookups failed, and returning here skips both the hook and the ok line.
            if (emitter == null) { log("!! 未找到 Lc/c 类（emit 订阅点）"); return; }
            XposedBridge.hookAllMethods(emitter, "subscribe", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    // Logs the first argument of every subscribe call before the original method
                    // runs.
                    log("★ subscribe 被调用 —— emitter 即将写入 chain.c " + p.args[0]);
                }
            });
            log("probe subscribe ok");
        } catch (Throwable t) { log("!! probe subscribe 失败 " + t); }
    }

    private static void probeNewChain(ClassLoader cl) {
        try {
            Class<?> chain = XposedHelpers.findClass(CLS_CHAIN, cl);
            XposedBridge.hookAllConstructors(chain, new XC_MethodHook() {
                // The after hook runs once the constructor body has finished, so the logged
                // toString sees a fully built object; hookAllConstructors covers every constructor
                // signature.
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    log("★ new ASDIinterceptorChain 创建了：" + p.thisObject);
                }
            });
            log("probe chain 构造 ok");
        } catch (Throwable t) { log("!! probe chain 构造失败 " + t); }
    }

    private static void probeChainSize(ClassLoader cl) {
        // 占位：链大小通过 appendModuleExternalASD 返回值读 chain.a 列表大小（见上）。
        try {
            XposedHelpers.findClass(CLS_CHAIN, cl);
            log("probe chainSize 占位（见 appendModuleExternalASD 返回值）");
        } catch (Throwable t) { log("!! probe chainSize 失败 " + t); }
    }
}
