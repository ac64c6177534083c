/*
 * androidx.core's Preconditions under the name EditTextInputHelper calls: checkNotNull throws
 * NullPointerException with the message when the reference is null.
 */
package app.glass;

import androidx.core.util.Preconditions;

public final class Requirements {
    private Requirements() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        return Preconditions.checkNotNull(reference, message);
    }
}
