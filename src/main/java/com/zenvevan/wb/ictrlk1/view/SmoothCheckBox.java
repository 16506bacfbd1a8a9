/*
 * Draws a square check box with rounded corners whose checked look is scaled by progress, a value
 * from 0 to 1. setChecked either sets progress at once or animates it over 200 ms. A click goes
 * through performClick, which toggles with animation, while the Checkable setChecked(boolean)
 * changes the state without it. onDraw reads only progress and the view size, so the state field
 * and the drawn look differ while an animation runs. onDetachedFromWindow cancels a running
 * animation and snaps progress to the state.
 */
package com.zenvevan.wb.ictrlk1.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round-cornered check box drawn in code: an outlined box when unchecked, a filled box with a
 * white tick when checked. A click toggles it; every change of state is reported to the
 * OnCheckedChangeListener.
 */
public class SmoothCheckBox extends View implements Checkable {
    /**
     * Used only in onMeasure, scaled there by the screen density.
     */
    private static final int DEFAULT_SIZE_DP = 25;
    private static final int ANIM_DURATION = 200;
    private static final int COLOR_CHECKED = 0xff1f5f8b;
    private static final int COLOR_UNCHECKED = 0xffbbbbbb;

    private boolean checked;
    /**
     * How far the checked look is drawn, from 0 (unchecked) to 1 (checked).
     */
    private float progress;
    /**
     * Non-null only from the start of an animation until the next change of state or a detach, so
     * at most one animator writes progress at a time.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Paints and geometry are kept and reused on every draw rather than created in onDraw.
     */
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();
    private final Path tickPath = new Path();

    /**
     * Called with the box and its new state each time the state changes.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable so that taps reach performClick and toggle the box.
        setClickable(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(0xffffffff);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Toggles before super.performClick, so the checked-change listener has already seen the new
     * state when any click listener runs.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Jumps straight to the end look with no animation.
        setChecked(checked, false);
    }

    /**
     * Sets the state; with animate the change of look is animated. The listener is called only
     * when the state really changes.
     */
    public void setChecked(boolean checked, boolean animate) {
        // A repeated value returns here, so neither the animation nor the listener runs for it.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Cancelling first keeps the old animation from writing progress after the new one starts.
        // Cancel leaves progress where it stopped, and the new animation begins there: reversed at
        // 0.4, it runs from 0.4 to 0 over the full 200 ms.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ValueAnimator hands the float back boxed; invalidate asks for one redraw per
                    // frame.
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
        // The state field is already set and the listener is called last, so a listener reading
        // isChecked sees the new state while an animated change still has progress on its way.
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 25 dp at density 3 gives 75.5, which the cast makes 75 px; the 0.5 rounds to the nearest
        // pixel. resolveSize keeps this size unless the parent's spec forces or caps another.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The box is the largest square in the padded area, centred there by left and top below.
        float side = Math.min(width, height);
        // A zero or negative area, as before layout or with padding larger than the view, draws
        // nothing.
        if (side <= 0) {
            return;
        }
        // Side 75 gives stroke 6.25 and corner 15, while at side 18 the floor of 2 px applies.
        // boxRect is inset by half the stroke so the outline stays inside the square.
        float stroke = Math.max(2f, side / 12f);
        float left = getPaddingLeft() + (width - side) / 2f;
        float top = getPaddingTop() + (height - side) / 2f;
        boxRect.set(left + stroke / 2f, top + stroke / 2f, left + side - stroke / 2f, top + side - stroke / 2f);
        float corner = side / 5f;

        // Outline, then the fill growing from the centre as progress rises.
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(stroke);
        // The outline takes the checked colour as soon as progress leaves 0, including during the
        // animation back to unchecked.
        boxPaint.setColor(progress > 0f ? COLOR_CHECKED : COLOR_UNCHECKED);
        canvas.drawRoundRect(boxRect, corner, corner, boxPaint);
        if (progress > 0f) {
            boxPaint.setStyle(Paint.Style.FILL);
            canvas.save();
            // Scaling about the centre makes the fill half as wide and high at progress 0.5; save
            // and restore keep the scale off the tick.
            canvas.scale(progress, progress, boxRect.centerX(), boxRect.centerY());
            canvas.drawRoundRect(boxRect, corner, corner, boxPaint);
            canvas.restore();

            // The tick's stroke is 1.5 times the box stroke, and its alpha follows progress, so
            // 0.5 gives 127.
            tickPaint.setStrokeWidth(stroke * 1.5f);
            tickPaint.setAlpha((int) (255 * progress));
            tickPath.reset();
            // Tick points are fractions of side measured from the square's corner, not from the
            // inset boxRect, so the tick keeps its shape at any size.
            tickPath.moveTo(left + side * 0.27f, top + side * 0.52f);
            tickPath.lineTo(left + side * 0.44f, top + side * 0.68f);
            tickPath.lineTo(left + side * 0.74f, top + side * 0.35f);
            canvas.drawPath(tickPath, tickPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Snapping makes a reattached view draw the settled state; the listener was already
            // called when the state changed.
            progress = checked ? 1f : 0f;
        }
        super.onDetachedFromWindow();
    }
}
