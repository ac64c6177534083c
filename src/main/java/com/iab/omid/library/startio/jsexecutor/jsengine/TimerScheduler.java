/*
 * Runs JS timers on one scheduler thread, keyed by the id from the JS side. The map of live
 * futures is guarded by this object's monitor. schedule replaces any timer with the same id,
 * cancel removes one, and shutdown cancels all timers and stops accepting new ones.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimerScheduler
{
    private final ScheduledExecutorService scheduler;
    private final Map<Integer, ScheduledFuture<?>> timers;

    public TimerScheduler()
    {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        timers = new HashMap<>();
    }

    public synchronized void shutdown()
    {
        // Makes repeated shutdown calls harmless.
        if ( scheduler.isShutdown() )
        {
            return;
        }

        for ( final ScheduledFuture<?> f : timers.values() )
        {
            // cancel(true) may interrupt a task that is already running.
            f.cancel( true );
        }

        timers.clear();

        scheduler.shutdown();
    }

    public synchronized void cancel( final int id )
    {
        final ScheduledFuture<?> previous = timers.remove( id );

        if ( previous != null )
        {
            previous.cancel( true );
        }
    }

    public synchronized void schedule( final int id, final long delayMs, final boolean repeating, final Runnable task )
    {
        // Requests made after shutdown are dropped silently.
        if ( scheduler.isShutdown() )
        {
            return;
        }

        cancel( id );

        final Runnable scheduledTask = () -> runScheduled( repeating, id, task );

        final ScheduledFuture<?> future;

        if ( repeating )
        {
            // Fixed delay means each run starts delayMs after the previous run ends. Example: a
            // 100 ms interval with a 5 ms task runs at about 100, 205 and 310 ms. An exception
            // from the task stops further runs.
            future = scheduler.scheduleWithFixedDelay( scheduledTask, delayMs, delayMs, TimeUnit.MILLISECONDS );
        }
        else
        {
            future = scheduler.schedule( scheduledTask, delayMs, TimeUnit.MILLISECONDS );
        }

        timers.put( id, future );
    }

    private void runScheduled( final boolean repeating, final int id, final Runnable task )
    {
        // One-shot timers remove their own entry before running, so the map holds only pending or
        // repeating timers; repeating ones stay until cancelled. A one-shot timer cancelled while
        // starting (cancel(true) interrupts this thread under the lock) leaves the entry alone,
        // since it may already belong to a newer timer with the same id.
        if ( !repeating )
        {
            synchronized ( this )
            {
                if ( !Thread.currentThread().isInterrupted() )
                {
                    timers.remove( id );
                }
            }
        }

        task.run();
    }
}
