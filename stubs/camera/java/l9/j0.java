/*
 * Stand-in (stubs/camera) for the camera app's class l9.j0: the repeating request settings; f is the fps range, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package l9;

import android.util.Range;

public class j0 {
    public Range<Integer> f;
}
