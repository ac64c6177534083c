/*
 * Adapts a string-valued future to two optional consumers, forwarding either the result or the
 * failure. A null consumer means that outcome is ignored, as evaluateQuietly does for success.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.glass.FutureCallback;

final class ResultCallback implements FutureCallback<String>
{
    final JsEngineExecutor owner;
    final Consumer<String> successConsumer;
    final Consumer<Throwable> failureConsumer;

    public ResultCallback( final JsEngineExecutor owner, final Consumer<String> successConsumer, final Consumer<Throwable> failureConsumer )
    {
        this.owner = owner;
        this.successConsumer = successConsumer;
        this.failureConsumer = failureConsumer;
    }

    @Override
    public void onSuccess( @Nullable final String s )
    {
        if ( successConsumer != null )
        {
            successConsumer.accept( s );
        }
    }

    @Override
    public void onFailure( @NonNull final Throwable throwable )
    {
        // In the message loop, this consumer restarts listening, so a failed wait still keeps the
        // loop going.
        if ( failureConsumer != null )
        {
            failureConsumer.accept( throwable );
        }
    }
}
