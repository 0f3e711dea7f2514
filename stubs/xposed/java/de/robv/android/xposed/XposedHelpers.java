/*
 * Stand-in for the module framework's reflection helpers: class and member lookup, hooking by
 * name, and calls that run through XposedBridge so that installed hooks take effect.
 */
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class XposedHelpers {
    private XposedHelpers() {}

    public static final class ClassNotFoundError extends Error {
        public ClassNotFoundError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static final class InvocationTargetError extends Error {
        public InvocationTargetError(Throwable cause) {
            super(cause);
        }
    }

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            // A null loader falls back to this class's own loader, unlike the framework, which
            // uses the boot class loader.
            return Class.forName(className, false,
                    classLoader != null ? classLoader : XposedHelpers.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundError(className, e);
        }
    }

    public static Class<?> findClassIfExists(String className, ClassLoader classLoader) {
        try {
            return findClass(className, classLoader);
        } catch (ClassNotFoundError e) {
            return null;
        }
    }

    public static Method findMethodExact(Class<?> clazz, String methodName, Object... parameterTypes) {
        Class<?>[] types = new Class<?>[parameterTypes.length];
        for (int i = 0; i < types.length; i++) {
            Object t = parameterTypes[i];
            types[i] = t instanceof Class ? (Class<?>) t : findClass((String) t, clazz.getClassLoader());
        }
        try {
            Method m = clazz.getDeclaredMethod(methodName, types);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName + Arrays.toString(types));
        }
    }

    /** The last argument is the callback; the ones before it are the parameter types. */
    public static XC_MethodHook findAndHookMethod(Class<?> clazz, String methodName,
                                                 Object... parameterTypesAndCallback) {
        int n = parameterTypesAndCallback.length - 1;
        // With no callback last, this fails with a cast or index exception, not the framework's
        // IllegalArgumentException, and the callback is returned where the framework returns an
        // Unhook.
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[n];
        Method m = findMethodExact(clazz, methodName, Arrays.copyOf(parameterTypesAndCallback, n));
        XposedBridge.hookMethod(m, callback);
        return callback;
    }

    public static XC_MethodHook findAndHookMethod(String className, ClassLoader classLoader,
                                                 String methodName, Object... parameterTypesAndCallback) {
        return findAndHookMethod(findClass(className, classLoader), methodName, parameterTypesAndCallback);
    }

    public static Object callMethod(Object obj, String methodName, Object... args) {
        return call(findBest(obj.getClass(), methodName, args), obj, args);
    }

    public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) {
        return call(findBest(clazz, methodName, args), null, args);
    }

    public static Object newInstance(Class<?> clazz, Object... args) {
        for (Constructor<?> c : clazz.getDeclaredConstructors()) {
            if (fits(c, args)) return call(c, null, args);
        }
        throw new NoSuchMethodError(clazz.getName() + "#<init>" + Arrays.toString(args));
    }

    private static Object call(Executable member, Object thisObject, Object[] args) {
        try {
            return XposedBridge.invoke(member, thisObject, args);
        } catch (RuntimeException | Error e) {
            // Runtime exceptions and errors from the called member pass through unwrapped, unlike
            // the framework, which wraps every throwable from the target in InvocationTargetError.
            throw e;
        } catch (Throwable t) {
            throw new InvocationTargetError(t);
        }
    }

    private static Method findBest(Class<?> clazz, String methodName, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first fitting method in declaration order wins, and fits allows no primitive
                // widening, unlike the framework, which picks the most specific match.
                if (m.getName().equals(methodName) && fits(m, args)) return m;
            }
        }
        throw new NoSuchMethodError(clazz.getName() + "#" + methodName + Arrays.toString(args));
    }

    private static boolean fits(Executable member, Object[] args) {
        Class<?>[] types = member.getParameterTypes();
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = box(types[i]);
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == boolean.class) return Boolean.class;
        if (t == byte.class) return Byte.class;
        if (t == short.class) return Short.class;
        if (t == char.class) return Character.class;
        return Void.class;
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldError(clazz.getName() + "#" + fieldName);
    }

    private static Object get(Object obj, String fieldName) {
        try {
            return findField(obj.getClass(), fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    private static void set(Object obj, String fieldName, Object value) {
        try {
            findField(obj.getClass(), fieldName).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static Object getObjectField(Object obj, String fieldName) {
        return get(obj, fieldName);
    }

    public static void setObjectField(Object obj, String fieldName, Object value) {
        set(obj, fieldName, value);
    }

    public static int getIntField(Object obj, String fieldName) {
        return (Integer) get(obj, fieldName);
    }

    public static void setIntField(Object obj, String fieldName, int value) {
        set(obj, fieldName, value);
    }

    public static float getFloatField(Object obj, String fieldName) {
        return (Float) get(obj, fieldName);
    }

    public static void setFloatField(Object obj, String fieldName, float value) {
        set(obj, fieldName, value);
    }

    public static boolean getBooleanField(Object obj, String fieldName) {
        return (Boolean) get(obj, fieldName);
    }

    public static void setBooleanField(Object obj, String fieldName, boolean value) {
        set(obj, fieldName, value);
    }

    public static Object getStaticObjectField(Class<?> clazz, String fieldName) {
        try {
            Field f = findField(clazz, fieldName);
            // A non-static field gives NoSuchFieldError here, unlike the framework, whose
            // get(null) throws NullPointerException.
            if (!Modifier.isStatic(f.getModifiers())) throw new NoSuchFieldError(fieldName);
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }
}
