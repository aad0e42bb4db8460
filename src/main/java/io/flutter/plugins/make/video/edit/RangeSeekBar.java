/*
 * A two-thumb bar that selects a sub-range of a long range, drawn over the thumbnail strip of the
 * video editor. Values map linearly onto the width inside the padding. A touch near a thumb picks
 * the nearer one and drags it, the min thumb never passing the max thumb; a touch elsewhere is not
 * taken, so it reaches the strip underneath. The listener hears every move when notifyWhileDragging
 * is set, and always hears the release, with the MotionEvent action of each.
 */
package io.flutter.plugins.make.video.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public enum Thumb {MIN, MAX}

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private final float lineWidth;
    /**
     * How far from a thumb, in pixels, a touch still grabs it.
     */
    private final float touchRange;
    private long absoluteMinValue = 0;
    private long absoluteMaxValue = 0;
    private long selectedMinValue = 0;
    private long selectedMaxValue = 0;
    private boolean notifyWhileDragging = false;
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 8 * density;
        lineWidth = 2 * density;
        touchRange = 24 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * Sets the whole range and selects all of it.
     */
    public void set(long min, long max) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        selectedMinValue = min;
        selectedMaxValue = max;
        invalidate();
    }

    public void setSelectedMinValue(long value) {
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    public long getSelectedMinValue() {
        return selectedMinValue;
    }

    public long getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minX = valueToX(selectedMinValue);
                float minDistance = Math.abs(x - minX);
                float maxDistance = Math.abs(x - valueToX(selectedMaxValue));
                // With both thumbs at the same place, the touch side decides; exactly on them, the
                // one with room to move toward the middle of the bar wins.
                boolean isMin = minDistance < maxDistance
                        || (minDistance == maxDistance && (x < minX || (x == minX && x > getWidth() / 2f)));
                if (Math.min(minDistance, maxDistance) > touchRange) {
                    return false;
                }
                pressedThumb = isMin ? Thumb.MIN : Thumb.MAX;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (pressedThumb == null) {
                    return false;
                }
                if (pressedThumb == Thumb.MIN) {
                    setSelectedMinValue(xToValue(x));
                } else {
                    setSelectedMaxValue(xToValue(x));
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP || notifyWhileDragging) {
                    notifyListener(event.getActionMasked());
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pressedThumb = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                return true;
        }
        return false;
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue, action, pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        float height = getHeight();
        // Lines along the top and bottom edges frame the selection; each thumb is a full-height
        // bar drawn inward from its position, so both stay inside the view at the ends.
        canvas.drawLine(minX, lineWidth / 2, maxX, lineWidth / 2, paint);
        canvas.drawLine(minX, height - lineWidth / 2, maxX, height - lineWidth / 2, paint);
        canvas.drawRect(minX, 0, minX + thumbWidth, height, paint);
        canvas.drawRect(maxX - thumbWidth, 0, maxX, height, paint);
    }

    private float valueToX(long value) {
        long range = absoluteMaxValue - absoluteMinValue;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return range <= 0 ? getPaddingLeft() : getPaddingLeft() + width * (value - absoluteMinValue) / range;
    }

    private long xToValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - getPaddingLeft()) / width));
        return absoluteMinValue + Math.round((double) ratio * (absoluteMaxValue - absoluteMinValue));
    }
}
