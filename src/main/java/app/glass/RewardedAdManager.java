/*
 * Runs one rewarded video ad session at a time, using static state shared with AdLoadListener,
 * AdDisplayTracker and ActivityTracker. start stores the status, done and abort callbacks, sets
 * adRequested, then either shows a loaded ad or arms an 18-second load timeout on mainHandler. The
 * listeners then set adReady, adDisplayed, adClicked and rewardEarned and call back into
 * showLoadedAd, succeed or fail. succeed and fail both clear adRequested and every callback, so at
 * most one of onDone or onAbort fires per session. Reloads go through timerHandler, so clearing
 * the session's mainHandler timers never cancels a pending reload.
 */
package app.glass;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;

public final class RewardedAdManager {
    public static final int MAX_RETRIES = 8;

    public static final RewardedAdManager INSTANCE = new RewardedAdManager();
    public static final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted only by scheduleShow. It runs retryLoad, which loads a new ad; it does not show one.
     */
    public static final Runnable showAdRunnable = () -> retryLoad();
    public static boolean sdkInitialized;
    /**
     * Null after a failed load and after showLoadedAd takes the ad. Non-null while a load is in
     * flight, which is what keeps initAndLoad from starting a second load.
     */
    public static volatile StartAppAd rewardedAd;
    public static volatile boolean adReady;
    public static boolean lifecycleRegistered;
    public static volatile WeakReference<Activity> currentActivityRef;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changed only through ActivityTracker, which adds one per started activity and clamps it at
     * zero on stop; onAppBackgrounded acts only at zero.
     */
    public static int activityCount = 1;
    public static boolean changingConfig;
    /**
     * True from start until succeed, fail or reset; getConnecting exposes it, and the listeners
     * use it to decide whether to report status.
     */
    public static volatile boolean adRequested;
    public static volatile boolean adDisplayed;
    public static volatile boolean adClicked;
    public static volatile boolean rewardEarned;
    public static volatile Function1 onStatusCallback;
    public static volatile Function0 onDoneCallback;
    public static volatile Function1 onAbortCallback;
    /**
     * Counts consecutive failed loads and is reset to 0 by a successful load; AdLoadListener
     * derives the backoff delay from it.
     */
    public static volatile int retryCount;

    // Reloads the ad in the background while no ad is ready and the activity is still alive
    public static final void retryLoad() {
        WeakReference<Activity> weakReference = currentActivityRef;
        if (weakReference != null) {
            Activity activity = weakReference.get();
            // Skips the reload for pro accounts, before the SDK has been initialised, and when an
            // ad is already loaded, so repeated retries never replace a ready ad.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !AccountStore.instance.isPro() && sdkInitialized && !adReady) {
                INSTANCE.loadAd(activity);
            }
        }
    }

    public static final void onVideoComplete() {
        rewardEarned = true;
    }

    public static final void onAppBackgrounded() {
        // Rechecked when the delayed runnable fires, so nothing is cancelled if no session is
        // active or the video has already earned its reward.
        if (activityCount == 0 && adRequested && !rewardEarned) {
            INSTANCE.cancelIfDisconnected();
        }
    }

    public static final void onLoadTimeout() {
        // A load timeout that fires after the ad started playing is ignored; succeed and fail also
        // remove this timer through removeCallbacksAndMessages.
        if (adRequested && !adDisplayed) {
            INSTANCE.fail("Ad required to connect — try again");
        }
    }

    public static final void attachActivity(Activity activity) {
        // Replaces only the weak activity reference, without touching session flags, then
        // initialises the SDK or loads an ad if needed.
        currentActivityRef = new WeakReference<>(activity);
        INSTANCE.initAndLoad(activity);
    }

    public static final void failWith(RewardedAdManager manager, String message) {
        manager.fail(message);
    }

    public static final void succeedFor(RewardedAdManager manager) {
        manager.succeed();
    }

    public static final boolean getAdClicked() {
        return adClicked;
    }

    public static final boolean getRewardEarned() {
        return rewardEarned;
    }

    public static final boolean getAdDisplayed() {
        return adDisplayed;
    }

    public static final boolean getChangingConfig() {
        return changingConfig;
    }

    public static final boolean getConnecting() {
        return adRequested;
    }

    public static final int getRetryCount() {
        return retryCount;
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    public static final Function1 getOnStatus() {
        return onStatusCallback;
    }

    public static final int getActivityCount() {
        return activityCount;
    }

    public static final void scheduleRetry(RewardedAdManager manager, long delayMs) {
        manager.scheduleShow(delayMs);
    }

    public static final void setAdClicked(boolean value) {
        adClicked = value;
    }

    public static final void setAdReady(boolean value) {
        adReady = value;
    }

    public static final void setAdDisplayed(boolean value) {
        adDisplayed = value;
    }

    public static final void setRewardedAd(StartAppAd ad) {
        rewardedAd = ad;
    }

    public static final void setChangingConfig(boolean value) {
        changingConfig = value;
    }

    public static final void setRetryCount(int value) {
        retryCount = value;
    }

    public static final void setActivityCount(int value) {
        activityCount = value;
    }

    public static final void triggerShowAd(RewardedAdManager manager) {
        manager.showLoadedAd();
    }

    public final void cancelIfDisconnected() {
        if (adRequested && !rewardEarned) {
            fail("Ad cancelled — VPN disconnected");
        }
    }

    public final void fail(String str) {
        // This guard makes later failure paths (timeout, adNotDisplayed, backgrounding) report
        // only the first failure of a session.
        if (!adRequested) {
            return;
        }
        adRequested = false;
        adDisplayed = false;
        // Removes the pending load timeout, the background check posted by ActivityTracker and any
        // queued listener posts for this session.
        mainHandler.removeCallbacksAndMessages(null);
        // The abort callback is read before the fields are cleared and called afterwards, so a
        // callback that calls start again keeps the new callbacks it installs.
        Function1 action1 = onAbortCallback;
        onDoneCallback = null;
        onAbortCallback = null;
        onStatusCallback = null;
        if (action1 != null) {
            action1.invoke(str);
        }
    }

    public final void initAndLoad(Activity activity) {
        Application application = activity.getApplication();
        // Lifecycle tracking is registered even when the early return below skips all ad work.
        registerLifecycle(application);
        if ("YOUR_STARTIO_APP_ID".length() == 0 || AccountStore.instance.getUid().length() == 0) {
            return;
        }
        // The SDK is initialised at most once per process, and the first call always starts a
        // load.
        if (!sdkInitialized) {
            sdkInitialized = true;
            StartAppSDK.initParams(activity.getApplicationContext(), "YOUR_STARTIO_APP_ID").setReturnAdsEnabled(false).init();
            StartAppAd.disableSplash();
            StartAppSDK.setTestAdsEnabled(false);
            loadAd(activity);
            return;
        }
        if (adReady) {
            return;
        }
        // No ad is ready and none is loading (rewardedAd is null), so start a load; while a load
        // is in flight rewardedAd is non-null and nothing happens.
        if (rewardedAd == null) {
            loadAd(activity);
        }
    }

    public final void loadAd(Activity activity) {
        if ("YOUR_STARTIO_APP_ID".length() == 0 || AccountStore.instance.isPro()) {
            return;
        }
        // The new ad object replaces any previous one at once, and adReady stays false until
        // AdLoadListener.onReceiveAd.
        adReady = false;
        StartAppAd startAppAd = new StartAppAd(activity.getApplicationContext());
        rewardedAd = startAppAd;
        // The video listener is the only place rewardEarned becomes true;
        // AdDisplayTracker.adHidden reads it to choose between succeed and fail.
        startAppAd.setVideoListener(() -> onVideoComplete());
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdLoadListener());
    }

    public final void registerLifecycle(Application application) {
        if (lifecycleRegistered) {
            return;
        }
        // Guarded so that repeated attachActivity or start calls register the ActivityTracker only
        // once per process.
        lifecycleRegistered = true;
        Runnable runnable = () -> onAppBackgrounded();
        application.registerActivityLifecycleCallbacks(new ActivityTracker(runnable));
    }

    public final void reset() {
        // Same teardown as fail but silent: no callback is invoked, and rewardEarned and adClicked
        // are left as they are.
        adRequested = false;
        adDisplayed = false;
        mainHandler.removeCallbacksAndMessages(null);
        onDoneCallback = null;
        onAbortCallback = null;
        onStatusCallback = null;
    }

    // Drops the current session without any callback, for the reward sheet closing (DialogSheets)
    public static final void release() {
        INSTANCE.reset();
    }

    public final void scheduleShow(long j) {
        Handler handler = timerHandler;
        Runnable runnable = showAdRunnable;
        // Removing first keeps at most one reload pending, so a later call replaces the earlier
        // delay. For example, adHidden's 300 ms replaces a 12 s backoff.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, j);
    }

    public final void showLoadedAd() {
        // Shows an ad only during an active session, when none is on screen and one is loaded;
        // otherwise the call does nothing, which makes repeated triggers harmless.
        if (!adRequested || adDisplayed || !adReady) {
            return;
        }
        WeakReference<Activity> weakReference = currentActivityRef;
        if (weakReference != null) {
            Activity activity = weakReference.get();
            if (activity != null) {
                StartAppAd startAppAd = rewardedAd;
                if (startAppAd == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The ad is taken before showing, so it is never shown twice and the next
                // initAndLoad or retry loads a new one.
                adReady = false;
                rewardedAd = null;
                // A true result means display started and AdDisplayTracker reports the rest; false
                // ends the session.
                if (startAppAd.showAd(new AdDisplayTracker())) {
                    return;
                }
                fail("Ad could not be shown — VPN disconnected");
            }
        }
    }

    public final void succeed() {
        // A session that was already failed or reset is not completed again.
        if (!adRequested) {
            return;
        }
        adRequested = false;
        mainHandler.removeCallbacksAndMessages(null);
        Function0 action0 = onDoneCallback;
        onDoneCallback = null;
        onAbortCallback = null;
        onStatusCallback = null;
        if (action0 != null) {
            action0.invoke();
        }
    }

    public final void attachWhenReady(final Activity activity, boolean z) {
        if (AccountStore.instance.isPro() || "YOUR_STARTIO_APP_ID".length() == 0 || AccountStore.instance.getUid().length() == 0 || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Posted to the main handler so the activity is attached after the current main-thread
        // work, once the checks above have passed.
        mainHandler.post(() -> attachActivity(activity));
    }

    public final boolean isAdReady() {
        // Requires both the ready flag and the ad object, because showLoadedAd clears both when it
        // takes the ad.
        return adReady && rewardedAd != null;
    }

    public final void start(final Activity activity, Function1 onStatus, Function0 onDone, Function1 onAbort) {
        Handler handler = mainHandler;
        // Clears timers and queued posts left over from any earlier session before the new one
        // starts.
        handler.removeCallbacksAndMessages(null);
        if (!IntegrityChecker.isEnvironmentClean(activity)) {
            // These aborts happen before adRequested is set, so getConnecting stays false and fail
            // or succeed will not fire later for this call.
            onAbort.invoke("App integrity check failed — VPN disconnected");
            return;
        }
        if ("YOUR_STARTIO_APP_ID".length() == 0 || AccountStore.instance.getUid().length() == 0) {
            onAbort.invoke("Start.io not configured");
            return;
        }
        // All per-session flags are reset here, so a reward or click from an earlier ad cannot
        // carry over.
        adRequested = true;
        adDisplayed = false;
        rewardEarned = false;
        adClicked = false;
        currentActivityRef = new WeakReference<>(activity);
        onStatusCallback = onStatus;
        onDoneCallback = onDone;
        onAbortCallback = onAbort;
        initAndLoad(activity);
        if (isAdReady()) {
            onStatus.invoke("Starting ad…");
            showLoadedAd();
        } else {
            onStatus.invoke("Loading ad…");
            // If no ad has been displayed after 18000 ms, onLoadTimeout fails the session.
            handler.postDelayed(() -> onLoadTimeout(), 18000L);
        }
    }
}
