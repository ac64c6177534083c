/*
 * Callback interface that receives a View through onAttached.
 */
package app.glass;

import android.view.View;

public interface ViewAttachListener {
    void onAttached(View view);
}
