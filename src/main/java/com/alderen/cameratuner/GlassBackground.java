/*
 * Paints a diagonal gradient over the whole view with six soft coloured blobs drifting across it.
 * onSizeChanged builds the gradient shader and renders each blurred circle once into its own
 * bitmap. onDraw then fills the gradient and draws those bitmaps at positions worked out from
 * elapsed time. An endless animator started on attach exists only to call invalidate every frame,
 * and it is cancelled on detach.
 */
package com.alderen.cameratuner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** 浅色渐变底 + 六团缓慢漂移的模糊色块。 */
public class GlassBackground extends View {

    /**
     * Must match the length of the frequency and phase arrays and of the per-blob arrays built in
     * onSizeChanged.
     */
    private static final int BLOB_COUNT = 6;

    // 底色渐变
    private static final int C_BG_BOTTOM = 0xFFE2E6F0;
    private static final int C_BG_MID = 0xFFE8E5EC;
    private static final int C_BG_TOP = 0xFFECE9EE;

    // 半透明色块
    private static final int C_BLOB_BLUE = 0x988EC8FF;
    private static final int C_BLOB_CYAN = 0x8899E6FF;
    private static final int C_BLOB_ORANGE = 0x90FFC299;
    private static final int C_BLOB_PINK = 0xB8FF9EC0;
    private static final int C_BLOB_PURPLE = 0xA0B8A0FF;
    private static final int C_BLOB_ROSE = 0x98FFA8D8;

    // 每个色块的漂移频率与相位
    private static final float[] FREQ_X = {0.42f, 0.35f, 0.51f, 0.39f, 0.46f, 0.33f};
    private static final float[] FREQ_Y = {0.34f, 0.48f, 0.31f, 0.44f, 0.37f, 0.5f};
    private static final float[] PH_X = {0.4f, 2.1f, 1.0f, 3.8f, 5.0f, 2.7f};
    private static final float[] PH_Y = {3.14f, 2.8f, 1.5f, 1.8f, 0.0f, 0.4f};

    private ValueAnimator anim;
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap[] blobs = new Bitmap[BLOB_COUNT];
    private final float[] halfSize = new float[BLOB_COUNT];
    /**
     * Set only on the first attach and never reset, so after a detach and reattach the blobs carry
     * on from where they were instead of restarting.
     */
    private long startNs = 0L;

    public GlassBackground(Context c) {
        super(c);
        setWillNotDraw(false);
        blobPaint.setStyle(Paint.Style.FILL);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (startNs == 0L) startNs = System.nanoTime();
        if (anim == null) {
            // 无限循环的动画只用来逐帧重绘，位置由时间计算
            anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(1000);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.addUpdateListener(a -> invalidate());
        }
        if (!anim.isStarted()) anim.start();
    }

    @Override protected void onDetachedFromWindow() {
        if (anim != null) anim.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;

        // The gradient runs from the top-left corner to a point at 75% of the width and 55% of the
        // height; past that point, CLAMP fills with the bottom colour.
        basePaint.setShader(new LinearGradient(0, 0, w * 0.75f, h * 0.55f,
                new int[]{C_BG_TOP, C_BG_MID, C_BG_BOTTOM},
                new float[]{0f, 0.38f, 1f}, Shader.TileMode.CLAMP));

        float d = getResources().getDisplayMetrics().density;
        float blur = 46f * d;
        float[] radius = {160f * d, 145f * d, 135f * d, 140f * d, 175f * d, 135f * d};
        float[] blurR = {blur, 0.95f * blur, 0.9f * blur, 0.95f * blur, 1.05f * blur, 0.9f * blur};
        int[] colors = {C_BLOB_PINK, C_BLOB_PURPLE, C_BLOB_CYAN, C_BLOB_ROSE, C_BLOB_BLUE, C_BLOB_ORANGE};

        // 预先把每个模糊色块画进位图，绘制时只做平移
        for (int i = 0; i < BLOB_COUNT; i++) {
            // Each old bitmap is recycled before it is replaced, so a resize does not keep the
            // previous six alive.
            if (blobs[i] != null && !blobs[i].isRecycled()) blobs[i].recycle();
            // The half-size leaves room for the blur spreading beyond the circle; at density 2 the
            // first blob has radius 320 and blur 92, giving half = ceil(320 + 147.2) = 468 and a
            // bitmap 936 pixels square.
            int half = (int) Math.ceil(radius[i] + blurR[i] * 1.6f);
            int size = Math.max(half * 2, 4);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            blobPaint.setColor(colors[i]);
            blobPaint.setMaskFilter(new BlurMaskFilter(blurR[i], BlurMaskFilter.Blur.NORMAL));
            c.drawCircle(half, half, radius[i], blobPaint);
            blobPaint.setMaskFilter(null);
            blobs[i] = bmp;
            halfSize[i] = half;
        }
    }

    @Override protected void onDraw(Canvas c) {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;

        c.drawRect(0, 0, w, h, basePaint);
        // Seconds since the first attach, kept as a double so precision holds as the time grows.
        double t = (System.nanoTime() - startNs) * 1e-9;
        for (int i = 0; i < BLOB_COUNT; i++) {
            Bitmap bmp = blobs[i];
            if (bmp == null || bmp.isRecycled()) continue;
            float amp = i < 2 ? 0.28f : 0.38f; // 前两块摆幅较小
            // With amplitude 0.28 the centre stays between 22% and 78% of the width; with 0.38 it
            // stays between 12% and 88%.
            float cx = ((float) Math.sin(FREQ_X[i] * t + PH_X[i]) * amp + 0.5f) * w;
            float cy = (amp * (float) Math.cos(FREQ_Y[i] * t + PH_Y[i]) + 0.5f) * h;
            // Subtracting the half-size puts the blurred circle's centre at (cx, cy).
            c.drawBitmap(bmp, cx - halfSize[i], cy - halfSize[i], bitmapPaint);
        }
    }
}
