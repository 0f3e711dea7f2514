/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.data.data.F: the camera data helpers; H tells whether bokeh is on, d the camera id; d0 and Q answer a mode's checks, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.data.data;

public class F {
    public static String camera = "0";

    public static boolean H() { return false; }

    public static String d() { return camera; }

    public boolean d0(int mode, l9.g caps) { return false; }

    public boolean Q(int mode) { return false; }
}
