/*
 * Stand-in (stubs/camera) for the camera app's class w2.a: the smart-composition switch component, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package w2;

public class a {
    public String value = "OFF";

    public boolean isSwitchOn(int mode) { return "ON".equals(value); }

    public String j(int mode) { return isSwitchOn(mode) ? value : null; }

    public String getComponentValue(int mode) { return value; }
}
