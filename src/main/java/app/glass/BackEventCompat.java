/*
 * An immutable value holder for a back gesture: touch position, progress and swipe edge.
 */
package app.glass;

import android.window.BackEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackEventCompat {
    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;
    public static final Companion COMPANION = new Companion(null);

    public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    public BackEventCompat(BackEvent backEvent) {
        // The platform event's values are read through jl.a helpers and passed in the same order
        // as the primary constructor's parameters: touchX, touchY, progress, then swipeEdge.
        this(backEvent.getTouchX(), backEvent.getTouchY(), backEvent.getProgress(), backEvent.getSwipeEdge());
    }

    @Override
    public String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
