/*
 * Stand-in (stubs/camera) for the camera app's class r2.C: the live-photo component; o sets mutex bits, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package r2;

public class C {
    public int mutex;
    public String value = "OFF";

    public boolean o(int type, boolean z) {
        if (z) mutex |= type;
        return z;
    }

    public boolean isSwitchOn(int mode) { return false; }

    public String getComponentValue(int mode) { return value; }
}
