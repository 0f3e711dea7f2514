/*
 * Stand-in (stubs/camera) for the camera app's class l9.i0, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package l9;

public class i0 {
    public int flags;

    public void q(int flag) { flags |= flag; }
}
