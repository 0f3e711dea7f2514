/*
 * Builds the scrolling settings page of toggles, text fields and pickers, each bound to a config
 * key, and keeps those widgets in step with the stored config. build() lays out the search box and
 * a series of section labels and cards, registering switches and fields in the maps below. It then
 * calls applyValues(), which reads the config, sets each widget's initial state and attaches
 * listeners that write changes back through MainActivity. A text watcher filters cards and rows
 * live by their visible text. Several rows open dialogs (focal lengths, zoom presets, mode lists,
 * brand, UI style) that write their choice to the config themselves.
 */
package com.alderen.cameratuner;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns no config state of its own: every value is read from and written through the MainActivity
 * passed in, and the maps below only hold the widgets so applyValues() can bind them after build()
 * has created them.
 */
public class FunctionPage {
    private final MainActivity mainActivity;

    /**
     * Config key to toggle for every ordinary on/off row; LinkedHashMap keeps build order, so
     * applyValues() binds the switches top to bottom.
     */
    final Map<String, CapsuleSwitch> switches = new LinkedHashMap<>();
    /**
     * Camera-mode toggles keyed as "mode:" plus the mode's class name; their state comes from the
     * enable_mode list rather than from a plain key.
     */
    final Map<String, CapsuleSwitch> modeSwitches = new LinkedHashMap<>();
    /**
     * Free-text rows keyed by config key, filled through Ui.editRow during build().
     */
    final Map<String, EditText> edits = new LinkedHashMap<>();

    FunctionPage(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Parallel to LEGEND_FOCAL_NAMES and LEGEND_FOCAL_SUBS: the three arrays share one index, so
     * all must keep five entries in the same order.
     */
    private static final int[] LEGEND_FOCALS = {23, 35, 50, 75, 120};
    /**
     * Title shown for each focal row in the focal dialog, matched to LEGEND_FOCALS by index.
     */
    private static final String[] LEGEND_FOCAL_NAMES = {"23mm · 广角", "35mm · 人文", "50mm · 经典", "75mm · 肖像", "120mm · 长焦"};
    /**
     * Second line under each focal row in the dialog, again matched by index.
     */
    private static final String[] LEGEND_FOCAL_SUBS = {"F2.0 主摄无裁切（1.00x）", "F2.0 主摄裁切（1.48x · 原生默认）", "F1.4 主摄裁切（2.12x）", "F1.4 主摄裁切（3.18x · 原生默认）", "F2.0 5x 潜望长焦（4.97x）"};
    /**
     * Summary text of the focal row; null until addLegendFocalRow() runs, and
     * refreshLegendFocalDesc() does nothing while it is null.
     */
    private TextView legendFocalDescView;

    /**
     * Creates the whole page once; applyValues() is called last because it reads the switch and
     * field maps, which are only complete after every row below has been added.
     */
    ScrollView build() {
        ScrollView scroll = new ScrollView(mainActivity);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setBackgroundColor(Color.TRANSPARENT);
        scroll.setClipToPadding(false);

        final LinearLayout container = new LinearLayout(mainActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        // Top padding adds the status bar height so the title clears it; the 100dp bottom padding
        // leaves room below the last card.
        container.setPadding(mainActivity.dp(16), mainActivity.getStatusBarHeight() + mainActivity.dp(8), mainActivity.dp(16), mainActivity.dp(100));

        // The title must stay the container's first child, because filterContent() skips index 0
        // when hiding sections.
        container.addView(Ui.pageTitle(mainActivity, "功能"));

        // —— 搜索 ——
        final LinearLayout searchBox = new LinearLayout(mainActivity);
        // A horizontal bar: magnifier icon, then the text field taking the remaining width (weight
        // 1), then the clear button.
        searchBox.setOrientation(LinearLayout.HORIZONTAL);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        // Translucent white gradient with a light border; the alpha bytes 0x78, 0x48 and 0x5E make
        // it partly see-through.
        GradientDrawable sb = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0x78FFFFFF, 0x48FFFFFF, 0x5EFFFFFF});
        sb.setCornerRadius(mainActivity.dp(16));
        sb.setStroke(mainActivity.dp(1), 0xE8FFFFFF);
        searchBox.setBackground(sb);
        searchBox.setPadding(mainActivity.dp(14), mainActivity.dp(4), mainActivity.dp(10), mainActivity.dp(4));
        LinearLayout.LayoutParams sbP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(42));
        sbP.bottomMargin = mainActivity.dp(8);
        searchBox.setLayoutParams(sbP);

        // 放大镜图标
        ImageView mag = new ImageView(mainActivity);
        mag.setImageResource(R.drawable.ic_search);
        mag.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams magP = new LinearLayout.LayoutParams(mainActivity.dp(18), mainActivity.dp(18));
        magP.rightMargin = mainActivity.dp(8);
        searchBox.addView(mag, magP);

        // Single-line field with its own background removed, so only the rounded bar behind it
        // shows.
        final EditText searchEt = new EditText(mainActivity);
        searchEt.setHint("搜索功能名称或说明...");
        searchEt.setHintTextColor(0x88666677);
        searchEt.setTextColor(0xFF1A1A24);
        searchEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchEt.setBackground(null);
        searchEt.setSingleLine(true);
        searchEt.setPadding(0, 0, 0, 0);
        searchBox.addView(searchEt, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Clear button, hidden until the query is non-empty; the text watcher toggles it.
        TextView searchX = new TextView(mainActivity);
        searchX.setText("✕");
        searchX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        searchX.setTextColor(0xFF8E8A94);
        searchX.setPadding(mainActivity.dp(8), mainActivity.dp(4), mainActivity.dp(6), mainActivity.dp(4));
        searchX.setVisibility(View.GONE);
        // Setting empty text fires the text watcher, which then hides this button and shows every
        // row again.
        searchX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { searchEt.setText(""); }
        });
        searchBox.addView(searchX);
        container.addView(searchBox);

        // Empty-state message, added to the container only after the last card so it appears below
        // all the hidden sections.
        final TextView noResult = new TextView(mainActivity);
        noResult.setText("没有找到匹配的功能");
        noResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        noResult.setTextColor(0xFF8E8A94);
        noResult.setGravity(Gravity.CENTER);
        noResult.setPadding(0, mainActivity.dp(36), 0, mainActivity.dp(36));
        noResult.setVisibility(View.GONE);

        // —— 核心功能 ——
        container.addView(Ui.firstSectionLabel(mainActivity, "核心功能"));
        // Each card is a vertical group of rows separated by Ui.divider; filterCard() tells rows
        // from dividers by type and height.
        LinearLayout card1 = Ui.card(mainActivity);
        // The preset row sits above the zoom switches and reads the zoom config at build time, so
        // its text only changes when the page is built again.
        addZoomPresetRow(mainActivity, card1);
        Ui.divider(mainActivity, card1);
        Ui.switchRow(mainActivity, card1, "fake.enable", "机型伪装", "让相机认为自己是 18 Pro Max (madrid)", R.drawable.ic_phone, switches);
        Ui.divider(mainActivity, card1);
        Ui.switchRow(mainActivity, card1, "cvtype.natural", "原色风格", "启用原色风格，使用小米原生管线", R.drawable.ic_camera, switches);
        Ui.divider(mainActivity, card1);
        Ui.switchRow(mainActivity, card1, "opengate.enable", "片门全开", "专业录像可输出 4096×3072 全画幅", R.drawable.ic_film, switches);
        Ui.divider(mainActivity, card1);
        Ui.switchRow(mainActivity, card1, "pixel.fix", "2亿像素闪退修复", "开启后 2 亿像素模式按快门不再闪退（默认开）", R.drawable.ic_pixel, switches);
        Ui.divider(mainActivity, card1);
        Ui.switchRow(mainActivity, card1, "tone.fix", "调色盘成片修复", "让调色盘效果应用到成片,不再是预览生效", R.drawable.ic_tone, switches);
        Ui.divider(mainActivity, card1);
        Ui.switchRow(mainActivity, card1, "flash.fix", "闪光灯修复", "修复闪光灯无法正常使用", R.drawable.ic_flash, switches);
        container.addView(card1);

        // —— 特色功能 ——
        container.addView(Ui.sectionLabel(mainActivity, "特色功能"));
        LinearLayout card2 = Ui.card(mainActivity);
        Ui.switchRow(mainActivity, card2, "live.supertele", "动态照片 + 超级长焦", "开着超级长焦也能拍动态照片，两者不再互斥", R.drawable.ic_livephoto, switches);
        Ui.divider(mainActivity, card2);
        Ui.switchRow(mainActivity, card2, "tilt.switch", "移轴开关", "在相机左上角显示移轴悬浮开关（圆形/平行）", R.drawable.ic_tilt, switches);
        Ui.divider(mainActivity, card2);
        Ui.switchRow(mainActivity, card2, "hdr.force", "启用HDR强制开启", "解锁 HDR 三态切换（关 / 自动 / 强制开启）", R.drawable.ic_hdr, switches);
        Ui.divider(mainActivity, card2);
        Ui.switchRow(mainActivity, card2, "zoom.sound.mute", "禁用变焦刻度音效", "静音轮盘变焦滑动时的哒哒哒刻度声，不影响其他相机音效", R.drawable.ic_zoom_mute, switches);
        Ui.divider(mainActivity, card2);
        // One-element array so the Runnable can reach the row TextView that choiceRow only returns
        // after the Runnable has been created.
        final TextView[] cardStyleHolder = new TextView[1];
        // The current style label is read once here; the picker later updates the same TextView
        // directly after a selection.
        cardStyleHolder[0] = Ui.choiceRow(mainActivity, card2, R.drawable.ic_camera_ui, "相机UI管理", "切换相机 UI 样式（原生 / 定制 / 徕卡）", legendCardStyleShort(mainActivity), null, new Runnable() {
            public void run() {
                showLegendCardStylePicker(mainActivity, cardStyleHolder[0]);
            }
        });
        container.addView(card2);

        // —— 传奇一瞬：色彩模拟 + 滤镜 ——
        container.addView(Ui.sectionLabel(mainActivity, "传奇一瞬"));
        LinearLayout passCard = Ui.card(mainActivity);
        Ui.switchRow(mainActivity, passCard, "legend.color", "色彩模拟", "让传奇一瞬正常出片", R.drawable.ic_color, switches);
        Ui.divider(mainActivity, passCard);
        addLegendFilterRows(mainActivity, passCard);
        container.addView(passCard);

        // —— 水印 ——
        container.addView(Ui.sectionLabel(mainActivity, "水印"));
        LinearLayout wmCard = Ui.card(mainActivity);
        Ui.switchRow(mainActivity, wmCard, "watermark.enable", "自定义水印", "决定水印上的品牌与机型", R.drawable.ic_watermark, switches);
        Ui.divider(mainActivity, wmCard);
        final TextView[] brandHolder = new TextView[1];
        brandHolder[0] = Ui.choiceRow(mainActivity, wmCard, 0, "品牌标识", "决定水印左边的品牌（小米 / 红米 / POCO）", brandShort(mainActivity), null, new Runnable() {
            public void run() {
                showBrandPicker(mainActivity, brandHolder[0]);
            }
        });
        Ui.divider(mainActivity, wmCard);
        Ui.editRow(mainActivity, wmCard, "watermark.name", "机型文字", "决定水印右侧的机型文字，如 18 Pro Max", edits);
        container.addView(wmCard);

        // —— 模式 ——
        container.addView(Ui.sectionLabel(mainActivity, "模式"));
        LinearLayout modeCard = Ui.card(mainActivity);
        int[] modeIcons = {R.drawable.ic_ai, R.drawable.ic_water, R.drawable.ic_clapper, R.drawable.ic_moon, R.drawable.ic_night};
        // Mode entries whose class ends in MasterLiveModuleEntry are skipped here and placed in
        // the practical-features card further down.
        for (int i = 0; i < MainActivity.MODE_PRESETS.length; i++) {
            String[] m = MainActivity.MODE_PRESETS[i];
            if (m[1].endsWith("MasterLiveModuleEntry")) continue;
            // A divider goes in only once the card already holds a row, so none appears above the
            // first mode.
            if (modeCard.getChildCount() > 0) Ui.divider(mainActivity, modeCard);
            // The icon follows the index into MODE_PRESETS, skipped entries included; indices 5
            // and above all get the star icon.
            int icon = i < 5 ? modeIcons[i] : R.drawable.ic_star;
            // The "mode:" prefix keeps these keys apart from ordinary config keys; applyValues()
            // strips it again to get the class name.
            Ui.switchRow(mainActivity, modeCard, "mode:" + m[1], m[0], m[2], icon, modeSwitches);
        }
        container.addView(modeCard);

        // —— 焦段 ——
        container.addView(Ui.sectionLabel(mainActivity, "焦段"));
        LinearLayout card3 = Ui.card(mainActivity);
        Ui.switchRow(mainActivity, card3, "zoom.enable", "焦段重映射", "按机型自动修正焦段档位，可手动微调", R.drawable.ic_zoom, switches);
        Ui.divider(mainActivity, card3);
        Ui.editRow(mainActivity, card3, "zoom_remap", "档位重映射", "格式：旧:新，逗号分隔。例：0.7:0.6,3.2:5,6.4:10", edits);
        Ui.divider(mainActivity, card3);
        Ui.editRow(mainActivity, card3, "zoom_drop", "档位剔除", "需开启焦段重映射。格式：逗号分隔。例：4.3", edits);
        Ui.divider(mainActivity, card3);
        Ui.switchRow(mainActivity, card3, "legend.zoomcycle", "档位循环修正", "修复到最大档位后继续点击会乱跳的问题", R.drawable.ic_loop, switches);
        Ui.divider(mainActivity, card3);
        Ui.editRow(mainActivity, card3, "legend.zoomcycle_stops", "循环档位表", "格式：逗号分隔。例：5,10,20", edits);
        Ui.divider(mainActivity, card3);
        Ui.editRow(mainActivity, card3, "legend.zoomcycle_min", "最低干预倍率", "低于此倍率不做循环修正。例：1.5", edits);
        Ui.divider(mainActivity, card3);
        Ui.switchRow(mainActivity, card3, "legend.prolens", "专业模式长焦修复", "修复专业模式点 5x 无法调用长焦的问题", R.drawable.ic_tele, switches);
        Ui.divider(mainActivity, card3);
        Ui.editRow(mainActivity, card3, "legend.prolens_modes", "生效模式", "默认 167（专业模式），一般无需修改", edits);
        container.addView(card3);

        // —— 实用性功能 ——
        container.addView(Ui.sectionLabel(mainActivity, "实用性功能 - 不稳定谨慎使用"));
        LinearLayout card4 = Ui.card(mainActivity);
        Ui.switchRow(mainActivity, card4, "caps.force", "传奇一瞬镜头效果", "解锁 23/35/50/75/120mm 五档双摄虚化与光圈调节 - 该功能目前仅适配 15 Pro", R.drawable.ic_lens_bokeh, switches);
        Ui.divider(mainActivity, card4);
        addLegendFocalRow(mainActivity, card4);
        Ui.divider(mainActivity, card4);
        Ui.switchRow(mainActivity, card4, "legend.bokeh.pipeline", "启用人像双摄管线", "开启后走 15 Pro 人像双摄虚化；关闭后仅保留 UI 面板，底层交由原生或其他模块接管", R.drawable.ic_dual_pipeline, switches);
        Ui.divider(mainActivity, card4);
        Ui.switchRow(mainActivity, card4, "smart.scene", "智能场景面板", "解锁拍照/录像模式场景面板（剪影/舞台/烟花/烟火）", R.drawable.ic_smart_scene, switches);
        Ui.divider(mainActivity, card4);
        // 动态照片模式开关放在实用性分区
        for (String[] m : MainActivity.MODE_PRESETS) {
            // Only the first matching preset gets a row here, since the loop stops at it.
            if (m[1].endsWith("MasterLiveModuleEntry")) {
                Ui.switchRow(mainActivity, card4, "mode:" + m[1], m[0], m[2], R.drawable.ic_motion, modeSwitches);
                break;
            }
        }
        container.addView(card4);

        // —— 模式可见性编辑 ——
        container.addView(Ui.sectionLabel(mainActivity, "模式可见性编辑"));
        LinearLayout card5 = Ui.card(mainActivity);
        // 入口行：点击后弹出列表编辑对话框
        Ui.clickRow(mainActivity, card5, "自定义显示模式", "手动填写 enable_mode 列表", new Runnable() {
            // Each entry row opens a multi-line editor for one list-valued key; saving rewrites
            // every line of that key in the config file.
            public void run() { editList("enable_mode"); }
        });
        Ui.divider(mainActivity, card5);
        Ui.clickRow(mainActivity, card5, "自定义隐藏模式", "手动填写 disable_mode 列表", new Runnable() {
            public void run() { editList("disable_mode"); }
        });
        container.addView(card5);

        // —— 高级参数 ——
        container.addView(Ui.sectionLabel(mainActivity, "高级参数"));
        LinearLayout adv = Ui.card(mainActivity);
        Ui.editRow(mainActivity, adv, "level", "传奇一瞬设备等级", "模拟的设备等级，2 为最高。影响传奇一瞬模式可用性，一般无需修改。", edits);
        Ui.divider(mainActivity, adv);
        Ui.editRow(mainActivity, adv, "raw.type", "RAW 回调类型", "0x10 为默认输出，0x11 为 MultiRawHdr。改错可能导致传奇一瞬无法拍照。", edits);
        Ui.divider(mainActivity, adv);
        Ui.editRow(mainActivity, adv, "prolens.idx_tele", "长焦镜头索引", "专业模式长焦的 roleId。4 = ultraTele（5x 潜望），一般无需修改。", edits);
        Ui.divider(mainActivity, adv);
        Ui.editRow(mainActivity, adv, "prolens.idx_wide", "主摄镜头索引", "主摄默认 1。一般无需修改。", edits);
        Ui.divider(mainActivity, adv);
        Ui.editRow(mainActivity, adv, "prolens.idx_ultra", "超广角镜头索引", "超广角默认 0。一般无需修改。", edits);
        container.addView(adv);

        // Added last so it follows every card; filterContent() skips it by identity, not by
        // position.
        container.addView(noResult);

        // —— 搜索逻辑：按关键字过滤各卡片的行，卡片无命中时连同其分区标签一起隐藏 ——
        searchEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            // The query is trimmed and lower-cased once here; containsText() lower-cases each
            // view's text the same way, so matching ignores case.
            public void afterTextChanged(Editable s) {
                String q = s == null ? "" : s.toString().trim().toLowerCase();
                searchX.setVisibility(q.isEmpty() ? View.GONE : View.VISIBLE);
                // Runs on every edit, including the clear button's reset to empty text, which
                // shows all rows and sections again.
                filterContent(container, searchBox, noResult, q);
            }
        });

        scroll.addView(container);
        // Binding after scroll.addView keeps the switch states and labels in line with the config
        // when the page first appears.
        applyValues();
        return scroll;
    }

    /** 按关键字过滤：无命中的卡片连同其前面的分区标签一起隐藏。 */
    private void filterContent(LinearLayout container, View searchBox, TextView noResult, String q) {
        // The container alternates label, card, label, card; a label is remembered until the next
        // card decides whether both show.
        int n = container.getChildCount();
        // 最近一个尚未处理的分区标签
        View curLabel = null;
        // Counts cards with at least one visible row; used only to decide on the empty-state
        // message.
        int matched = 0;
        for (int i = 0; i < n; i++) {
            View v = container.getChildAt(i);
            // The search box is itself a LinearLayout and the empty message a TextView, so without
            // these checks one would be filtered as a card and the other taken for a label.
            if (i == 0 || v == searchBox || v == noResult) continue; // 标题 / 搜索框 / 暂无结果 不参与过滤
            // Any TextView child here is taken for a section label; any LinearLayout child for a
            // card.
            if (v instanceof TextView) {
                // 分区标签：记为当前分区，随其后的卡片一同显隐
                curLabel = v;
            } else if (v instanceof LinearLayout) {
                // A card with no matching row is hidden together with its label; an empty query
                // matches every row, so everything comes back.
                LinearLayout card = (LinearLayout) v;
                boolean anyVisible = filterCard(card, q);
                card.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
                // 分区标签随卡片显隐
                if (curLabel != null) {
                    curLabel.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
                    curLabel = null;
                }
                if (anyVisible) matched++;
            }
        }
        // The message shows only when a non-empty query hid every card; an empty query always
        // hides it.
        noResult.setVisibility(!q.isEmpty() && matched == 0 ? View.VISIBLE : View.GONE);
    }

    /** 在一张卡片内过滤行：匹配 → 显示；行间分隔线只在两条可见行之间显示。返回是否有可见行。 */
    private boolean filterCard(LinearLayout card, String q) {
        // Returns true when at least one row matched. Dividers are hidden first and shown again
        // only when a matching row follows an earlier visible one.
        int n = card.getChildCount();
        int cardVisible = 0;
        // Most recent row left visible; a divider is shown only when such a row exists above the
        // current match.
        View lastVisibleRow = null;
        // 最近一个尚待决定是否显示的分隔线/间距
        View prevWasSpacerOrDividerPendingHide = null;
        // Trace with rows A, div1, B, div2, C where A and C match: A shows; div1 is pending; B
        // hides; div2 replaces div1 as pending; C shows and turns div2 on, giving A, div2, C.
        for (int j = 0; j < n; j++) {
            View child = card.getChildAt(j);
            // A plain View with height at most 2dp counts as a divider or spacer; MATCH_PARENT and
            // WRAP_CONTENT are negative constants, so a plain View with either height counts too.
            boolean isDecorative = !(child instanceof ViewGroup) && child.getLayoutParams() != null
                    && child.getLayoutParams().height <= mainActivity.dp(2); // 分隔线 / 间距带
            // Only the most recent divider is kept as pending, so earlier dividers between hidden
            // rows stay hidden.
            if (isDecorative) {
                // 装饰单元：先隐藏，后由下一条匹配行决定是否显示
                child.setVisibility(View.GONE);
                prevWasSpacerOrDividerPendingHide = child;
                continue;
            }
            // An empty query matches every row, which resets every visibility set in an earlier
            // search.
            boolean match = q.isEmpty() || containsText(child, q);
            child.setVisibility(match ? View.VISIBLE : View.GONE);
            if (match) {
                cardVisible++;
                // 装饰只在“上一可见行”与“当前行”之间有意义：上一行存在才显示
                if (lastVisibleRow != null && prevWasSpacerOrDividerPendingHide != null) {
                    // Without a visible row above, the divider stays hidden, so no card begins
                    // with a separator line.
                    prevWasSpacerOrDividerPendingHide.setVisibility(View.VISIBLE);
                }
                // Cleared after each match so a divider is never shown twice or above a later row
                // without its own divider.
                prevWasSpacerOrDividerPendingHide = null;
                lastVisibleRow = child;
            }
        }
        // The caller hides the whole card, and its label, when this is false.
        return cardVisible > 0;
    }

    /** 递归看视图（含所有 TextView 文字）是否包含 q */
    private boolean containsText(View v, String q) {
        // EditText is a TextView too, so values typed into fields also count as matches.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().toLowerCase().contains(q)) return true;
        }
        // Walks the row's whole subtree depth first and stops at the first match, so a row matches
        // on its title, summary or current value.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (containsText(g.getChildAt(i), q)) return true;
            }
        }
        return false;
    }

    /**
     * Reads the config once and sets each switch without animation before attaching its listener,
     * so setting the start state does not write anything back.
     */
    void applyValues() {
        // Each listener below writes "1" or "0" under its key; any stored value other than "1" or
        // "true" (any case) reads as off.
        Map<String, String> cfg = mainActivity.readConfig();
        for (Map.Entry<String, CapsuleSwitch> e : switches.entrySet()) {
            final String key = e.getKey();
            CapsuleSwitch sw = e.getValue();
            String v = cfg.get(key);
            boolean checked;
            // These five keys default to off when missing: they are on only for an explicit "1" or
            // "true".
            if ("live.supertele".equals(key) || "tilt.switch".equals(key) || "caps.force".equals(key) || "smart.scene".equals(key) || "zoom.sound.mute".equals(key)) {
                checked = v != null && ("1".equals(v) || "true".equalsIgnoreCase(v));
            } else {
                // Every other switch defaults to on when its key is missing, so a fresh config
                // shows them enabled.
                checked = v == null || "1".equals(v) || "true".equalsIgnoreCase(v);
            }
            sw.setCheckedImmediate(checked);
            // The key is captured per switch, so each listener writes only its own entry.
            sw.setOnCheckedChangeListener(new CapsuleSwitch.OnCheckedChangeListener() {
                public void onCheckedChanged(CapsuleSwitch sw, boolean checked) {
                    mainActivity.writeConfig(key, checked ? "1" : "0");
                    // This toggle also changes system mounts and restarts camera processes, on top
                    // of storing the flag.
                    if ("legend.bokeh.pipeline".equals(key)) applyHalDualBokehMount(checked);
                }
            });
        }
        // The enable_mode list holds mode class names; a mode switch starts on when that text
        // contains its class name.
        String enableMode = mainActivity.readRawConfig("enable_mode");
        for (Map.Entry<String, CapsuleSwitch> e : modeSwitches.entrySet()) {
            final String modeKey = e.getKey();
            // 模式开关的 key 带 “mode:” 前缀，取出实际类名匹配 enable_mode
            final String cls = modeKey.startsWith("mode:") ? modeKey.substring(5) : modeKey;
            CapsuleSwitch sw = e.getValue();
            // A plain substring test: a class name inside a longer stored entry also reads as
            // enabled.
            sw.setCheckedImmediate(enableMode.contains(cls));
            sw.setOnCheckedChangeListener(new CapsuleSwitch.OnCheckedChangeListener() {
                public void onCheckedChanged(CapsuleSwitch sw, boolean checked) {
                    // Writes go through setEnableMode with the bare class name, not through
                    // writeConfig with the prefixed key.
                    mainActivity.setEnableMode(cls, checked);
                }
            });
        }
        // Labels and the focal summary reuse the config already read, so they reflect the same
        // snapshot as the switches.
        refreshValueLabels(cfg);
        refreshLegendFocalDesc(cfg);
    }

    /**
     * 「启用人像双摄管线」：在 init 的挂载命名空间里挂载/卸载模块中的 odm 双摄虚化配置，
     * 并结束相机与相机 HAL 进程，使其重新加载。
     */
    private void applyHalDualBokehMount(final boolean enable) {
        // Shell variable for the module folder, put at the front of both scripts so each step can
        // refer to $MOD.
        final String root = "MOD=/data/adb/modules/cameratuner_hal; ";
        // The script runs inside init's mount namespace via nsenter, so the bind mounts are seen
        // by every process, not just the root shell. It is wrapped in single quotes, so it must
        // not contain a single quote itself. Enabling removes the marker, stops the camera app and
        // HAL processes, bind-mounts each module JSON over its system file when both exist, and
        // kills the HAL again so it reloads them. Disabling creates the marker and unmounts both
        // files instead.
        final String cmd = "nsenter -t 1 -m -- sh -c '" + (enable
                ? root + "[ -d \"$MOD\" ] && rm -f \"$MOD/disable_dualbokeh\"; "
                + "am force-stop com.android.camera 2>/dev/null; "
                + "killall -9 vendor.qti.camera.provider-service_64 camerahalserver 2>/dev/null; "
                + "for f in dualbokehpreview.json dualbokehsnapshot.json; do "
                + "SRC=\"$MOD/odm/etc/camera/xiaomi/$f\"; DST=\"/odm/etc/camera/xiaomi/$f\"; "
                + "if [ -f \"$SRC\" ] && [ -f \"$DST\" ]; then "
                + "chmod 0644 \"$SRC\"; chcon u:object_r:vendor_configs_file:s0 \"$SRC\" 2>/dev/null; "
                + "umount -l \"$DST\" 2>/dev/null; mount --bind \"$SRC\" \"$DST\"; "
                + "fi; done; "
                + "killall -9 vendor.qti.camera.provider-service_64 camerahalserver 2>/dev/null; "
                + "true"
                : root + "[ -d \"$MOD\" ] && touch \"$MOD/disable_dualbokeh\"; "
                + "am force-stop com.android.camera 2>/dev/null; "
                + "killall -9 vendor.qti.camera.provider-service_64 camerahalserver 2>/dev/null; "
                + "umount -l /odm/etc/camera/xiaomi/dualbokehpreview.json 2>/dev/null; "
                + "umount -l /odm/etc/camera/xiaomi/dualbokehsnapshot.json 2>/dev/null; "
                + "killall -9 vendor.qti.camera.provider-service_64 camerahalserver 2>/dev/null; "
                + "true")
                + "'";
        // The trailing "true" makes the script end with success even when kill or umount found
        // nothing; the toast is shown from the callback handed to execRootAsync.
        mainActivity.execRootAsync(cmd, new Runnable() {
            public void run() {
                Toast.makeText(mainActivity, enable ? "人像双摄管线与 HAL 节点已热启用" : "人像双摄管线与 HAL 节点已热卸载", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps only whole numbers found in LEGEND_FOCALS, in their order in the string, with
     * duplicates dropped. "35, 75, 90, x" gives {35, 75}; null, blank or no valid value gives all
     * five.
     */
    private Set<Integer> parseEnabledLegendFocals(String value) {
        Set<Integer> out = new LinkedHashSet<>();
        // Each part is parsed alone, so a bad part is skipped without dropping the valid ones.
        if (value != null && !value.trim().isEmpty()) {
            String[] parts = value.split(",");
            for (String part : parts) {
                try {
                    int focal = Integer.parseInt(part.trim());
                    // Values outside the five known focal lengths are ignored rather than stored.
                    for (int known : LEGEND_FOCALS) {
                        if (known == focal) out.add(focal);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // An empty result falls back to every focal length, so callers always get at least one.
        if (out.isEmpty()) {
            for (int focal : LEGEND_FOCALS) {
                out.add(focal);
            }
        }
        return out;
    }

    /**
     * Lists enabled focals in LEGEND_FOCALS order, not set order: {75, 35} becomes "已启用：35 /
     * 75mm（点击自选）".
     */
    private String formatLegendFocalSummary(Set<Integer> enabled) {
        StringBuilder sb = new StringBuilder("已启用：");
        boolean first = true;
        // A flag, not a trailing trim, keeps " / " only between entries.
        for (int focal : LEGEND_FOCALS) {
            if (enabled.contains(focal)) {
                if (!first) sb.append(" / ");
                sb.append(focal);
                first = false;
            }
        }
        sb.append("mm（点击自选）");
        return sb.toString();
    }

    /**
     * Reads legend.bokeh.lenses from the given map; a null map gives the all-five default through
     * the parser.
     */
    private void refreshLegendFocalDesc(Map<String, String> cfg) {
        // Calls before the focal row exists, such as from applyValues() during an early rebuild,
        // do nothing.
        if (legendFocalDescView == null) return;
        Set<Integer> enabled = parseEnabledLegendFocals(cfg != null ? cfg.get("legend.bokeh.lenses") : null);
        legendFocalDescView.setText(formatLegendFocalSummary(enabled));
    }

    /**
     * Builds the clickable focal row; its summary TextView is kept in legendFocalDescView so later
     * saves can update it in place.
     */
    private void addLegendFocalRow(final MainActivity mainActivity, final LinearLayout card) {
        LinearLayout r = new LinearLayout(mainActivity);
        r.setOrientation(LinearLayout.HORIZONTAL);
        r.setGravity(Gravity.CENTER_VERTICAL);
        r.setPadding(mainActivity.dp(20), mainActivity.dp(15), mainActivity.dp(16), mainActivity.dp(15));
        r.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLegendFocalDialog();
            }
        });

        LinearLayout text = new LinearLayout(mainActivity);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView t = new TextView(mainActivity);
        t.setText("传奇一瞬启用焦段");
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setTextColor(0xFF1C1C1E);
        text.addView(t);
        TextView d = new TextView(mainActivity);
        d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        d.setTextColor(0xFF8E8A94);
        d.setPadding(0, mainActivity.dp(3), 0, 0);
        // Stored before the refresh call below, because refreshLegendFocalDesc() returns early
        // while the field is null.
        legendFocalDescView = d;
        // Reads the config again here rather than taking a map, so the summary is right before
        // applyValues() runs.
        refreshLegendFocalDesc(mainActivity.readConfig());
        text.addView(d);
        r.addView(text);

        TextView chev = new TextView(mainActivity);
        chev.setText("›");
        chev.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        chev.setTextColor(0xFFC7C7CC);
        chev.setPadding(mainActivity.dp(8), 0, 0, 0);
        r.addView(chev);
        card.addView(r);
    }

    /**
     * Edits happen only on the dialog's switches; nothing is written until Save, so Cancel leaves
     * the stored list as it was.
     */
    private void showLegendFocalDialog() {
        Map<String, String> cfg = mainActivity.readConfig();
        // The starting state is never empty, because the parser falls back to all five focal
        // lengths.
        final Set<Integer> enabled = parseEnabledLegendFocals(cfg.get("legend.bokeh.lenses"));
        // Filled in the row loop below; the preset buttons and listeners read it only after the
        // loop has ended.
        final CapsuleSwitch[] focalSwitches = new CapsuleSwitch[LEGEND_FOCALS.length];
        final LinearLayout content = new LinearLayout(mainActivity);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout presets = new LinearLayout(mainActivity);
        presets.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plp.bottomMargin = mainActivity.dp(8);
        presets.setLayoutParams(plp);
        String[] presetTexts = {"全选五档", "原生 35 · 75mm"};
        for (int i = 0; i < presetTexts.length; i++) {
            // Index 0 is the select-all button; index 1 keeps only the 35mm and 75mm entries.
            final boolean full = i == 0;
            TextView p = new TextView(mainActivity);
            p.setText(presetTexts[i]);
            p.setSingleLine(true);
            p.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
            p.setTextColor(0xFFE0567C);
            p.setGravity(Gravity.CENTER);
            p.setPadding(mainActivity.dp(12), mainActivity.dp(6), mainActivity.dp(12), mainActivity.dp(6));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x1AE0567C);
            bg.setCornerRadius(mainActivity.dp(12));
            p.setBackground(bg);
            LinearLayout.LayoutParams plpBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) plpBtn.leftMargin = mainActivity.dp(8);
            p.setLayoutParams(plpBtn);
            p.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 先打开目标焦段，再关闭其余焦段，避免中途一个都不剩
                    for (int idx = 0; idx < LEGEND_FOCALS.length; idx++) {
                        // Turning on comes first because each switch listener re-checks itself if
                        // it would leave none on; switching off first could hit that guard and
                        // leave a wrong mix.
                        int f = LEGEND_FOCALS[idx];
                        boolean want = full || f == 35 || f == 75;
                        if (want) focalSwitches[idx].setChecked(true);
                    }
                    // Second pass turns off the unwanted focals once every wanted one is already
                    // on, so at least one stays checked throughout.
                    for (int idx = 0; idx < LEGEND_FOCALS.length; idx++) {
                        int f = LEGEND_FOCALS[idx];
                        boolean want = full || f == 35 || f == 75;
                        if (!want) focalSwitches[idx].setChecked(false);
                    }
                }
            });
            presets.addView(p);
        }
        content.addView(presets);

        // Each switch's index matches LEGEND_FOCALS, so Save can map checked switches back to
        // focal lengths.
        for (int i = 0; i < LEGEND_FOCALS.length; i++) {
            if (i > 0) {
                View div = new View(mainActivity);
                div.setBackgroundColor(0x0F000000);
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(1));
                content.addView(div, dlp);
            }
            LinearLayout row = new LinearLayout(mainActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(mainActivity.dp(4), mainActivity.dp(11), mainActivity.dp(4), mainActivity.dp(11));

            LinearLayout text = new LinearLayout(mainActivity);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView name = new TextView(mainActivity);
            name.setText(LEGEND_FOCAL_NAMES[i]);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(0xFF1C1C1E);
            text.addView(name);
            TextView sub = new TextView(mainActivity);
            sub.setText(LEGEND_FOCAL_SUBS[i]);
            sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            sub.setTextColor(0xFF8E8A94);
            sub.setPadding(0, mainActivity.dp(2), 0, 0);
            text.addView(sub);
            row.addView(text);

            CapsuleSwitch sw = new CapsuleSwitch(mainActivity);
            sw.setAccentColor(0xFFE0567C);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mainActivity.dp(52), mainActivity.dp(32));
            sw.setLayoutParams(lp);
            // Set without a listener yet, so the starting state never triggers the minimum-one
            // guard.
            sw.setCheckedImmediate(enabled.contains(LEGEND_FOCALS[i]));
            // Guards direct taps on the switch: if turning one off leaves none checked, it turns
            // itself back on and shows a toast.
            sw.setOnCheckedChangeListener(new CapsuleSwitch.OnCheckedChangeListener() {
                public void onCheckedChanged(CapsuleSwitch sw, boolean checked) {
                    // Only turning off can break the at-least-one rule, so turning on is never
                    // checked.
                    if (!checked) {
                        int checkedCount = 0;
                        for (CapsuleSwitch item : focalSwitches) {
                            if (item != null && item.isChecked()) checkedCount++;
                        }
                        // The count is taken after this switch has already gone off, so zero means
                        // it was the last one.
                        if (checkedCount == 0) {
                            sw.setChecked(true);
                            Toast.makeText(mainActivity, "请至少保留一个启用焦段", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            focalSwitches[i] = sw;
            row.addView(sw);
            final int index = i;
            // Tapping the row toggles its switch; the count here is taken before the change, so
            // one or fewer means this switch is the last one on.
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CapsuleSwitch s = focalSwitches[index];
                    boolean on = !s.isChecked();
                    if (!on) {
                        int checkedCount = 0;
                        for (CapsuleSwitch item : focalSwitches) {
                            if (item != null && item.isChecked()) checkedCount++;
                        }
                        // Returns before toggling, so the switch listener's own restore never runs
                        // in this path.
                        if (checkedCount <= 1) {
                            Toast.makeText(mainActivity, "请至少保留一个启用焦段", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    s.setChecked(on);
                }
            });
            content.addView(row);
        }

        // Save writes the checked focals, refreshes the row summary and tells the user the camera
        // must restart.
        TunerDialog.create(mainActivity)
                .title("选择启用焦段")
                .customView(content)
                .negative("取消", null)
                .positive("保存", new TunerDialog.OnAction() {
                    public void onClick(TunerDialog dialog) {
                        StringBuilder sb = new StringBuilder();
                        // Joined in LEGEND_FOCALS order with commas, e.g. 23 and 75 checked gives
                        // "23,75".
                        for (int i = 0; i < LEGEND_FOCALS.length; i++) {
                            if (focalSwitches[i].isChecked()) {
                                if (sb.length() > 0) sb.append(",");
                                sb.append(LEGEND_FOCALS[i]);
                            }
                        }
                        // Fallback if nothing is checked, so the key is never saved empty.
                        if (sb.length() == 0) sb.append("35,75");
                        // Writes first, then reads the config back for the summary, so the row
                        // shows what was stored.
                        mainActivity.writeConfig("legend.bokeh.lenses", sb.toString());
                        refreshLegendFocalDesc(mainActivity.readConfig());
                        Toast.makeText(mainActivity, "已保存，重启相机生效", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Finds every view under the content root tagged "value:<key>" and shows that key's value, or
     * "未设置" when the key is missing.
     */
    void refreshValueLabels(Map<String, String> cfg) {
        ViewGroup root = mainActivity.getContentRoot();
        if (root == null) return;
        List<View> all = new ArrayList<>();
        collectViews(root, all);
        for (View v : all) {
            Object tag = v.getTag();
            if (!(tag instanceof String)) continue;
            String tStr = (String) tag;
            if (!tStr.startsWith("value:")) continue;
            // "value:" is six characters, so the tag "value:level" gives the key "level".
            String key = tStr.substring(6);
            // A missing key shows "未设置"; an empty stored value shows as empty text.
            String val = cfg.get(key);
            ((TextView) v).setText(val == null ? "未设置" : val);
        }
    }

    /**
     * Adds the view before its children, so the list is in pre-order and includes the root itself.
     */
    private void collectViews(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectViews(g.getChildAt(i), out);
        }
    }

    /**
     * Shows the raw config value of a list key in an editable dialog; Save splits the text on
     * newlines and hands each line to saveList().
     */
    void editList(final String key) {
        final EditText input = new EditText(mainActivity);
        input.setHint("每行一个类全名");
        input.setMinLines(6);
        input.setGravity(Gravity.TOP);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        input.setText(mainActivity.readRawConfig(key));
        // The dialog's editable text is pre-filled from the raw config, so saving unchanged text
        // writes back the same entries.
        TunerDialog.create(mainActivity)
                .title(key)
                .editable(mainActivity.readRawConfig(key))
                .negative("取消", null)
                .positive("保存", new TunerDialog.OnAction() {
                    public void onClick(TunerDialog dialog) {
                        EditText e = dialog.getEditText();
                        String text = e == null ? "" : e.getText().toString();
                        // Lines are split on "\n" only; blanks are dropped later in saveList().
                        saveList(key, text.split("\n"));
                    }
                })
                .show();
    }

    /**
     * Rewrites the config file with every line for this key removed and one "key=item" line per
     * non-blank item added at the end. For key enable_mode, file "enable_mode=a" and "level=2"
     * with items "b", " ", "c " gives "level=2", "enable_mode=b", "enable_mode=c".
     */
    void saveList(String key, String[] items) {
        File dir = new File(MainActivity.CONF_DIR);
        if (!dir.exists()) dir.mkdirs();
        File f = new File(MainActivity.CONF_PATH);
        List<String> kept = new ArrayList<>();
        // When the file is missing, only the new key lines are written.
        if (f.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The check ignores leading spaces but needs the exact "key=" prefix, so a key
                    // that merely starts with the same letters is kept.
                    if (!line.trim().startsWith(key + "=")) kept.add(line);
                }
            } catch (Throwable ignored) {
            }
        }
        // Each item is trimmed and blank items are dropped, so an empty dialog removes the key
        // entirely.
        for (String item : items) {
            String trimmed = item.trim();
            // A list is stored as one line per value under the same key, not as a single joined
            // value.
            if (!trimmed.isEmpty()) kept.add(key + "=" + trimmed);
        }
        // The file is overwritten in full; the toast reports success only once every line has been
        // written.
        try (FileWriter writer = new FileWriter(f)) {
            for (String line : kept) {
                writer.write(line);
                writer.write("\n");
            }
            Toast.makeText(mainActivity, "已保存", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(mainActivity, "保存失败：" + t, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works out which zoom preset, if any, matches the stored remap and drop values, then builds a
     * row whose summary and badge show that result.
     */
    private void addZoomPresetRow(final MainActivity mainActivity, final LinearLayout card) {
        Map<String, String> cfg = mainActivity.readConfig();
        final String curRemap = cfg.get("zoom_remap");
        final ZoomPresets.Preset device = ZoomPresets.current();
        String curDrop = cfg.get("zoom_drop");
        final ZoomPresets.Preset storedPreset = ZoomPresets.byDevice(cfg.get("zoom.preset"));
        // The stored preset only counts if both current remap and drop strings still match it;
        // editing the fields by hand drops it.
        ZoomPresets.Preset selected = (storedPreset != null && ZoomPresets.matchesBoth(curRemap, curDrop, storedPreset)) ? storedPreset : null;
        // Otherwise the first preset in ALL that matches both strings is taken, but only when a
        // remap is set at all.
        if (selected == null && curRemap != null && !curRemap.trim().isEmpty()) {
            for (ZoomPresets.Preset p : ZoomPresets.ALL) {
                if (ZoomPresets.matchesBoth(curRemap, curDrop, p)) {
                    selected = p;
                    break;
                }
            }
        }

        LinearLayout r = new LinearLayout(mainActivity);
        r.setOrientation(LinearLayout.HORIZONTAL);
        r.setGravity(Gravity.CENTER_VERTICAL);
        r.setPadding(mainActivity.dp(20), mainActivity.dp(16), mainActivity.dp(16), mainActivity.dp(16));

        LinearLayout text = new LinearLayout(mainActivity);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView t = new TextView(mainActivity);
        t.setText("机型预设");
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setTextColor(0xFF1C1C1E);
        text.addView(t);
        TextView d = new TextView(mainActivity);
        String desc;
        if (selected != null) desc = "已套用 " + selected.display + "，点击更换";
        else if (curRemap != null && !curRemap.trim().isEmpty()) desc = "当前为自定义焦段，点击选择预设";
        else if (device != null) desc = "检测到 " + device.display + "，点击套用";
        else desc = "选择机型，一键填入焦段映射";
        // Priority: an applied preset, then a custom remap, then the detected device, then a
        // generic prompt.
        d.setText(desc);
        d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        d.setTextColor(0xFF8E8A94);
        d.setPadding(0, mainActivity.dp(3), 0, 0);
        text.addView(d);
        r.addView(text);

        // The badge shows the applied preset with a check mark in green, or else the detected
        // device in grey; with neither, no badge is added.
        if (selected != null || device != null) {
            ZoomPresets.Preset show = selected != null ? selected : device;
            boolean applied = selected != null;
            TextView badge = new TextView(mainActivity);
            badge.setText(applied ? "✓ " + show.display : show.display);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            GradientDrawable bd = new GradientDrawable();
            if (applied) {
                bd.setColor(0x1A34C759);
                badge.setTextColor(0xFF1A9E45);
            } else {
                bd.setColor(0x0D000000);
                badge.setTextColor(0xFF9A9A9E);
            }
            bd.setCornerRadius(mainActivity.dp(9));
            badge.setBackground(bd);
            badge.setPadding(mainActivity.dp(9), mainActivity.dp(3), mainActivity.dp(9), mainActivity.dp(3));
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            blp.leftMargin = mainActivity.dp(10);
            badge.setLayoutParams(blp);
            r.addView(badge);
        }

        // The device found at build time is passed on, so the dialog can mark it without detecting
        // it again.
        r.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPresetDialog(mainActivity, device);
            }
        });
        card.addView(r);
    }

    /**
     * Selection is worked out again from the config each time, since the remap may have changed
     * after the row was built.
     */
    private void showPresetDialog(final MainActivity mainActivity, final ZoomPresets.Preset device) {
        Map<String, String> cfg = mainActivity.readConfig();
        String curRemap = cfg.get("zoom_remap");
        String curDrop = cfg.get("zoom_drop");
        // Same rule as the row: the stored preset is kept only while the current remap and drop
        // strings match it.
        ZoomPresets.Preset selected = ZoomPresets.byDevice(cfg.get("zoom.preset"));
        // A stale preset is dropped here before the search through ALL.
        if (selected != null && !ZoomPresets.matchesBoth(curRemap, curDrop, selected)) selected = null;
        if (selected == null && curRemap != null && !curRemap.trim().isEmpty()) {
            for (ZoomPresets.Preset p : ZoomPresets.ALL) {
                if (ZoomPresets.matchesBoth(curRemap, curDrop, p)) {
                    selected = p;
                    break;
                }
            }
        }

        // Translucent theme plus a transparent window background let the rounded white panel show
        // without a frame.
        final Dialog dlg = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(mainActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(mainActivity.dp(8), mainActivity.dp(18), mainActivity.dp(8), mainActivity.dp(10));
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xFFFFFFFF);
        panel.setCornerRadius(mainActivity.dp(22));
        box.setBackground(panel);

        TextView title = new TextView(mainActivity);
        title.setText("选择机型预设");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(0xFF1C1C1E);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setPadding(mainActivity.dp(14), 0, mainActivity.dp(14), mainActivity.dp(10));
        box.addView(title);

        TextView sub = new TextView(mainActivity);
        sub.setText("选中后自动填入焦段映射，可再手动修改");
        sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        sub.setTextColor(0xFF8E8E93);
        sub.setPadding(mainActivity.dp(14), 0, mainActivity.dp(14), mainActivity.dp(8));
        box.addView(sub);

        ScrollView sv = new ScrollView(mainActivity);
        sv.setVerticalScrollBarEnabled(false);
        sv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        LinearLayout list = new LinearLayout(mainActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, mainActivity.dp(2), 0, mainActivity.dp(2));

        // Presets are compared by reference, so the device and selected markers rely on both
        // coming from the same ALL entries.
        for (int i = 0; i < ZoomPresets.ALL.length; i++) {
            ZoomPresets.Preset p = ZoomPresets.ALL[i];
            final boolean isDevice = device != null && device == p;
            final boolean isSel = selected != null && selected == p;

            LinearLayout item = new LinearLayout(mainActivity);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(mainActivity.dp(14), mainActivity.dp(13), mainActivity.dp(14), mainActivity.dp(13));
            GradientDrawable ib = new GradientDrawable();
            // Green for the preset in use, orange for the detected device; in use wins when both
            // apply.
            if (isSel) ib.setColor(0x1434C759);
            else if (isDevice) ib.setColor(0x14FF6B00);
            else ib.setColor(0x00000000);
            ib.setCornerRadius(mainActivity.dp(12));
            item.setBackground(ib);

            TextView name = new TextView(mainActivity);
            name.setText(p.display);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (isSel) {
                name.setTextColor(0xFF1A9E45);
                name.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else if (isDevice) {
                name.setTextColor(0xFFE85D00);
                name.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                name.setTextColor(0xFF1C1C1E);
            }
            name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            item.addView(name);

            LinearLayout badges = new LinearLayout(mainActivity);
            badges.setOrientation(LinearLayout.HORIZONTAL);
            badges.setGravity(Gravity.CENTER_VERTICAL);
            if (isDevice) {
                TextView b = new TextView(mainActivity);
                b.setText("当前设备");
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                b.setTextColor(0xFFE85D00);
                GradientDrawable bb = new GradientDrawable();
                bb.setColor(0x1AE85D00);
                bb.setCornerRadius(mainActivity.dp(8));
                b.setBackground(bb);
                b.setPadding(mainActivity.dp(7), mainActivity.dp(2), mainActivity.dp(7), mainActivity.dp(2));
                badges.addView(b);
            }
            if (isSel) {
                TextView b = new TextView(mainActivity);
                b.setText("✓ 使用中");
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                b.setTextColor(0xFF1A9E45);
                GradientDrawable bb = new GradientDrawable();
                bb.setColor(0x1A34C759);
                bb.setCornerRadius(mainActivity.dp(8));
                b.setBackground(bb);
                b.setPadding(mainActivity.dp(7), mainActivity.dp(2), mainActivity.dp(7), mainActivity.dp(2));
                LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                blp.leftMargin = mainActivity.dp(6);
                b.setLayoutParams(blp);
                badges.addView(b);
            }
            // Rows with neither badge show the preset's target zoom values instead, e.g. "0.6 / 5
            // / 10".
            if (!isDevice && !isSel) {
                TextView eq = new TextView(mainActivity);
                eq.setText(joinFloats(p.target));
                eq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                eq.setTextColor(0xFFAEAEB2);
                badges.addView(eq);
            }
            item.addView(badges);

            final int idx = i;
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissed before writing so the dialog is gone before the page refreshes.
                    dlg.dismiss();
                    ZoomPresets.Preset pick = ZoomPresets.ALL[idx];
                    // Remap, drop, cycle stops and the preset's device name are written together,
                    // so the next selection check finds a match on both strings.
                    mainActivity.writeConfig("zoom_remap", pick.toRemapString());
                    mainActivity.writeConfig("zoom_drop", pick.toDropString());
                    mainActivity.writeConfig("legend.zoomcycle_stops", pick.toCycleString());
                    mainActivity.writeConfig("zoom.preset", pick.device);
                    mainActivity.refreshCurrentPage();
                    Toast.makeText(mainActivity, "已套用 " + pick.display + " 焦段", Toast.LENGTH_SHORT).show();
                }
            });
            list.addView(item);
        }

        View line = new View(mainActivity);
        line.setBackgroundColor(0x1A000000);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(1));
        llp.leftMargin = mainActivity.dp(14);
        llp.rightMargin = mainActivity.dp(14);
        llp.topMargin = mainActivity.dp(6);
        llp.bottomMargin = mainActivity.dp(6);
        list.addView(line, llp);

        LinearLayout custom = new LinearLayout(mainActivity);
        custom.setOrientation(LinearLayout.VERTICAL);
        custom.setPadding(mainActivity.dp(14), mainActivity.dp(12), mainActivity.dp(14), mainActivity.dp(12));
        TextView ct = new TextView(mainActivity);
        ct.setText("自定义");
        ct.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ct.setTextColor(0xFF1C1C1E);
        custom.addView(ct);
        TextView cs = new TextView(mainActivity);
        cs.setText("手动填写下方「档位重映射」，此处不改动");
        cs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        cs.setTextColor(0xFF8E8E93);
        custom.addView(cs);
        // The custom entry only closes the dialog; the remap fields stay as they are.
        custom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        list.addView(custom);

        sv.addView(list);
        box.addView(sv);

        dlg.setContentView(box);
        // The window may be null, in which case the dialog shows with its default size and no dim.
        Window w = dlg.getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.dimAmount = 0.5f;
            // Width is the screen width minus 48dp, a 24dp margin each side; height wraps the
            // panel.
            lp.width = mainActivity.getResources().getDisplayMetrics().widthPixels - mainActivity.dp(48);
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            w.setDimAmount(0.5f);
        }
        dlg.show();
    }

    /**
     * Joins values with " / ", printing whole numbers without decimals: {0.6, 5.0, 10.0} gives
     * "0.6 / 5 / 10".
     */
    private static String joinFloats(float[] arr) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) b.append(" / ");
            float v = arr[i];
            // A value within 1e-4 of an integer is printed as that integer, so float noise such as
            // 4.99999 shows as 5.
            if (Math.abs(v - Math.round(v)) < 1e-4f) b.append(Math.round(v));
            else b.append(v);
        }
        return b.toString();
    }

    /**
     * Adds one picker row per filter style and a reset row; each summary is read once here, so a
     * change shows only after the page is rebuilt.
     */
    private void addLegendFilterRows(final MainActivity mainActivity, final LinearLayout card) {
        Map<String, String> cfg = mainActivity.readConfig();
        String[] keys = {"legend.filter.m3", "legend.filter.m10r", "legend.filter.m9"};
        String[] titles = {"黑白胶片", "当代经典", "传奇 CCD"};
        int[] defaults = {86, 73, 84};
        // keys, titles and defaults are parallel arrays of three, matched by index.
        for (int i = 0; i < 3; i++) {
            final String key = keys[i];
            int cur = defaults[i];
            String v = cfg.get(key);
            // A missing, empty or unparseable value keeps the default for that style.
            if (v != null && !v.isEmpty()) {
                try {
                    cur = Integer.parseInt(v.trim());
                } catch (Throwable ignored) {
                }
            }
            // Copied to a final local so the Runnable can pass the starting option to the picker.
            final int curOpt = cur;
            Ui.clickRow(mainActivity, card, titles[i], "当前：" + FilterPicker.nameOf(cur) + "（点击更换）", new Runnable() {
                public void run() {
                    FilterPicker.show(mainActivity, key, curOpt);
                }
            });
            // Dividers go between the three filter rows only; the one after the loop separates the
            // reset row.
            if (i < 2) Ui.divider(mainActivity, card);
        }
        Ui.divider(mainActivity, card);
        // Writes the same numbers as the defaults array, by key: m3 86, m9 84, m10r 73, then
        // refreshes the page so the summaries update.
        Ui.clickRow(mainActivity, card, "恢复默认滤镜", "三个风格恢复成 黑白400 / 自然 / 柯达64", new Runnable() {
            public void run() {
                mainActivity.writeConfig("legend.filter.m3", String.valueOf(86));
                mainActivity.writeConfig("legend.filter.m9", String.valueOf(84));
                mainActivity.writeConfig("legend.filter.m10r", String.valueOf(73));
                mainActivity.refreshCurrentPage();
                Toast.makeText(mainActivity, "已恢复默认滤镜", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 水印「品牌标识」当前值的显示文本：空 → 跟随原生，其余直接用其文本。 */
    private String brandShort(MainActivity m) {
        // Whitespace is trimmed, so a value of spaces shows as following the camera.
        String v = m.readRawConfig("watermark.brand");
        if (v == null || v.trim().isEmpty()) return "跟随原生";
        return v.trim();
    }

    /** 品牌标识单选框：空=跟随原生；其余为品牌文本键（XIAOMI / Redmi / POCO）。 */
    private void showBrandPicker(final MainActivity m, final TextView desc) {
        // values, labels and subs are matched by index; the empty value means leave the brand
        // unchanged.
        final String[] values = {"", "XIAOMI", "Redmi", "POCO"};
        final String[] labels = {"跟随相机原生", "XIAOMI（小米）", "Redmi（红米）", "POCO"};
        final String[] subs = {"不改动，logo 用相机原生品牌", "小米品牌图", "红米品牌图", "POCO 品牌图"};
        String cur = m.readRawConfig("watermark.brand");
        cur = cur == null ? "" : cur.trim();
        int selIdx = 0;
        // An unknown stored value selects nothing in the loop, so index 0, "follow the camera", is
        // shown checked.
        for (int i = 0; i < values.length; i++) { if (values[i].equals(cur)) { selIdx = i; break; } }

        // One-element holder so the row listeners, created before the dialog, can dismiss it once
        // it exists.
        final TunerDialog[] dRef = new TunerDialog[1];
        final TextView[] boxes = new TextView[4];
        LinearLayout content = new LinearLayout(m);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(m);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(m.dp(4), m.dp(11), m.dp(4), m.dp(11));
            LinearLayout text = new LinearLayout(m);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView t = new TextView(m);
            t.setText(labels[i]);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
            t.setTextColor(0xFF1C1C1E);
            text.addView(t);
            TextView s = new TextView(m);
            s.setText(subs[i]);
            s.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            s.setTextColor(0xFF8E8A94);
            s.setPadding(0, m.dp(3), 0, 0);
            text.addView(s);
            row.addView(text);
            TextView box = new TextView(m);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            box.setTextColor(0xFFFFFFFF);
            box.setTypeface(Typeface.DEFAULT_BOLD);
            box.setIncludeFontPadding(false);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(m.dp(22), m.dp(22));
            blp.leftMargin = m.dp(10);
            box.setLayoutParams(blp);
            // Only the stored choice gets the filled box; selecting writes and closes rather than
            // moving the check mark.
            applyBrandBox(m, box, i == selIdx);
            boxes[i] = box;
            row.addView(box);
            final int idx = i;
            // A tap saves at once, updates the row text to match brandShort()'s format and closes
            // the dialog; there is no separate confirm step.
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m.writeConfig("watermark.brand", values[idx]);
                    desc.setText(values[idx].isEmpty() ? "跟随原生" : values[idx]);
                    Toast.makeText(m, "已保存，重启相机后生效", Toast.LENGTH_SHORT).show();
                    if (dRef[0] != null) dRef[0].dismiss();
                }
            });
            content.addView(row);
            if (i < 3) {
                View div = new View(m);
                div.setBackgroundColor(0x0C000000);
                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m.dp(1));
                lp0.leftMargin = m.dp(4);
                lp0.rightMargin = m.dp(4);
                content.addView(div, lp0);
            }
        }
        // Only a Cancel button is given, since picking a row already saves.
        dRef[0] = TunerDialog.create(m).title("品牌标识").customView(content).negative("取消", null);
        dRef[0].show();
    }

    /** 画单选框：选中 → 实心主题色 + 白色对勾；未选 → 空心灰色空框（不显示对勾）。 */
    private void applyBrandBox(MainActivity m, TextView box, boolean selected) {
        // Shared by both pickers: a filled accent square with a white check when selected, an
        // empty outlined square when not.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(m.dp(7));
        if (selected) {
            bg.setColor(0xFFE0567C);
            box.setText("✓");
        } else {
            bg.setColor(0x00000000);
            // Stroke width is 1.5dp cut to whole pixels: with dp(1) = 3 it becomes 4.
            bg.setStroke((int) (m.dp(1) * 1.5f), 0x33000000);
            box.setText("");
        }
        box.setBackground(bg);
    }

    /** 相机UI样式当前值的显示文本：custom = 定制，leica = 徕卡，其余 = 原生。 */
    private String legendCardStyleShort(MainActivity m) {
        // Only "custom" and the third style value get their own label; a missing key, "default" or
        // anything else shows the stock label.
        Map<String, String> cfg = m.readConfig();
        String s = cfg.get("legend.card.style");
        if ("custom".equals(s)) return "定制样式";
        if ("leica".equals(s)) return "徕卡样式";
        return "原生样式";
    }

    /**
     * Same pick-to-save flow as the brand picker: a tap writes legend.card.style, updates the row
     * label and closes the dialog.
     */
    private void showLegendCardStylePicker(final MainActivity m, final TextView desc) {
        final String[] values = {"default", "custom", "leica"};
        final String[] labels = {"原生样式", "定制样式", "徕卡样式"};
        final String[] subs = {"无改动 保持原厂样式", "部分原生UI＆滤镜+徕卡UI", "完整徕卡版UI+滤镜"};
        String cur = m.readConfig().get("legend.card.style");
        int selIdx = 0;
        // A missing or unknown stored value leaves index 0, the stock style, checked.
        for (int i = 0; i < values.length; i++) { if (values[i].equals(cur)) { selIdx = i; break; } }

        // Holder for the dialog so row listeners made before it can dismiss it.
        final TunerDialog[] dRef = new TunerDialog[1];
        LinearLayout content = new LinearLayout(m);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(m);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(m.dp(4), m.dp(11), m.dp(4), m.dp(11));
            LinearLayout text = new LinearLayout(m);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView t = new TextView(m);
            t.setText(labels[i]);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
            t.setTextColor(0xFF1C1C1E);
            text.addView(t);
            TextView s = new TextView(m);
            s.setText(subs[i]);
            s.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            s.setTextColor(0xFF8E8A94);
            s.setPadding(0, m.dp(3), 0, 0);
            text.addView(s);
            row.addView(text);
            TextView box = new TextView(m);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            box.setTextColor(0xFFFFFFFF);
            box.setTypeface(Typeface.DEFAULT_BOLD);
            box.setIncludeFontPadding(false);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(m.dp(22), m.dp(22));
            blp.leftMargin = m.dp(10);
            box.setLayoutParams(blp);
            // Reuses the brand picker's box drawing, so both pickers look the same.
            applyBrandBox(m, box, i == selIdx);
            row.addView(box);
            final int idx = i;
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m.writeConfig("legend.card.style", values[idx]);
                    desc.setText(labels[idx]);
                    Toast.makeText(m, "已保存，重启相机后生效", Toast.LENGTH_SHORT).show();
                    if (dRef[0] != null) dRef[0].dismiss();
                }
            });
            content.addView(row);
            if (i < 2) {
                View div = new View(m);
                div.setBackgroundColor(0x0C000000);
                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m.dp(1));
                lp0.leftMargin = m.dp(4);
                lp0.rightMargin = m.dp(4);
                content.addView(div, lp0);
            }
        }
        // Passed null label and null action for the positive button; picking a row is what saves
        // the choice.
        dRef[0] = TunerDialog.create(m).title("相机UI管理").customView(content).positive(null, null);
        dRef[0].show();
    }


}
