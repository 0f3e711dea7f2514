/*
 * Stand-in (stubs/camera) for the camera app's class s6.t0: the ASD result interceptor; a keeps the last consumed result, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package s6;

import android.hardware.camera2.CaptureResult;

public class t0 {
    public Object a;
    private Object pending;

    public void acceptResult() {}

    public void parseComplexValueManually(CaptureResult result) { pending = result; }

    public void consumeResultOnMainThreadIfDataChanged() {
        if (pending != null) a = pending;
        pending = null;
    }
}
