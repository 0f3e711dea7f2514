/*
 * Stand-in for the module framework's bridge: keeps the hooks that modules install, runs them
 * when a hooked method is called through invoke (XposedHelpers.callMethod, callStaticMethod,
 * newInstance and the stand-in camera's own calls all go there), and keeps the module log.
 */
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    private static final Map<Member, List<XC_MethodHook>> HOOKS = new HashMap<>();
    private static final List<String> LOG = new ArrayList<>();

    private XposedBridge() {}

    public static synchronized void log(String text) {
        LOG.add(text);
    }

    /** The lines logged so far, oldest first. */
    public static synchronized List<String> logLines() {
        return new ArrayList<>(LOG);
    }

    /** Forgets every hook and log line, as a fresh process would. */
    public static synchronized void reset() {
        HOOKS.clear();
        LOG.clear();
    }

    /**
     * Hooks are kept in the order added and nothing is returned, unlike the framework, which
     * orders callbacks by priority and returns an Unhook handle.
     */
    public static synchronized void hookMethod(Member method, XC_MethodHook callback) {
        HOOKS.computeIfAbsent(method, k -> new ArrayList<>()).add(callback);
    }

    public static void hookAllMethods(Class<?> clazz, String methodName, XC_MethodHook callback) {
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(methodName)) hookMethod(m, callback);
        }
    }

    public static void hookAllConstructors(Class<?> clazz, XC_MethodHook callback) {
        for (Constructor<?> c : clazz.getDeclaredConstructors()) hookMethod(c, callback);
    }

    /** Calls a method or constructor with its hooks, as the framework does for a hooked member. */
    public static Object invoke(Member member, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> hooks;
        synchronized (XposedBridge.class) {
            List<XC_MethodHook> h = HOOKS.get(member);
            hooks = h == null ? new ArrayList<>() : new ArrayList<>(h);
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = member;
        param.thisObject = thisObject;
        param.args = args;
        int ran = 0;
        for (XC_MethodHook hook : hooks) {
            try {
                hook.beforeHookedMethod(param);
            } catch (Throwable t) {
                // A before-hook that throws keeps any result or early return it set before
                // throwing, unlike the framework, which logs the throwable and then clears both so
                // that the original still runs.
                log(t.toString());
            }
            ran++;
            if (param.returnEarly) break;
        }
        if (!param.returnEarly) {
            try {
                Object out = callOriginal(member, thisObject, param.args);
                if (member instanceof Constructor) param.thisObject = out;
                else param.setResult(out);
            } catch (Throwable t) {
                param.setThrowable(t);
            }
        }
        for (int i = ran - 1; i >= 0; i--) {
            Object result = param.getResult();
            Throwable throwable = param.getThrowable();
            try {
                hooks.get(i).afterHookedMethod(param);
            } catch (Throwable t) {
                log(t.toString());
                if (throwable == null) param.setResult(result);
                else param.setThrowable(throwable);
            }
        }
        if (param.getThrowable() != null) throw param.getThrowable();
        return member instanceof Constructor ? param.thisObject : param.getResult();
    }

    private static Object callOriginal(Member member, Object thisObject, Object[] args) throws Throwable {
        try {
            if (member instanceof Constructor) {
                Constructor<?> c = (Constructor<?>) member;
                c.setAccessible(true);
                return c.newInstance(args);
            }
            Method m = (Method) member;
            m.setAccessible(true);
            return m.invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
