/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.features.mode.ai.a$a: a holds the AI composition feature's key, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.features.mode.ai;

public class a$a {
    public static final String a = "AI_COMPOSITION";
}
