/*
 * Extends a camera app at runtime through Xposed hooks chosen by a key=value config file that init
 * reads first. loadConf fills static flags, then init installs only the hook groups those flags
 * select: an injected list for l9.g.o(), extra lens items, labels, cards and badges for codes 5, 2
 * and 4 in mode 256, a forced F.H(), a fallback rewrite of sh.c fields before b(boolean), and
 * session-parameter injection or dumping after T3.c.d. Hook callbacks read the static flags and
 * sEnabledFocals when they fire, and most check the current mode through isLegendMode first.
 * Card-style hooks are installed separately and share a per-thread depth counter that decides
 * whether Pe.b.Y() is forced to true.
 */
package com.alderen.cameratuner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 传奇模式虚化支持组件。
 * 开关:
 *   caps.force=true            → 强制启用（优先于 legend.bokeh.enable）
 *   legend.bokeh.enable=true   → 未设置 caps.force 时启用
 *   legend.bokeh.pipeline      → session / fixreq 未单独设置时的默认值（默认 true）
 *   legend.bokeh.fh=true       → F.H() 强制返回 true
 *   legend.bokeh.session=true  → 启用时 session 参数注入 (T3.c.B / T3.c.d)
 *   legend.bokeh.fixreq=true   → 启用时 sh.c.b 参数归一化
 *   legend.bokeh.dump=true     → session log 输出
 *   legend.bokeh.lenses=...    → 启用的焦段列表（23/35/50/75/120）
 *   legend.card.style=...      → 卡片样式 default / leica / custom
 */
public final class LegendBokehFix {

    /**
     * Prefix for every message written through log(), so all output of this class can be filtered
     * in the Xposed log.
     */
    private static final String TAG = "CameraTuner[LegendBokeh] ";
    /**
     * Read by loadConf. When the file is absent, every flag keeps its default below and the card
     * style stays default, so init installs no hooks.
     */
    private static final String CONF_PATH = "/storage/emulated/0/CameraTuner/config.conf";

    /**
     * Feature flags are written only by loadConf. cfgCaps, cfgSession and cfgFixReq end up derived
     * together from caps.force or legend.bokeh.enable, while cfgFh and cfgDump come straight from
     * their own keys.
     */
    private static boolean cfgCaps = false;
    private static boolean cfgFh = false;
    private static boolean cfgSession = false;
    private static boolean cfgFixReq = false;
    private static boolean cfgDump = false;

    /**
     * Twenty-two ascending aperture steps from 1.4 to 16. They are copied into field h of every
     * injected entry whose maxA is positive, and the 1000 entry gets an empty list instead.
     */
    private static final float[] BOKEH_APERTURES = new float[]{
            1.4f, 1.6f, 1.8f, 2.0f, 2.2f, 2.5f, 2.8f, 3.2f, 3.5f, 4.0f, 4.5f,
            5.0f, 5.6f, 6.3f, 7.1f, 8.0f, 9.0f, 10.0f, 11.0f, 13.0f, 14.0f, 16.0f};

    /**
     * Focal lengths that get entries in the injected list. parseLenses replaces the contents, but
     * only with a non-empty set of allowed values. Insertion order matters because the sh.c.b
     * fallback takes the first element.
     */
    private static final Set<Integer> sEnabledFocals =
            new LinkedHashSet<>(Arrays.asList(23, 35, 50, 75, 120));

    /**
     * Mode value matched against the int argument of the factory b() hooks and against the value
     * returned through u2.W.D in isLegendMode.
     */
    private static final int LEGEND_MODE = 256;

    /**
     * Reflection handles are resolved lazily on the first isLegendMode call and reused afterwards.
     * A failed lookup leaves the field null, and the lookup is retried on the next call.
     */
    private static Class<?> sClsRepo;
    private static Class<?> sClsW;
    private static Method sMethodD;

    /**
     * Parses a comma-separated list such as "120, 50, 7x". Tokens are trimmed, and non-numbers and
     * values outside 23/35/50/75/120 are skipped, so that input yields {120, 50} in that order.
     * Duplicates collapse in the set. If nothing valid remains, the current set is kept rather
     * than emptied.
     */
    private static void parseLenses(String s) {
        if (s == null || s.trim().isEmpty()) return;
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        for (String p : s.split(",")) {
            try {
                int mm = Integer.parseInt(p.trim());
                if (mm == 23 || mm == 35 || mm == 50 || mm == 75 || mm == 120) set.add(mm);
            } catch (Throwable ignored) {}
        }
        if (!set.isEmpty()) {
            sEnabledFocals.clear();
            sEnabledFocals.addAll(set);
        }
    }

    private static void log(String s) {
        XposedBridge.log(TAG + s);
    }

    /**
     * Reads the config line by line. Blank lines, lines starting with #, and lines where = is
     * missing or comes first are skipped. Only the first = splits key from value, and unknown keys
     * are ignored. A later line for the same key overrides an earlier one. After reading, the
     * enable decision is made from whatever was collected, even if an exception cut the loop
     * short.
     */
    @SuppressWarnings("ConstantConditions")
    private static void loadConf() {
        File f = new File(CONF_PATH);
        if (!f.exists()) return;
        // Null means the key never appeared, which lets an explicit false differ from absence:
        // caps.force=false wins over legend.bokeh.enable=true.
        Boolean capsForce = null;
        Boolean sessionOv = null, fixOv = null;
        boolean legacyEnable = false;
        boolean pipeline = true;
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int idx = line.indexOf('=');
                if (idx <= 0) continue;
                String k = line.substring(0, idx).trim();
                String v = line.substring(idx + 1).trim();
                // Example: values 1, TRUE and true count as true, while yes, on and 2 all count as
                // false.
                boolean bool = "1".equals(v) || "true".equalsIgnoreCase(v);
                switch (k) {
                    case "caps.force": capsForce = bool; break;
                    case "legend.bokeh.enable": legacyEnable = bool; break;
                    case "legend.bokeh.pipeline": pipeline = bool; break;
                    case "legend.bokeh.caps": cfgCaps = bool; break;
                    case "legend.bokeh.fh": cfgFh = bool; break;
                    case "legend.bokeh.session": sessionOv = bool; break;
                    case "legend.bokeh.fixreq": fixOv = bool; break;
                    case "legend.bokeh.dump": cfgDump = bool; break;
                    // parseLenses runs as each lenses line is read, so with two such lines the
                    // last one with a valid value wins.
                    case "legend.bokeh.lenses": parseLenses(v); break;
                    // Compared case-sensitively later, so Leica with a capital letter passes the
                    // default check in init but selects no style hooks.
                    case "legend.card.style": cfgCardStyle = v.trim(); break;
                }
            }
        } catch (Throwable t) { log("loadConf err: " + t); }
        // Example: a file holding only legend.bokeh.enable=1 gives force true. Because pipeline
        // defaults to true, both cfgSession and cfgFixReq become true. Adding
        // legend.bokeh.session=0 turns only cfgSession off.
        boolean force = (capsForce != null) ? capsForce : legacyEnable;
        if (force) {
            cfgCaps = true;
            cfgSession = (sessionOv != null) ? sessionOv : pipeline;
            cfgFixReq  = (fixOv != null)  ? fixOv  : pipeline;
        } else {
            // When not forced, these three are cleared even if legend.bokeh.caps or the session
            // and fixreq keys were set to true.
            cfgCaps = false;
            cfgSession = false;
            cfgFixReq = false;
        }
    }

    /**
     * Entry point. It must receive the class loader of the hooked app, since every class lookup
     * below resolves names through it. Config is loaded first because each later decision reads
     * the flags it sets.
     */
    public static void init(ClassLoader cl) {
        loadConf();
        // 卡片样式适配独立开关
        if (!"default".equals(cfgCardStyle)) hookLegendCardStyle(cl);
        // The card-style hooks above run independently. The remaining hook groups are skipped
        // entirely when no flag is on, and dump alone installs the T3.c.d hook purely for logging.
        boolean any = cfgCaps || cfgFh || cfgSession || cfgFixReq || cfgDump;
        if (!any) return;
        log("init: caps=" + cfgCaps + " fh=" + cfgFh + " session=" + cfgSession
                + " fixreq=" + cfgFixReq + " dump=" + cfgDump);

        // The lens UI hooks depend on cfgCaps, so they are installed together with the injected
        // list and never on their own.
        if (cfgCaps) {
            hookLegendBokehCapsInfo(cl);
            // 23/50/120mm 的镜头项 / 标签 / 卡片 / 徽章
            hookCvLens120mmUi(cl);
        }
        if (cfgFh) hookForceFh(cl);
        if (cfgFixReq) hookBokehRequestInfo(cl);
        // hookLegendaryModuleDevice is needed for both flags. Inside it, the B() override is added
        // only for cfgSession.
        if (cfgSession || cfgDump) hookLegendaryModuleDevice(cl);
    }

    // ========== teleconverter caps 参数 ==========

    /** Hook l9.g.o()：返回对象的 i 字段为空时，注入 sh.b 列表（1000 / 23 / 35 / 50 / 75 / 120mm）。 */
    private static void hookLegendBokehCapsInfo(ClassLoader cl) {
        // Both classes must resolve before hooking, and a lookup failure is logged and leaves the
        // method unhooked. The after-hook fills field i only when the app left it null or empty,
        // so a populated list from the app always wins. Example with legend.bokeh.lenses=50: the
        // list becomes the 1000 entry plus one entry for 50 with code 2 and maxA 1.4. Entries
        // follow the fixed 23, 35, 50, 75, 120 order regardless of the set's order.
        try {
            Class<?> clsG = XposedHelpers.findClassIfExists("l9.g", cl);
            Class<?> clsShB = XposedHelpers.findClassIfExists("sh.b", cl);
            if (clsG == null || clsShB == null) {
                log("l9.g or sh.b not found"); return;
            }
            XposedHelpers.findAndHookMethod(clsG, "o", new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    Object result = p.getResult();
                    if (result == null) return;
                    try {
                        ArrayList<?> i = (ArrayList<?>) XposedHelpers.getObjectField(result, "i");
                        if (i != null && !i.isEmpty()) return;
                        ArrayList<Object> full = new ArrayList<>(6);
                        // The code-1000 entry always comes first, with zero floats and maxA 0, so
                        // makeBokehInfo gives it empty aperture and map fields.
                        full.add(makeBokehInfo(clsShB, 0f, 0f, 0f, 1000, 0f));
                        if (sEnabledFocals.contains(23))
                            full.add(makeBokehInfo(clsShB, 1.0f, 1.0f, 23f, 5, 2.0f));
                        if (sEnabledFocals.contains(35))
                            full.add(makeBokehInfo(clsShB, 1.48f, 1.48f, 35f, 7, 2.0f));
                        if (sEnabledFocals.contains(50))
                            full.add(makeBokehInfo(clsShB, 2.12f, 2.12f, 50f, 2, 1.4f));
                        if (sEnabledFocals.contains(75))
                            full.add(makeBokehInfo(clsShB, 3.18f, 3.18f, 75f, 3, 1.4f));
                        if (sEnabledFocals.contains(120))
                            full.add(makeBokehInfo(clsShB, 4.97f, 4.97f, 120f, 4, 2.0f));
                        XposedHelpers.setObjectField(result, "i", full);
                        if (cfgDump) log("l9.g.o() injected sh.a.i (1000 / 23 / 35 / 50 / 75 / 120mm)");
                    } catch (Throwable t) {
                        log("inject sh.a.i err: " + t);
                    }
                }
            });
            log("hook l9.g.o() -> sh.a.i ok");
        } catch (Throwable t) { log("hook l9.g.o() err: " + t); }
    }

    /**
     * Builds one sh.b instance through its no-argument constructor and sets fields by name. Field
     * f holds a one-element list with code, g repeats code, and e is zero. Example: (2.12, 2.12,
     * 50, 2, 1.4) gives h all 22 apertures and i = {2: 1.4}. With maxA 0, both stay empty but
     * non-null. Any missing field or constructor throws to the caller, whose catch drops the whole
     * injected list.
     */
    private static Object makeBokehInfo(Class<?> clsShB, float a, float b, float c, int code, float maxA) throws Throwable {
        Object o = XposedHelpers.newInstance(clsShB);
        XposedHelpers.setFloatField(o, "a", a);
        XposedHelpers.setFloatField(o, "b", b);
        XposedHelpers.setFloatField(o, "c", c);
        XposedHelpers.setIntField(o, "e", 0);
        ArrayList<Integer> f = new ArrayList<>(1);
        f.add(code);
        XposedHelpers.setObjectField(o, "f", f);
        XposedHelpers.setIntField(o, "g", code);
        // h: 光圈档位列表，i: code → maxA；仅 maxA > 0 时填充
        ArrayList<Float> apertures = new ArrayList<>();
        HashMap<Integer, Float> maxAp = new HashMap<>();
        if (maxA > 0f) {
            for (float ap : BOKEH_APERTURES) apertures.add(ap);
            maxAp.put(code, maxA);
        }
        XposedHelpers.setObjectField(o, "h", apertures);
        XposedHelpers.setObjectField(o, "i", maxAp);
        return o;
    }

    /**
     * Creates an instance through sun.misc.Unsafe.allocateInstance, reached by reflection. No
     * constructor runs, so every field starts at its default zero, false or null value, and
     * callers get only the state they set explicitly afterwards.
     */
    private static Object allocateInstance(Class<?> cls) throws Throwable {
        Class<?> unsafeClz = Class.forName("sun.misc.Unsafe");
        Field f = unsafeClz.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        Method m = unsafeClz.getMethod("allocateInstance", Class.class);
        return m.invoke(unsafe, cls);
    }

    /**
     * Returns true only when g2.a.g() yields a non-null object and invoking u2.W.D with that
     * object's int field u returns the Integer 256. Any resolve or call failure gives false, as
     * does a result that is not an Integer, so the hooks that check this fall back to the app's
     * own behavior.
     */
    private static boolean isLegendMode(ClassLoader cl) {
        try {
            if (sClsRepo == null) sClsRepo = XposedHelpers.findClass("g2.a", cl);
            if (sClsW == null) sClsW = XposedHelpers.findClass("u2.W", cl);
            if (sMethodD == null) sMethodD = sClsW.getDeclaredMethod("D", int.class);
            Object repo = XposedHelpers.callStaticMethod(sClsRepo, "g");
            if (repo == null) return false;
            Object mode = sMethodD.invoke(repo, XposedHelpers.getIntField(repo, "u"));
            return mode instanceof Integer && (Integer) mode == LEGEND_MODE;
        } catch (Throwable t) { return false; }
    }

    /** 自定义 focal 码 → mm 数字字符串（仅返回本模块接管的码） */
    private static String customFocalNum(String origCode) {
        // Only codes 5, 2 and 4 are taken over, mapping to 23, 50 and 120. Any other code,
        // including null, returns null, so callers leave the app's own item or label untouched.
        if ("5".equals(origCode)) return "23";
        if ("2".equals(origCode)) return "50";
        if ("4".equals(origCode)) return "120";
        return null;
    }

    /** 自定义 focal 码 → 卡片大标题（中文）。 */
    private static String customTitle(String origCode) {
        // Titles follow the same three codes as customFocalNum. A null result makes the card hook
        // keep the app's title.
        if ("5".equals(origCode)) return "广角";
        if ("2".equals(origCode)) return "经典";
        if ("4".equals(origCode)) return "长焦";
        return null;
    }

    /** 自定义 focal 码 → 模块 asset 镜头图路径。 */
    private static String customAssetPath(String origCode) {
        // Paths are absolute and resolved with getResourceAsStream on this class, so the images
        // come through the class loader that loaded this class.
        if ("5".equals(origCode)) return "/assets/ic_legendary_23mm.png";
        if ("2".equals(origCode)) return "/assets/ic_legendary_50mm.png";
        if ("4".equals(origCode)) return "/assets/ic_legendary_120mm.png";
        return null;
    }

    /** 浅拷贝一个 d 实例，并把 r (focalCode) / o (label) 替换成目标数据 */
    private static Object cloneDataItem(Class<?> dCls, Object src, String newFocal, String newLabel) throws Throwable {
        // The new instance skips constructors, so only the twelve listed int fields and boolean s
        // are copied from the template, and every other field stays at its default. Field r then
        // receives the focal code and o the label, for example code 5 with label 23mm.
        Object n = allocateInstance(dCls);
        String[] intFields = {"c", "d", "e", "f", "g", "h", "i", "k", "l", "m", "n", "A"};
        for (String fn : intFields) {
            XposedHelpers.setIntField(n, fn, XposedHelpers.getIntField(src, fn));
        }
        XposedHelpers.setBooleanField(n, "s", XposedHelpers.getBooleanField(src, "s"));
        XposedHelpers.setObjectField(n, "r", newFocal);
        XposedHelpers.setObjectField(n, "o", newLabel);
        return n;
    }

    /**
     * 传奇模式(256)下向镜头列表注入 23/50/120mm 项（以码 "3" 的项为模板克隆），
     * 并接管对应的 mm 标签、卡片标题/镜头图与 r9.o.m 的焦段徽章。
     */
    private static void hookCvLens120mmUi(ClassLoader cl) {
        // Each of Cw.B and Mz.d that exists gets the same b(int, String[]) pair of hooks and an
        // optional a(Context, String) label hook; a missing data class d stops everything here.
        // The later label, card and badge hooks are each installed only if their class resolves.
        // One outer catch means a failure while hooking an earlier method skips all later ones.
        try {
            Class<?> dataDCls = XposedHelpers.findClassIfExists("com.android.camera.data.data.d", cl);
            if (dataDCls == null) return;
            for (String factoryName : new String[]{"Cw.B", "Mz.d"}) {
                Class<?> factoryCls = XposedHelpers.findClassIfExists(factoryName, cl);
                if (factoryCls == null) continue;
                XposedHelpers.findAndHookMethod(factoryCls, "b", int.class, String[].class, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        if ((Integer) p.args[0] != LEGEND_MODE) return;
                        String[] codes = (String[]) p.args[1];
                        if (codes == null) return;
                        // The untouched request is kept as an extra on this call. The after-hook
                        // can then rebuild in the caller's order without the possibly added 3.
                        p.setObjectExtra("origList", codes);
                        boolean hasTemplate = false;
                        for (String code : codes) {
                            if ("3".equals(code)) { hasTemplate = true; break; }
                        }
                        // 保证结果里有码 "3" 的项，供克隆用
                        if (!hasTemplate) {
                            // Appending rather than replacing keeps every requested code in the
                            // call, with 3 added at the end.
                            String[] withTemplate = Arrays.copyOf(codes, codes.length + 1);
                            withTemplate[codes.length] = "3";
                            p.args[1] = withTemplate;
                        }
                    }

                    // Rebuilds the result in the original code order. Items the app produced are
                    // reused, codes 5, 2 and 4 without an item are cloned from the template, and
                    // other missing codes are dropped, as is an added 3 absent from the request.
                    // Example: request [2, 7] is called as [2, 7, 3]; if the app returns items for
                    // 7 and 3, the new list is a clone labeled 50mm followed by the 7 item.
                    // Without a template item, the app's result stays.
                    @Override protected void afterHookedMethod(MethodHookParam p) {
                        if ((Integer) p.args[0] != LEGEND_MODE) return;
                        String[] orig = (String[]) p.getObjectExtra("origList");
                        if (orig == null) orig = (String[]) p.args[1];
                        ArrayList<?> result = (ArrayList<?>) p.getResult();
                        if (orig == null || result == null) return;
                        HashMap<String, Object> byCode = new HashMap<>();
                        Object template = null;
                        for (Object item : result) {
                            // Items with the same code overwrite each other in the map, so the
                            // last one is reused and the last 3 item becomes the template.
                            String code = (String) XposedHelpers.getObjectField(item, "r");
                            if (code != null) byCode.put(code, item);
                            if ("3".equals(code)) template = item;
                        }
                        if (template == null) return;
                        ArrayList<Object> rebuilt = new ArrayList<>(orig.length);
                        for (String code : orig) {
                            Object item = byCode.get(code);
                            if (item != null) {
                                rebuilt.add(item);
                                continue;
                            }
                            String num = customFocalNum(code);
                            if (num == null) continue;
                            try {
                                rebuilt.add(cloneDataItem(dataDCls, template, code, num + "mm"));
                            } catch (Throwable t) {
                                log("build " + num + "mm item err (" + factoryName + "): " + t);
                            }
                        }
                        // An empty rebuild keeps the app's list, so the result is never replaced
                        // by nothing when no requested code matched.
                        if (!rebuilt.isEmpty()) p.setResult(rebuilt);
                    }
                });
                try {
                    // This hook is optional: when the method is absent, the exception is swallowed
                    // and the factory is still logged as hooked. In mode 256, codes 5, 2 and 4 get
                    // labels such as 120mm without running the original method.
                    XposedHelpers.findAndHookMethod(factoryCls, "a", Context.class, String.class, new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            if (!isLegendMode(cl)) return;
                            String num = customFocalNum((String) p.args[1]);
                            if (num != null) p.setResult(num + "mm");
                        }
                    });
                } catch (Throwable ignored) {}
                log("hook " + factoryName + " (23/50/120mm UI) ok");
            }

            Class<?> labelCls = XposedHelpers.findClassIfExists("L4.l", cl);
            if (labelCls != null) {
                // Applies the same replacement, keyed by field r of the passed item, so a cloned
                // item with code 4 yields 120mm here without the original running.
                XposedHelpers.findAndHookMethod(labelCls, "a", labelCls, dataDCls, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        if (!isLegendMode(cl)) return;
                        Object item = p.args[1];
                        if (item == null) return;
                        String num = customFocalNum((String) XposedHelpers.getObjectField(item, "r"));
                        if (num != null) p.setResult(num + "mm");
                    }
                });
                log("hook L4.l.a (23/50/120mm label) ok");
            }

            Class<?> cardCls = XposedHelpers.findClassIfExists("t9.a$a", cl);
            if (cardCls != null) {
                // Runs after the app has bound the card, then overwrites views read from the
                // hooked object's fields d, e and c. Only views of the expected type are touched.
                // A failure in one step abandons the rest of that card and is logged.
                XposedHelpers.findAndHookMethod(cardCls, "i", int.class, dataDCls, new XC_MethodHook() {
                    @Override protected void afterHookedMethod(MethodHookParam p) {
                        if (!isLegendMode(cl)) return;
                        Object item = p.args[1];
                        if (item == null) return;
                        String code = (String) XposedHelpers.getObjectField(item, "r");
                        String num = customFocalNum(code);
                        if (num == null) return;
                        try {
                            String title = customTitle(code);
                            Object titleView = XposedHelpers.getObjectField(p.thisObject, "d");
                            if (titleView instanceof TextView && title != null) {
                                try {
                                    // setCustomText is tried first by reflection; if the view has
                                    // no such method, plain setText is used instead.
                                    XposedHelpers.callMethod(titleView, "setCustomText", title);
                                } catch (Throwable t) {
                                    ((TextView) titleView).setText(title);
                                }
                            }
                            Object focalView = XposedHelpers.getObjectField(p.thisObject, "e");
                            if (focalView instanceof TextView) {
                                TextView tv = (TextView) focalView;
                                CharSequence old = tv.getText();
                                // 沿用原文本第 3 个字符作为数字与 mm 之间的分隔
                                char sep = (old != null && old.length() > 2) ? old.charAt(2) : '\n';
                                int len = num.length();
                                // Worked example for 120 with a newline separator: the text is
                                // 120\nmm and len is 3. Bold and 15dp cover indices 0 to 3 (the
                                // 120), and 10dp covers 4 to 6 (the mm). For 23, the spans become
                                // 0 to 2 and 3 to 5.
                                SpannableString span = new SpannableString(num + sep + "mm");
                                span.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                span.setSpan(new AbsoluteSizeSpan(15, true), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                span.setSpan(new AbsoluteSizeSpan(10, true), len + 1, len + 3,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv.setText(span);
                            }
                            Object lensView = XposedHelpers.getObjectField(p.thisObject, "c");
                            if (lensView instanceof ImageView) {
                                ImageView iv = (ImageView) lensView;
                                // The focal code, not the mm number, is the cache key and asset
                                // selector. A null bitmap leaves the app's image in place.
                                Bitmap bm = getOrLoadLensBitmap(code, iv.getResources());
                                if (bm != null) iv.setImageDrawable(new BitmapDrawable(iv.getResources(), bm));
                            }
                        } catch (Throwable t) {
                            log("render " + num + "mm card err: " + t);
                        }
                    }
                });
                log("hook t9.a$a.i (23/50/120mm cards) ok");
            }

            Class<?> badgeCls = XposedHelpers.findClassIfExists("r9.o", cl);
            if (badgeCls != null) {
                XposedHelpers.findAndHookMethod(badgeCls, "m",
                        Context.class, ImageView.class, ImageView.class, boolean.class, new XC_MethodHook() {
                    // Only calls whose boolean argument is false are changed, and the current code
                    // is read from the static F.d() rather than from the views. The second
                    // ImageView gets a generated badge sized to its current drawable. It falls
                    // back to 48 by 48 pixels when there is no drawable or its size is not
                    // positive.
                    @Override protected void afterHookedMethod(MethodHookParam p) {
                        if (!isLegendMode(cl)) return;
                        if ((Boolean) p.args[3]) return;
                        try {
                            Class<?> clsF = XposedHelpers.findClassIfExists("com.android.camera.data.data.F", cl);
                            if (clsF == null) return;
                            String num = customFocalNum((String) XposedHelpers.callStaticMethod(clsF, "d"));
                            if (num == null) return;
                            ImageView iv = (ImageView) p.args[2];
                            if (iv == null) return;
                            Drawable d = iv.getDrawable();
                            int w = (d != null && d.getIntrinsicWidth() > 0) ? d.getIntrinsicWidth() : 48;
                            int h = (d != null && d.getIntrinsicHeight() > 0) ? d.getIntrinsicHeight() : 48;
                            Bitmap bm = getOrCreateFocalBadge(num, w, h);
                            iv.setImageDrawable(new BitmapDrawable(iv.getResources(), bm));
                        } catch (Throwable t) {
                            log("render focal badge err: " + t);
                        }
                    }
                });
                log("hook r9.o.m (23/50/120 badge) ok");
            }
        } catch (Throwable t) { log("hookCvLens120mmUi err: " + t); }
    }

    /** 23/50/120mm 卡片镜头图缓存：从模块 assets 读取 PNG。 */
    private static final HashMap<String, Bitmap> sLensBmps = new HashMap<>();

    /**
     * Caches decoded images per focal code, and a recycled cached bitmap is treated as absent and
     * decoded again. The PNG is declared as 320 dpi and scaled to the target density, so a 480 dpi
     * screen gets a bitmap 1.5 times larger in each dimension. A missing asset or a failed decode
     * returns null and caches nothing, so the next call retries.
     */
    private static Bitmap getOrLoadLensBitmap(String focalCode, Resources targetRes) {
        Bitmap cached = sLensBmps.get(focalCode);
        if (cached != null && !cached.isRecycled()) return cached;

        String path = customAssetPath(focalCode);
        if (path == null) return null;
        try (InputStream is = LegendBokehFix.class.getResourceAsStream(path)) {
            if (is == null) {
                log("asset not found: " + path);
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = 320;
            opts.inTargetDensity = targetRes.getDisplayMetrics().densityDpi;
            opts.inScaled = true;
            Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
            if (bm != null) sLensBmps.put(focalCode, bm);
            return bm;
        } catch (Throwable t) {
            log("load " + path + " err: " + t);
            return null;
        }
    }

    /** 生成带 mm 字样的白色徽章 Bitmap（用于 r9.o.m 那个小徽章）*/
    private static final HashMap<String, Bitmap> sBadges = new HashMap<>();

    /**
     * Draws white text on a transparent bitmap of the requested size and caches it per number and
     * size, so each new target size creates a new entry. The number uses 44% and mm 31% of the
     * height, and each is shrunk to fit 96% and 86% of the width.
     */
    private static Bitmap getOrCreateFocalBadge(String numKey, int targetW, int targetH) {
        String key = numKey + ":" + targetW + "x" + targetH;
        Bitmap cached = sBadges.get(key);
        if (cached != null && !cached.isRecycled()) return cached;

        Bitmap bm = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint pNum = new Paint(Paint.ANTI_ALIAS_FLAG);
        pNum.setColor(0xFFFFFFFF);
        pNum.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        pNum.setTextAlign(Paint.Align.CENTER);
        pNum.setTextSize(targetH * 0.44f);
        float wNum = pNum.measureText(numKey);
        // Scales proportionally so the measured width becomes exactly 96% of targetW. For example,
        // a width of 60 in a 48-wide badge shrinks the size by 46.08/60 = 0.768.
        if (wNum > targetW * 0.96f) pNum.setTextSize(pNum.getTextSize() * (targetW * 0.96f / wNum));
        Paint pMm = new Paint(Paint.ANTI_ALIAS_FLAG);
        pMm.setColor(0xFFFFFFFF);
        pMm.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        pMm.setTextAlign(Paint.Align.CENTER);
        pMm.setTextSize(targetH * 0.31f);
        float wMm = pMm.measureText("mm");
        if (wMm > targetW * 0.86f) pMm.setTextSize(pMm.getTextSize() * (targetW * 0.86f / wMm));
        Rect br = new Rect(); pNum.getTextBounds(numKey, 0, numKey.length(), br);
        Rect brMm = new Rect(); pMm.getTextBounds("mm", 0, 2, brMm);
        float gap = targetH * 0.06f;
        // Centers the number, a 6% gap and mm as one block. Example for height 48 with bound
        // heights 15 and 8: the gap is 2.88, yNumBase = (48 - 25.88) * 0.5 + 15 = 26.06, and
        // yMmBase = 26.06 + 2.88 + 8 = 36.94.
        float yNumBase = (targetH - (br.height() + gap + brMm.height())) * 0.5f + br.height();
        float yMmBase = yNumBase + gap + brMm.height();
        float cx = targetW * 0.5f;
        canvas.drawText(numKey, cx, yNumBase, pNum);
        canvas.drawText("mm", cx, yMmBase, pMm);
        sBadges.put(key, bm);
        return bm;
    }

    // ========== F.H 强制 true (fh=true) ==========
    /** Hook F.H() → 始终返回 true */
    private static void hookForceFh(ClassLoader cl) {
        // Installed only when fh is set. Every call of F.H() then reports true after the original
        // runs, which also makes the F.H() check in isBokehActive pass.
        try {
            Class<?> clsF = XposedHelpers.findClassIfExists("com.android.camera.data.data.F", cl);
            if (clsF == null) return;
            XposedHelpers.findAndHookMethod(clsF, "H", new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    p.setResult(Boolean.TRUE);
                }
            });
            log("hook F.H -> true ok");
        } catch (Throwable t) { log("hook F.H err: " + t); }
    }

    /** 判断当前是否处于有效的虚化模式：传奇模式下 fh 开启或 F.H() 为 true */
    private static boolean isBokehActive(ClassLoader cl) {
        // Gates the fixreq, B() and session-injection hooks. Mode 256 is required first, then
        // either the fh flag or a true result from F.H(). A failed lookup or a non-Boolean result
        // counts as inactive.
        if (!isLegendMode(cl)) return false;
        // fh 开启即视为有效
        if (cfgFh) return true;
        try {
            Class<?> clsF = XposedHelpers.findClassIfExists("com.android.camera.data.data.F", cl);
            return clsF != null && Boolean.TRUE.equals(XposedHelpers.callStaticMethod(clsF, "H"));
        } catch (Throwable t) { return false; }
    }

    // ========== 请求参数归一化 (fixreq) ==========
    // hook sh.c.b(boolean)：虚化有效且 h=1000 或 g≈0 时，
    //   h 为 5/2/4/3 → 按该码补 (f,g)：23mm(1.0, 2.0)、50mm(2.12, 1.4)、120mm(4.97, 2.0)、75mm(3.18, 1.4)；
    //   其他 → 按第一个启用焦段填入 (f,g,h)，无启用焦段时按 35mm(1.48, 2.0, 7)。
    private static final int BOKEH_DEFAULT_FOCAL_MM = 35;

    /**
     * The hook runs before b(boolean), so the original sees the patched fields. Since 1000 is none
     * of 5, 2, 4 or 3, h 1000 always takes the final branch. Example: h 1000 with lenses 50,23
     * takes the first entry 50, giving f 2.12, g 1.4 and h 2. The dump line reports the values
     * read before patching.
     */
    private static void hookBokehRequestInfo(ClassLoader cl) {
        try {
            Class<?> clsSess = XposedHelpers.findClassIfExists("sh.c", cl);
            if (clsSess == null) { log("sh.c not found"); return; }
            XposedHelpers.findAndHookMethod(clsSess, "b", boolean.class, new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    if (!isBokehActive(cl)) return;
                    Object o = p.thisObject;
                    float f = XposedHelpers.getFloatField(o, "f");
                    float g = XposedHelpers.getFloatField(o, "g");
                    int h = XposedHelpers.getIntField(o, "h");
                    boolean needPatch = (h == 1000) || (g <= 0.01f);
                    if (!needPatch) return;
                    if (h == 5) {
                        XposedHelpers.setFloatField(o, "f", 1.0f);
                        XposedHelpers.setFloatField(o, "g", 2.0f);
                    } else if (h == 2) {
                        XposedHelpers.setFloatField(o, "f", 2.12f);
                        XposedHelpers.setFloatField(o, "g", 1.4f);
                    } else if (h == 4) {
                        XposedHelpers.setFloatField(o, "f", 4.97f);
                        XposedHelpers.setFloatField(o, "g", 2.0f);
                    } else if (h == 3) {
                        XposedHelpers.setFloatField(o, "f", 3.18f);
                        XposedHelpers.setFloatField(o, "g", 1.4f);
                    } else {
                        // With h equal to 1000, or any code other than 5, 2, 4 and 3 whose g is
                        // near zero, the whole triple including h is replaced from the first
                        // enabled focal length.
                        int focalMm = sEnabledFocals.isEmpty()
                                ? BOKEH_DEFAULT_FOCAL_MM : sEnabledFocals.iterator().next();
                        if (focalMm == 23) {
                            XposedHelpers.setFloatField(o, "f", 1.0f);
                            XposedHelpers.setFloatField(o, "g", 2.0f);
                            XposedHelpers.setIntField(o, "h", 5);
                        } else if (focalMm == 50) {
                            XposedHelpers.setFloatField(o, "f", 2.12f);
                            XposedHelpers.setFloatField(o, "g", 1.4f);
                            XposedHelpers.setIntField(o, "h", 2);
                        } else if (focalMm == 75) {
                            XposedHelpers.setFloatField(o, "f", 3.18f);
                            XposedHelpers.setFloatField(o, "g", 1.4f);
                            XposedHelpers.setIntField(o, "h", 3);
                        } else if (focalMm == 120) {
                            XposedHelpers.setFloatField(o, "f", 4.97f);
                            XposedHelpers.setFloatField(o, "g", 2.0f);
                            XposedHelpers.setIntField(o, "h", 4);
                        } else {
                            XposedHelpers.setFloatField(o, "f", 1.48f);
                            XposedHelpers.setFloatField(o, "g", 2.0f);
                            XposedHelpers.setIntField(o, "h", 7);
                        }
                    }
                    if (cfgDump) log("sh.c.b(" + p.args[0] + ") fallback patched from (" + f + "," + g + "," + h + ")");
                }
            });
            log("hook sh.c.b ok");
        } catch (Throwable t) { log("hook sh.c.b err: " + t); }
    }

    // ========== session / capability 参数 (session=true / dump=true) ==========
    // hook T3.c.B()：虚化有效时返回 2；hook T3.c.d()：注入 session params / dump
    private static void hookLegendaryModuleDevice(ClassLoader cl) {
        // A missing T3.c skips both hooks. The B() override leaves the original result whenever
        // isBokehActive is false, so the forced 2 applies only in an active mode.
        try {
            Class<?> clsT3c = XposedHelpers.findClassIfExists("T3.c", cl);
            if (clsT3c == null) { log("T3.c not found"); return; }

            // B() 模式判定 — 仅 session=true 时接管，dump-only 不改原逻辑
            if (cfgSession) {
                try {
                    XposedHelpers.findAndHookMethod(clsT3c, "B", new XC_MethodHook() {
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            if (!isBokehActive(cl)) return;
                            p.setResult(2);
                        }
                    });
                    log("hook T3.c.B ok");
                } catch (Throwable t) { log("hook T3.c.B err: " + t); }
            }

            // d(builder) — session params 注入
            XposedBridge.hookAllMethods(clsT3c, "d", new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    if (p.args == null || p.args.length < 1 || p.args[0] == null) return;
                    try { patchSessionParams(cl, p.args[0]); }
                    catch (Throwable t) { log("patchSessionParams err: " + t); }
                }
            });
            log("hook T3.c.d ok");
        } catch (Throwable t) { log("hook T3.c err: " + t); }
    }

    /** 注入 session 参数 / dump 日志 */
    private static void patchSessionParams(ClassLoader cl, Object session) throws Throwable {
        // Walks the argument reflectively. K0() gives a holder whose field b receives parameters
        // and whose field a supplies the z2 and A2 ints, while c() gives the object passed to
        // l9.h.z3. A null holder or a null paramBuilder aborts both injection and dump.
        Object holder = XposedHelpers.callMethod(session, "K0");
        if (holder == null) return;
        Object paramBuilder = XposedHelpers.getObjectField(holder, "b");
        Object roleSource = XposedHelpers.getObjectField(holder, "a");
        Object z3Arg = XposedHelpers.callMethod(session, "c");
        if (paramBuilder == null) return;

        boolean bokehActive = isBokehActive(cl);

        // 仅 session 开启且虚化有效时注入 BOKEH_ROLE 等参数
        if (cfgSession && bokehActive) {
            Class<?> clsZ0 = XposedHelpers.findClassIfExists("ia.z0", cl);
            Class<?> clsH = XposedHelpers.findClassIfExists("l9.h", cl);

            // 查找 paramBuilder 上两参数的 a(key, value) 方法
            Method putMethod = null;
            // Only methods declared directly on the runtime class of paramBuilder are searched, and
            // the first two-parameter a in reflection order is used. Without one, no parameter is
            // injected.
            for (Method m : paramBuilder.getClass().getDeclaredMethods()) {
                if ("a".equals(m.getName()) && m.getParameterTypes().length == 2) {
                    putMethod = m; putMethod.setAccessible(true); break;
                }
            }
            if (putMethod != null && clsZ0 != null && roleSource != null) {
                // Each key is a static field of ia.z0. Method.invoke boxes the values, so 61
                // becomes an Integer and the F.d() value a Byte.
                Object key1 = XposedHelpers.getStaticObjectField(clsZ0, "G");
                int bokehRole = XposedHelpers.getIntField(roleSource, "z2");
                if (bokehRole <= 0) {
                    bokehRole = 61; // z2 无效时回退 0x3D
                }
                putMethod.invoke(paramBuilder, key1, bokehRole);

                if (clsH != null && z3Arg != null) {
                    try {
                        // The second key is added only when l9.h.z3 returns true. A null return
                        // throws on unboxing and, like any other failure here, is skipped without
                        // a log line.
                        Boolean hasSuperTele = (Boolean) XposedHelpers.callStaticMethod(clsH, "z3", z3Arg);
                        if (hasSuperTele) {
                            Object key2 = XposedHelpers.getStaticObjectField(clsZ0, "H");
                            Object val2 = XposedHelpers.getIntField(roleSource, "A2");
                            putMethod.invoke(paramBuilder, key2, val2);
                        }
                    } catch (Throwable t) { /* ignore */ }
                }

                try {
                    Class<?> clsF = XposedHelpers.findClassIfExists("com.android.camera.data.data.F", cl);
                    if (clsF != null) {
                        String camStr = (String) XposedHelpers.callStaticMethod(clsF, "d");
                        // F.d() must return a decimal string. For example, "4" becomes byte 4,
                        // values above 127 wrap through the narrowing cast, and a non-numeric
                        // string throws and leaves the third key unset.
                        byte camByte = (byte) Integer.parseInt(camStr);
                        Object key3 = XposedHelpers.getStaticObjectField(clsZ0, "L");
                        putMethod.invoke(paramBuilder, key3, camByte);
                    }
                } catch (Throwable t) { /* ignore */ }

                if (cfgDump) log("session patched (bokehOn=true): BOKEH_ROLE=" + bokehRole);
            }
        }

        // dump log
        if (cfgDump) {
            // Dumping runs whether or not injection happened, and it reads the map in field b of
            // paramBuilder afterwards, so injected keys appear in the output. String keys print
            // directly, others through their b() method, falling back to String.valueOf on
            // failure. Byte arrays print only as their length.
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> params =
                    (HashMap<Object, Object>) XposedHelpers.getObjectField(paramBuilder, "b");
            if (params == null) return;
            StringBuilder sb = new StringBuilder("sessionParams(bokehOn=" + bokehActive + ", n=" + params.size() + "): ");
            for (Map.Entry<Object, Object> e : params.entrySet()) {
                Object k = e.getKey();
                String keyName;
                try {
                    if (k instanceof String) keyName = (String) k;
                    else if (k != null) keyName = String.valueOf(XposedHelpers.callMethod(k, "b"));
                    else keyName = "null";
                } catch (Throwable t) { keyName = String.valueOf(k); }
                Object v = e.getValue();
                String vs = (v instanceof byte[])
                        ? "byte[" + ((byte[]) v).length + "]"
                        : String.valueOf(v);
                sb.append(keyName).append("=").append(vs).append("; ");
            }
            log(sb.toString());
        }
    }

    /** 卡片样式：default / leica / custom */
    private static String cfgCardStyle = "default";

    // ── 卡片样式适配专用静态状态：作用域深度 > 0 时 Pe.b.Y 不被强制 ──
    private static final ThreadLocal<Integer> sForcePebYFalseDepth = new ThreadLocal<>();
    /**
     * True while the current thread is inside at least one method wrapped by
     * makePebYFalseScopeHook. Other threads are unaffected because the depth lives in a
     * ThreadLocal.
     */
    private static boolean isForcePebYFalse() {
        Integer v = sForcePebYFalseDepth.get();
        return v != null && v > 0;
    }
    /**
     * Each returned hook raises the calling thread's depth before the wrapped method and lowers it
     * after, removing the entry instead of storing zero. Example: entering A gives 1, entering B
     * inside it gives 2, leaving B gives 1, and leaving A removes it. One hook object can be
     * shared by several methods because the counter is per thread, not per hook.
     */
    private static XC_MethodHook makePebYFalseScopeHook() {
        return new XC_MethodHook() {
            @Override protected void beforeHookedMethod(MethodHookParam p) {
                Integer v = sForcePebYFalseDepth.get();
                sForcePebYFalseDepth.set((v != null ? v + 1 : 1));
            }
            @Override protected void afterHookedMethod(MethodHookParam p) {
                Integer v = sForcePebYFalseDepth.get();
                if (v != null && v > 1) sForcePebYFalseDepth.set(v - 1);
                else sForcePebYFalseDepth.remove();
            }
        };
    }

    /** 焦段卡片样式适配（leica / custom）：
     *    Kr.g.a("res_type_debug") → "leica"；Pe.b.Y() 在作用域 hook 之外返回 true；
     *    Gu.b.X 转发到原生 Y6.k；r2.T.isShowText / t、T3.a.R5 加作用域。
     *  custom 额外：
     *    panel1 Gu.b 各方法转发到 Y6.k，u2.x.w 加作用域；
     *    panel2 k2.a.b() 固定返回 Mz.d(4)，rl.b.e 加作用域；
     *    panel3 A9.j.a/e/n 返回原生 r9.q/r9.o/r9.y，A2.a$a.d 第 6 个参数强制 false，
     *      r2.a.j / J4.z.run / b0.updateView4Normal / Gn.b.invoke 加作用域。 */
    private static void hookLegendCardStyle(ClassLoader cl) {
        // 仅按显式 cfgCardStyle 决定，不依赖任何全局总开关
        if ("default".equals(cfgCardStyle)) return;
        // Any style other than leica or custom, such as a typo, installs nothing. The stages run
        // in order: base hooks, the Y6.k forwarding with ratio scopes, T3.a.R5, then the
        // custom-only panels. A failure in either of the first two stages returns early and skips
        // everything after it, since later forwarding needs nativeY6k; each later stage fails
        // independently.
        boolean isLeicaStyle   = "leica".equals(cfgCardStyle);
        boolean isCustomStyle  = "custom".equals(cfgCardStyle);
        if (!isLeicaStyle && !isCustomStyle) return;
        try {
            // Both styles force the leica value for the res_type_debug key only, after the
            // original runs; other keys keep their normal results.
            XC_MethodHook styleForceHook = new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    if (p.args == null || p.args.length <= 0) return;
                    if ("res_type_debug".equals(p.args[0])) {
                        p.setResult("leica");
                    }
                }
            };
            XposedHelpers.findAndHookMethod(
                    XposedHelpers.findClass("Kr.g", cl), "a", String.class, styleForceHook);
            XposedHelpers.findAndHookMethod(
                    XposedHelpers.findClass("Pe.b", cl),
                    "Y", new XC_MethodHook() {
                // Inside a scope, the app's original return value passes through unchanged.
                @Override protected void afterHookedMethod(MethodHookParam p) {
                    if (!isForcePebYFalse()) p.setResult(true); // 作用域外返回 true
                }
            });
            log("hookLegendCardStyle: hooked Kr.g.a + Pe.b.Y style=" + cfgCardStyle);
        } catch (Throwable t) { log("hookLegendCardStyle base err: " + t); return; }

        // Gu.b.X 转发到原生 Y6.k；r2.T.isShowText / t 期间 Pe.b.Y 保持原值
        final Object nativeY6k;
        try {
            // Y6.k is created without running any constructor, so its methods run against default
            // field values. This one instance is shared by the X hook and every forwarding hook
            // below.
            nativeY6k = allocateInstance(XposedHelpers.findClass("Y6.k", cl));
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "X", String.class, new XC_MethodHook() {
                // If the forwarded call throws, the exception is dropped and no result is set, so
                // the original Gu.b.X runs as usual.
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    try {
                        p.setResult(XposedHelpers.callMethod(nativeY6k, "X", p.args));
                    } catch (Throwable ignored) {}
                }
            });
            Class<?> r2TCls = XposedHelpers.findClass("r2.T", cl);
            Class<?> l9gCls = XposedHelpers.findClass("l9.g", cl);
            // A single scope hook guards both r2.T methods, and nested calls between them just
            // deepen the counter.
            XC_MethodHook ratioScopeHook = makePebYFalseScopeHook();
            XposedHelpers.findAndHookMethod(r2TCls, "isShowText", ratioScopeHook);
            XposedHelpers.findAndHookMethod(r2TCls, "t", int.class, int.class, l9gCls, ratioScopeHook);
        } catch (Throwable t) { log("hookLegendCardStyle ratio native err: " + t); return; }
        // T3.a.R5 期间 Pe.b.Y 保持原值
        try {
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("T3.a", cl),
                    "R5", makePebYFalseScopeHook());
            log("hookLegendCardStyle: hooked T3.a.R5() -> native max zoom");
        } catch (Throwable t) { log("hookLegendCardStyle T3.a.R5 err: " + t); }

        // The leica style stops here, and everything below applies only to custom.
        if (!isCustomStyle) return;
        // 以下仅 custom 生效
        try {
            // Forwards by method name and argument list to nativeY6k, so each hooked Gu.b method
            // needs a Y6.k counterpart that callMethod can match with the same arguments. When
            // none matches or the call throws, the original Gu.b method runs instead.
            XC_MethodHook forwardHook = new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    try {
                        String methodName = p.method.getName();
                        Object res = (p.args != null && p.args.length > 0)
                                ? XposedHelpers.callMethod(nativeY6k, methodName, p.args)
                                : XposedHelpers.callMethod(nativeY6k, methodName);
                        p.setResult(res);
                    } catch (Throwable ignored) {}
                }
            };

            // panel1: Gu.b 各方法转发到 Y6.k
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "c", String.class, boolean.class, forwardHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "z0", String.class, boolean.class, forwardHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "g", String.class, forwardHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "k", String.class, forwardHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "D", String.class, boolean.class, forwardHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "d0", String.class, boolean.class, forwardHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gu.b", cl), "E", boolean.class, forwardHook);

            // panel1: u2.x.w 期间 Pe.b.Y 保持原值
            XposedHelpers.findAndHookMethod(
                    XposedHelpers.findClass("u2.x", cl), "w",
                    XposedHelpers.findClass("u2.x", cl),
                    List.class, XposedHelpers.findClass("r2.m", cl),
                    makePebYFalseScopeHook());

            log("hookLegendCardStyle[custom]: panel1(CvType) -> native Y6.k");
        } catch (Throwable t) { log("hookLegendCardStyle[custom] panel1 err: " + t); }

        try {
            // panel2: k2.a.b() 固定返回原生 Mz.d(4)
            Class<?> k2aCls = XposedHelpers.findClass("k2.a", cl);
            // Constructed once with argument 4 and returned from every k2.a.b() call, without
            // running the original.
            Object nativeMzd = XposedHelpers.newInstance(
                    XposedHelpers.findClass("Mz.d", cl), 4);
            XposedHelpers.findAndHookMethod(k2aCls, "b", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) { p.setResult(nativeMzd); }
            });

            // rl.b.e 期间 Pe.b.Y 保持原值
            XposedHelpers.findAndHookMethod(
                    XposedHelpers.findClass("rl.b", cl), "e",
                    XposedHelpers.findClass("i7.C", cl), makePebYFalseScopeHook());

            log("hookLegendCardStyle[custom]: panel2(Bokeh) -> native Mz.d(4) + rl.b.e");
        } catch (Throwable t) { log("hookLegendCardStyle[custom] panel2 err: " + t); }
        try {
            // panel3: A9.j.a/e/n 返回原生 r9.q/r9.o/r9.y
            Class<?> a9Cls = XposedHelpers.findClass("A9.j", cl);
            // Each of these three instances is allocated once without a constructor and returned
            // from every call of its A9.j method, before the original can run.
            Object nativeR9q = allocateInstance(XposedHelpers.findClass("r9.q", cl));
            Object nativeR9o = allocateInstance(XposedHelpers.findClass("r9.o", cl));
            Object nativeR9y = allocateInstance(XposedHelpers.findClass("r9.y", cl));
            XposedHelpers.findAndHookMethod(a9Cls, "a", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) { p.setResult(nativeR9q); }
            });
            XposedHelpers.findAndHookMethod(a9Cls, "e", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) { p.setResult(nativeR9o); }
            });
            XposedHelpers.findAndHookMethod(a9Cls, "n", new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) { p.setResult(nativeR9y); }
            });

            // r2.a.j / J4.z.run / b0.updateView4Normal / Gn.b.invoke 共用一个作用域 hook
            XC_MethodHook panelScopeHook = makePebYFalseScopeHook();
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("r2.a", cl),
                    "j", String.class, panelScopeHook);

            // A2.a$a.d 的第 6 个参数强制 false
            XposedHelpers.findAndHookMethod(
                    XposedHelpers.findClass("A2.a$a", cl), "d",
                    int.class, int.class, XposedHelpers.findClass("l9.g", cl),
                    int.class, int.class, boolean.class, new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam p) {
                    // Only the sixth argument, a boolean, is overwritten. The original then runs
                    // with the other arguments as passed.
                    p.args[5] = Boolean.FALSE;
                }
            });

            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("J4.z", cl), "run", panelScopeHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("com.android.camera.fragment.b0", cl),
                    "updateView4Normal", View.class, Bundle.class, panelScopeHook);
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("Gn.b", cl), "invoke", Object.class, panelScopeHook);
            log("hookLegendCardStyle[custom]: panel3(Filter+BokehLayout) -> native r9.q/r9.o/r9.y");
        } catch (Throwable t) { log("hookLegendCardStyle[custom] panel3 err: " + t); }
    }
}
