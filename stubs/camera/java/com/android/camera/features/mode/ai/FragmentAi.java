/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.features.mode.ai.FragmentAi: the AI mode fragment, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.features.mode.ai;

public class FragmentAi {
    public a d1 = new a();

    public void vt() {}
}
