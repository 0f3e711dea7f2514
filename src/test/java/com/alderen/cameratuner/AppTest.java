package com.alderen.cameratuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XposedBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app screen under Robolectric, set up as the start does it, one test per job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    private static Field running;

    @Before
    public void setUp() throws Exception {
        TestFiles.clean();
        XposedBridge.reset();
        ModuleState.frameworkActive = false;
        AutoUpdateCheck.checked = false;
        AutoUpdateCheck.hasUpdate = false;
        running = AutoUpdateCheck.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(null, false);
        ShadowEnvironment.addExternalDir("/storage/emulated/0");
    }

    @After
    public void tearDown() {
        TestFiles.clean();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void installCamera(String version) {
        PackageInfo camera = new PackageInfo();
        camera.packageName = MainActivity.CAMERA_PKG;
        camera.versionName = version;
        shadowOf(app().getPackageManager()).installPackage(camera);
    }

    /** Launches MainActivity and waits for its update check to end. */
    private static MainActivity launch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check's thread clears running last, after it has posted its page refresh.
        for (int i = 0; i < 500 && (!AutoUpdateCheck.checked || running.getBoolean(null)); i++) Thread.sleep(10);
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static TextView text(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && !(v instanceof EditText)
                    && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        }
        return null;
    }

    /** The view showing text, or its nearest ancestor that takes clicks. */
    static View clickable(View root, String text) {
        View v = text(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Taps the view showing text, through its nearest ancestor that takes clicks. */
    static void click(View root, String text) {
        clickable(root, text).performClick();
        idle();
    }

    /** Waits for a su command's thread to post its toast. */
    private static String awaitToast() throws Exception {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static Bitmap drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static boolean shown(View v, View root) {
        for (; v != root; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** The edit field in the row that shows rowText. */
    private static EditText fieldOf(View rowText) {
        for (View v = rowText; ; v = (View) v.getParent()) {
            if (!(v instanceof ViewGroup)) continue;
            ViewGroup row = (ViewGroup) v;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof EditText) return (EditText) row.getChildAt(i);
            }
        }
    }

    private static String suLog() throws Exception {
        File log = new File(System.getenv("SU_LOG"));
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    @Test
    public void startsOnThreePagesAndChangesPageByTabTapAndSwipe() throws Exception {
        MainActivity a = launch();
        assertEquals(3, a.pager.getChildCount());
        assertNotNull(text(a.pages[0], "状态"));
        assertNotNull(text(a.pages[1], "功能"));
        assertNotNull(text(a.pages[2], "关于"));
        assertEquals(0, a.currentTab);

        List<View> nav = new ArrayList<>();
        collect(a.navBar, nav);
        List<View> tabs = new ArrayList<>();
        for (View v : nav) if (v instanceof ImageView && v.hasOnClickListeners()) tabs.add(v);
        assertEquals(3, tabs.size());
        tabs.get(2).performClick();
        idle();
        assertEquals(2, a.currentTab);
        assertEquals(2 * a.pager.getWidth(), a.pager.getScrollX());
        Field offset = GlassNavView.class.getDeclaredField("offset");
        offset.setAccessible(true);
        assertEquals(2f, offset.getFloat(a.navBar), 0.01f);

        // A right-to-left swipe settles on the next page: back from 关于 to 功能 is a left-to-right one.
        int w = a.pager.getWidth();
        long t = 0;
        float[] xs = {w * 0.1f, w * 0.3f, w * 0.5f, w * 0.7f};
        a.pager.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
        for (int i = 1; i < xs.length; i++) {
            a.pager.dispatchTouchEvent(MotionEvent.obtain(0, t += 40, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
        a.pager.dispatchTouchEvent(MotionEvent.obtain(0, t + 40, MotionEvent.ACTION_UP, xs[3], 200, 0));
        idle();
        assertEquals(1, a.currentTab);
        assertEquals(w, a.pager.getScrollX());
        assertEquals(1f, offset.getFloat(a.navBar), 0.01f);
    }

    @Test
    public void drawerRestartsAndLaunchesCameraAndBackClosesItFirst() throws Exception {
        ComponentName cameraMain = new ComponentName(MainActivity.CAMERA_PKG, "com.android.camera.Camera");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cameraMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cameraMain, launcher);
        MainActivity a = launch();

        click(a.navBar, "≡");
        assertTrue(a.navBar.isDrawerOpen());
        a.onBackPressed();
        assertFalse(a.navBar.isDrawerOpen());
        assertFalse(a.isFinishing());

        click(a.navBar, "≡");
        click(a.navBar, "重启相机");
        assertFalse(a.navBar.isDrawerOpen());
        // su runs off the UI thread, so the tap returns before its toast.
        clickable(dialog(), "重启").performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("相机已结束", awaitToast());
        assertTrue(suLog().contains("am force-stop " + MainActivity.CAMERA_PKG + "\n"));

        click(a.navBar, "≡");
        click(a.navBar, "打开相机");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(cameraMain, started.getComponent());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storagePromptWithoutAllFilesAccessOpensItsSettingsScreen() throws Exception {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity a = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要文件访问权限", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.getAction());
        assertEquals("package:" + a.getPackageName(), started.getDataString());

        // The status page tells the missing access apart and asks again when tapped.
        TextView state = text(a.pages[0], "● 未授权（点击授权）");
        assertEquals(MainActivity.C_ORANGE, state.getCurrentTextColor());
        ShadowAlertDialog.reset();
        click(a.pages[0], "● 未授权（点击授权）");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // Below API 30 the runtime write permission counts, and is asked for when missing.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertFalse(a.hasStoragePerm());
            a.requestStoragePermissionIfNeeded();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(a).getLastRequestedPermission().requestedPermissions);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void statusPageShowsEachStateFromItsSourceAndTheUpdateFromTheServer() throws Throwable {
        TestFiles.loadModule(app().getPackageName());
        installCamera(MainActivity.EXPECTED_VERSION);
        UpdateServer.start();
        MainActivity a = launch();

        View page = a.pages[0];
        assertEquals(MainActivity.C_GREEN, text(page, "● 已激活").getCurrentTextColor());
        assertEquals(MainActivity.C_GREEN,
                text(page, "● " + MainActivity.EXPECTED_VERSION + "（已适配）").getCurrentTextColor());
        assertNotNull(text(page, "Root 权限"));
        assertTrue(AutoUpdateCheck.hasUpdate);
        click(page, "● v1.1（点击查看）");
        assertNotNull(text(dialog(), "有可用更新"));
        click(dialog(), "立即更新");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/cameratuner-1.1.apk", view.getDataString());
    }

    @Test
    public void statusPageMarksAnInactiveModuleAndAnotherCameraVersion() throws Exception {
        installCamera("6.8.000000.1");
        MainActivity a = launch();
        View page = a.pages[0];
        assertEquals(MainActivity.C_RED, text(page, "● 未激活").getCurrentTextColor());
        assertEquals(MainActivity.C_ORANGE, text(page,
                "● 6.8.000000.1（适配 " + MainActivity.EXPECTED_VERSION + "）").getCurrentTextColor());
    }

    @Test
    public void functionSwitchWritesItsKeyAndModeSwitchFlipsItsEnableModeLine() throws Exception {
        MainActivity a = launch();
        click(a.pages[1], "2亿像素闪退修复");
        assertEquals("0", MainActivity.readConfig().get("pixel.fix"));
        click(a.pages[1], "2亿像素闪退修复");
        assertEquals("1", MainActivity.readConfig().get("pixel.fix"));

        // The dual-bokeh pipeline switch also hands its unmount script to su.
        click(a.pages[1], "启用人像双摄管线");
        assertEquals("0", MainActivity.readConfig().get("legend.bokeh.pipeline"));
        assertEquals("人像双摄管线与 HAL 节点已热卸载", awaitToast());
        assertTrue(suLog().contains("touch \"$MOD/disable_dualbokeh\""));

        String[] mode = MainActivity.MODE_PRESETS[0];
        click(a.pages[1], mode[0]);
        assertTrue(TestFiles.read().contains("\nenable_mode=" + mode[1] + "\n"));
        click(a.pages[1], mode[0]);
        assertTrue(TestFiles.read().contains("\n# enable_mode=" + mode[1] + "\n"));
        assertEquals("已隐藏：" + MainActivity.shortName(mode[1]), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void glassCopyAndSwitchDrawOnlyTheirCurrentState() throws Exception {
        // The glass bar's copy is cleared on each refresh, so a source that turns transparent
        // leaves nothing of its last frame.
        final View source = new View(app());
        source.setBackgroundColor(Color.RED);
        BottomFadeView glass = new BottomFadeView(app());
        glass.setSourceProvider(new BottomFadeView.SourceProvider() {
            public View getSource() { return source; }
        });
        FrameLayout host = new FrameLayout(app());
        host.addView(source, 600, 600);
        host.addView(glass, 600, 600);
        host.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 600, 600);
        assertEquals(Color.RED, drawn(glass).getPixel(300, 30));
        source.setBackground(null);
        glass.refresh();
        assertEquals(0, Color.alpha(drawn(glass).getPixel(300, 30)));

        // Setting a switch at once stops its running animation, so the thumb stays off.
        CapsuleSwitch sw = new CapsuleSwitch(app());
        sw.measure(View.MeasureSpec.makeMeasureSpec(104, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        sw.layout(0, 0, 104, 64);
        sw.setChecked(true);
        sw.setCheckedImmediate(false);
        idle();
        assertEquals(0xFFE3E3E8, drawn(sw).getPixel(104 - 32, 32));
    }

    @Test
    public void watermarkNameEditSavesAndSyncsFakeModel() throws Exception {
        TestFiles.config("watermark.enable=1");
        MainActivity a = launch();
        EditText name = fieldOf(text(a.pages[1], "机型文字"));
        name.setText(" 18 Pro ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("18 Pro", MainActivity.readConfig().get("watermark.name"));
        assertEquals("18 Pro", MainActivity.readConfig().get("fake.model"));

        click(a.pages[1], "自定义水印");
        assertEquals("0", MainActivity.readConfig().get("watermark.enable"));
        assertEquals("2611FPNFAG", MainActivity.readConfig().get("fake.model"));
    }

    @Test
    public void searchHidesRowsThatDoNotMatchAndShowsTheEmptyMessage() throws Exception {
        MainActivity a = launch();
        View page = a.pages[1];
        List<View> all = new ArrayList<>();
        collect(page, all);
        EditText search = null;
        for (View v : all) {
            if (v instanceof EditText && "搜索功能名称或说明...".equals(String.valueOf(((EditText) v).getHint()))) search = (EditText) v;
        }
        search.setText("闪光灯");
        assertTrue(shown(text(page, "闪光灯修复"), page));
        assertFalse(shown(text(page, "片门全开"), page));
        assertFalse(shown(text(page, "高级参数"), page));
        assertFalse(shown(text(page, "没有找到匹配的功能"), page));

        search.setText("没有这一项");
        assertTrue(shown(text(page, "没有找到匹配的功能"), page));
        search.setText("");
        assertTrue(shown(text(page, "片门全开"), page));
    }

    @Test
    public void listEditorRewritesEnableModeLines() throws Exception {
        TestFiles.config("enable_mode=old.Mode", "level=2");
        MainActivity a = launch();
        click(a.pages[1], "自定义显示模式");
        List<View> all = new ArrayList<>();
        collect(dialog(), all);
        for (View v : all) if (v instanceof EditText) ((EditText) v).setText("a.One\n \nb.Two ");
        click(dialog(), "保存");
        assertEquals("level=2\nenable_mode=a.One\nenable_mode=b.Two\n", TestFiles.read());
    }

    @Test
    public void pickersWriteTheirKeys() throws Exception {
        MainActivity a = launch();
        click(a.pages[1], "相机UI管理");
        click(dialog(), "徕卡样式");
        assertEquals("leica", MainActivity.readConfig().get("legend.card.style"));

        click(a.pages[1], "品牌标识");
        click(dialog(), "Redmi（红米）");
        assertEquals("Redmi", MainActivity.readConfig().get("watermark.brand"));

        click(a.pages[1], "黑白胶片");
        click(dialog(), "柯达64");
        assertEquals("84", MainActivity.readConfig().get("legend.filter.m3"));
        assertNotNull(text(a.pages[1], "当前：柯达64（点击更换）"));

        click(a.pages[1], "传奇一瞬启用焦段");
        click(dialog(), "原生 35 · 75mm");
        click(dialog(), "保存");
        assertEquals("35,75", MainActivity.readConfig().get("legend.bokeh.lenses"));

        click(a.pages[1], "机型预设");
        click(dialog(), "小米 15 Pro");
        assertEquals("0.7:0.6,3.2:5,6.4:10", MainActivity.readConfig().get("zoom_remap"));
        assertEquals("4.3", MainActivity.readConfig().get("zoom_drop"));
        assertEquals("5,10,20", MainActivity.readConfig().get("legend.zoomcycle_stops"));
        assertEquals("haotian", MainActivity.readConfig().get("zoom.preset"));
    }

    @Test
    public void focalDialogKeepsAtLeastOneFocal() throws Exception {
        TestFiles.config("legend.bokeh.lenses=50");
        MainActivity a = launch();
        assertNotNull(text(a.pages[1], "已启用：50mm（点击自选）"));
        click(a.pages[1], "传奇一瞬启用焦段");
        click(dialog(), "50mm · 经典");
        assertEquals("请至少保留一个启用焦段", ShadowToast.getTextOfLatestToast());
        click(dialog(), "保存");
        assertEquals("50", MainActivity.readConfig().get("legend.bokeh.lenses"));
    }

    @Test
    public void aboutPageOpensTheAuthorLink() throws Exception {
        MainActivity a = launch();
        click(a.pages[2], "作者主页");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MainActivity.AUTHOR_KA_URL, view.getDataString());
    }
}
