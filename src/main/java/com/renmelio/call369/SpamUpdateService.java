/*
 * Runs the community spam list update as a periodic JobScheduler job and records the outcome in
 * the settings preferences. scheduleSpamUpdates registers or cancels the job based on the
 * spam_auto_update and spam_wifi_only settings. onStartJob queues the work on the shared
 * single-thread executor, and onStopJob interrupts it. runSpamUpdate saves an attempt time before
 * downloading, then a success time or a failed flag.
 */
package com.renmelio.call369;

import app.ui.ActionRunnable2;
import app.ui.CallBlockUtils;
import app.ui.Snapshot;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class SpamUpdateService extends JobService {
    private static final int JOB_ID = 36909;
    /**
     * Static single-thread executor, so update runs from any instance happen one at a time.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future<?> updateTask;
    /**
     * Volatile so the worker thread sees the request from onStopJob without locking.
     */
    public volatile boolean stopRequested;

    public static void scheduleSpamUpdates(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        if (!preferences.getBoolean("spam_auto_update", false)) {
            scheduler.cancel(JOB_ID);
            return;
        }
        int networkType = preferences.getBoolean("spam_wifi_only", true)
                ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
        JobInfo existing = scheduler.getPendingJob(JOB_ID);
        // A pending job with the same network type is left alone, so its period does not restart.
        // A changed type reschedules under the same id, which replaces the old job.
        if (existing != null && existing.getNetworkType() == networkType) {
            return;
        }
        // Runs daily with a 6 hour flex window, only when the battery is not low, and is kept
        // across reboots.
        scheduler.schedule(new JobInfo.Builder(JOB_ID,
                new ComponentName(context, SpamUpdateService.class))
                .setPeriodic(TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(6))
                .setRequiredNetworkType(networkType)
                .setRequiresBatteryNotLow(true)
                .setPersisted(true)
                .build());
    }

    public static Snapshot runSpamUpdate(Context context) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().putLong("spam_update_attempt", System.currentTimeMillis()).apply();
        try {
            Snapshot database = CallBlockUtils.downloadCommunityList(context);
            preferences.edit()
                    .putLong("spam_update_success", System.currentTimeMillis())
                    .putBoolean("spam_update_failed", false)
                    .apply();
            return database;
        } catch (Exception failure) {
            preferences.edit().putBoolean("spam_update_failed", true).apply();
            throw failure;
        }
    }

    @Override
    public final boolean onStartJob(JobParameters parameters) {
        // Returning false tells JobScheduler there is no work, so the job ends at once when auto
        // update is off.
        if (!getSharedPreferences("settings", MODE_PRIVATE).getBoolean("spam_auto_update", false)) {
            return false;
        }
        stopRequested = false;
        updateTask = executor.submit(new ActionRunnable2(this, parameters, 17));
        // Returning true tells JobScheduler the work continues on another thread.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters parameters) {
        stopRequested = true;
        Future<?> task = updateTask;
        if (task != null) {
            task.cancel(true);
        }
        // Returning true asks JobScheduler to retry the job later; that happens only while auto
        // update is still on.
        return getSharedPreferences("settings", MODE_PRIVATE).getBoolean("spam_auto_update", false);
    }
}
