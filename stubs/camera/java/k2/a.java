/*
 * Stand-in (stubs/camera) for the camera app's class k2.a, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package k2;

public class a {
    public Object b() { return null; }
}
