/*
 * Starts one activity under Robolectric, configured from system properties, then saves its window
 * as a PNG and prints its visible texts. The intent, extras and prefs are set up first, so the
 * activity can read them in onCreate. setup() then takes the activity through create, start and
 * resume, and the main looper is drained. Finally the decor view is measured, laid out and drawn
 * at a fixed 1080 by 2280 pixels.
 */
package com.renmelio.call369;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric (not part of the test run; see README):
 * launches MainActivity, or the activity named by -Dactivity=Name, with optional -Ddata=URI and
 * -Dextras=key=value,key=value, after setting the "settings" prefs -Dprefs=key=value,... (true and
 * false as booleans); runs the main looper; writes target/NAME.png and prints the texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        // The package prefix is added here, so -Dactivity takes a simple class name. Only
        // MainActivity also gets the launcher category.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.renmelio.call369." + name));
        if ("MainActivity".equals(name)) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // A pair without '=' or with '=' first (eq 0) is skipped. In a=b=c the key is a and the
        // value is b=c. Every extra is put as a String.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        for (String pair : System.getProperty("prefs", "").split(",")) {
            int eq = pair.indexOf('=');
            // Skips entries that have no '=' or an empty key, the same rule as for extras.
            if (eq < 1) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // Each pair is committed through its own editor to the "settings" file in mode 0. Only
            // the exact texts true and false become booleans, so True or 1 is stored as a string.
            SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
            (value.equals("true") || value.equals("false") ? editor.putBoolean(key, Boolean.parseBoolean(value)) : editor.putString(key, value)).commit();
        }
        // Throws ClassNotFoundException for an unknown name and ClassCastException for a class
        // that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs whatever was posted to the main looper during startup, so it shows up in the
        // capture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force this size, whatever size the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2280);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + name + " written to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is true only when the view and all its ancestors are visible, so hidden branches
        // print nothing. Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A WebView's page is not part of the view tree, so only its URL is printed.
        if (view instanceof WebView) System.out.println("  [web page " + ((WebView) view).getUrl() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
