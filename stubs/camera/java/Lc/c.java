/*
 * Stand-in (stubs/camera) for the camera app's class Lc.c: the result emitter; subscribe keeps its observer, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package Lc;

public class c {
    public Object observer;

    public void subscribe(Object observer) { this.observer = observer; }
}
