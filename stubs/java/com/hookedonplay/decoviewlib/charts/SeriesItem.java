/*
 * Holds one arc's colour, line width, range, current position and visibility, set once through
 * Builder; moveTo and setVisible update the public fields and notify every added listener, with
 * setVisible always reporting display progress 1.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DecoView library's series (not served): one arc of a colour and line width,
 * its range, its current position and visibility, and the listeners told of its moves.
 */
public class SeriesItem {
    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    public final int color;
    public final float lineWidth;
    private final float minValue;
    private final float maxValue;
    public float position;
    public boolean visible;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        lineWidth = builder.lineWidth;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        position = builder.initialValue;
        visible = builder.initialVisibility;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    /** Moves the series to position, percentComplete of the way through its move. */
    public void moveTo(float position, float percentComplete) {
        this.position = position;
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemAnimationProgress(percentComplete, position);
        }
    }

    /** Shows or hides the series. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemDisplayProgress(1f);
        }
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private boolean initialVisibility = true;
        private float lineWidth = 10f;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
