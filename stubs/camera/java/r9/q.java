/*
 * Stand-in (stubs/camera) for the camera app's class r9.q, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package r9;

public class q {
}
