/*
 * Stand-in (stubs/camera) for the camera app's class sh.c: the bokeh request; f, g, h are zoom, aperture and lens code, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package sh;

public class c {
    public float f, g;
    public int h = 1000;

    public void b(boolean z) {}
}
