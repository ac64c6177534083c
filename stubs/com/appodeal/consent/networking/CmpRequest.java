/*
 * Stand-in for the Appodeal consent SDK's CmpRequest: a request to a consent-server path, with the
 * source of its body and the file a returned form is cached in.
 */
package com.appodeal.consent.networking;

import java.io.File;

public final class CmpRequest extends RequestBase {
    public final String urlPath;
    public final ConsentRequestSource source;
    public final File formFile;

    public CmpRequest(String urlPath, ConsentRequestSource source, File formFile) {
        this.urlPath = urlPath;
        this.source = source;
        this.formFile = formFile;
    }
}
