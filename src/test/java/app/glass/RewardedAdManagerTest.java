/*
 * The rewarded-ad session run by RewardedAdManager and its listeners against the Start.io
 * stand-in: integrity refusal in start, load then show then video complete, closing early, and a
 * failed load with its backoff retry. start always refuses here (the integrity gate fails under
 * Robolectric), so the session tests open the session through the manager's own fields.
 */
package app.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.startapp.sdk.adsbase.StartAppAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test drives RewardedAdManager, a singleton whose session state sits in static fields, so
 * every test relies on setUp below to clear that state first.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdManagerTest {
    /**
     * Callbacks append here in call order: statuses as "status:…", aborts as "abort:…" and
     * completion as "done". Whole-list comparisons make an extra, missing or reordered callback
     * fail the test.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account is given a uid before any manager call.
        AccountStore.INSTANCE.setUid("u1");
        StartAppAd.fillAvailable = true;
        // The static fields must be cleared along with reset; otherwise a ready ad, a stored ad or
        // a retry count from the previous test would carry over.
        RewardedAdManager.INSTANCE.reset();
        RewardedAdManager.adReady = false;
        RewardedAdManager.rewardedAd = null;
        RewardedAdManager.retryCount = 0;
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs everything posted up to then. This
        // is how load delays, video length and retry backoff pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Function1<String, Unit> record(String prefix) {
        // The manager takes Kotlin function types, so a Java lambda has to return Unit.INSTANCE
        // explicitly.
        return s -> {
            events.add(prefix + s);
            return Unit.INSTANCE;
        };
    }

    private Function0<Unit> done() {
        return () -> {
            events.add("done");
            return Unit.INSTANCE;
        };
    }

    // Opens a session the way start does after its checks
    private void openSession() {
        RewardedAdManager.adRequested = true;
        RewardedAdManager.rewardEarned = false;
        RewardedAdManager.onStatusCallback = record("status:");
        RewardedAdManager.onDoneCallback = done();
        RewardedAdManager.onAbortCallback = record("abort:");
    }

    @Test
    public void startRefusesWhenIntegrityCheckFails() {
        RewardedAdManager.INSTANCE.start(activity, record("status:"), done(), record("abort:"));
        // The 20 s wait lets any delayed work run, so the assertion shows the abort was the only
        // callback.
        idle(20000);
        assertEquals(List.of("abort:App integrity check failed — VPN disconnected"), events);
        assertFalse(RewardedAdManager.getConnecting());
        assertNull(RewardedAdManager.rewardedAd);
    }

    @Test
    public void loadedAdPlaysToTheEndAndCompletesTheSession() {
        RewardedAdManager.attachActivity(activity);
        idle(StartAppAd.LOAD_DELAY_MS);
        assertTrue(RewardedAdManager.INSTANCE.isAdReady());

        // The session opens only after the ad is already loaded, so nothing shows it until
        // showLoadedAd is called.
        openSession();
        RewardedAdManager.INSTANCE.showLoadedAd();
        // Showing consumes the ready ad at once, before the display itself runs 10 ms later.
        assertFalse(RewardedAdManager.INSTANCE.isAdReady());
        idle(10);
        assertTrue(RewardedAdManager.getAdDisplayed());
        idle(StartAppAd.VIDEO_LENGTH_MS);
        assertTrue(RewardedAdManager.getRewardEarned());
        // A full play gives one status and then done, with no abort.
        assertEquals(List.of("status:Playing…", "done"), events);
        assertFalse(RewardedAdManager.getConnecting());
    }

    @Test
    public void closingBeforeTheVideoEndsFailsTheSession() {
        RewardedAdManager.attachActivity(activity);
        idle(StartAppAd.LOAD_DELAY_MS);
        openSession();
        RewardedAdManager.INSTANCE.showLoadedAd();
        idle(10);
        // Hiding the ad before VIDEO_LENGTH_MS has passed leaves rewardEarned false, so the
        // session ends through the abort callback.
        new AdDisplayTracker().adHidden(null);
        idle(10);
        assertEquals(List.of("status:Playing…", "abort:Watch the full ad to earn +1 GB and stay connected"), events);
        assertFalse(RewardedAdManager.getConnecting());
    }

    @Test
    public void failedLoadRetriesWithBackoffAndThenShows() {
        // Here the session opens before any load, so the ad from the later retry is shown without
        // a showLoadedAd call.
        openSession();
        StartAppAd.fillAvailable = false;
        RewardedAdManager.attachActivity(activity);
        idle(StartAppAd.LOAD_DELAY_MS);
        assertEquals(1, RewardedAdManager.getRetryCount());
        assertNull(RewardedAdManager.rewardedAd);
        assertEquals(List.of("status:Retrying ad load…"), events);

        // The first retry is 2 s later; this time the stand-in has an ad, which is shown at once
        StartAppAd.fillAvailable = true;
        // 1999 ms is one short of the 2 s backoff, so the retry load has not run yet.
        idle(1999);
        assertFalse(RewardedAdManager.INSTANCE.isAdReady());
        // 1 ms reaches the backoff, LOAD_DELAY_MS lets the retried load finish and 10 ms lets the
        // display run. The successful load puts retryCount back to 0.
        idle(1 + StartAppAd.LOAD_DELAY_MS + 10);
        assertEquals(0, RewardedAdManager.getRetryCount());
        assertTrue(RewardedAdManager.getAdDisplayed());
        idle(StartAppAd.VIDEO_LENGTH_MS);
        assertEquals(List.of("status:Retrying ad load…", "status:Starting ad…", "status:Playing…", "done"), events);
    }
}
