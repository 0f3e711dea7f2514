/*
 * Stand-in (stubs/camera) for the camera app's class h5.C: the V2 composition fragment, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package h5;

import android.view.View;

public class C {
    public View view;

    public void initView(View v) { view = v; }
}
