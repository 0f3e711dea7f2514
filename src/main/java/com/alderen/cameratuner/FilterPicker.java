/*
 * Names the legend-mode filter codes and offers them in a single-choice dialog. Picking one writes
 * its code under the given config key and rebuilds the page so the row shows the new name.
 */
package com.alderen.cameratuner;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 传奇一瞬滤镜选择 */
final class FilterPicker {

    private FilterPicker() {}

    static final int[] CODES = {86, 73, 84};
    static final String[] NAMES = {"黑白400", "自然", "柯达64"};

    /** 未知代码显示为数字本身 */
    static String nameOf(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) return NAMES[i];
        }
        return String.valueOf(code);
    }

    static void show(final MainActivity m, final String key, int current) {
        final TunerDialog[] dRef = new TunerDialog[1];
        LinearLayout content = new LinearLayout(m);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < CODES.length; i++) {
            final int code = CODES[i];
            TextView item = new TextView(m);
            item.setText((code == current ? "✓ " : "    ") + NAMES[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(code == current ? MainActivity.C_ACCENT_DK : MainActivity.C_TEXT_MAIN);
            item.setPadding(m.dp(8), m.dp(14), m.dp(8), m.dp(14));
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dRef[0] != null) dRef[0].dismiss();
                    m.writeConfig(key, String.valueOf(code));
                    m.refreshCurrentPage();
                }
            });
            content.addView(item);
        }
        dRef[0] = TunerDialog.create(m).title("选择滤镜").customView(content).negative("取消", null);
        dRef[0].show();
    }
}
