/*
 * Builds the about tab: the banner, the app's name and installed version, the camera version the
 * hooks were written for, a row that opens the author's page in a browser, and the credits, one
 * avatar per contributor.
 */
package com.alderen.cameratuner;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/** Tab 2：关于页 */
public class AboutPage {
    private final MainActivity mainActivity;

    private static final int[] AVATARS = {
        R.drawable.avatar_moying, R.drawable.avatar_roddywise, R.drawable.avatar_xiaocha,
        R.drawable.avatar_claude, R.drawable.avatar_gemini, R.drawable.avatar_deepseek
    };
    private static final String[] NAMES = {"moying", "roddywise", "xiaocha", "Claude", "Gemini", "DeepSeek"};

    AboutPage(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    ScrollView build() {
        final MainActivity m = mainActivity;
        ScrollView scroll = new ScrollView(m);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setBackgroundColor(Color.TRANSPARENT);
        scroll.setClipToPadding(false);
        LinearLayout container = new LinearLayout(m);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(m.dp(16), m.getStatusBarHeight() + m.dp(8), m.dp(16), m.dp(100));
        container.addView(Ui.pageTitle(m, "关于"));

        ImageView banner = new ImageView(m);
        banner.setImageResource(R.drawable.logo_banner);
        banner.setAdjustViewBounds(true);
        container.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        container.addView(Ui.sectionLabel(m, "应用"));
        LinearLayout card = Ui.card(m);
        TextView info = new TextView(m);
        info.setText(m.getApplicationInfo().loadLabel(m.getPackageManager()) + "  v" + appVersion()
                + "\n适配相机版本 " + MainActivity.EXPECTED_VERSION);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        info.setTextColor(MainActivity.C_TEXT_MAIN);
        info.setPadding(m.dp(20), m.dp(14), m.dp(16), m.dp(14));
        card.addView(info);
        Ui.divider(m, card);
        Ui.clickRow(m, card, "作者主页", MainActivity.AUTHOR_KA_URL, new Runnable() {
            public void run() {
                try {
                    m.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.AUTHOR_KA_URL)));
                } catch (Throwable t) {
                    Toast.makeText(m, "无法打开链接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        container.addView(card);

        container.addView(Ui.sectionLabel(m, "致谢"));
        LinearLayout credits = Ui.card(m);
        for (int i = 0; i < AVATARS.length; i++) {
            if (i > 0) Ui.divider(m, credits);
            LinearLayout row = new LinearLayout(m);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(m.dp(20), m.dp(12), m.dp(16), m.dp(12));
            ImageView av = new ImageView(m);
            av.setImageResource(AVATARS[i]);
            row.addView(av, new LinearLayout.LayoutParams(m.dp(36), m.dp(36)));
            TextView name = new TextView(m);
            name.setText(NAMES[i]);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(MainActivity.C_TEXT_MAIN);
            name.setPadding(m.dp(14), 0, 0, 0);
            row.addView(name);
            credits.addView(row);
        }
        container.addView(credits);

        scroll.addView(container);
        return scroll;
    }

    private String appVersion() {
        try {
            return mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
        } catch (Throwable t) {
            return "?";
        }
    }
}
