/*
 * Stand-in for the module framework's method hook callback. XposedBridge.invoke runs the
 * before-hooks, then the original unless a hook set a result or a throwable, then the after-hooks.
 */
package de.robv.android.xposed;

import java.lang.reflect.Member;
import java.util.HashMap;
import java.util.Map;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

    public static final class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        private Throwable throwable;
        boolean returnEarly;
        private final Map<String, Object> extra = new HashMap<>();

        /** A value kept for the later hooks of this same call. */
        public Object getObjectExtra(String key) { return extra.get(key); }

        public void setObjectExtra(String key, Object value) { extra.put(key, value); }

        public Object getResult() { return result; }

        public void setResult(Object result) {
            this.result = result;
            this.throwable = null;
            this.returnEarly = true;
        }

        public Throwable getThrowable() { return throwable; }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
            this.result = null;
            this.returnEarly = true;
        }
    }
}
