/*
 * Opens HTTP connections for resource loading, choosing between two network stacks. When the
 * platform HttpEngine is available, the connection comes from HttpEngineConnector, which keeps its
 * own engine. Otherwise the stock URL connection is used after a process-wide HttpResponseCache
 * has been ensured. The cache found or installed is remembered so flushCache can write it out
 * later.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.ext.SdkExtensions;

import androidx.annotation.NonNull;

import com.iab.omid.library.startio.utils.d;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionFactory
{
    private HttpResponseCache cache;
    private final Context context;

    public HttpConnectionFactory(final Context context)
    {
        this.context = context;
    }

    public HttpURLConnection createConnection(@NonNull final URL url) throws IOException
    {
        // Use the platform HttpEngine where the SDK extension provides it
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion( Build.VERSION_CODES.S ) >= 7 )
        {
            return HttpEngineConnector.openConnection( context, url );
        }

        installCache();

        return (HttpURLConnection) url.openConnection();
    }

    public void flushCache()
    {
        final HttpResponseCache cache = this.cache;

        if ( cache != null )
        {
            cache.flush();
        }
    }

    private void installCache()
    {
        // Reuses any cache already installed in the process, so repeated calls never install a
        // second one.
        cache = HttpResponseCache.getInstalled();

        if ( cache != null )
        {
            return;
        }

        try
        {
            final long cacheSizeBytes = 10L * 1024 * 1024; // 10 MB

            cache = HttpResponseCache.install( new File( context.getCacheDir(), CACHE_DIR_NAME ), cacheSizeBytes );
        }
        catch ( IOException e )
        {
            d.d( "HttpConnectionFactory: HTTP response cache installation failed:" + e );
        }
    }

    private static final String CACHE_DIR_NAME = "omid_http_cache";
}
