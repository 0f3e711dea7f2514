/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.module.t: the module base; appendModuleExternalASD adds the module's ASD interceptor creator to the chain, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.module;

import com.android.camera.module.interceptor.base.b;
import com.android.camera.module.interceptor.base.d;

public class t {
    public void appendModuleExternalASD(b chain) { chain.a.add(new d()); }
}
