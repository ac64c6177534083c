/*
 * Counts started activities for RewardedAdManager. When the count reaches zero outside a
 * configuration change, it schedules the onBackground runnable on the shared main handler; any
 * later start or resume cancels it. The delay depends on the ad state: 10 s after an ad click, 2.5
 * s while an ad is displayed, 600 ms otherwise. Because the runnable sits on mainHandler,
 * RewardedAdManager's start, succeed and fail also drop it.
 */
package app.glass;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import kotlin.ranges.RangesKt;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public final Runnable onBackground;

    @Override
    public void onActivityResumed(Activity a) {
        RewardedAdManager.getMainHandler().removeCallbacks(onBackground);
        // Clearing the click on resume means only a click made since the last resume gets the
        // longer grace period.
        RewardedAdManager.setAdClicked(false);
        Analytics.INSTANCE.onResume();
    }

    @Override
    public void onActivityPaused(Activity a) {

    }

    @Override
    public void onActivityStarted(Activity a) {
        RewardedAdManager.getMainHandler().removeCallbacks(onBackground);
        RewardedAdManager.setActivityCount(RewardedAdManager.getActivityCount() + 1);
        RewardedAdManager.setChangingConfig(false);
    }

    // When the last activity goes to the background, schedule the disconnect check
    @Override
    public void onActivityStopped(Activity a) {
        // Recorded so that a stop caused by rotation or another configuration change does not arm
        // the background check.
        RewardedAdManager.setChangingConfig(a.isChangingConfigurations());
        // Clamped at zero so that unmatched stop events never drive the count negative.
        RewardedAdManager.setActivityCount(RangesKt.coerceAtLeast(RewardedAdManager.getActivityCount() - 1, 0));
        // Acts only for the last visible activity when it is not being recreated or finished.
        if (RewardedAdManager.getActivityCount() != 0 || RewardedAdManager.getChangingConfig() || a.isFinishing()) {
            return;
        }
        // Removed first so that repeated stops leave only one pending check.
        RewardedAdManager.getMainHandler().removeCallbacks(onBackground);
        if (RewardedAdManager.adClicked) {
            Analytics.INSTANCE.logSession(AppSettings.INSTANCE.getSessionElapsed());
            RewardedAdManager.getMainHandler().postDelayed(onBackground, 10000L);
        } else {
            RewardedAdManager.getMainHandler().postDelayed(onBackground, RewardedAdManager.adDisplayed ? 2500L : 600L);
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle b) {

    }

    @Override
    public void onActivityDestroyed(Activity a) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle out) {

    }

    public ActivityTracker(Runnable onBackground) {
        this.onBackground = onBackground;
    }

}
