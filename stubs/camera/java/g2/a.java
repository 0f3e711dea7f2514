/*
 * Stand-in (stubs/camera) for the camera app's class g2.a: the data repository; j().x(type) gives a component, which can't be had here.
 * Only the members that the module's hook classes name, with trivial bodies.
 */
package g2;

public class a {
    public static u2.W repository = new u2.W();

    public static u2.W g() { return repository; }

    public static a components = new a();
    public w2.a smartComposition = new w2.a();

    public static a j() { return components; }

    public Object x(Class<?> type) { return type.isInstance(smartComposition) ? smartComposition : null; }
}
