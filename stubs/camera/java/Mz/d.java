/*
 * Stand-in (stubs/camera) for the camera app's class Mz.d: the bokeh lens list factory, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Mz;

import android.content.Context;
import java.util.ArrayList;

public class d {
    public int panel;

    public d(int panel) { this.panel = panel; }

    /** Builds the lens items for a mode's codes; codes this app does not know are left out. */
    public ArrayList<com.android.camera.data.data.d> b(int mode, String[] codes) {
        ArrayList<com.android.camera.data.data.d> items = new ArrayList<>();
        for (String code : codes) if ("1".equals(code) || "3".equals(code)) items.add(new com.android.camera.data.data.d(code, code + "x"));
        return items;
    }

    public String a(Context context, String code) { return code + "x"; }
}
