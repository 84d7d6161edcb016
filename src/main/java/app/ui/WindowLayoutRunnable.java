/*
 * Limits a window's height: if its decor view is taller than heightPx, the window is set to full
 * width and exactly heightPx high. Both action codes do the same thing, and before the first
 * layout the decor height is 0, so nothing changes then.
 */
package app.ui;

import android.view.Window;
import android.view.WindowManager;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class WindowLayoutRunnable implements Runnable {
    public final int action;
    public final int heightPx;
    public final Window window;

    public WindowLayoutRunnable(Window window, int heightPx, int action) {
        this.action = action;
        this.window = window;
        this.heightPx = heightPx;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                // For example, a 1800px decor with heightPx 1200 becomes MATCH_PARENT by 1200; a
                // window shorter than the limit keeps its size.
                if (window.getDecorView().getHeight() > heightPx) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightPx);
                }
            }
            default -> {
                if (window.getDecorView().getHeight() > heightPx) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightPx);
                }
            }
        }
    }
}
