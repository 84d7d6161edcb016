package com.renmelio.call369;

import app.ui.BlocklistCache;
import app.ui.CallBlockUtils;
import app.ui.UpdateChecker;

import java.lang.reflect.Field;

/** The app's statics outlive a test in its sandbox: each test class's @Before clears them, so no test sees another's state. */
final class AppState {
    static void reset() throws Exception {
        if (CallApp.instance != null) CallApp.instance.close();
        CallApp.instance = null;
        BlocklistCache.instance = null;
        UpdateChecker.checking.set(false);
        Field community = CallBlockUtils.class.getDeclaredField("community");
        community.setAccessible(true);
        community.set(null, null);
    }
}
