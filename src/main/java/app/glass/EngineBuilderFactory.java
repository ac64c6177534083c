/*
 * Creates the platform HttpEngine builder that HttpEngineConnector configures (API 34+).
 */
package app.glass;

import android.content.Context;
import android.net.http.HttpEngine;

public final class EngineBuilderFactory {
    private EngineBuilderFactory() {
    }

    public static HttpEngine.Builder createBuilder(Context context) {
        return new HttpEngine.Builder(context);
    }
}
