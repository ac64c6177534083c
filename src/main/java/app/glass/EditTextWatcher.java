/*
 * Text watcher of EditTextInputHelper (emoji2's EmojiTextWatcher): while enabled, text typed or
 * pasted into the field is turned into emoji spans once EmojiCompat has loaded, and enabling it
 * processes the whole text.
 */
package app.glass;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EditTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean enabled;

    public EditTextWatcher(EditText editText, boolean enabled) {
        this.editText = editText;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                process(editText.getEditableText(), 0, editText.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        if (!editText.isInEditMode() && enabled && before <= after && s instanceof Spannable) {
            process(s, start, start + after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private static void process(CharSequence text, int start, int end) {
        if (text != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            EmojiCompat.get().process(text, start, end);
        }
    }
}
