/*
 * Lazily builds one shared HttpEngine for the process and opens connections through it. The first
 * caller's application context is used to initialize the engine, to set up an on-disk cache
 * directory if one can be created, and to build the engine. Every later call reuses that same
 * engine.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.HttpEngine;

import com.iab.omid.library.startio.utils.d;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.glass.EngineBuilderFactory;
import app.glass.EngineInitializer;

abstract class HttpEngineConnector
{
    private static volatile HttpEngine engine;

    @SuppressLint( "WrongConstant" )
    private static HttpEngine.Builder configureBuilder( final HttpEngine.Builder builder, final Context context )
    {
        // This is the same directory name HttpConnectionFactory uses for its response cache.
        final File cacheDir = new File( context.getApplicationContext().getCacheDir(), "omid_http_cache" );

        boolean created = cacheDir.exists();

        if ( !created )
        {
            try
            {
                created = cacheDir.mkdirs();
            }
            catch ( SecurityException e )
            {
                d.d( "HttpConnectionFactory: could not create cache dir: " + e.getMessage() );
            }
        }

        // If the directory could not be made, the builder is returned unchanged and the engine
        // runs without a storage path or HTTP cache.
        if ( created && cacheDir.isDirectory() )
        {
            final long maxCacheBytes = 10L * 1_024 * 1_024;

            return builder
                    .setStoragePath( cacheDir.getAbsolutePath() )
                    .setEnableHttpCache( 3, maxCacheBytes );
        }

        return builder;
    }

    private static HttpEngine getEngine( final Context context )
    {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside stops two racing threads from building two engines.
        if ( engine == null )
        {
            synchronized ( HttpEngineConnector.class )
            {
                if ( engine == null )
                {
                    final Context appContext = context.getApplicationContext();

                    // Runs once per engine build, before the first builder is created.
                    EngineInitializer.initialize();

                    engine = configureBuilder( EngineBuilderFactory.createBuilder( appContext ), appContext ).build();
                }
            }
        }

        return engine;
    }

    public static HttpURLConnection openConnection( final Context context, final URL url ) throws IOException
    {
        return (HttpURLConnection) getEngine( context ).openConnection( url );
    }
}
