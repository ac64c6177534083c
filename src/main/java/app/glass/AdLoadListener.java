/*
 * Receives the ad SDK's load results for RewardedAdManager.loadAd. A success marks the ad ready
 * and asks the manager to show it; a failure clears the ad and schedules another load with a
 * growing delay. Both post their follow-up work to the shared main handler.
 */
package app.glass;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import kotlin.jvm.functions.Function1;

public final class AdLoadListener implements AdEventListener {
    @Override
    public void onFailedToReceiveAd(Ad adObj) {
        RewardedAdManager.setAdReady(false);
        RewardedAdManager.setRewardedAd(null);
        // Increased on every consecutive failure and read again inside the post to pick the delay.
        RewardedAdManager.setRetryCount(RewardedAdManager.getRetryCount() + 1);
        RewardedAdManager.getMainHandler().post(() -> {
            if (RewardedAdManager.getConnecting() && !RewardedAdManager.getAdDisplayed()) {
                Function1 onStatus = RewardedAdManager.getOnStatus();
                if (onStatus != null) {
                    onStatus.invoke("Retrying ad load…");
                }
            }
            // Backoff: 2s, 4s, 8s, then capped at 12s
            long delayMs = Math.min(12000L, 2000L << Math.min(RewardedAdManager.getRetryCount() - 1, 3));
            RewardedAdManager.scheduleRetry(RewardedAdManager.INSTANCE, delayMs);
        });
    }

    @Override
    public void onReceiveAd(Ad adObj) {
        // Reset so the next run of failures starts again at 2 s.
        RewardedAdManager.setRetryCount(0);
        RewardedAdManager.setAdReady(true);
        RewardedAdManager.getMainHandler().post(() -> {
            Function1 onStatus = RewardedAdManager.getOnStatus();
            if (onStatus != null) {
                onStatus.invoke("Starting ad…");
            }
            // showLoadedAd does nothing without an active session, so an ad loaded in advance just
            // stays ready.
            RewardedAdManager.triggerShowAd(RewardedAdManager.INSTANCE);
        });
    }
}
