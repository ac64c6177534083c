/*
 * Callback interface that maps an Android KeyEvent to a q04 value.
 */
package app.glass;

import android.view.KeyEvent;

import androidx.compose.foundation.text.KeyCommand;

public interface KeyEventMapper {
    KeyCommand mapKeyEvent(KeyEvent event);
}
