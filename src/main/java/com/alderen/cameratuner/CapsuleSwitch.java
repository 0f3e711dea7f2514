/*
 * Draws a pill-shaped on/off switch whose track colour and thumb position both follow one progress
 * value from 0 to 1. A tap goes through performClick, which toggles the state, animates progress
 * and notifies the listener. setChecked animates but does not notify. setCheckedImmediate jumps
 * straight to the end position and notifies only when the state really changes.
 */
package com.alderen.cameratuner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 胶囊样式的滑块开关。 */
public class CapsuleSwitch extends View {

    public interface OnCheckedChangeListener { void onCheckedChanged(CapsuleSwitch v, boolean checked); }

    private boolean checked = false;
    private float progress = 0f; // 0..1 滑块位置
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;
    private int accentColor = 0xFFE8A33D;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    public CapsuleSwitch(Context c) { super(c); init(); }
    public CapsuleSwitch(Context c, AttributeSet a) { super(c, a); init(); }

    private void init() {
        setClickable(true);
        trackPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setShadowLayer(2f, 0f, 1f, 0x33000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // shadowLayer 需要软件层
    }

    public void setAccentColor(int color) { accentColor = color; invalidate(); }
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) { listener = l; }
    public boolean isChecked() { return checked; }

    /**
     * Returning early when the state is unchanged keeps repeated calls from restarting the
     * animation; the listener is not called on this path.
     */
    public void setChecked(boolean v) {
        if (checked == v) return;
        checked = v;
        animateTo(v ? 1f : 0f);
    }

    /** 直接设定状态（不动画）；状态有变化时回调监听器。 */
    public void setCheckedImmediate(boolean v) {
        boolean changed = checked != v;
        if (animator != null) animator.cancel();
        checked = v; progress = v ? 1f : 0f; invalidate();
        if (changed && listener != null) listener.onCheckedChanged(this, checked);
    }

    private void animateTo(float to) {
        // Cancelling the old animator stops two animations from writing progress at the same time,
        // and starting from the current progress lets a reversal part-way through slide back
        // smoothly.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, to);
        animator.setDuration(180);
        animator.addUpdateListener(a -> { progress = (Float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    @Override protected void onMeasure(int ws, int hs) {
        // resolveSize keeps the 52x32 dp default only where the parent's measure spec allows it:
        // an exact spec replaces it, and an at-most spec can shrink it.
        int w = (int) dp(52), h = (int) dp(32);
        setMeasuredDimension(resolveSize(w, ws), resolveSize(h, hs));
    }

    @Override protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = h / 2f;
        // 轨道：off 浅灰 → on 渐变为强调色
        int off = 0xFFE3E3E8, on = accentColor;
        int track = blend(off, on, progress);
        trackPaint.setColor(track);
        trackRect.set(0, 0, w, h);
        canvas.drawRoundRect(trackRect, r, r, trackPaint);

        float pad = dp(3);
        float thumbR = r - pad;
        float minX = r, maxX = w - r;
        // The thumb centre slides from r to w minus r, so the circle stays inside the rounded
        // ends; at density 1 and 52x32, r is 16, cx runs from 16 to 36 and the thumb radius is 13.
        float cx = minX + (maxX - minX) * progress;
        canvas.drawCircle(cx, r, thumbR, thumbPaint);
    }

    private int blend(int a, int b, float t) {
        // Each ARGB channel is interpolated linearly and truncated; at t = 0.5 from the grey track
        // to the default accent, red is 227 + (232 - 227) * 0.5 = 229.5, truncated to 229, and
        // alpha stays 255.
        int aa = Color.alpha(a), ar = Color.red(a), ab = Color.blue(a), ag = Color.green(a);
        int ba = Color.alpha(b), br = Color.red(b), bb = Color.blue(b), bg = Color.green(b);
        int oa = (int) (aa + (ba - aa) * t), or = (int) (ar + (br - ar) * t);
        int og = (int) (ag + (bg - ag) * t), ob = (int) (ab + (bb - ab) * t);
        return Color.argb(oa, or, og, ob);
    }

    @Override public boolean performClick() {
        setChecked(!checked);
        // checked has always flipped by this point, so each click notifies the listener once with
        // the new value.
        if (listener != null) listener.onCheckedChanged(this, checked);
        return super.performClick();
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }
}
