package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DecoView arc chart library (not served): a small chart view that draws each
 * visible series as an arc over a configurable angle and runs the events added to it.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle = -90;
    private float sweepAngle = 360;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series and returns its index, which events name. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** The arc spans totalAngle degrees with its gap centred at the bottom, turned by rotateAngle. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        sweepAngle = totalAngle;
        startAngle = 90 + (360 - totalAngle) / 2f + rotateAngle;
        invalidate();
    }

    /** Runs the event once its delay has passed. */
    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start(event);
            }
        }, event.delay);
    }

    private void start(DecoEvent event) {
        final SeriesItem item = series.get(event.index);
        if (event.type == DecoEvent.EventType.EVENT_SHOW) {
            item.setVisible(event.show);
            invalidate();
            return;
        }
        item.setVisible(true);
        ValueAnimator animator = ValueAnimator.ofFloat(item.position, event.endPosition);
        animator.setDuration(event.duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.moveTo((Float) animation.getAnimatedValue(), animation.getAnimatedFraction());
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        for (SeriesItem item : series) {
            if (!item.visible) continue;
            float inset = item.lineWidth / 2;
            bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                    (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
            float filled = (item.position - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
            paint.setColor(item.color);
            paint.setStrokeWidth(item.lineWidth);
            canvas.drawArc(bounds, startAngle, sweepAngle * filled, false, paint);
        }
    }
}
