/*
 * Stand-in (stubs/camera) for the camera app's class l9.h: the capability checks; l3 asks for the 200MP pixel path, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package l9;

public class h {
    public boolean l3() { return true; }

    public boolean U3(g caps) { return false; }

    public boolean V3(g caps) { return false; }

    public boolean t0(g caps) { return false; }

    public static boolean z3(Object device) { return false; }
}
