/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.fragment.b0, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.fragment;

import android.os.Bundle;
import android.view.View;

public class b0 {
    public void updateView4Normal(View view, Bundle state) {}
}
