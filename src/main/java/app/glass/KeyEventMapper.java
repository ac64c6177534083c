/*
 * Callback interface that maps an Android KeyEvent to a q04 value.
 */
package app.glass;

import android.view.KeyEvent;

public interface KeyEventMapper {
    q04 mapKeyEvent(KeyEvent event);
}
