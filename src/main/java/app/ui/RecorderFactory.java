/*
 * Creates a MediaRecorder through the constructor that takes a Context.
 */
package app.ui;

import android.content.Context;
import android.media.MediaRecorder;

public abstract class RecorderFactory {
    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
