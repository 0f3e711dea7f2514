/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.features.mode.capture.CaptureModule, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.features.mode.capture;

public class CaptureModule {
    public int updates;

    public void updateSmartComposition() { updates++; }
}
