/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.data.data.d: one lens item; r is its focal code, o its label, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.data.data;

public class d {
    public int c, d, e, f, g, h, i, k, l, m, n, A;
    public boolean s;
    public String r, o;

    public d(String code, String label) {
        r = code;
        o = label;
    }
}
