/*
 * Stand-in (stubs/camera) for the camera app's class r2.e0: the ultra-pixel component config, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package r2;

public class e0 {
    public String value = "OFF";

    public String getComponentValue(int mode) { return value; }
}
