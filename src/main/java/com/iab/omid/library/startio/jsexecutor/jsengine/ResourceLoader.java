/*
 * Runs network requests for the JS bridge on a cached thread pool and reports each result through
 * caller-supplied consumers, which run on the pool thread. preload only checks that a URL answers,
 * while download returns the body text. Connections come from HttpConnectionFactory. start is a
 * one-shot release that flushes the factory's cache and stops the pool.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine;

import androidx.core.util.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResourceLoader
{
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicBoolean released = new AtomicBoolean( false );
    private final HttpConnectionFactory connectionFactory;

    public ResourceLoader( final HttpConnectionFactory connectionFactory )
    {
        this.connectionFactory = connectionFactory;
    }

    public void start()
    {
        // The second and later calls do nothing.
        if ( !released.compareAndSet( false, true ) )
        {
            return;
        }

        // The flush is queued before shutdown so it still runs; shutdown lets already-queued
        // requests finish but rejects new ones.
        executor.execute( connectionFactory::flushCache );

        executor.shutdown();
    }

    public void preload( final String urlString, final Consumer<String> onSuccess, final Consumer<Exception> onFailure )
    {
        executeSafely( () -> preloadAndDeliver( urlString, onSuccess, onFailure ), onFailure );
    }

    public void download( final String urlString, final Consumer<String> onSuccess, final Consumer<Exception> onFailure )
    {
        executeSafely( () -> downloadAndDeliver( onSuccess, urlString, onFailure ), onFailure );
    }

    private void executeSafely( final Runnable task, final Consumer<Exception> onFailure )
    {
        // After release, requests are dropped and neither callback is called.
        if ( released.get() )
        {
            return;
        }

        try
        {
            executor.execute( task );
        }
        catch ( final RejectedExecutionException e )
        {
            // A release can shut the pool between the flag check and execute; the rejection then
            // reaches the caller as a failure.
            onFailure.accept( e );
        }
    }

    private void preloadAndDeliver(
            final String urlString,
            final Consumer<String> onSuccess,
            final Consumer<Exception> onFailure )
    {
        try
        {
            warmUpUrl( urlString );

            // Success carries no content, only the fact that a status code was read.
            onSuccess.accept( null );
        }
        catch ( final IOException e )
        {
            onFailure.accept( e );
        }
    }

    private void warmUpUrl( final String urlString ) throws IOException
    {
        // A malformed URL throws MalformedURLException, which is an IOException, so it is reported
        // through onFailure.
        final URL url = new URL( urlString );
        final HttpURLConnection connection = connectionFactory.createConnection( url );

        try
        {
            connection.setRequestMethod( "GET" );
            connection.setUseCaches( false );

            // Performs the request and waits for the status line; the body is never read.
            connection.getResponseCode();
        }
        finally
        {
            // Disconnects on both success and failure paths.
            connection.disconnect();
        }
    }

    private void downloadAndDeliver(
            final Consumer<String> onSuccess,
            final String urlString,
            final Consumer<Exception> onFailure )
    {
        try
        {
            final String content = downloadText( urlString );

            onSuccess.accept( content );
        }
        catch ( final IOException e )
        {
            onFailure.accept( e );
        }
    }

    private String downloadText( final String urlString ) throws IOException
    {
        final URL url = new URL( urlString );
        final HttpURLConnection connection = connectionFactory.createConnection( url );

        try
        {
            connection.setRequestMethod( "GET" );

            try ( final InputStream in = connection.getInputStream() )
            {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buf = new byte[4096];

                int read;

                // Reads in 4 KB chunks into memory with no size limit. The body is decoded as
                // UTF-8 only at the end, so multi-byte characters split across chunks still decode
                // correctly.
                while ( ( read = in.read( buf ) ) != -1 )
                {
                    out.write( buf, 0, read );
                }

                return out.toString( "UTF-8" );
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
