/*
 * Stand-in (stubs/camera) for the camera app's class ia.z0: the session keys, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package ia;

public class z0 {
    public static final String G = "bokeh.role";
    public static final String H = "bokeh.supertele";
    public static final String L = "bokeh.camera";
}
