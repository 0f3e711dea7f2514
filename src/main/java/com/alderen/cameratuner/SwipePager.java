/*
 * Horizontal pager that lays its pages side by side, one screen width each, and moves between
 * them with its own scroll position. A horizontal drag follows the finger and, on release, settles
 * on the nearest page (or the next one after a fling). Every scroll change reports the position in
 * pages (scrollX / width), and each settled page is reported once the scroll reaches it.
 */
package com.alderen.cameratuner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/** 横向分页容器：拖动跟手，松手吸附到最近一页。 */
public class SwipePager extends ViewGroup {

    public interface OnPageListener { void onPageSelected(int index); }
    public interface OnProgressListener { void onScrollProgress(float p); }

    private OnPageListener pageListener;
    private OnProgressListener progressListener;
    private int pageCount = 0;
    private int current = 0;
    private ValueAnimator settle;

    private final int touchSlop;
    private final int minFling;
    private VelocityTracker tracker;
    private float downX, downY, lastX;
    private boolean dragging = false;

    public SwipePager(Context c) {
        super(c);
        ViewConfiguration vc = ViewConfiguration.get(c);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public void setPageListener(OnPageListener l) { pageListener = l; }
    public void setOnProgressListener(OnProgressListener l) { progressListener = l; }

    /** 替换全部页面，保持当前页位置 */
    public void setPages(ScrollView[] pages) {
        removeAllViews();
        for (ScrollView p : pages) addView(p);
        pageCount = pages.length;
        requestLayout();
    }

    public void setCurrentItem(int index, boolean animate) {
        index = Math.max(0, Math.min(pageCount - 1, index));
        if (settle != null) settle.cancel();
        if (!animate || getWidth() <= 0) {
            current = index;
            scrollTo(index * getWidth(), 0);
            if (pageListener != null) pageListener.onPageSelected(index);
            return;
        }
        settleTo(index);
    }

    private void settleTo(final int index) {
        settle = ValueAnimator.ofInt(getScrollX(), index * getWidth());
        settle.setDuration(280);
        settle.setInterpolator(new DecelerateInterpolator());
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) { scrollTo((Integer) a.getAnimatedValue(), 0); }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;
            @Override public void onAnimationCancel(Animator a) { cancelled = true; }
            @Override public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                current = index;
                if (pageListener != null) pageListener.onPageSelected(index);
            }
        });
        settle.start();
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int w = MeasureSpec.getSize(wSpec), h = MeasureSpec.getSize(hSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        }
        if (settle == null || !settle.isRunning()) scrollTo(current * w, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (progressListener != null && getWidth() > 0) progressListener.onScrollProgress(l / (float) getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        track(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(e.getX() - downX), dy = Math.abs(e.getY() - downY);
                if (dx > touchSlop && dx > dy) {
                    dragging = true;
                    lastX = e.getX();
                    if (settle != null) settle.cancel();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        int w = getWidth();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = Math.round(getScrollX() + lastX - e.getX());
                scrollTo(Math.max(0, Math.min((pageCount - 1) * w, x)), 0);
                lastX = e.getX();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (w <= 0 || pageCount == 0) return true;
                tracker.computeCurrentVelocity(1000);
                float v = tracker.getXVelocity();
                int target = Math.round(getScrollX() / (float) w);
                // 快速甩动时翻到甩动方向的下一页
                if (Math.abs(v) > minFling * 4) target = v < 0 ? (int) Math.floor(getScrollX() / (float) w) + 1
                        : (int) Math.ceil(getScrollX() / (float) w) - 1;
                target = Math.max(0, Math.min(pageCount - 1, target));
                dragging = false;
                tracker.recycle();
                tracker = null;
                settleTo(target);
                return true;
            default:
                return true;
        }
    }

    private void track(MotionEvent e) {
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
    }
}
