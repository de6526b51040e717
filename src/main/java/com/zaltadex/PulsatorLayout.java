/*
 * One repeating animator runs 0 to 1 every 3000 ms and only invalidates the view each frame;
 * onDraw reads its value and draws COUNT rings spaced evenly in phase. Rings show only while the
 * animator is started, so start, stop and detaching control drawing through it.
 */
package com.zaltadex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that draws circles pulsing out from its centre behind its children while started.
 */
public class PulsatorLayout extends RelativeLayout {
    private static final int COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw unless this is cleared.
        setWillNotDraw(false);
        paint.setColor(0xFF009688);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
        // Redraws once so onDraw, now seeing no started animator, clears the rings.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animator.isStarted()) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float phase = (Float) animator.getAnimatedValue();
        for (int i = 0; i < COUNT; i++) {
            // At phase 0.5 the rings get fractions 0.5, 0.83 and 0.17, hence alphas 127, 42 and
            // 212: each ring fades as it grows.
            float fraction = (phase + (float) i / COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
