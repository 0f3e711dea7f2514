/*
 * Stand-in (stubs/camera) for the camera app's class l9.n0: the request builder, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package l9;

public class n0 {
    public j0 last;

    public void d0(int mode, j0 request) { last = request; }
}
