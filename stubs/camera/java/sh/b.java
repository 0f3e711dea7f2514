/*
 * Stand-in (stubs/camera) for the camera app's class sh.b: one bokeh lens entry, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package sh;

import java.util.List;
import java.util.Map;

public class b {
    public float a, b, c;
    public int e, g;
    public List<Integer> f;
    public List<Float> h;
    public Map<Integer, Float> i;
}
