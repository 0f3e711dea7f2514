/*
 * Stand-in (stubs/camera) for the camera app's class g2.a: the data repository, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package g2;

public class a {
    public static u2.W repository = new u2.W();

    public static u2.W g() { return repository; }
}
