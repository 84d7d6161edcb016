/*
 * Screens calls through Telecom: a call with no tel: handle is answered at once with a response
 * that sets no flags, which lets it through. For tel: calls, CallScreenTask runs on
 * CallApp.singleThreadExecutor and receives the details, the direction, a shared decided flag and
 * the deadline ActionRunnable. Only incoming calls also post that deadline on the main thread for
 * 2 seconds later.
 */
package com.renmelio.call369;

import app.ui.ActionRunnable;
import app.ui.CallScreenTask;

import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreeningService extends CallScreeningService {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onScreenCall(Call.Details details) {
        if (details.getHandle() == null || !"tel".equals(details.getHandle().getScheme())) {
            respondToCall(details, new CallResponse.Builder().build());
            return;
        }
        boolean incoming = details.getCallDirection() == Call.Details.DIRECTION_INCOMING;
        AtomicBoolean decided = new AtomicBoolean(false);
        ActionRunnable deadline = new ActionRunnable(this, incoming, decided, details);
        if (incoming) {
            handler.postDelayed(deadline, 2_000);
        }
        CallApp.singleThreadExecutor.execute(
                new CallScreenTask(this, details, incoming, decided, deadline));
    }
}
