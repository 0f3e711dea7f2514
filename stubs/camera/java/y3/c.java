/*
 * Stand-in (stubs/camera) for the camera app's class y3.c: the fragment creator, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package y3;

public class c {
    public int group;
    public int[] ids;

    public void n(int groupId, int[] fragmentIds) {
        group = groupId;
        ids = fragmentIds;
    }
}
