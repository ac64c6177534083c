/*
 * AccountStore at start and on logout: the signed-in account and its plan come back from the
 * preferences, a lapsed plan reads as free, and logout leaves nobody signed in.
 */
package app.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = ApplicationProvider.getApplicationContext();
        AccountStore.acc = null; // init runs once per process; each test starts a fresh one
        ctx.getSharedPreferences("MetrixAccount", 0).edit()
                .putString("mx_uid", "u-42").putString("mx_device_secret", "sec").commit();
    }

    private void storePlan(long expSec) {
        ctx.getSharedPreferences("MetrixNativeApp", 0).edit().putString("name", "Ada")
                .putBoolean("planPro", true).putLong("planExp", expSec).commit();
    }

    @Test
    public void signedInAccountAndPlanLoadAtStart() {
        storePlan(System.currentTimeMillis() / 1000 + 86400);
        AccountStore.INSTANCE.init(ctx);
        assertTrue(AccountStore.INSTANCE.isLoggedIn());
        assertEquals("u-42", AccountStore.INSTANCE.getUid());
        assertEquals("Ada", AccountStore.INSTANCE.getName());
        assertTrue(AccountStore.INSTANCE.isPro());
        assertFalse(AccountStore.INSTANCE.isQuotaExhausted());
    }

    @Test
    public void expiredPlanReadsAsFree() {
        storePlan(System.currentTimeMillis() / 1000 - 60);
        AccountStore.INSTANCE.init(ctx);
        assertFalse(AccountStore.INSTANCE.isPro());
        // refreshPlan keeps it free and stores the free plan
        AccountStore.INSTANCE.refreshPlan(ctx);
        assertFalse(AccountStore.INSTANCE.isPro());
    }

    @Test
    public void logoutLeavesNobodySignedIn() {
        storePlan(System.currentTimeMillis() / 1000 + 86400);
        AccountStore.INSTANCE.init(ctx);
        AccountStore.INSTANCE.logout();
        assertFalse(AccountStore.INSTANCE.isLoggedIn());
        assertFalse(AccountStore.INSTANCE.isPro());
        assertEquals("", ctx.getSharedPreferences("MetrixAccount", 0).getString("mx_uid", ""));
    }
}
