/*
 * Decides, for one incoming call, whether to block it, silence it or let it ring, then hands the
 * decision to a CallNotifier on the service handler. It first looks up the caller, reads settings,
 * checks for an emergency number and asks AppUtils.blockReason for a reason. If any step throws a
 * RuntimeException, the fallback action is posted instead. The shared done flag and the fallback
 * are passed through unchanged to the notifier.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telecom.Call;
import android.telephony.TelephonyManager;

import com.renmelio.call369.ScreeningService;

import java.util.concurrent.atomic.AtomicBoolean;

/** Caller lookup and local decisions for system call screening. */
public final class CallScreenTask implements Runnable {
  public final ScreeningService service;
  public final Call.Details details;
  public final boolean spam;
  public final AtomicBoolean done;
  public final ActionRunnable fallback;

  public CallScreenTask(
      ScreeningService service,
      Call.Details details,
      boolean spam,
      AtomicBoolean done,
      ActionRunnable fallback) {
    this.service = service;
    this.details = details;
    this.spam = spam;
    this.done = done;
    this.fallback = fallback;
  }

  /**
   * Runs in two guarded phases. Any RuntimeException in either phase posts the fallback and
   * produces no notifier.
   */
  @Override
  public void run() {
    CallInfo info;
    boolean emergency = false;
    boolean enabled;
    boolean block = false;
    boolean quiet = false;
    String reason = "";
    SharedPreferences prefs;
    long now;
    try {
      info =
          new CallerLookup(service).lookupCaller(details.getHandle().getSchemeSpecificPart());
      prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
      try {
        TelephonyManager telephony = service.getSystemService(TelephonyManager.class);
        // A failed emergency check is swallowed, so the number is treated as not an emergency and
        // screening continues.
        emergency = telephony != null && telephony.isEmergencyNumber(info.number);
      } catch (RuntimeException ignored) {
      }
      now = System.currentTimeMillis();
      // Caller verification status exists only from API 30. Below that, info keeps its existing
      // value.
      if (Build.VERSION.SDK_INT >= 30) {
        info.verification = details.getCallerNumberVerificationStatus();
      }
      // Blocking defaults to on, but it is off while pause_until holds a time still in the future.
      enabled =
          prefs.getBoolean("blocking", true) && !(prefs.getLong("pause_until", 0L) > System.currentTimeMillis());
      reason =
          AppUtils.blockReason(
              info,
              enabled,
              prefs.getBoolean("import_block", false),
              prefs.getBoolean("block_international", false),
              AppUtils.countryDialCode(
                  prefs.getString("country", "IL"), prefs.getString("home_prefix", "")),
              prefs.getString("block_prefixes", ""),
              emergency);
    } catch (RuntimeException databaseFailure) {
      service.handler.post(fallback);
      return;
    }
    try {
      // Quiet mode applies only to calls that are not blocked and not exempt.
      block = spam && !reason.isEmpty();
      quiet =
          spam
              && !block
              && enabled
              && (prefs.getLong("quiet_until", 0L) > now || CallBlockUtils.isInBlockSchedule(prefs, now))
              && !emergency
              && !AppUtils.isInvalidNumber(info.number)
              && !info.allowed
              && !info.favorite
              && !info.quietExempt
              && !info.blocked;
      // The stored reason is the block reason, reason_quiet, or empty when the call rings
      // normally.
      info.decisionReason = block ? reason : quiet ? "reason_quiet" : "";

      service.handler.post(
          new CallNotifier(
              service, spam, done, fallback, details, block, quiet, info, prefs));
    } catch (RuntimeException decisionFailure) {
      service.handler.post(fallback);
    }
  }
}
