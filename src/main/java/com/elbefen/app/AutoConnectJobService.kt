/*
 * Runs the auto-connect evaluation as a scheduled job. The work moves onto one background thread,
 * and that thread reports when the job is done.
 */
package com.elbefen.app

import android.app.job.JobParameters
import android.app.job.JobService
import app.glass.AutoConnectManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Job that runs the auto-connect evaluation on a background thread.
 */
class AutoConnectJobService : JobService() {

    /**
     * With one worker thread, job starts that overlap in this service instance are evaluated one
     * after another, never in parallel.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onStartJob(params: JobParameters): Boolean {
        // The job scheduler calls this on the main thread, so the work is
        // handed off and true is returned; jobFinished is called when it ends.
        executor.execute {
            try {
                AutoConnectManager.INSTANCE.evaluateAutoConnect(applicationContext)
            } finally {
                // This sits in finally, so it runs even when the evaluation throws and the job is
                // always released. The false asks the scheduler for no retry.
                jobFinished(params, false)
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false means the job is not rescheduled.
        return false
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }
}
