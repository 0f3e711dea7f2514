/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.module.interceptor.base.d: an ASD interceptor creator, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.module.interceptor.base;

public class d {
    public Object create() { return new s6.t0(); }
}
