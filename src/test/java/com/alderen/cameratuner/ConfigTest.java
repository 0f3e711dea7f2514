package com.alderen.cameratuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;

/** The config file's rules that the switches, edit rows and mode switches rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestFiles.clean();
        // Attached but not created: the config methods need a context, not the pages.
        activity = Robolectric.buildActivity(MainActivity.class).get();
    }

    @After
    public void tearDown() {
        TestFiles.clean();
    }

    @Test
    public void readConfigSplitsAtTheFirstEqualsSkipsCommentsAndLetsTheLastDuplicateWin() throws Exception {
        TestFiles.config("# a=commented", "", "  a = b=c ", "no equals here", "k=1", "k=2");
        Map<String, String> cfg = MainActivity.readConfig();
        assertEquals("b=c", cfg.get("a"));
        assertEquals("2", cfg.get("k"));
        assertEquals(2, cfg.size());
        TestFiles.clean();
        assertEquals(0, MainActivity.readConfig().size());
    }

    @Test
    public void writeConfigReplacesEveryKeyLineKeepsCommentsAndAppendsWhenAbsent() throws Exception {
        TestFiles.config("zoom=1", "# zoom=old", "zoom.enable=1", "  zoom=3");
        activity.writeConfig("zoom", "9");
        assertEquals("zoom=9\n# zoom=old\nzoom.enable=1\nzoom=9\n", TestFiles.read());
        activity.writeConfig("level", "2");
        assertEquals("zoom=9\n# zoom=old\nzoom.enable=1\nzoom=9\nlevel=2\n", TestFiles.read());
    }

    @Test
    public void watermarkKeysSyncFakeModelToTheEnabledNameOrTheFallback() throws Exception {
        TestFiles.config("watermark.enable=TRUE", "fake.model=old");
        activity.writeConfig("watermark.name", "   ");
        assertEquals("2611FPNFAG", MainActivity.readConfig().get("fake.model"));
        activity.writeConfig("watermark.name", " X ");
        assertEquals("X", MainActivity.readConfig().get("fake.model"));
        activity.writeConfig("watermark.enable", "0");
        assertEquals("2611FPNFAG", MainActivity.readConfig().get("fake.model"));
    }

    @Test
    public void setEnableModeFlipsEveryMatchingLineAndInsertsAfterTheLastModeLine() throws Exception {
        TestFiles.config("a", "enable_mode=x.X", "# enable_mode=y.Y", "b", "enable_mode=x.X");
        activity.setEnableMode("x.X", false);
        assertEquals("a\n# enable_mode=x.X\n# enable_mode=y.Y\nb\n# enable_mode=x.X\n", TestFiles.read());
        activity.setEnableMode("y.Y", true);
        assertEquals("a\n# enable_mode=x.X\nenable_mode=y.Y\nb\n# enable_mode=x.X\n", TestFiles.read());
        activity.setEnableMode("z.Z", true);
        assertEquals("a\n# enable_mode=x.X\nenable_mode=y.Y\nb\n# enable_mode=x.X\nenable_mode=z.Z\n", TestFiles.read());

        // Disabling a mode that has no line leaves the file as it is.
        TestFiles.config("a", "enable_mode=x.X", "# enable_mode=y.Y", "b");
        activity.setEnableMode("q.Q", false);
        assertEquals("a\nenable_mode=x.X\n# enable_mode=y.Y\nb\n", TestFiles.read());
        activity.setEnableMode("q.Q", true);
        assertEquals("a\nenable_mode=x.X\n# enable_mode=y.Y\nenable_mode=q.Q\nb\n", TestFiles.read());
    }

    @Test
    public void setEnableModeWithoutAnyModeLineAppendsASectionNamedByTheShortName() throws Exception {
        TestFiles.config("level=2");
        activity.setEnableMode("com.cam.MoonModuleEntry", true);
        String text = TestFiles.read();
        assertEquals("level=2", text.split("\n")[0]);
        assertEquals("", text.split("\n")[1]);
        assertTrue(text.endsWith("\n# MoonModuleEntry\nenable_mode=com.cam.MoonModuleEntry\n"));
        assertEquals("com.cam.MoonModuleEntry\n", activity.readRawConfig("enable_mode"));
    }

    @Test
    public void focalSummaryKeepsOnlyKnownFocalsAndFallsBackToAllFive() throws Exception {
        FunctionPage page = new FunctionPage(activity);
        Method parse = FunctionPage.class.getDeclaredMethod("parseEnabledLegendFocals", String.class);
        Method format = FunctionPage.class.getDeclaredMethod("formatLegendFocalSummary", java.util.Set.class);
        parse.setAccessible(true);
        format.setAccessible(true);
        assertEquals("已启用：35 / 75mm（点击自选）", format.invoke(page, parse.invoke(page, "75, 35, 90, x, 75")));
        assertEquals("已启用：23 / 35 / 50 / 75 / 120mm（点击自选）", format.invoke(page, parse.invoke(page, "90,x")));
        assertEquals("已启用：23 / 35 / 50 / 75 / 120mm（点击自选）", format.invoke(page, parse.invoke(page, (Object) null)));
    }

    @Test
    public void updateCheckReadsVersionFieldsAndRejectsMissingOnes() throws Exception {
        Method extractInt = AutoUpdateCheck.class.getDeclaredMethod("extractInt", String.class, String.class);
        Method extractStr = AutoUpdateCheck.class.getDeclaredMethod("extractStr", String.class, String.class);
        extractInt.setAccessible(true);
        extractStr.setAccessible(true);
        String json = "{\"versionCode\": 42, \"version\": \"1.2\", \"notes\": \"a\\n\\\"b\\\"\"}";
        assertEquals(42, extractInt.invoke(null, json, "versionCode"));
        assertEquals(-1, extractInt.invoke(null, json, "build"));
        assertEquals(-1, extractInt.invoke(null, "{\"versionCode\": \"x\"}", "versionCode"));
        assertEquals("1.2", extractStr.invoke(null, json, "version"));
        assertEquals("a\n\"b\"", extractStr.invoke(null, json, "notes"));
        assertNull(extractStr.invoke(null, json, "url"));
    }
}
