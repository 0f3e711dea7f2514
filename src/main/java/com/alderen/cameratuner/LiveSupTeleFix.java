/*
 * Installs two hooks on class r2.C. The first runs before o(int, boolean) and, when the flag is
 * true, clears bit 0x8 from the type argument. The second runs after isSwitchOn(int) and forces
 * the result to true when getComponentValue for the same key returns "ON". install returns false
 * if the class is missing or hooking throws; an error inside either hook is logged and leaves the
 * call unchanged.
 */
package com.alderen.cameratuner;

import android.util.Log;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Method;

/**
 * 超级长焦与动态照片互斥修复：
 *   r2.C.o(type, true) 入口剥掉超级长焦互斥比特 0x8；
 *   isSwitchOn(mode) 原结果不为 true 时，若 getComponentValue(mode) 为 "ON" 则改为 true。
 */
public class LiveSupTeleFix {

    private static final String TAG = "LiveSupTele";

    private static final int MUTEX_BIT_SUPER_TELE  = 0x8;  // 超级长焦互斥比特
    private static final int MUTEX_ID_SUPER_TELE   = 0x302;

    private MainHook host;

    public LiveSupTeleFix(MainHook host) { this.host = host; }

    private void logi(String m) { host.logiTag("live", m); }
    private void loge(String m) { Log.e(TAG, m); XposedBridge.log(TAG + ": " + m); }

    public boolean install(ClassLoader cl) {
        try {
            Class<?> cls = XposedHelpers.findClassIfExists("r2.C", cl);
            if (cls == null) { loge("类 r2.C 不存在，跳过"); return false; }

            XposedHelpers.findAndHookMethod(cls, "o", int.class, boolean.class, new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam param) {
                    try {
                        int type = (Integer) param.args[0];
                        boolean flag = (Boolean) param.args[1];
                        if (!flag) return;                   // 只处理 flag=true
                        if ((type & MUTEX_BIT_SUPER_TELE) == 0) return; // 不含超级长焦比特的原样通过
                        // Only bit 0x8 is cleared and every other bit is kept, so type 0xA becomes
                        // 0x2.
                        int newType = type & ~MUTEX_BIT_SUPER_TELE;
                        param.args[0] = newType;
                        logi("拦截超级长焦互斥：type=0x" + Integer.toHexString(type)
                                + " -> 0x" + Integer.toHexString(newType));
                    } catch (Throwable t) {
                        loge("o() 处理异常: " + t);
                    }
                }
            });

            // 兜底：isSwitchOn 为 false 但组件值为 ON 时放行
            XposedHelpers.findAndHookMethod(cls, "isSwitchOn", int.class, new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam param) {
                    try {
                        // A true result is never overridden, so this hook can only turn a false or
                        // null result into true.
                        if (Boolean.TRUE.equals(param.getResult())) return; // 原本就 true 不干预
                        Object self = param.thisObject;
                        if (self == null) return;
                        // A missing or non-integer argument becomes -1, and that value is still
                        // passed to getComponentValue.
                        int key = (param.args.length > 0 && param.args[0] instanceof Integer)
                                ? (Integer) param.args[0] : -1;
                        if ("ON".equals(readComponentValue(self, key))) {
                            param.setResult(true);
                            logi("兜底放行 isSwitchOn(mode=0x" + Integer.toHexString(key) + ")");
                        }
                    } catch (Throwable t) {
                        loge("isSwitchOn 处理异常: " + t);
                    }
                }
            });

            logi("已 hook r2.C.o(IZ)Z —— 超级长焦不再置位动态照片互斥");
            return true;
        } catch (Throwable t) {
            loge("hook 失败: " + t);
            return false;
        }
    }

    /** 反射调用 getComponentValue(mode)，结果不是字符串或出错时返回 null。 */
    private String readComponentValue(Object self, int mode) {
        try {
            // The lookup covers the runtime class and its superclasses, so a method declared in a
            // parent class is found too; setAccessible allows calling a non-public one.
            Method method = findMethod(self.getClass(), "getComponentValue", int.class);
            if (method == null) return null;
            method.setAccessible(true);
            Object result = method.invoke(self, mode);
            return result instanceof String ? (String) result : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        // Walks up the class chain until it reaches Object, which is not searched itself; the
        // first class declaring that name and parameter list wins, and null means no class did.
        while (clazz != null && clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(name, parameterTypes);
            } catch (Throwable ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }
}
