package com.hookedonplay.decoviewlib.events;

/**
 * Stand-in for the DecoView library's events (not served): after its delay, an event either
 * shows or hides its series (EVENT_SHOW) or moves it to an end position over its duration.
 */
public class DecoEvent {
    public enum EventType {
        EVENT_SHOW
    }

    public final EventType type;
    public final boolean show;
    public final float endPosition;
    public final int index;
    public final long delay;
    public final long duration;

    private DecoEvent(Builder builder) {
        type = builder.type;
        show = builder.show;
        endPosition = builder.endPosition;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
    }

    public static class Builder {
        private EventType type;
        private boolean show;
        private float endPosition;
        private int index;
        private long delay;
        private long duration = 1000;

        public Builder(EventType type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
