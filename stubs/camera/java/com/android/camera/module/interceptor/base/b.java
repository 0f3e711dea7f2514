/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.module.interceptor.base.b: the ASD interceptor chain; a lists the creators of its interceptors, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.module.interceptor.base;

import java.util.ArrayList;

public class b {
    public ArrayList<d> a = new ArrayList<>();

    public b() {}
}
