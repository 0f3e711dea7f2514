/*
 * Stand-in (stubs/camera) for the camera app's class u2.G: the smart-composition component, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package u2;

public class G {
    public boolean a = true;
    public int mCurrentMode = 0xA3;
    public String value = "OFF";

    public boolean isSwitchOn(int mode) { return a && "ON".equals(value); }

    public String getComponentValue(int mode) { return value; }

    public boolean j() { return a; }
}
