/*
 * Stand-in (stubs/camera) for the camera app's class l9.g: the camera capabilities, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package l9;

public class g {
    public sh.a o() { return new sh.a(); }
}
