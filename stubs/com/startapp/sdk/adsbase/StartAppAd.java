/*
 * Stand-in for the Start.io SDK's StartAppAd, the rewarded video ad. There is no ad network here:
 * loadAd "fills" a placeholder ad on the main thread after a short delay, or reports a failure
 * when the SDK was not initialised or the placeholder inventory is empty. showAd "plays" the
 * loaded placeholder: adDisplayed, then onVideoCompleted after the video length, then adHidden.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppAd {
    public enum AdMode {
        REWARDED_VIDEO
    }

    public static final long LOAD_DELAY_MS = 500L;
    public static final long VIDEO_LENGTH_MS = 5000L;

    /** Whether the placeholder inventory has an ad to fill a load with. */
    public static volatile boolean fillAvailable = true;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private VideoListener videoListener;
    private Ad loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        final Ad ad = new Ad();
        handler.postDelayed(() -> {
            if (StartAppSDK.appId == null || !fillAvailable) {
                listener.onFailedToReceiveAd(ad);
                return;
            }
            loaded = ad;
            listener.onReceiveAd(ad);
        }, LOAD_DELAY_MS);
    }

    public boolean showAd(AdDisplayListener listener) {
        final Ad ad = loaded;
        if (ad == null) {
            return false;
        }
        loaded = null;
        handler.post(() -> listener.adDisplayed(ad));
        handler.postDelayed(() -> {
            if (videoListener != null) {
                videoListener.onVideoCompleted();
            }
            listener.adHidden(ad);
        }, VIDEO_LENGTH_MS);
        return true;
    }
}
