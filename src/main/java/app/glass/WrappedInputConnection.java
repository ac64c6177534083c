/*
 * Input connection of EditTextInputHelper (emoji2's EmojiInputConnection): an input method's
 * delete around the cursor removes whole emoji spans; everything else goes to the wrapped
 * connection.
 */
package app.glass;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class WrappedInputConnection extends InputConnectionWrapper {
    private final EditText editText;

    public WrappedInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // With mutable set to false, setTarget cannot later swap out the wrapped connection.
        super(inputConnection, false);
        this.editText = editText;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // EmojiCompat returns true only when it deleted a whole emoji span itself; otherwise the
        // wrapped connection deletes normally. Here false means the lengths count UTF-16 chars.
        return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(), beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Same path, but true tells EmojiCompat that the lengths count code points rather than
        // chars.
        return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(), beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
