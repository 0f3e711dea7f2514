/*
 * Stand-in (stubs/camera) for the camera app's class A9.j, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package A9;

public class j {
    public Object a() { return null; }

    public Object e() { return null; }

    public Object n() { return null; }
}
