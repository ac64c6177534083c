/*
 * Runs OMID JavaScript in a sandboxed engine and bridges its timer, network and attestation
 * requests back to Java. Every engine call happens on one single-thread executor: the constructor
 * queues engine creation first, scripts are queued after it, and future callbacks are delivered on
 * that same executor. After setup, a bootstrap script installs omidNative. A loop then repeatedly
 * awaits the next JSON message from JS, dispatches it to TimerScheduler, ResourceLoader or e, and
 * answers by evaluating calls such as omidNative.__onSuccess. Release is one-way: a flag stops new
 * work, timers and the loader shut down, and the engine closes on the executor.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.javascriptengine.JavaScriptConsoleCallback;
import androidx.javascriptengine.TerminationInfo;

import com.google.common.util.concurrent.ListenableFuture;
import com.iab.omid.library.startio.attestation.e;
import com.iab.omid.library.startio.jsexecutor.jsengine.wrapper.a;
import com.iab.omid.library.startio.jsexecutor.jsengine.wrapper.c;
import com.iab.omid.library.startio.utils.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.glass.ConsoleCallback;
import app.glass.FutureUtils;

import org.json.JSONObject;

public class JsEngineExecutor implements com.iab.omid.library.startio.jsexecutor.a
{
    private final TimerScheduler timers;
    private final ResourceLoader resourceLoader;
    private final c features;
    private final ExecutorService executor;
    /**
     * Set once on release; every entry point checks it so no new work starts after shutdown
     * begins.
     */
    private final AtomicBoolean released;
    /**
     * Assigned by initEngine on the executor thread and read only by later tasks on that thread,
     * which run after it because the single-thread executor keeps FIFO order.
     */
    private a jsEngine;
    /**
     * One instance is kept so closeEngine removes exactly the callback that setupEngine
     * registered.
     */
    private final Consumer<TerminationInfo> terminationCallback = this::onTerminated;

    /**
     * Static check of the promise-return flag on features, usable before any executor exists.
     */
    public static boolean supportsPromiseReturn( final c features )
    {
        return features.a( "JS_FEATURE_PROMISE_RETURN" );
    }

    public JsEngineExecutor( final c features, final ResourceLoader resourceLoader, final TimerScheduler timers )
    {
        this.timers = timers;
        this.resourceLoader = resourceLoader;
        this.features = features;
        executor = Executors.newSingleThreadExecutor();
        released = new AtomicBoolean( false );

        // Queued first so the engine exists before any script task runs.
        executor.execute( () -> initEngine( features ) );
    }

    @Override
    public void a()
    {
        // compareAndSet makes release run only once, whether it is triggered externally or from
        // onTerminated.
        if ( !released.compareAndSet( false, true ) )
        {
            return;
        }

        timers.shutdown();

        // On the loader, start() is its one-shot shutdown: it flushes the HTTP cache and stops
        // taking requests.
        resourceLoader.start();

        // Queued rather than run directly, so tasks already waiting on the executor run before the
        // engine closes.
        executor.execute( this::shutdownExecutor );
    }

    @Override
    public void a( final String scriptContent )
    {
        // This is only a fast check; a release racing with this call is caught below as
        // RejectedExecutionException once the executor has shut down.
        if ( released.get() )
        {
            return;
        }

        try
        {
            executor.execute( () -> evaluateScript( scriptContent ) );
        }
        catch ( final RejectedExecutionException e )
        {
            d.a( "JsEngineExecutor: executor was released before script could be evaluated" );
        }
    }

    @Override
    public void a( final String url, final String jsInjectionId )
    {
        // The download runs on the loader's pool; on success, injectScript re-enters through
        // a(String), which hops onto the executor.
        resourceLoader.download( url, scriptContent -> injectScript( jsInjectionId, scriptContent ),
                e -> logInjectFailure( url, e ) );
    }

    private static void logInjectFailure( final String url, final Exception e )
    {
        d.c( "JsEngineExecutor: failed to inject JS resource from: " + url + ", error: " + e.getMessage() );
    }

    // Runs the script with a scoped global whose omidVerificationProperties expose the injection id
    private void injectScript( final String jsInjectionId, final String scriptContent )
    {
        // Example: id abc is quoted as "abc", so the text ends with .call(this, "abc"). Inside the
        // script, globalThis and omidVerificationProperties are parameters shadowing the real
        // globals, and this is scopedGlobal. Reading omidVerificationProperties.injectionId yields
        // "abc", while other properties fall through via Reflect.get. Quoting keeps an id
        // containing quotes or backslashes as one string literal.
        final String jsWrapper =
                "(function(injectionId) {\n"
                + "var scopedProps = new Proxy(this.omidVerificationProperties || {}, {\n"
                + "get: function(target, prop) {\n"
                + "return prop === 'injectionId' ? injectionId : Reflect.get(target, prop);\n"
                + "}\n"
                + "});\n"
                + "var scopedGlobal = new Proxy(this, {\n"
                + "get: function(target, prop) {\n"
                + "return prop === 'omidVerificationProperties' ? scopedProps : Reflect.get(target, prop);\n"
                + "}\n"
                + "});\n"
                + "return (function(globalThis, omidVerificationProperties) {\n"
                + scriptContent + "\n"
                + "}).call(scopedGlobal, scopedGlobal, scopedProps);\n"
                + "}).call(this, " + JSONObject.quote( jsInjectionId ) + ");";

        a( jsWrapper );
    }

    private void initEngine( final c features )
    {
        jsEngine = features.a();

        setupEngine( features, jsEngine );
    }

    private void setupEngine( final c features, final a jsEngine )
    {
        jsEngine.a( executor, terminationCallback );

        if ( features.a( "JS_FEATURE_CONSOLE_MESSAGING" ) )
        {
            jsEngine.a( executor, new ConsoleCallback( this ) );
        }

        // This is the JS half of the bridge. cbs maps ids to pending callbacks or timers, and req
        // gives every request and timer an id from one shared counter starting at 1. enq hands
        // each message to a waiting __waitNextMessage promise or pushes it onto q, so messages
        // posted between waits keep their order. Example: the first setTimeout(f, '250') queues
        // {"delay":250,"id":1,"method":"setTimeout"} and returns 1; a non-numeric delay becomes 0.
        // omidJsAttestationListener.postMessage enqueues its argument as-is, so it must already be
        // a JSON string with a method.
        final String omidNativeBootstrap =
                "this.omidNative = (function() {\n"
                + "var cbs = {}, nextId = 1, q = [], pr = null;\n"
                + "function enq(m) { if (pr) { pr(m); pr = null; } else { q.push(m); } }\n"
                + "function req(m, cb, msg) {\n"
                + "var id = msg.id = nextId++;\n"
                + "if (cb) cbs[id] = cb;\n"
                + "msg.method = m;\n"
                + "enq(JSON.stringify(msg));\n"
                + "return id;\n"
                + "}\n"
                + "function cancelTimer(id) {\n"
                + "delete cbs[id];\n"
                + "enq(JSON.stringify({method: 'cancelTimer', id: id}));\n"
                + "}\n"
                + "globalThis.omidJsAttestationListener = { postMessage: enq };\n"
                + "return {\n"
                + "__onSuccess: function(id, content) {\n"
                + "var c = cbs[id]; if (c && c.success) c.success(content); delete cbs[id];\n"
                + "},\n"
                + "__onFailure: function(id) {\n"
                + "var c = cbs[id]; if (c && c.failure) c.failure(); delete cbs[id];\n"
                + "},\n"
                + "__fireTimer: function(id) {\n"
                + "var t = cbs[id]; if (t) { t.fn(); if (!t.repeat) delete cbs[id]; }\n"
                + "},\n"
                + "__waitNextMessage: function() {\n"
                + "return new Promise(function(res) {\n"
                + "if (q.length > 0) res(q.shift()); else pr = res;\n"
                + "});\n"
                + "},\n"
                + "setTimeout: function(fn, delay) {\n"
                + "return req('setTimeout', {fn: fn, repeat: false}, {delay: (+delay || 0)});\n"
                + "},\n"
                + "setInterval: function(fn, delay) {\n"
                + "return req('setInterval', {fn: fn, repeat: true}, {delay: (+delay || 0)});\n"
                + "},\n"
                + "clearTimeout: cancelTimer,\n"
                + "clearInterval: cancelTimer,\n"
                + "sendUrl: function(url, sCb, fCb) {\n"
                + "req('sendUrl', {success: sCb, failure: fCb}, {url: url});\n"
                + "},\n"
                + "downloadJavaScriptResource: function(url, sCb, fCb) {\n"
                + "req('downloadJS', {success: sCb, failure: fCb}, {url: url});\n"
                + "}\n"
                + "};\n"
                + "})();";

        // Queued before the first __waitNextMessage call, so omidNative is defined ahead of the
        // loop.
        evaluateQuietly( omidNativeBootstrap );

        listenForMessages();
    }

    // Waits for the next message queued by the JS side
    private void listenForMessages()
    {
        // The evaluation returns the promise from __waitNextMessage, whose resolved string is the
        // next message. Only one wait is outstanding at a time, because the next one starts only
        // from its callbacks.
        final String script = callNative( "__waitNextMessage" );

        // Both outcomes start the next wait; the loop ends only when evaluateWithCallbacks sees
        // the release flag.
        evaluateWithCallbacks( script, this::onMessageReceived, this::restartListening );
    }

    private void restartListening( final Throwable ignored )
    {
        listenForMessages();
    }

    private void onMessageReceived( final String json )
    {
        dispatchMessage( json );

        listenForMessages();
    }

    private void dispatchMessage( final String json )
    {
        try
        {
            // Missing keys fall back to opt defaults: no method gives "" and the default branch,
            // and no id gives 0. A malformed payload, or an attest message without data, throws
            // and is caught below, so one bad message never stops the loop.
            final JSONObject message = new JSONObject( json );
            final String method = message.optString( "method" );

            switch ( method )
            {
                case "setTimeout":
                {
                    final int id = message.optInt( "id" );

                    // setTimeout and setInterval differ only in the repeat flag; reusing an id
                    // replaces the earlier timer in TimerScheduler.
                    timers.schedule( id,
                            message.optLong( "delay" ),
                            false,
                            () -> fireTimer( id ) );

                    break;
                }
                case "setInterval":
                {
                    final int id = message.optInt( "id" );

                    timers.schedule(id,
                            message.optLong( "delay" ),
                            true,
                            () -> fireTimer( id ) );

                    break;
                }
                case "cancelTimer":
                {
                    final int id = message.optInt( "id" );

                    timers.cancel(id );

                    break;
                }
                case "sendUrl":
                {
                    final int id = message.optInt( "id" );
                    final String url = message.optString( "url" );

                    // Only fetches the URL; success delivers null content, which reaches JS as the
                    // literal null.
                    resourceLoader.preload(url,
                            content -> sendSuccess( id, content ),
                            e -> reportFailure( id, e ) );

                    break;
                }
                case "downloadJS":
                {
                    final int id = message.optInt( "id" );
                    final String url = message.optString( "url" );

                    // The body text is handed to the JS success callback as a quoted string.
                    resourceLoader.download(url,
                            content -> sendDownloadSuccess( id, content ),
                            e -> reportDownloadFailure( id, e ) );

                    break;
                }
                case "attest":
                {
                    final JSONObject data = message.getJSONObject( "data" );

                    e.a( data );

                    break;
                }
                default:
                {
                    d.a( "JsEngineExecutor: unsupported method: " + method );

                    break;
                }
            }
        }
        catch ( final Exception e )
        {
            d.a( "JsEngineExecutor: handleMessage error: " + e.getMessage(), e );
        }
    }

    private void fireTimer( final int id )
    {
        // Runs on the timer thread; a(String) moves the evaluation onto the executor, so the
        // engine is touched only there. Example: id 5 gives omidNative.__fireTimer(5).
        final String script = callNative( "__fireTimer", id );

        a( script );
    }

    private void sendFailure( final int id )
    {
        final String script = callNative( "__onFailure", id );

        a( script );
    }

    private void sendSuccess( final int id, @Nullable final String content )
    {
        final String escaped;

        if ( content != null )
        {
            // callNative appends arguments with toString, so the string must already be a JS
            // literal. Example: content hi with id 7 gives omidNative.__onSuccess(7,"hi").
            escaped = JSONObject.quote( content );
        }
        else
        {
            escaped = "null";
        }

        final String script = callNative( "__onSuccess", id, escaped );

        a( script );
    }

    private void reportFailure( final int id, final Exception e )
    {
        sendFailure( id );
    }

    private void sendDownloadSuccess( final int id, @Nullable final String content )
    {
        sendSuccess( id, content );
    }

    private void reportDownloadFailure( final int id, final Exception e )
    {
        sendFailure( id );
    }

    /**
     * Builds the call text with no escaping: numbers print as-is, and any string argument must
     * arrive already quoted.
     */
    private static String callNative( final String method, final Object... args )
    {
        final StringBuilder sb = new StringBuilder();
        sb.append( "omidNative." );
        sb.append( method );
        sb.append( "(" );

        for ( int i = 0; i < args.length; i++ )
        {
            if ( i > 0 )
            {
                sb.append( "," );
            }

            sb.append( args[i] );
        }

        sb.append( ")" );

        return sb.toString();
    }

    private void onTerminated( final TerminationInfo terminationInfo )
    {
        // Engine termination releases the whole executor; the flag in a() makes this harmless if
        // release already ran.
        d.b( "JsEngineExecutor: Executor failure: " + terminationInfo + "; releasing executor" );

        a();
    }

    private void logConsoleMessage( final JavaScriptConsoleCallback.ConsoleMessage consoleMessage )
    {
        // Levels 4, 8 and 16 go to d.c, d.b and d.d; any other level goes to d.a.
        switch ( consoleMessage.getLevel() )
        {
            case 4:
            {
                d.c( consoleMessage.getMessage() );
                break;
            }
            case 8:
            {
                d.b( consoleMessage.getMessage() );
                break;
            }
            case 16:
            {
                d.d( consoleMessage.getMessage() );
                break;
            }
            default:
            {
                d.a( consoleMessage.getMessage() );
            }
        }
    }

    private void shutdownExecutor()
    {
        // The engine is closed before shutdown so the close still runs on the executor thread.
        // Shutdown lets remaining queued tasks run, and they return early on the release flag.
        closeEngine();

        executor.shutdown();
    }

    private void closeEngine()
    {
        // Removes the termination callback added in setupEngine before closing; the feature check
        // mirrors the console registration made there.
        jsEngine.a( terminationCallback );

        if ( features.a( "JS_FEATURE_CONSOLE_MESSAGING" ) )
        {
            jsEngine.a();
        }

        jsEngine.close();
    }

    private void evaluateQuietly( final String script )
    {
        evaluateWithCallbacks( script, null, JsEngineExecutor::logEvaluateFailure );
    }

    private void evaluateWithCallbacks(
            final String script,
            final Consumer<String> onSuccess,
            final Consumer<Throwable> onFailure )
    {
        // Tasks still queued when release began skip evaluation here, so they never reach an
        // engine that is closing.
        if ( released.get() )
        {
            return;
        }

        final ListenableFuture<String> future = evaluateAsync( script );

        // The callback is delivered on the executor, which keeps all engine access and the next
        // loop step on that one thread.
        FutureUtils.addCallback( future, new ResultCallback( this, onSuccess, onFailure ), executor );
    }

    private ListenableFuture<String> evaluateAsync( final String script )
    {
        try
        {
            return jsEngine.a( script );
        }
        catch ( final IllegalStateException e )
        {
            // Converted to a failed future so the caller's failure consumer runs instead of an
            // exception escaping on the executor thread.
            return FutureUtils.failedFuture( e );
        }
    }

    private void evaluateScript( final String scriptContent )
    {
        evaluateQuietly( scriptContent );
    }

    private static void logEvaluateFailure( final Throwable throwable )
    {
        d.a( "JsEngineExecutor: evaluate failure: " + throwable );
    }
}
