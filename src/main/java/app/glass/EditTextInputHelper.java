/*
 * Adds extra input handling to an EditText. The constructor builds an EditTextHelperImpl that
 * registers a text watcher and sets an editable factory, and the public methods forward to it. Key
 * listeners and input connections are wrapped at most once, so repeated calls never nest wrappers.
 */
package app.glass;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EditTextInputHelper {

    public final EditTextHelperBase helper;
    public int maxLength = Integer.MAX_VALUE;
    public int emojiState = 0;

    public EditTextInputHelper(EditText editText, boolean z) {
        // A null editText is rejected here, before the helper registers anything on it.
        Requirements.checkNotNull(editText, "editText cannot be null");
        this.helper = new EditTextHelperImpl(editText, z);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return this.helper.wrapKeyListener(keyListener);
    }

    public InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection comes back as null and never reaches the helper, which would otherwise
        // wrap it.
        if (inputConnection == null) {
            return null;
        }
        return this.helper.createInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(boolean z) {
        this.helper.setEnabled(z);
    }

    public static abstract class EditTextHelperBase {
        public abstract InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo);

        public abstract void setEnabled(boolean z);

        public abstract KeyListener wrapKeyListener(KeyListener keyListener);
    }

    public static class EditTextHelperImpl extends EditTextHelperBase {
        public final EditText editText;
        public final EditTextWatcher watcher;

        public EditTextHelperImpl(EditText editText, boolean enabled) {
            this.editText = editText;
            EditTextWatcher textWatcher = new EditTextWatcher(editText, enabled);
            this.watcher = textWatcher;
            // The watcher is added to the view itself, so each helper built for the same EditText
            // adds one more watcher.
            editText.addTextChangedListener(textWatcher);
            editText.setEditableFactory(InputEditableFactory.getInstance());
        }

        @Override // app.glass.EditTextInputHelper.EditTextHelperBase
        public KeyListener wrapKeyListener(KeyListener keyListener) {
            // Null stays null, and an already wrapped listener or a NumberKeyListener comes back
            // unchanged; any other listener is wrapped in a new WrappedKeyListener.
            return keyListener instanceof WrappedKeyListener ? keyListener : keyListener == null ? null : keyListener instanceof NumberKeyListener ? keyListener : new WrappedKeyListener(keyListener);
        }

        @Override // app.glass.EditTextInputHelper.EditTextHelperBase
        public InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            // An existing WrappedInputConnection is returned as is, so the same connection is
            // never wrapped twice.
            return inputConnection instanceof WrappedInputConnection ? inputConnection : new WrappedInputConnection(editText, inputConnection, editorInfo);
        }

        @Override // app.glass.EditTextInputHelper.EditTextHelperBase
        public void setEnabled(boolean enabled) {
            // Only the watcher is switched; the listener and factory set in the constructor stay
            // in place.
            watcher.setEnabled(enabled);
        }
    }
}
