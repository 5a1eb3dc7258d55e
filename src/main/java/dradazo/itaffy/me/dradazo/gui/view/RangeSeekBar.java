package dradazo.itaffy.me.dradazo.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A bar with two thumbs that selects a range [min, max] inside the absolute range given to the constructor. */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T absoluteMinValue, absoluteMaxValue;
    private final double absMin, absMax;
    private double normalizedMin = 0d, normalizedMax = 1d; // 0..1 along the bar
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int pressedThumb = 0; // 0 none, 1 min, 2 max

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absMin = absoluteMinValue.doubleValue();
        this.absMax = absoluteMaxValue.doubleValue();
        this.density = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public T getAbsoluteMinValue() { return absoluteMinValue; }

    public T getAbsoluteMaxValue() { return absoluteMaxValue; }

    public T getSelectedMinValue() { return toValue(normalizedMin); }

    public T getSelectedMaxValue() { return toValue(normalizedMax); }

    public void setSelectedMinValue(T value) {
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) { notifyWhileDragging = flag; }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) { this.listener = listener; }

    private double toNormalized(T value) {
        if (value == null || absMax == absMin) return 0d;
        double n = (value.doubleValue() - absMin) / (absMax - absMin);
        return Math.max(0d, Math.min(1d, n));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absMin + normalized * (absMax - absMin);
        Number n;
        if (absoluteMinValue instanceof Integer) n = Integer.valueOf((int) Math.round(v));
        else if (absoluteMinValue instanceof Long) n = Long.valueOf(Math.round(v));
        else if (absoluteMinValue instanceof Short) n = Short.valueOf((short) Math.round(v));
        else if (absoluteMinValue instanceof Byte) n = Byte.valueOf((byte) Math.round(v));
        else if (absoluteMinValue instanceof Float) n = Float.valueOf((float) v);
        else n = Double.valueOf(v);
        return (T) n;
    }

    private float thumbRadius() { return 12 * density; }

    private float padding() { return thumbRadius() + 4 * density; }

    private float toX(double normalized) {
        return (float) (padding() + normalized * (getWidth() - 2 * padding()));
    }

    private double toNormalizedX(float x) {
        float width = getWidth() - 2 * padding();
        if (width <= 0) return 0d;
        return Math.max(0d, Math.min(1d, (x - padding()) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (200 * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * thumbRadius() + 8 * density);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float line = 3 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(padding(), cy - line / 2, getWidth() - padding(), cy + line / 2, paint);
        paint.setColor(Color.rgb(51, 181, 229));
        canvas.drawRect(toX(normalizedMin), cy - line / 2, toX(normalizedMax), cy + line / 2, paint);
        drawThumb(canvas, toX(normalizedMin), cy, pressedThumb == 1);
        drawThumb(canvas, toX(normalizedMax), cy, pressedThumb == 2);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.rgb(200, 230, 245) : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.rgb(51, 181, 229));
        canvas.drawCircle(x, y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float dMin = Math.abs(x - toX(normalizedMin));
                float dMax = Math.abs(x - toX(normalizedMax));
                if (Math.min(dMin, dMax) > 2 * thumbRadius()) return false;
                // when both thumbs sit together, move the one that can move toward the touch
                if (dMin < dMax || (dMin == dMax && x < toX(normalizedMin))) pressedThumb = 1;
                else pressedThumb = 2;
                setPressed(true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(x);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 0) return false;
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == 0) return false;
                trackTouch(x);
                pressedThumb = 0;
                setPressed(false);
                invalidate();
                if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                return true;
        }
        return false;
    }

    private void trackTouch(float x) {
        double n = toNormalizedX(x);
        // snap to the value the bar reports, so the thumb sits where its number is
        n = toNormalized(toValue(n));
        if (pressedThumb == 1) normalizedMin = Math.min(n, normalizedMax);
        else if (pressedThumb == 2) normalizedMax = Math.max(n, normalizedMin);
        invalidate();
        if (notifyWhileDragging && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
