/*
 * Hosts the app's three-tab screen and keeps its settings in a plain key=value file on shared
 * storage. buildUi stacks a background, a swipe pager under a top fade mask, and a glass nav bar
 * whose pill and the pager drive each other; drivingPager stops that from looping. Pages are
 * rebuilt from StatusPage, FunctionPage and AboutPage on every resume or explicit refresh, then
 * the tab and scroll position are restored. Config helpers read or rewrite CONF_PATH line by line,
 * and camera actions run through su. buildUi must run before switchTab, which uses pager.
 */
package com.alderen.cameratuner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * ARGB colours whose top byte is alpha, e.g. C_CARD's 0xE6 is 230/255, about 90% opaque, and
     * C_DIVIDER's 0x0C is about 5%.
     */
    static final int C_BG = 0xFFFFF6F9;
    static final int C_CARD = 0xE6FFFFFF;
    static final int C_DIVIDER = 0x0C000000;
    static final int C_GLASS = 0x85FFFFFF;
    static final int C_GLASS_EDGE = 0xD9FFFFFF;
    static final int C_GLASS_HI = 0xD9FFFFFF;
    static final int C_PINK_TINT = 0x1FE0567C;
    static final int C_PINK_SOFT = 0xFFFFE8EF;
    static final int C_TEXT_MAIN = 0xFF1C1C1E;
    static final int C_TEXT_SUB = 0xFF8E8A94;
    static final int C_ICON_IDLE = 0xFFA9A4B0;
    static final int C_ACCENT = 0xFFE0567C;
    static final int C_ACCENT_DK = 0xFFC94268;
    static final int C_GREEN = 0xFF34C759;
    static final int C_ORANGE = 0xFFFF9F0A;
    static final int C_RED = 0xFFFF3B30;

    /**
     * Package that the drawer actions force-stop and launch.
     */
    static final String CAMERA_PKG = "com.android.camera";

    /**
     * Absolute path on shared storage; access depends on the permission requested in
     * requestStoragePermissionIfNeeded (all-files access on API 30 and up).
     */
    static final String CONF_DIR  = "/storage/emulated/0/CameraTuner";
    static final String CONF_PATH = CONF_DIR + "/config.conf";

    /**
     * Each row holds a display label, a fully qualified mode class name and a description;
     * shortName turns the class name into its simple form, e.g. MoonModuleEntry, as shown in
     * setEnableMode's toasts.
     */
    static final String[][] MODE_PRESETS = {
        {"AI 帮拍", "com.android.camera.features.mode.ai.AiModuleEntry", "AI 拍摄助手，需联网"},
        {"AI 水印", "com.android.camera.features.mode.aiwatermark.AIWaterModuleEntry", "在功能菜单中显示 AI 水印入口"},
        {"导演模式", "com.android.camera.features.mode.cinemaster.CinemasterModuleEntry", "目前仅可进入录制视频，不可修改参数"},
        {"超级月亮", "com.android.camera.features.mode.moon.MoonModuleEntry", "在菜单中选择月亮模式，自动识别并增强月球细节"},
        {"夜景", "com.android.camera.features.mode.night.photo.NightModuleEntry", "在菜单中选择夜景模式，长曝光合成，适合暗光环境"},
        {"电影模式", "com.android.camera.features.mode.cinematic.CinematicModuleEntry"  , "解锁电影模式入口，可拍摄电影风格视频"},
        {"实况运镜", "com.android.camera.features.mode.masterlive.MasterLiveModuleEntry", "⚠️ 打开后进入该模式会卡死，建议保持关闭"},
    };

    static final String EXPECTED_VERSION = "6.8.002090.2";
    static final String AUTHOR_KA_URL    = "https://profile.example/u/author";

    /**
     * Parallel by index with TAB_ICONS and with the three pages built in rebuildPages.
     */
    static final String[] TAB_TITLES = {"状态", "功能", "关于"};
    static final int[] TAB_ICONS = {
        R.drawable.ic_tab_status, R.drawable.ic_tab_func, R.drawable.ic_tab_about
    };

    SwipePager pager;
    GlassNavView navBar;
    /**
     * True only for the duration of the nav bar's pager.scrollTo call, so the pager's progress
     * callback does not feed the same offset back into the pill.
     */
    boolean drivingPager = false;
    /**
     * One slot per tab; updateNav tolerates null slots.
     */
    LinearLayout[] navItems = new LinearLayout[3];
    ImageView[] navIcons = new ImageView[3];
    TextView[] navLabels = new TextView[3];

    /**
     * Replaced wholesale by every rebuildPages call; currentTab indexes it and is set both by
     * switchTab and by the pager's page listener.
     */
    ScrollView[] pages = new ScrollView[3];
    int currentTab = 0;

    /**
     * LinkedHashMap keeps entries in insertion order when iterated.
     */
    final Map<String, CapsuleSwitch> switches = new LinkedHashMap<>();
    final Map<String, CapsuleSwitch> modeSwitches = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        // Lays the window out edge to edge: API 30 and up through setDecorFitsSystemWindows, older
        // versions through layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // This flag is required for the transparent status and navigation bar colours below to
        // take effect, letting the background and glass bar show through.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        try {
            // Requests dark status bar icons for the light background; any failure is swallowed.
            getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility()
              | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Throwable ignored) {}

        // Pages do not exist yet at this point; onResume, which follows onCreate, builds them.
        buildUi();
        switchTab(0, false);

        requestStoragePermissionIfNeeded();

        AutoUpdateCheck.run(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Taken before rebuildPages, because the rebuild replaces this ScrollView and its offset
        // would be lost.
        int scrollY = (pages[currentTab] != null) ? pages[currentTab].getScrollY() : 0;
        rebuildPages();

        // 内容已重建；宽度未知或页未落在 currentTab 上时，钉回 currentTab
        int w = pager.getWidth();
        // Example: width 1080 and scrollX 2160 give round(2.0) = 2, so with currentTab 2 nothing
        // jumps; a width of 0 means no layout yet, so the position is always reset.
        boolean off = w <= 0 || Math.round(pager.getScrollX() / (float) w) != currentTab;
        if (off) pager.setCurrentItem(currentTab, false);
        // rebuild 后让药丸重新就位
        if (navBar != null) navBar.setScrollOffset(currentTab);

        // Posted so it runs after the new ScrollView is laid out; scrolling before layout has no
        // content height to move into.
        if (scrollY > 0 && pages[currentTab] != null) {
            final ScrollView sv = pages[currentTab];
            sv.post(new Runnable() { public void run() {
                sv.scrollTo(0, scrollY);
            }});
        }

    }

    void buildUi() {

        // Two full-size children: clip (background plus masked pager) first, then the nav view
        // drawn on top.
        final FrameLayout root = new FrameLayout(this);
        // 胶囊需要越出边界，根节点关闭裁剪
        root.setClipChildren(false);
        root.setClipToPadding(false);

        // clip 容器（关裁剪）：圈住 背景+页+渐变，同时作为胶囊的渲染宿主
        final FrameLayout clip = new FrameLayout(this);
        clip.setClipChildren(false);
        clip.setClipToPadding(false);

        GlassBackground bg = new GlassBackground(this);

        bg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clip.addView(bg);

        pager = new SwipePager(this);

        pager.setBackgroundColor(Color.TRANSPARENT);
        pager.setPageListener(new SwipePager.OnPageListener() {
            public void onPageSelected(int index) {
                currentTab = index;
                updateNav(index);
            }
        });
        // SwipePager 拖动进度驱动药丸：把实时进度喂给药丸，拖动/回弹全程药丸跟手。
        pager.setOnProgressListener(new SwipePager.OnProgressListener() {
            public void onScrollProgress(float p) {
                if (drivingPager) return; // 避免回环：药丸驱动翻页时不再反向喂药丸
                if (navBar != null) navBar.setScrollOffset(p);
            }
        });

        // 顶部渐隐遮罩：高度 = status_bar_height + dp(44)
        final int statusH = getStatusBarHeight();

        // Example: a 72px status bar at density 3 gives dp(44) = 132 and fadeH = 204; the colour
        // stop becomes min(0.85, 72/204) ≈ 0.35.
        final int fadeH = dp(44) + statusH;

        FrameLayout maskHost = new FrameLayout(this) {

            private final Paint grad = new Paint(Paint.ANTI_ALIAS_FLAG);
            { grad.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                float stop = Math.min(0.85f, statusH / (float) fadeH);
                grad.setShader(new LinearGradient(0, 0, 0, fadeH,
                    new int[]{0xFF000000, 0xCC000000, 0x00000000},
                    new float[]{0f, stop, 1f}, Shader.TileMode.CLAMP));
            }
            @Override protected void dispatchDraw(Canvas canvas) {
                // The offscreen layer confines DST_OUT to the pager's own pixels, so the
                // GlassBackground drawn beneath in clip is not erased.
                int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                super.dispatchDraw(canvas);
                canvas.drawRect(0, 0, getWidth(), fadeH, grad);
                canvas.restoreToCount(save);
            }
        };
        maskHost.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        clip.addView(maskHost, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        root.addView(clip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // Action ids follow array order: 0 is restart and 1 is launch, matching the listener
        // below.
        GlassNavView nv = new GlassNavView(this);
        nv.setTabIcons(TAB_ICONS);
        nv.setDrawerActions(
            new int[]{R.drawable.ic_loop, R.drawable.ic_camera},
            new String[]{"重启相机", "打开相机"},
            new int[]{C_TEXT_MAIN, C_ACCENT},
            new GlassNavView.OnActionListener() { public void onActionClick(int id) {
                if (id == 0) confirmRestartCamera();
                else if (id == 1) launchCamera();
            }});
        // 胶囊以 clip 为渲染宿主，与背景、页同坐标系
        nv.attachRenderHost(clip);
        nv.setOnTabSelectedListener(new GlassNavView.OnTabSelectedListener() {
            public void onTabSelected(int index, boolean fromDrag) {
                // A different tab slides there with animation; tapping the current tab only
                // reapplies the highlight and settles the pill back on it.
                if (index != currentTab) {

                    switchTab(index, true); // updateNav + 药丸滑动
                } else {
                    updateNav(index);
                    if (navBar != null) navBar.setCurrentIndex(index, true);
                }
            }
        });
        // 进度变 → 拉页跟手
        nv.setOnProgressListener(new GlassNavView.OnProgressListener() {
            public void onProgressChanged(float p) {
                // A width of 0 means the pager is not laid out yet. Otherwise p maps to scrollX,
                // e.g. p = 1.5 at width 1080 gives 1620, halfway between tabs 1 and 2.
                if (pager == null || pager.getWidth() <= 0) return;
                drivingPager = true; // 程序驱动，pager 的进度回调别再喂回药丸
                pager.scrollTo(Math.round(p * pager.getWidth()), 0);
                drivingPager = false;
            }
        });
        root.addView(nv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        navBar = nv;
        setContentView(root);
    }

    @Override public void onBackPressed() {
        // Back first closes an open nav drawer and leaves the activity only when none is open.
        if (navBar != null && navBar.isDrawerOpen()) {
            navBar.closeDrawer();
            return;
        }
        super.onBackPressed();
    }

    void confirmRestartCamera() {
        TunerDialog.create(this)
            .title("重启相机")
            .message("将强制结束相机进程，运行中的拍摄会中断。继续？")
            .negative("取消", null)
            .positive("重启", new TunerDialog.OnAction() { public void onClick(TunerDialog d) {
                // The toast runs only after the su command has exited, because execRootAsync waits
                // on the process before posting the callback.
                execRootAsync("am force-stop " + CAMERA_PKG, new Runnable() { public void run() {

                    Toast.makeText(MainActivity.this, "相机已结束", Toast.LENGTH_SHORT).show();
                }});
            }})
            .show();
    }

    void launchCamera() {

        try {
            // getLaunchIntentForPackage returns null when the package has no launcher entry, so
            // nothing starts; other failures are swallowed.
            Intent i = getPackageManager().getLaunchIntentForPackage(CAMERA_PKG);
            if (i != null) startActivity(i);
        } catch (Throwable ignored) {}
    }

    // 取系统栏高；取不到再用 dp(24) 兜底
    int getSystemBarHeight(String name) {
        try {
            // Looks up a framework dimension by name; id 0 means it was not found, and the code
            // falls back to dp(24).
            int id = getResources().getIdentifier(name, "dimen", "android");
            if (id > 0) return getResources().getDimensionPixelSize(id);
        } catch (Throwable ignored) {}
        return dp(24);
    }

    int getStatusBarHeight() { return getSystemBarHeight("status_bar_height"); }

    /**
     * Each call creates three new page views and hands them to the pager, so earlier page
     * references go stale; callers restore tab and scroll afterwards.
     */
    void rebuildPages() {
        pages[0] = buildStatusPage();
        pages[1] = buildFunctionPage();
        pages[2] = buildAboutPage();
        pager.setPages(pages); // 替换 pager 内容
    }

    ViewGroup getContentRoot() { return pager; }

    /**
     * Same restore sequence as onResume, but always re-pins the pager to currentTab without
     * animation.
     */
    void refreshCurrentPage() {
        int scrollY = (pages[currentTab] != null) ? pages[currentTab].getScrollY() : 0;
        rebuildPages(); // 主动开关要即时刷新，此处直接 rebuild
        pager.setCurrentItem(currentTab, false);
        if (scrollY > 0 && pages[currentTab] != null) {
            final ScrollView sv = pages[currentTab];
            sv.post(new Runnable() { public void run() {
                sv.scrollTo(0, scrollY);
            }});
        }

    }

    /**
     * With animation, the pill follows the pager's progress callbacks during the scroll; without
     * it, the offset is set directly below.
     */
    void switchTab(int index, boolean animate) {
        currentTab = index;
        updateNav(index);
        pager.setCurrentItem(index, animate);
        // 无动画时直接让药丸就位到 index
        if (!animate && navBar != null) navBar.setScrollOffset(index);
    }

    /**
     * Every icon gets the same tint, so only scale (1.12 vs 0.94) and alpha (1 vs 0.65), animated
     * over 180 ms, mark the active icon; labels also switch colour and weight.
     */
    void updateNav(int index) {
        for (int i = 0; i < navItems.length; i++) {
            boolean active = i == index;

            if (navIcons[i] != null) {
                navIcons[i].setColorFilter(C_TEXT_SUB);
                navIcons[i].animate().scaleX(active ? 1.12f : 0.94f).scaleY(active ? 1.12f : 0.94f)
                    .alpha(active ? 1f : 0.65f).setDuration(180).start();
            }
            if (navLabels[i] != null) {
                navLabels[i].setTextColor(active ? C_ACCENT_DK : C_TEXT_SUB);
                navLabels[i].setTypeface(active ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }


            if (navItems[i] != null) navItems[i].setBackground(null); // 高亮由药丸独占
        }
        // 此处只管图标/文字换色
    }
    /** Tab 0: 状态 */
    ScrollView buildStatusPage() {
        return new StatusPage(this).build();
    }

	
    /** Tab 1: 功能 */
    ScrollView buildFunctionPage() {
        return new FunctionPage(this).build();
    }

	
    /** Tab 2: 关于 */
    ScrollView buildAboutPage() {
        return new AboutPage(this).build();
    }




    /**
     * Rounds half up, e.g. density 2.625 makes dp(44) = 115.5 + 0.5 → 116 px.
     */
    int dp(int v) {
        return (int)(v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs "su -c id" and reads the first output line, treating "uid=0" as root; a missing su
     * binary or any other exception yields false. The call blocks until that line arrives.
     */
    boolean hasRoot() {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = br.readLine();
            br.close();
            p.destroy();
            return line != null && line.contains("uid=0");
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * Below API 30 this checks the runtime permission to write shared storage.
     */
    boolean hasStoragePerm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return Environment.isExternalStorageManager();
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 30 it asks for the write permission when missing. On API 30 and up without
     * all-files access it shows the dialog, which tries the app-specific settings screen first and
     * falls back to the general one if that fails.
     */
    void requestStoragePermissionIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!hasStoragePerm()) requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        if (Environment.isExternalStorageManager()) return;
        new AlertDialog.Builder(this)
            .setTitle("需要文件访问权限")
            .setMessage("为了读写配置文件，需要授予「所有文件访问权限」。")
            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int w) {
                    try {
                        Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        i.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(i);
                    } catch (Throwable t) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    }
                }
            })
            .setNegativeButton("稍后", null)
            .show();
    }

    /**
     * Lines are trimmed; blank lines, "#" lines and lines without '=' are skipped. The split is at
     * the first '=', so "a = b=c" gives key "a" and value "b=c", and a later duplicate key
     * overwrites an earlier one. A missing file yields an empty map, and a read error keeps
     * whatever was parsed before it.
     */
    static Map<String, String> readConfig() {
        Map<String, String> map = new LinkedHashMap<>();
        File f = new File(CONF_PATH);
        if (!f.exists()) return map;
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (Throwable ignored) {}
        return map;
    }

    /** 读某个 key 的所有值（同 key 可出现多行） */
    String readRawConfig(String key) {
        StringBuilder sb = new StringBuilder();
        File f = new File(CONF_PATH);
        if (!f.exists()) return "";
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(key + "=")) {
                    sb.append(line.substring(key.length() + 1)).append("\n");
                }
            }
        } catch (Throwable ignored) {}
        return sb.toString();
    }

    /**
     * Every line whose trimmed text starts with key= is replaced; commented "# key=" lines and all
     * other lines are kept verbatim. If no line matches, the pair is appended, and the whole file
     * is then rewritten.
     */
    void writeConfig(String key, String value) {
        File d = new File(CONF_DIR);
        if (!d.exists()) d.mkdirs();
        File f = new File(CONF_PATH);

        List<String> lines = new ArrayList<>();
        boolean found = false;
        if (f.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                String line;
                while ((line = br.readLine()) != null) {
                    String t = line.trim();
                    if (t.startsWith(key + "=")) {
                        lines.add(key + "=" + value);
                        found = true;
                    } else {
                        lines.add(line);
                    }
                }
            } catch (Throwable ignored) {}
        }
        if (!found) lines.add(key + "=" + value);

        try (FileWriter fw = new FileWriter(f)) {
            for (String line : lines) fw.write(line + "\n");
        } catch (Throwable e) {
            Toast.makeText(this, "保存失败：" + e, Toast.LENGTH_LONG).show();
        }

        // 保存完水印关联：自动把 fake.model 收敛到当前水印名（仅有差异才写，杜绝循环）
        if ("watermark.name".equals(key) || "watermark.enable".equals(key)) {
            // Re-reads the file just written. Enabled means "1" or "true" in any case, e.g.
            // enable=1 and name " X " give want "X"; otherwise the fixed fallback value is used.
            Map<String, String> cfg = readConfig();
            boolean e = "1".equals(cfg.get("watermark.enable")) || "true".equalsIgnoreCase(cfg.get("watermark.enable"));
            String name = cfg.get("watermark.name");

            String want = (e && name != null && !name.trim().isEmpty()) ? name.trim() : "2611FPNFAG";

            if (!want.equals(cfg.get("fake.model"))) {
                writeConfig("fake.model", want); // key 为 fake.model，不会再进入本分支，递归恒终止
            }
        }
    }
    /**
     * Toggles "enable_mode=<class>" against its commented form "# enable_mode=<class>". Disabling
     * comments out the active line; enabling restores the commented one. If enabling finds
     * neither, a new line is inserted.
     */
    void setEnableMode(String className, boolean enabled) {
        File d = new File(CONF_DIR);
        if (!d.exists()) d.mkdirs();
        File f = new File(CONF_PATH);
        String targetLine  = "enable_mode=" + className;
        String commentLine = "# " + targetLine;      // 已禁用行
        String deadLine    = "# " + shortName(className); // 未使用

        List<String> lines = new ArrayList<>();
        boolean found = false;
        if (f.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                String line;
                while ((line = br.readLine()) != null) {
                    String t = line.trim();
                    // Every matching line is converted, so duplicate entries all flip together.
                    if (t.equals(targetLine)) {
                        if (enabled) lines.add(line); else lines.add(commentLine);
                        found = true;
                    } else if (t.equals(commentLine)) {
                        if (enabled) {
                            lines.add(targetLine);
                            found = true;
                        } else {
                            lines.add(line);
                        }
                    } else {
                        lines.add(line); // 其他行原样保留
                    }
                }
            } catch (Throwable ignored) {}
        }
        if (enabled && !found) {
            // 插入到最后一个 enable_mode= 或 # enable_mode= 行之后
            int lastEnableIdx = -1;
            for (int i = 0; i < lines.size(); i++) {
                String tt = lines.get(i).trim();
                if (tt.startsWith("enable_mode=") || tt.startsWith("# enable_mode=")) {
                    lastEnableIdx = i;
                }
            }
            if (lastEnableIdx >= 0) {

                // Example: [a, enable_mode=X, # enable_mode=Y, b] gives lastEnableIdx 2, and the
                // new line lands at index 3, before b.
                lines.add(lastEnableIdx + 1, targetLine);
            } else {
                // With no mode lines at all, a new commented section is appended, headed by the
                // simple class name, e.g. "# MoonModuleEntry", above the entry.
                lines.add("");
                lines.add("# ------------------------------------");
                lines.add("# 模式可见性");
                lines.add("# 每行一个模式类名，写 enable_mode= 表示显示");
                lines.add("# " + targetLine.substring(targetLine.lastIndexOf('.') + 1));
                lines.add(targetLine);
            }
        }

        // The whole file is rewritten from the list; the confirmation toast appears only if every
        // write succeeds.
        try (FileWriter fw = new FileWriter(f)) {
            for (String line : lines) fw.write(line + "\n");
            Toast.makeText(this,
                (enabled ? "已显示：" : "已隐藏：") + shortName(className),
                Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            Toast.makeText(this, "保存失败：" + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "a.b.C" gives "C"; a name without a dot is returned unchanged.
     */
    static String shortName(String cls) {
        int dot = cls.lastIndexOf('.');
        return dot >= 0 ? cls.substring(dot + 1) : cls;
    }

    /**
     * Runs "su -c cmd" on a new thread and waits there for it to exit, ignoring any failure. Then
     * it hands after to the UI thread.
     */
    void execRootAsync(final String cmd, final Runnable after) {
        new Thread(new Runnable() { public void run() {
            try {
                Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
                p.waitFor();
            } catch (Throwable ignored) {}

            runOnUiThread(new Runnable() { public void run() {
                if (after != null) after.run();
            }});
        }}).start();
    }
}
