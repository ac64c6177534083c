/*
 * Loads the androidx.graphics.path native library once, when the class is first initialised; the
 * companion object holds no state.
 */
package app.glass;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PathLibrary {

    public static final Companion Companion = new Companion(null);

    static {
        System.loadLibrary("androidx.graphics.path");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }

        public Companion() {
        }
    }
}
