/*
 * Stand-in (stubs/camera) for the camera app's class t9.a$a: the lens card holder, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package t9;

import android.widget.ImageView;
import android.widget.TextView;
import com.android.camera.data.data.d;

public class a$a {
    public ImageView c;
    public TextView d, e;

    public void i(int position, d item) {
        if (d != null) d.setText(item.o);
    }
}
