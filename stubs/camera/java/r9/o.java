/*
 * Stand-in (stubs/camera) for the camera app's class r9.o: the bokeh badge, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package r9;

import android.content.Context;
import android.widget.ImageView;

public class o {
    public void m(Context context, ImageView lens, ImageView badge, boolean off) {}
}
