/*
 * Full-size overlay holding the bottom navigation. The glass bar shows a blurred copy of the
 * render host beneath it (through BottomFadeView), one icon per tab, a pill marking the current
 * tab and a menu button that opens a small drawer of actions above the bar. Tapping a tab reports
 * it; dragging the pill reports its position in tabs and, on release, the tab it settles on. The
 * overlay itself takes no touches outside the bar and the drawer.
 */
package com.alderen.cameratuner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 底部玻璃导航栏 + 药丸指示 + 操作抽屉。 */
public class GlassNavView extends FrameLayout {

    public interface OnTabSelectedListener { void onTabSelected(int index, boolean fromDrag); }
    public interface OnProgressListener { void onProgressChanged(float p); }
    public interface OnActionListener { void onActionClick(int id); }

    private OnTabSelectedListener tabListener;
    private OnProgressListener progressListener;

    private final FrameLayout bar;
    private final BottomFadeView glass;
    private final View pill;
    private final LinearLayout tabs;
    private final LinearLayout drawer;
    private ImageView[] icons = new ImageView[0];
    private float offset = 0f;
    private ValueAnimator pillAnim;

    public GlassNavView(Context c) {
        super(c);
        setClipChildren(false);

        bar = new FrameLayout(c);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(MainActivity.C_GLASS);
        shape.setStroke(dp(1), MainActivity.C_GLASS_EDGE);
        shape.setCornerRadius(dp(30));
        bar.setBackground(shape);
        bar.setClipToOutline(true);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(60), Gravity.BOTTOM);
        blp.setMargins(dp(20), 0, dp(20), dp(24));
        addView(bar, blp);

        glass = new BottomFadeView(c);
        bar.addView(glass, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pill = new View(c);
        GradientDrawable ps = new GradientDrawable();
        ps.setColor(MainActivity.C_PINK_TINT);
        ps.setStroke(dp(1), MainActivity.C_GLASS_HI);
        ps.setCornerRadius(dp(24));
        pill.setBackground(ps);

        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        tabs = new LinearLayout(c);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(tabs, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        TextView menu = new TextView(c);
        menu.setText("≡");
        menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        menu.setTextColor(MainActivity.C_TEXT_SUB);
        menu.setGravity(Gravity.CENTER);
        menu.setContentDescription("菜单");
        menu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isDrawerOpen()) closeDrawer();
                else drawer.setVisibility(VISIBLE);
            }
        });
        row.addView(menu, new LinearLayout.LayoutParams(dp(52), LayoutParams.MATCH_PARENT));
        bar.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 药丸盖在图标上（半透明），按住即可拖动
        LayoutParams plp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        plp.setMargins(0, dp(6), 0, dp(6));
        bar.addView(pill, plp);
        pill.setOnTouchListener(new PillDrag());

        drawer = new LinearLayout(c);
        drawer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable ds = new GradientDrawable();
        ds.setColor(MainActivity.C_CARD);
        ds.setStroke(dp(1), MainActivity.C_GLASS_EDGE);
        ds.setCornerRadius(dp(20));
        drawer.setBackground(ds);
        drawer.setPadding(dp(6), dp(6), dp(6), dp(6));
        drawer.setVisibility(GONE);
        LayoutParams dlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        dlp.setMargins(0, 0, dp(20), dp(92));
        addView(drawer, dlp);

        bar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                placePill();
            }
        });
    }

    public void setTabIcons(int[] res) {
        tabs.removeAllViews();
        icons = new ImageView[res.length];
        for (int i = 0; i < res.length; i++) {
            final int index = i;
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(res[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setPadding(dp(16), dp(16), dp(16), dp(16));
            iv.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (tabListener != null) tabListener.onTabSelected(index, false);
                }
            });
            tabs.addView(iv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons[i] = iv;
        }
        placePill();
    }

    /** ids 按数组下标回调 */
    public void setDrawerActions(int[] iconRes, String[] labels, int[] colors, final OnActionListener l) {
        drawer.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            final int id = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(dp(14), dp(12), dp(22), dp(12));
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(iconRes[i]);
            item.addView(iv, new LinearLayout.LayoutParams(dp(22), dp(22)));
            TextView t = new TextView(getContext());
            t.setText(labels[i]);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            t.setTextColor(colors[i]);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setPadding(dp(12), 0, 0, 0);
            item.addView(t);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    closeDrawer();
                    if (l != null) l.onActionClick(id);
                }
            });
            drawer.addView(item);
        }
    }

    /** 玻璃栏从 host 取底图做模糊 */
    public void attachRenderHost(final View host) {
        glass.setSourceProvider(new BottomFadeView.SourceProvider() {
            public View getSource() { return host; }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) { tabListener = l; }
    public void setOnProgressListener(OnProgressListener l) { progressListener = l; }

    public void setScrollOffset(float p) {
        if (pillAnim != null) pillAnim.cancel();
        offset = p;
        placePill();
        glass.refresh();
    }

    public void setCurrentIndex(int index, boolean animate) {
        if (pillAnim != null) pillAnim.cancel();
        if (!animate) { setScrollOffset(index); return; }
        pillAnim = ValueAnimator.ofFloat(offset, index);
        pillAnim.setDuration(220);
        pillAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                offset = (Float) a.getAnimatedValue();
                placePill();
            }
        });
        pillAnim.start();
    }

    public boolean isDrawerOpen() { return drawer.getVisibility() == VISIBLE; }

    public void closeDrawer() { drawer.setVisibility(GONE); }

    private float tabWidth() {
        return icons.length == 0 ? 0 : tabs.getWidth() / (float) icons.length;
    }

    private void placePill() {
        int w = Math.round(tabWidth());
        if (w <= 0) return;
        if (pill.getLayoutParams().width != w) {
            pill.getLayoutParams().width = w;
            pill.requestLayout();
        }
        pill.setTranslationX(offset * w);
    }

    /** 拖动药丸：实时回报进度，松手吸附到最近的页签 */
    private class PillDrag implements OnTouchListener {
        private float startRaw, startOffset;
        private boolean moved;

        public boolean onTouch(View v, MotionEvent e) {
            float w = tabWidth();
            if (w <= 0) return false;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startRaw = e.getRawX();
                    startOffset = offset;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moved = true;
                    offset = Math.max(0, Math.min(icons.length - 1, startOffset + (e.getRawX() - startRaw) / w));
                    placePill();
                    if (progressListener != null) progressListener.onProgressChanged(offset);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int index = Math.round(offset);
                    if (tabListener != null) tabListener.onTabSelected(index, moved);
                    return true;
                default:
                    return false;
            }
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
