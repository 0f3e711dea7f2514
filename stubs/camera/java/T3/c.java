/*
 * Stand-in (stubs/camera) for the camera app's class T3.c: the legendary module device, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package T3;

public class c {
    public int B() { return 1; }

    public void d(Object session) {}
}
