/*
 * Stand-in (stubs/camera) for the camera app's class A2.a$a, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package A2;

public class a$a {
    public boolean d(int x, int y, l9.g caps, int w, int h, boolean leica) { return leica; }
}
