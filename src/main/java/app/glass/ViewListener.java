/*
 * Declares callbacks for a view being attached, detached or recycled.
 */
package app.glass;

import android.view.View;

public interface ViewListener {
    void onViewAttached(View view);
    void onViewDetached(View view);
    void onViewRecycled(View view);
}
