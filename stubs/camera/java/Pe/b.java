/*
 * Stand-in (stubs/camera) for the camera app's class Pe.b, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Pe;

public class b {
    public boolean Y() { return false; }
}
