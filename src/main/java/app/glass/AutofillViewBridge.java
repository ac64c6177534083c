/*
 * Callbacks for reporting changes to virtual autofill items, each addressed by its host View plus
 * an integer id; only commit takes no item.
 */
package app.glass;

import android.graphics.Rect;
import android.view.View;
import android.view.autofill.AutofillValue;

public interface AutofillViewBridge {
    void updateBounds(View callback, int id, Rect bounds);
    void commit();
    void fillValue(View callback, int id, AutofillValue value);
    void cancelView(View callback, int id);
    void setVisibleBounds(View callback, int id, Rect bounds);
    void setFocused(View callback, int id, boolean focused);

}
