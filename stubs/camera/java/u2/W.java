/*
 * Stand-in (stubs/camera) for the camera app's class u2.W: the mode repository; D maps a module index to its mode, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package u2;

public class W {
    public int u;

    public Integer D(int index) { return index; }
}
