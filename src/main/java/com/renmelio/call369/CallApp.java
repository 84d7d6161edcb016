/*
 * The Application holds a one-thread executor and a two-thread pool for background work. It also
 * holds a database singleton that is created lazily. At startup it schedules spam updates and runs
 * a startup task on the pool.
 */
package com.renmelio.call369;

import app.ui.CallDatabase;
import app.ui.DispatchRunnable;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CallApp extends Application {
  public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
  public static CallDatabase instance;
  public static final ExecutorService threadPool = Executors.newFixedThreadPool(2);

  /**
   * Synchronized so threads calling for the first time at once build only one CallDatabase, which
   * is tied to the application context.
   */
  public static synchronized CallDatabase getDatabase(Context c) {
    // Write-ahead logging lets reads proceed while another connection writes.
    if (instance == null) { CallDatabase db=new CallDatabase(c.getApplicationContext(),"call369.db",null,4); db.setWriteAheadLoggingEnabled(true); instance=db; }
    return instance;
  }
  @Override public void onCreate() {
    super.onCreate();
    SpamUpdateService.scheduleSpamUpdates(this);
    threadPool.execute(new DispatchRunnable(this, 4));
  }
}
