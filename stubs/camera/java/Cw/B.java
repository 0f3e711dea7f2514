/*
 * Stand-in (stubs/camera) for the camera app's class Cw.B: the lens list factory, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Cw;

import android.content.Context;
import com.android.camera.data.data.d;
import java.util.ArrayList;

public class B {
    /** Builds the lens items for a mode's codes; codes this app does not know are left out. */
    public ArrayList<d> b(int mode, String[] codes) {
        ArrayList<d> items = new ArrayList<>();
        for (String code : codes) if ("1".equals(code) || "3".equals(code)) items.add(new d(code, code + "x"));
        return items;
    }

    public String a(Context context, String code) { return code + "x"; }
}
