/*
 * Interface for objects that build an InputConnection from an EditorInfo.
 */
package app.glass;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public interface InputConnectionFactory {
    InputConnection onCreateInputConnection(EditorInfo editorInfo);
}
