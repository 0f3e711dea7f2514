/*
 * Stand-in (stubs/camera) for the camera app's class sh.a: the bokeh capabilities; i lists the lenses, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package sh;

import java.util.ArrayList;

public class a {
    public ArrayList<Object> i;
}
