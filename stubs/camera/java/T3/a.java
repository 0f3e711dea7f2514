/*
 * Stand-in (stubs/camera) for the camera app's class T3.a, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package T3;

public class a {
    public float R5() { return 1f; }
}
