/*
 * Stand-in (stubs/camera) for the camera app's class Gn.b, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Gn;

public class b {
    public Object invoke(Object value) { return value; }
}
