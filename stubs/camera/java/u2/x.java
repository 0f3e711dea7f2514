/*
 * Stand-in (stubs/camera) for the camera app's class u2.x, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package u2;

import java.util.List;

public class x {
    public static Object w(x panel, List<?> items, r2.m config) { return items; }
}
