/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.features.mode.pixel.PixelModule: the 200MP mode; its capture start needs mPixelManager when l3 is true, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.features.mode.pixel;

import de.robv.android.xposed.XposedHelpers;

public class PixelModule {
    public Object mPixelManager;
    public l9.h caps = new l9.h();

    /** Asks l3 through the framework, as the app's own call would be hooked, then uses the pixel manager. */
    public void onCaptureStart() {
        if ((Boolean) XposedHelpers.callMethod(caps, "l3")) mPixelManager.hashCode();
    }
}
