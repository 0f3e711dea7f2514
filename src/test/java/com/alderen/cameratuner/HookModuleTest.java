/*
 * Tests that load the module through its xposed_init entry into a package, with a config file
 * written beforehand. Each test then drives stub camera classes through XposedHelpers, which is
 * where the installed hooks take effect, and checks fields, return values or XposedBridge log
 * lines. setUp clears the bridge's hooks, the SmartCompV3 static flag and the config file, so
 * every test starts from nothing. Within a test, load must run before any hooked call.
 */
package com.alderen.cameratuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Range;
import android.util.Size;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HookModuleTest {

    /**
     * sInstalled is static, so it survives from one test to the next in the same JVM. It is set
     * back to false here so each load sees it as a freshly started process would.
     */
    @Before public void setUp() throws Exception {
        XposedBridge.reset();
        java.lang.reflect.Field installed = SmartCompV3.class.getDeclaredField("sInstalled");
        installed.setAccessible(true);
        installed.setBoolean(null, false);
        TestFiles.clean();
    }

    @After public void tearDown() { TestFiles.clean(); }

    /**
     * The config lines are written before the module is loaded, so they are on disk when
     * handleLoadPackage runs for pkg.
     */
    private void load(String pkg, String... config) throws Throwable {
        TestFiles.config(config);
        TestFiles.loadModule(pkg);
    }

    /**
     * Both entries start at the same size, so a test can tell which key a hook changed. The stub's
     * updateSizeResult copies this map into sizeResult.
     */
    private static Map<Object, Object> sizes(int w, int h) {
        Map<Object, Object> m = new HashMap<>();
        m.put("PreviewSize", new Size(w, h));
        m.put("PictureSize", new Size(w, h));
        return m;
    }

    /**
     * With a width cap of 1920 and a 4000x3000 picture, the scale is 1920/4000 = 0.48, so the
     * preview height is 3000 x 0.48 = 1440. PictureSize must stay at 4000x3000.
     */
    @Test public void moduleStartsTheSelectedHooksInTheCamera() throws Throwable {
        load(MainActivity.CAMERA_PKG, "preview.maxwidth=1920", "live.supertele=1", "smartcomp.frag=1", "smartcomp.v2=1");

        Object module = new com.android.camera.module.Camera2Module();
        XposedHelpers.callMethod(module, "updateSizeResult", sizes(4000, 3000));
        Map<?, ?> result = (Map<?, ?>) XposedHelpers.getObjectField(module, "sizeResult");
        assertEquals(new Size(1920, 1440), result.get("PreviewSize"));
        assertEquals(new Size(4000, 3000), result.get("PictureSize"));

        r2.C c = new r2.C();
        XposedHelpers.callMethod(c, "o", 0xA, true);
        assertEquals(0x2, c.mutex);
        c.value = "ON";
        assertEquals(true, XposedHelpers.callMethod(c, "isSwitchOn", 5));

        y3.c frag = new y3.c();
        XposedHelpers.callMethod(frag, "n", 0x15, new int[] {0xee5});
        assertEquals(0x14, frag.group);
        assertArrayEquals(new int[] {0xee7}, frag.ids);

        l9.h caps = new l9.h();
        assertEquals(true, XposedHelpers.callMethod(caps, "U3", new l9.g()));
        assertEquals(true, XposedHelpers.callMethod(caps, "V3", new l9.g()));

        // The stub's mPixelManager is null and its l3 returns true. If l3 answered true inside
        // onCaptureStart, the call would throw a NullPointerException. Passing here shows l3
        // answered false during the capture start, and the next line shows it answers true again
        // afterwards.
        XposedHelpers.callMethod(new com.android.camera.features.mode.pixel.PixelModule(), "onCaptureStart");
        assertEquals(true, XposedHelpers.callMethod(caps, "l3"));
    }

    /**
     * For a package other than the camera, nothing may be logged at all, even though a cap is
     * configured.
     */
    @Test public void hooksStayOffWhereTheConfigOrPackageSaysSo() throws Throwable {
        load("com.other.app", "preview.maxwidth=1920");
        assertTrue(XposedBridge.logLines().isEmpty());

        load(MainActivity.CAMERA_PKG, "pixel.fix=0", "smartcomp.v3=0");
        try {
            XposedHelpers.callMethod(new com.android.camera.features.mode.pixel.PixelModule(), "onCaptureStart");
            fail("with the fix off the capture reaches the missing pixel manager");
        } catch (NullPointerException expected) {}
        // The stub's V3 returns false, so false here means no hook changed it.
        assertEquals(false, XposedHelpers.callMethod(new l9.h(), "V3", new l9.g()));
        Object module = new com.android.camera.module.Camera2Module();
        XposedHelpers.callMethod(module, "updateSizeResult", sizes(4000, 3000));
        assertEquals(new Size(4000, 3000), ((Map<?, ?>) XposedHelpers.getObjectField(module, "sizeResult")).get("PreviewSize"));
    }

    /**
     * At width 1000 the exact scaled height of 2002 is 500.5. The test pins the even height the
     * cap must produce at 502.
     */
    @Test public void previewCapRoundsHeightToEvenAndLeavesOtherModes() throws Throwable {
        load(MainActivity.CAMERA_PKG, "preview.maxwidth=1000");
        com.android.camera.module.Camera2Module photo = new com.android.camera.module.Camera2Module();
        XposedHelpers.callMethod(photo, "updateSizeResult", sizes(4000, 2002));
        assertEquals(new Size(1000, 502), photo.sizeResult.get("PreviewSize"));

        com.android.camera.module.Camera2Module video = new com.android.camera.module.Camera2Module();
        // 0xA2 differs from the stub's default index 0xA3, and the cap must leave this module's
        // preview size untouched.
        video.moduleIndex = 0xA2;
        XposedHelpers.callMethod(video, "updateSizeResult", sizes(4000, 2002));
        assertEquals(new Size(4000, 2002), video.sizeResult.get("PreviewSize"));
    }

    /**
     * The configured interval of 500 is not what governs the delay. The held move is replayed
     * after exactly 100 ms (99 ms, then 1 more). The first move applies at once. The two moves
     * inside the window both return true but are held back, and only the latest, 3f, is applied,
     * so 2f is dropped.
     */
    @Test public void zoomThrottleClampsItsIntervalAndReplaysTheLatestMove() throws Throwable {
        load(MainActivity.CAMERA_PKG, "zoom.throttle=1", "zoom.throttle.interval=500");
        i9.g zoom = new i9.g(1);
        XposedHelpers.callMethod(zoom, "y0", 1.5f, 1);
        assertEquals(true, XposedHelpers.callMethod(zoom, "y0", 2f, 3));
        assertEquals(true, XposedHelpers.callMethod(zoom, "y0", 3f, 3));
        assertEquals(1.5f, zoom.l, 0f);
        ShadowLooper.idleMainLooper(99, TimeUnit.MILLISECONDS);
        assertEquals(1.5f, zoom.l, 0f);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(3f, zoom.l, 0f);
    }

    /**
     * Before any zoom manager with mode 163 exists, d0 must leave request.f null.
     */
    @Test public void smoothZoomAnimatesAClickAndLock30FillsOnlyMode163() throws Throwable {
        load(MainActivity.CAMERA_PKG, "zoom.smooth=1", "zoom.smooth.lock30=1");
        i9.g zoom = new i9.g(1);
        l9.j0 request = new l9.j0();
        XposedHelpers.callMethod(new l9.n0(), "d0", 0, request);
        assertNull(request.f);

        // The click returns true at once, but l still reads 1f. The ratio reaches 5f only after
        // 700 ms of main-looper time.
        assertEquals(true, XposedHelpers.callMethod(zoom, "y0", 5f, 2));
        assertEquals(1f, zoom.l, 0f);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(5f, zoom.l, 0f);

        // Built through XposedHelpers, the path these tests use for every call a hook must see,
        // with mode 163 (0xA3).
        XposedHelpers.newInstance(i9.g.class, 163);
        XposedHelpers.callMethod(new l9.n0(), "d0", 0, request);
        assertEquals(Range.create(30, 30), request.f);
    }

    /**
     * legend.bokeh.caps=1 alone, without caps.force, must leave the lens list i null.
     */
    @Test public void legendBokehInjectsLensesOnlyWhenForced() throws Throwable {
        load(MainActivity.CAMERA_PKG, "legend.bokeh.caps=1");
        assertNull(((sh.a) XposedHelpers.callMethod(new l9.g(), "o")).i);

        // The bridge is reset so that only the second load's hooks are active for the rest of this
        // test.
        XposedBridge.reset();
        load(MainActivity.CAMERA_PKG, "caps.force=1", "legend.bokeh.lenses=50");
        List<Object> lenses = ((sh.a) XposedHelpers.callMethod(new l9.g(), "o")).i;
        assertEquals(2, lenses.size());
        assertEquals(1000, ((sh.b) lenses.get(0)).g);
        assertEquals(2, ((sh.b) lenses.get(1)).g);

        // The stub factory keeps only codes "1" and "3". Code "5" and its label "23mm" can only
        // come from a hook.
        @SuppressWarnings("unchecked")
        ArrayList<com.android.camera.data.data.d> items = (ArrayList<com.android.camera.data.data.d>)
                XposedHelpers.callMethod(new Mz.d(4), "b", 256, new String[] {"1", "5"});
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).r);
        assertEquals("5", items.get(1).r);
        assertEquals("23mm", items.get(1).o);
    }

    @Test public void legendBokehFixesTheRequestInLegendMode() throws Throwable {
        load(MainActivity.CAMERA_PKG, "caps.force=1", "legend.bokeh.fh=1", "legend.bokeh.lenses=50");
        sh.c request = new sh.c();
        XposedHelpers.callMethod(request, "b", true);
        assertEquals(1000, request.h);

        // The field is set to 256 for a single call and put back to 0 in finally, so a failure
        // cannot leak the value into later tests.
        g2.a.repository.u = 256;
        try {
            XposedHelpers.callMethod(request, "b", true);
        } finally {
            g2.a.repository.u = 0;
        }
        assertEquals(2.12f, request.f, 0f);
        assertEquals(1.4f, request.g, 0f);
        assertEquals(2, request.h);
    }

    /**
     * No install log line may contain "!!".
     */
    @Test public void probesInstallAndLogEachProbedCall() throws Throwable {
        load(MainActivity.CAMERA_PKG, "probe.smartcomp=1", "probe.smartcomp2=1", "probe.asd=1", "log.enable=1");
        for (String line : XposedBridge.logLines()) assertFalse(line, line.contains("!!"));

        // 0xA3 is mode 163, the value the expected probe lines print.
        XposedHelpers.callMethod(new com.android.camera.data.data.F(), "d0", 0xA3, new l9.g());
        XposedHelpers.callMethod(new com.android.camera.data.data.F(), "Q", 0xA3);
        com.android.camera.features.mode.ai.FragmentAi ai = new com.android.camera.features.mode.ai.FragmentAi();
        // The stub's a records PAUSED once, which makes the suspend count 1 that vt is expected to
        // log.
        XposedHelpers.callMethod(ai.d1, "a", com.android.camera.features.mode.ai.a.b.PAUSED);
        XposedHelpers.callMethod(ai, "vt");
        // The chain is created through XposedHelpers so its construction passes through the probe.
        // The expected log line embeds this exact instance's toString.
        Object chain = XposedHelpers.newInstance(com.android.camera.module.interceptor.base.b.class);
        // The stub adds one creator to the chain, which gives the logged count of 1.
        XposedHelpers.callMethod(new com.android.camera.module.t(), "appendModuleExternalASD", chain);

        List<String> log = XposedBridge.logLines();
        assertTrue(log.contains("[STProbe] F.d0 进入 mode=163 caps=l9.g"));
        assertTrue(log.contains("[STProbe] F.Q 进入 mode=163 getComponentValue=OFF"));
        assertTrue(log.contains("[STSuspend] [startAiComposition] 计数=1 原因={PAUSED}"));
        assertTrue(log.contains("[STAsd] ★ new ASDIinterceptorChain 创建了：" + chain));
        assertTrue(log.contains("[STAsd] appendModuleExternalASD 返回，待创建的拦截器数=1"));
        // The summary line reporting 3 mounted hooks must appear exactly once, not once per probe.
        assertEquals(1, log.stream().filter(line -> line.contains("已挂载 3 个")).count());
    }
}
