/*
 * Draws a strip showing a blurred copy of whatever another view renders at the same window
 * position, fading to a solid light color toward the bottom edge. A SourceProvider supplies the
 * source view. onSizeChanged sizes a downscaled bitmap and builds the vertical gradient, and
 * refresh redraws the source into that bitmap at the matching window offset. onDraw stretches the
 * bitmap back to full size and paints the gradient over it. The copy only updates when refresh is
 * called, so callers must call it again whenever the source content changes; release frees the
 * bitmap.
 */
package com.alderen.cameratuner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

/**
 * 底部渐变模糊悬浮层。
 *
 * 工作原理：
 *   1. 把底部 {@link #provider 源视图} 重新绘制到一张低分辨率 Bitmap 上
 *   2. 在 API 31+ 上给本视图加 RenderEffect 模糊
 *   3. 在 Bitmap 之上叠一层 LinearGradient，由透明 → 实色背景色
 *
 * 上面部分透出原内容（被模糊得很柔），下面逐渐变实，营造"内容滑到底下被吸收"的视觉效果；
 * 本视图自身不可点击、不可聚焦。
 */
public class BottomFadeView extends View {

    public interface SourceProvider {
        View getSource();
    }

    private static final float BLUR_RADIUS = 20f;
    /**
     * The source is drawn at 1/6 of this view's size and stretched back up, which softens it and
     * reduces the pixels redrawn on each refresh.
     */
    private static final float DOWNSCALE = 6f;

    // 渐变终点颜色
    private static final int C_FADE_SOLID = 0xFFF2F5FF;

    /**
     * Consulted on every refresh, so the source view may change between calls; a null provider
     * makes refresh return immediately.
     */
    private SourceProvider provider;
    private Bitmap cache;
    private Canvas cacheCanvas;
    private LinearGradient fadeGradient;

    private final Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BottomFadeView(Context ctx) {
        super(ctx);
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
    }

    public void setSourceProvider(SourceProvider p) {
        provider = p;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // A zero-sized layout pass keeps the previous cache and gradient.
        if (w <= 0 || h <= 0) return;

        ensureCache(w, h);

        // Spans the full height: fully transparent over the top 30%, alpha 0xB3 (about 70%) at
        // 72%, and opaque C_FADE_SOLID at the bottom, clamped beyond that range.
        fadeGradient = new LinearGradient(
                0, 0, 0, h,
                new int[]{
                        0x00F2F5FF,
                        0x00F2F5FF,
                        0xB3F2F5FF,
                        C_FADE_SOLID
                },
                new float[]{0f, 0.30f, 0.72f, 1.0f},
                Shader.TileMode.CLAMP);

        refresh();
    }

    private void ensureCache(int w, int h) {
        // Math.max keeps the bitmap at least 1 pixel per side: a width of 4 gives 4/6 = 0, which
        // becomes 1, while a 1080x300 view gets a 180x50 cache.
        int cw = Math.max(1, (int) (w / DOWNSCALE));
        int ch = Math.max(1, (int) (h / DOWNSCALE));
        // The bitmap is only replaced when its size changes, and the old one is recycled first to
        // free its pixel memory.
        if (cache == null || cache.getWidth() != cw || cache.getHeight() != ch) {
            if (cache != null && !cache.isRecycled()) cache.recycle();
            cache = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cache);
        }
    }

    /**
     * 重新把源视图画到低分辨率缓存上。
     */
    public void refresh() {
        if (provider == null) return;
        View src = provider.getSource();
        if (src == null || cache == null || cache.isRecycled()) return;

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        int[] selfLoc = new int[2];
        int[] srcLoc = new int[2];
        getLocationInWindow(selfLoc);
        src.getLocationInWindow(srcLoc);

        // This is the offset of this view's top-left corner from the source's, in window pixels;
        // translating by its negative places the part of the source lying under this view at the
        // cache origin.
        float offX = selfLoc[0] - srcLoc[0];
        float offY = selfLoc[1] - srcLoc[1];

        // Cleared first, so transparent parts of the source do not keep the previous frame.
        cache.eraseColor(Color.TRANSPARENT);
        cacheCanvas.save();
        // Scaling before translating means the translation is given in full-size pixels, so the
        // same offsets work for any DOWNSCALE.
        cacheCanvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        cacheCanvas.translate(-offX, -offY);
        src.draw(cacheCanvas);
        cacheCanvas.restore();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and above, the blur applies to this view's whole output, gradient
            // included; below that, the view shows the stretched low-resolution bitmap without
            // blur.
            setRenderEffect(RenderEffect.createBlurEffect(
                    BLUR_RADIUS, BLUR_RADIUS, Shader.TileMode.CLAMP));
        }

        invalidate();
    }

    /**
     * After release, refresh returns early and onDraw paints only the gradient until a later size
     * change rebuilds the cache.
     */
    public void release() {
        if (cache != null && !cache.isRecycled()) cache.recycle();
        cache = null;
        cacheCanvas = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        if (cache != null && !cache.isRecycled()) {
            Rect dst = new Rect(0, 0, w, h);
            // A null source rectangle draws the whole bitmap scaled into dst, with
            // FILTER_BITMAP_FLAG smoothing the upscale.
            canvas.drawBitmap(cache, null, dst, bmpPaint);
        }

        if (fadeGradient != null) {
            fadePaint.setShader(fadeGradient);
            canvas.drawRect(0, 0, w, h, fadePaint);
        }
    }
}
