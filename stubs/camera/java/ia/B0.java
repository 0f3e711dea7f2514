/*
 * Stand-in (stubs/camera) for the camera app's class ia.B0: the declared result tags; a gives a tag's key name, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package ia;

public class B0 {
    public static final B0 N2 = new B0("asd.scene");

    private final String name;

    public B0(String name) { this.name = name; }

    public String a() { return name; }
}
