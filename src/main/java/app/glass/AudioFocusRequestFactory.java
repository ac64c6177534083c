/*
 * Returns a new AudioFocusRequest.Builder for the given focus gain type; callers set the remaining
 * options and build the request.
 */
package app.glass;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequestFactory {

    public static AudioFocusRequest.Builder createFocusRequestBuilder(int i) {
        AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(i);
        return builder;
    }
}
