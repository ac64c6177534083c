/*
 * The Editable factory EditTextInputHelper gives its field: the platform's, whose editables hold
 * the emoji spans the watcher adds.
 */
package app.glass;

import android.text.Editable;

public final class InputEditableFactory {
    private InputEditableFactory() {
    }

    public static Editable.Factory getInstance() {
        return Editable.Factory.getInstance();
    }
}
