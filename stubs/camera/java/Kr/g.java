/*
 * Stand-in (stubs/camera) for the camera app's class Kr.g: the debug properties, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Kr;

public class g {
    public String a(String key) { return "default"; }
}
