/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.features.mode.ai.a: the AI features' suspend bookkeeping; a adds a reason, c removes it, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.features.mode.ai;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class a {
    /** Suspend reasons. */
    public enum b { PAUSED, SETTINGS }

    /** A feature's suspend count a and its reasons b. */
    public static class Entry {
        public int a;
        public Set<b> b = new LinkedHashSet<>();
    }

    public LinkedHashMap<Object, Entry> a = new LinkedHashMap<>();

    public void a(b reason) {
        Entry e = a.computeIfAbsent(a$a.a, k -> new Entry());
        if (e.b.add(reason)) e.a++;
    }

    public void c(b reason) {
        Entry e = a.get(a$a.a);
        if (e != null && e.b.remove(reason) && --e.a == 0) a.remove(a$a.a);
    }
}
