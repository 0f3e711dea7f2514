/*
 * Stand-in (stubs/camera) for the camera app's class i9.g: the zoom manager; y0 sets the zoom ratio l, c is the mode, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package i9;

public class g {
    public int c;
    public float l = 1f;

    public g(int mode) { c = mode; }

    public boolean y0(float ratio, int action) {
        l = ratio;
        return true;
    }
}
