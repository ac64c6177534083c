/*
 * Turns the ad SDK's display events into RewardedAdManager state. A display sets adDisplayed and
 * reports "Playing…", a click sets adClicked, and hiding the ad or failing to display it ends the
 * session. Work that touches callbacks or session state is posted to the shared main handler.
 */
package app.glass;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

import kotlin.jvm.functions.Function1;

public final class AdDisplayTracker implements AdDisplayListener {
    @Override
    public void adClicked(Ad adObj) {
        RewardedAdManager.setAdClicked(true);
    }

    @Override
    public void adDisplayed(Ad adObj) {
        RewardedAdManager.setAdDisplayed(true);
        RewardedAdManager.getMainHandler().post(() -> {
            Function1 onStatus = RewardedAdManager.getOnStatus();
            if (onStatus != null)
                onStatus.invoke("Playing…");
        });
    }

    @Override
    public void adHidden(Ad adObj) {
        RewardedAdManager.getMainHandler().post(() -> {
            RewardedAdManager.setAdDisplayed(false);
            // Queues a new ad load 300 ms after the ad closes; scheduleShow runs retryLoad, which
            // skips it if an ad is already ready.
            RewardedAdManager.scheduleRetry(RewardedAdManager.INSTANCE, 300L);
            // rewardEarned is set only by the video-complete listener set in loadAd, so closing
            // the ad early ends the session with the failure message.
            if (RewardedAdManager.getRewardEarned()) {
                RewardedAdManager.succeedFor(RewardedAdManager.INSTANCE);
            } else {
                RewardedAdManager.failWith(RewardedAdManager.INSTANCE, "Watch the full ad to earn +1 GB and stay connected");
            }
        });
    }

    @Override
    public void adNotDisplayed(Ad adObj) {
        RewardedAdManager.getMainHandler().post(() -> {
            RewardedAdManager.setAdDisplayed(false);
            // Schedules a reload after 1 s before failing, so a later session may find a ready ad.
            RewardedAdManager.scheduleRetry(RewardedAdManager.INSTANCE, 1000L);
            RewardedAdManager.failWith(RewardedAdManager.INSTANCE, "Ad could not be shown");
        });
    }
}
