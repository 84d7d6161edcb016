/*
 * Finishes handling one screened call. When silent is set, it first sends the screening response,
 * using the answered flag shared with timeoutTask so that only one of them responds. It then
 * updates the "unanswered_calls" reminder store under a lock on UnansweredCalls.class and queues a
 * CallLogTask. For silent calls it may also post a notification and open CallerActivity. Calls
 * with an empty number get the response only.
 */
package app.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.CallerActivity;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.R;
import com.renmelio.call369.ReminderReceiver;
import com.renmelio.call369.ScreeningService;
import com.renmelio.call369.UnansweredCalls;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallNotifier implements Runnable {
    public final ScreeningService service;
    public final boolean silent;
    public final AtomicBoolean answered;
    public final ActionRunnable timeoutTask;
    public final Call.Details details;
    public final boolean rejectCall;
    public final boolean silenceCall;
    public final CallInfo info;
    public final SharedPreferences prefs;

    public CallNotifier(ScreeningService service, boolean silent, AtomicBoolean answered,
                         ActionRunnable timeoutTask, Call.Details details,
                         boolean rejectCall, boolean silenceCall, CallInfo info,
                         SharedPreferences prefs) {
        this.service = service;
        this.silent = silent;
        this.answered = answered;
        this.timeoutTask = timeoutTask;
        this.details = details;
        this.rejectCall = rejectCall;
        this.silenceCall = silenceCall;
        this.info = info;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        ScreeningService s = service;
        if (silent) {
            // If the timeout task already answered, this returns at once, so that call is not
            // logged or notified here.
            if (!answered.compareAndSet(false, true)) return;
            // Winning the flag makes the pending timeout redundant, so it is removed before
            // responding.
            s.handler.removeCallbacks(timeoutTask);
            // rejectCall sets both disallow and reject, and neither the system call log nor the
            // system notification is skipped.
            s.respondToCall(details, new CallScreeningService.CallResponse.Builder()
                    .setDisallowCall(rejectCall)
                    .setRejectCall(rejectCall)
                    .setSilenceCall(silenceCall)
                    .setSkipCallLog(false)
                    .setSkipNotification(false)
                    .build());
        }
        // An empty number stops here, after any response was sent, so no reminder, log entry or
        // notification is made.
        if (info.number.isEmpty()) {
            return;
        }
        // The lock keeps this read-modify-write of the reminder store from interleaving with other
        // code that locks UnansweredCalls.class.
        synchronized (UnansweredCalls.class) {
            if (UnansweredCalls.isReminderEnabled(s)) {
                // This local prefs hides the prefs field inside the block; here it means the
                // "unanswered_calls" store.
                SharedPreferences prefs = s.getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE);
                long seenAt = System.currentTimeMillis();
                if (silent) {
                    String previousNumber = prefs.getString("number", "");
                    // The source is ambiguous if a different, non-empty number was stored less
                    // than 180,000 ms ago. A stored number at t=0 and a new one at t=100,000 gives
                    // true; at t=200,000 it gives false.
                    boolean sourceAmbiguous = !previousNumber.isEmpty() && !previousNumber.equals(info.number)
                            && seenAt - prefs.getLong("seen_at", 0L) < 180000L;
                    // The number is stored only for an eligible call that is not rejected,
                    // otherwise an empty string. Once ambiguous is true it stays true, because the
                    // old value is ORed in.
                    prefs.edit()
                            .putString("number", UnansweredCalls.isEligibleCall(info) && !rejectCall ? info.number : "")
                            .putLong("seen_at", seenAt)
                            .putBoolean("ambiguous", sourceAmbiguous || prefs.getBoolean("ambiguous", false))
                            .apply();
                } else {
                    // The "automatic" set is read from the same store; a missing set counts as
                    // empty.
                    Set<String> automatic = s
                            .getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE)
                            .getStringSet("automatic", Collections.emptySet());
                    // A number in the automatic set has its scheduled reminder cancelled.
                    if (automatic.contains(info.number)) ReminderReceiver.cancelReminder(s, info.number);
                    // When silent is false, the stored number is cleared and the store is marked
                    // ambiguous.
                    prefs.edit()
                            .remove("number")
                            .putBoolean("ambiguous", true)
                            .apply();
                }
            }
        }
        // The silent flag is passed as the task's incoming flag, so it chooses between "incoming"
        // and "outgoing" when the call was neither blocked nor silenced.
        CallApp.threadPool.execute(new CallLogTask(s, info, rejectCall, silenceCall, silent));
        if (silent) {
            // notify_mode is read from the "settings" store and defaults to "all".
            String mode = s.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("notify_mode", "all");
            // On API 33 and later, the POST_NOTIFICATIONS permission must also be granted, or no
            // notification is built.
            if (AppUtils.shouldAlert(mode, rejectCall, info.isSpam() || info.isCommunityFlagged(), info.verification)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    s.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) {
                Context ctx = CallBlockUtils.createLocalizedContext(s);
                NotificationManager nm = s.getSystemService(NotificationManager.class);
                // Blocked calls use blocked_calls; spam, community-flagged or verification 2 calls
                // use risk_calls; all others use caller_info.
                String channel = rejectCall ? "blocked_calls" : (info.isSpam() || info.isCommunityFlagged() || info.verification == 2 ? "risk_calls" : "caller_info");
                // The channel is created on every run with its sound set to null, so its
                // notifications make no sound.
                NotificationChannel nc = new NotificationChannel(channel, AppUtils.localize(ctx, "notifications"), NotificationManager.IMPORTANCE_DEFAULT);
                nc.setSound(null, null);
                nm.createNotificationChannel(nc);
                // The data URI carries the number, so the PendingIntent for each number is
                // distinct even with request code 0. CLEAR_TOP plus SINGLE_TOP reuses a running
                // MainActivity.
                Intent hi = new Intent(s, MainActivity.class).setData(Uri.fromParts("call369", info.number, null)).putExtra("number", info.number).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent launch = PendingIntent.getActivity(s, 0, hi, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                String title = info.name.isEmpty() ? AppUtils.localize(ctx, "unknown") : info.name;
                // The label follows a fixed order: network_failed for verification 2, then
                // blocked_event, silenced, spam, community_match, and incoming last. The
                // notification is private on the lock screen and is removed after 60,000 ms.
                Notification.Builder nb = new Notification.Builder(s, channel)
                        .setSmallIcon(R.drawable.logo_foreground).setContentTitle(title)
                        .setContentText(AppUtils.formatIsraeliNumber(info.number) + " · " + AppUtils.localize(ctx, info.verification == 2 ? "network_failed" : rejectCall ? "blocked_event" : silenceCall ? "silenced" : info.isSpam() ? "spam" : info.isCommunityFlagged() ? "community_match" : "incoming"))
                        .setContentIntent(launch).setAutoCancel(true).setVisibility(Notification.VISIBILITY_PRIVATE).setTimeoutAfter(60_000);
                // The remind and quick reply actions are added only for eligible calls that were
                // not blocked; each has its own scheme and request code, 369 and 370.
                if (!rejectCall && UnansweredCalls.isEligibleCall(info)) {
                    Intent ri = new Intent(s, MainActivity.class).setData(Uri.fromParts("call369-reminder", info.number, null)).putExtra("reminder_number", info.number);
                    PendingIntent reminder = PendingIntent.getActivity(s, 369, ri, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    nb.addAction(new Notification.Action.Builder(null, AppUtils.localize(ctx, "remind"), reminder).build());
                    Intent qi = new Intent(s, MainActivity.class).setData(Uri.fromParts("call369-reply", info.number, null)).putExtra("reply_number", info.number);
                    PendingIntent reply = PendingIntent.getActivity(s, 370, qi, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    nb.addAction(new Notification.Action.Builder(null, AppUtils.localize(ctx, "quick_reply"), reply).build());
                }
                Notification n = nb.build();
                // The tag "caller" with the number's hash as id means a repeat call from the same
                // number replaces the earlier notification.
                nm.notify("caller", info.number.hashCode(), n);
            }
            // The popup uses the prefs field passed in, not the reminder store, and passes false
            // for the rejected argument of shouldAlert; silenced calls never get the popup.
            if (!rejectCall && !silenceCall &&
                    prefs.getBoolean("popup", true) &&
                    AppUtils.shouldAlert(prefs.getString("notify_mode", "all"), false, info.isSpam() || info.isCommunityFlagged(), info.verification)) {
                try {
                    Intent ci = new Intent(s, CallerActivity.class)
                            .putExtra("number", info.number).putExtra("name", info.name)
                            .putExtra("source", info.source).putExtra("category", info.category)
                            .putExtra("community_listed", info.isCommunityFlagged())
                            .putExtra("verification", info.verification)
                            .putExtra("decision_reason", info.decisionReason)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // A RuntimeException from starting the activity is swallowed, so this run ends
                    // without an error after the notification step.
                    s.startActivity(ci);
                } catch (RuntimeException e) { }
            }
        }
    }
}
