/*
 * Asks the system UserManager whether the current user is unlocked; the outer method only forwards
 * to the nested helper.
 */
package app.glass;

import android.content.Context;
import android.os.UserManager;

public abstract class UserUnlockCheck {

    public abstract static class Api17Impl {
        public static boolean checkUnlocked(Context context) {
            return context.getSystemService(UserManager.class).isUserUnlocked();
        }
    }

    public static boolean isUserUnlocked2(Context context) {
        return Api17Impl.checkUnlocked(context);
    }
}
