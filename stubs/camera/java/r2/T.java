/*
 * Stand-in (stubs/camera) for the camera app's class r2.T: the zoom-ratio component, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package r2;

public class T {
    public boolean isShowText() { return true; }

    public int t(int a, int b, l9.g caps) { return a; }

    public String getComponentValue(int mode) { return "OFF"; }
}
