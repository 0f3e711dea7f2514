/*
 * Stand-in (stubs/camera) for the camera app's class r2.m, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package r2;

public class m {
}
