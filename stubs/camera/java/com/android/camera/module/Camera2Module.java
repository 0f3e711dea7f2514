/*
 * Stand-in (stubs/camera) for the camera app's class com.android.camera.module.Camera2Module: the photo module, whose size result holds the preview sizes, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package com.android.camera.module;

import java.util.HashMap;
import java.util.Map;

public class Camera2Module {
    public int moduleIndex = 0xA3;
    public Map<Object, Object> sizeResult;

    public int getModuleIndex() { return moduleIndex; }

    public void updateSizeResult(Map<Object, Object> sizes) { sizeResult = new HashMap<>(sizes); }
}
