/*
 * Stand-in (stubs/camera) for the camera app's class Gu.b: the card style, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Gu;

public class b {
    public String X(String key) { return key; }

    public boolean c(String key, boolean z) { return z; }

    public boolean z0(String key, boolean z) { return z; }

    public String g(String key) { return key; }

    public String k(String key) { return key; }

    public boolean D(String key, boolean z) { return z; }

    public boolean d0(String key, boolean z) { return z; }

    public boolean E(boolean z) { return z; }
}
