/*
 * Creates Compose state holders for Java code: createState(value, policy, mask, marker) is
 * mutableStateOf with the policy defaulting to structural equality when mask bit 2 marks it left
 * out (or it is null).
 */
package app.glass;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;

public final class MapFactory {
    private MapFactory() {
    }

    public static MutableState createState(Object value, SnapshotMutationPolicy policy, int mask, Object marker) {
        if ((mask & 2) != 0 || policy == null) {
            policy = SnapshotStateKt.structuralEqualityPolicy();
        }
        return SnapshotStateKt.mutableStateOf(value, policy);
    }
}
