/*
 * Packs three unrelated one-shot actions into one Runnable, chosen by kind. Each constructor fixes
 * kind at 0, 1 or 2 and stores its arguments in the shared first, second, third and flag slots.
 * run() casts those slots back to the types that constructor took, so a constructor's slot order
 * and the casts in its branch must change together. Kind 2 posts its outcome back through
 * activity.runOnUiThread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.ScreeningService;

import java.util.concurrent.atomic.AtomicBoolean;

// פקודה מרובת-תכליות. kind 0=שמירת ערכת צבעים 1=מענה לסינון שיחה 2=ייבוא ברקע.
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * flag holds the demo marker for kind 0, the allowed decision for kind 1 and the clear-first
     * choice passed to the import for kind 2.
     */
    public final boolean flag;

    public ActionRunnable(Activity activity, String colors, Dialog dialog, boolean demo) {
        this.kind = 0;
        this.first = activity;
        this.second = colors;
        this.third = dialog;
        this.flag = demo;
    }

    public ActionRunnable(ScreeningService service, boolean allowed, AtomicBoolean answered, Call.Details details) {
        this.kind = 1;
        this.first = service;
        this.flag = allowed;
        this.second = answered;
        this.third = details;
    }

    public ActionRunnable(SourcesDialogBuilder owner, CsvImportResult result, boolean clearFirst, AlertDialog dialog) {
        this.kind = 2;
        this.first = owner;
        this.second = result;
        this.flag = clearFirst;
        this.third = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                Activity activity = (Activity) first;
                String colors = (String) second;
                Dialog dialog = (Dialog) third;
                // apply() writes the palette asynchronously. recreate() below then rebuilds the
                // activity, but in demo mode (flag true) only the dialog closes.
                activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("palette", colors).apply();
                dialog.dismiss();
                if (!flag) {
                    activity.recreate();
                }
            }
            case 1 -> {
                ScreeningService service = (ScreeningService) first;
                AtomicBoolean answered = (AtomicBoolean) second;
                Call.Details details = (Call.Details) third;
                // compareAndSet lets only the first runnable sharing this AtomicBoolean respond; a
                // later one for the same call finds true and sends nothing. With flag false
                // nothing is sent and answered is left unchanged. The response is a default
                // CallResponse with no blocking flags set.
                if (flag && answered.compareAndSet(false, true)) {
                    service.respondToCall(details, new CallScreeningService.CallResponse.Builder().build());
                }
            }
            default -> {
                SourcesDialogBuilder owner = (SourcesDialogBuilder) first;
                CsvImportResult result = (CsvImportResult) second;
                AlertDialog dialog = (AlertDialog) third;
                Activity activity = (Activity) owner.context;
                try {
                    // importAll returns the counts handed on to DialogActionRunnable. Any
                    // exception, not only I/O, posts ActionRunnable2 instead.
                    int[] counts = CallApp.getDatabase(activity).importAll(result, flag);
                    activity.runOnUiThread(new DialogActionRunnable(owner, dialog, counts, result, 2));
                } catch (Exception e) {
                    activity.runOnUiThread(new ActionRunnable2(owner, dialog, 16));
                }
            }
        }
    }
}
