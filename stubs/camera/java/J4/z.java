/*
 * Stand-in (stubs/camera) for the camera app's class J4.z, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package J4;

public class z implements Runnable {
    @Override public void run() {}
}
