/*
 * Stand-in (stubs/camera) for the camera app's class L4.l: the lens label, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package L4;

import com.android.camera.data.data.d;

public class l {
    public static String a(l label, d item) { return item.o; }
}
