/*
 * Stand-in (stubs/camera) for the camera app's class i7.C, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package i7;

public class C {
}
