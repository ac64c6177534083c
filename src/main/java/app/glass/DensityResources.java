/*
 * Fills value with the resource id's value for the given screen density by delegating to
 * Resources.getValueForDensity.
 */
package app.glass;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;

public abstract class DensityResources {
    public static void loadDensityValue(@NonNull Resources r, int id, int density, @NonNull TypedValue value, boolean resolveRefs) { r.getValueForDensity(id, density, value, resolveRefs); }
}
