/*
 * Stand-in (stubs/camera) for the camera app's class rl.b, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package rl;

public class b {
    public void e(i7.C config) {}
}
