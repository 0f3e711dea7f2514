/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.fragment.smartComposition.v1.a: the V1 smart-composition fragment, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.fragment.smartComposition.v1;

import android.view.View;

import java.util.List;

public class a {
    public boolean added;
    public int mCurrentMode = 0xA3;

    public boolean isAdded() { return added; }

    public boolean dp() { return added; }

    public void ps() {}

    public void initView(View v) {}

    public void provideAnimateElement(int mode, List<?> animateIn, int resetType) {}
}
