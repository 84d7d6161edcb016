/*
 * Robolectric tests that drive the demo, greeting, video call, video guide and voice check screens
 * through clicks, dialogs and activity results, and check the static rules behind them in
 * AppUtils, CallClassifier and VideoCallActivity. The helpers at the top do the shared work. idle
 * and await run the main looper, find and byText locate views by their localized text, and grant
 * sets runtime permissions. Request and mainFrame are minimal WebView callback objects the tests
 * hand to the screen's clients. Each test starts from AppState.reset, so tests share no state.
 */
package com.renmelio.call369;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.CallClassifier;
import app.ui.ShareBridge;
import app.ui.VoiceResultRunnable;
import app.ui.VoiceVerdict;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The other screens (demo, greeting, video call, video guides, voice check) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * The fragment after '#' has a 22-character part, a dot and a 43-character part; the share
     * tests shorten and lengthen it to check that only this exact shape reaches the share sheet.
     */
    private static final String LINK = "https://videocall.example/app/video#abcdefghijklmnopqrstuv.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQ";

    @Before
    public void fresh() throws Exception {
        // AppState holds app-wide state across activities, so it is cleared here; otherwise one
        // test's leftovers could change another's results.
        AppState.reset();
    }

    /**
     * Runs every task already queued on the paused main looper, so posted UI updates are visible
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on the app's pools runs on real threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 3000 times with a 10 ms sleep each, about 30 seconds of wall time, before
        // failing. The looper is idled on every pass because worker threads post their results
        // back to the main thread.
        for (int i = 0; i < 3000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /**
     * Depth-first, pre-order search that returns the first matching view (the root itself
     * included), or null if nothing matches.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), test);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View byText(View root, Activity activity, String key, Object... args) {
        // The text is resolved through the same localize call the app uses, so the lookup follows
        // the active language instead of a fixed string. The varargs fill format placeholders, for
        // example the window counts in voice_result_detail.
        String text = AppUtils.localize(activity, key, args);
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View byText(Activity activity, String key, Object... args) {
        return byText(activity.getWindow().getDecorView(), activity, key, args);
    }

    /**
     * Fails if the view was not found or has no click listener, then idles so the click's effects
     * are in place before the caller asserts.
     */
    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    private static boolean shows(TextView view, Activity activity, String key) {
        return AppUtils.localize(activity, key).contentEquals(view.getText());
    }

    /**
     * Grants at the application level, so the permission checks made by activities started
     * afterwards succeed.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The newest dialog of any kind, used for the demo chooser, which is not read through the
     * AlertDialog shadow.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Records the WebView permission outcome. granted stays null until grant or deny is called, so
     * a test can tell "still pending" apart from "denied".
     */
    private static final class Request extends PermissionRequest {
        final Uri origin;
        final String[] resources;
        Boolean granted;

        Request(String origin, String... resources) {
            this.origin = Uri.parse(origin);
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] r) { granted = true; }
        @Override public void deny() { granted = false; }
    }

    /**
     * A top-level GET request for the given URL, used to trigger the client's main-frame error
     * handling.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * A null data argument starts the screen without a link, which makes it load its default page.
     */
    private static VideoCallActivity videoCall(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class);
        if (data != null) intent.setData(Uri.parse(data));
        return Robolectric.buildActivity(VideoCallActivity.class, intent).setup().get();
    }

    private static GreetingActivity greeting() {
        // The microphone permission is granted before setup, so recording can start without a
        // permission prompt.
        grant(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(GreetingActivity.class).setup().get();
    }

    /** One take: record, the recorder's bytes land in the pending file, stop after the given time. */
    private static void take(GreetingActivity activity, byte[] recorded, long millis) throws Exception {
        // The first click starts a recording. The test then writes the recorder's output itself,
        // moves the main looper's clock by millis, and the second click stops the take.
        click(activity.recordButton);
        assertNotNull(activity.activeRecording);
        Files.write(AppUtils.pendingGreetingFile(activity).toPath(), recorded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        click(activity.recordButton);
    }

    /**
     * Fills the first 12 bytes with an MP4 "ftyp" box header of size 24 and brand "M4A ", then
     * zeros. That is enough to pass the format check, and size sets the file length for the length
     * rules.
     */
    private static byte[] mp4(int size) {
        byte[] data = new byte[size];
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '}, 0, data, 0, 12);
        return data;
    }

    @Test
    public void demoScenesAutoplayAndNextRestart() {
        // The flag is stored before MainActivity is built. The loop below then drains every
        // activity start made during launch, so the next getNextStartedActivity returns only what
        // the demo dialog starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("intro", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) { }
        main.showDemoDialog();
        click(byText(dialogView(), main, "demo_unknown"));
        // Choosing the unknown-caller item starts the demo at scene 2.
        assertEquals(2, shadow.getNextStartedActivity().getIntExtra("scene", 0));
        main.showDemoDialog();
        click(byText(dialogView(), main, "demo_auto"));
        Intent intent = shadow.getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("autoplay", false));
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        assertNotNull(byText(demo, "demo_delivery"));
        // Eight seconds of looper time lets autoplay move from the delivery scene to the spam
        // scene with no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNotNull(byText(demo, "demo_spam"));
        click(byText(demo, "demo_next"));
        assertNotNull(byText(demo, "demo_unknown"));
        click(byText(demo, "demo_restart"));
        assertNotNull(byText(demo, "demo_delivery"));
    }

    @Test
    public void greetingRecordPlayExportDeleteAndVoicemail() throws Exception {
        GreetingActivity activity = greeting();
        byte[] recorded = mp4(400);
        take(activity, recorded, 1000);
        assertTrue(shows(activity.statusText, activity, "greeting_saved"));
        // The saved greeting is byte-for-byte the pending take, so it is kept as recorded.
        assertArrayEquals(recorded, AppUtils.readGreetingBytes(activity));

        // The shadow player needs media info registered for the saved file's path before it will
        // play it (a 1000 ms clip here).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppUtils.greetingFile(activity).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(activity.playButton);
        assertTrue(shows(activity.statusText, activity, "greeting_playing"));

        click(activity.exportButton);
        ShadowActivity.IntentForResult export = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.getAction());
        File out = new File(activity.getCacheDir(), "export.m4a");
        // Returning a file URI from the create-document picker makes the activity copy the
        // greeting there off the main thread; await waits for the saved status.
        shadowOf(activity).receiveResult(export.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        await(() -> shows(activity.statusText, activity, "voice_saved"));
        assertArrayEquals(recorded, Files.readAllBytes(out.toPath()));

        click(activity.deleteButton);
        // Deleting needs confirmation through the positive button of an alert dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shows(activity.statusText, activity, "greeting_empty"));
        assertFalse(AppUtils.hasGreeting(activity));

        while (shadowOf(activity).getNextStartedActivity() != null) { }
        click(byText(activity, "voicemail_setup"));
        assertEquals("android.telephony.action.CONFIGURE_VOICEMAIL", shadowOf(activity).getNextStartedActivity().getAction());
        click(byText(activity, "voicemail_listen"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("voicemail:", dial.getDataString());
    }

    @Test
    public void videoCallPageShareCameraRequestAndLoadError() {
        VideoCallActivity activity = videoCall(null);
        // The page URL carries the language plus the screen's palette name and light or dark theme
        // as query parameters.
        String url = "https://videocall.example/app/video?lang=en&palette=" + activity.ui.palette.name
                + "&theme=" + (activity.ui.dark ? "dark" : "light");
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());

        ((ShareBridge) shadowOf(activity.webView).getJavascriptInterface("Call369Native")).share(LINK);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(LINK, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));

        Request request = new Request("https://videocall.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(request);
        idle();
        // Camera and microphone access for an allowed page origin first asks Android for the
        // permissions with request code 369, and leaves the WebView request unanswered until the
        // result comes back.
        assertEquals(369, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(request.granted);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(369, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{0, 0});
        assertTrue(request.granted);

        // Another URL is loaded first, so the reload check below shows that the retry button
        // reloads the page URL itself and not just the last URL.
        activity.webView.loadUrl("https://videocall.example/app/video/");
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, mainFrame(url), null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppUtils.localize(activity, "video_load_failed"), shadowOf(error).getMessage().toString());
        click(error.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        // After the dialog's positive button retries the load, the negative button closes the
        // screen.
        VideoCallActivity.showLoadError(activity);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoGuidesOpenTheVideoPage() {
        VideoGuideActivity activity = Robolectric.buildActivity(VideoGuideActivity.class).setup().get();
        // Each guide item is found by its video id tag and opens the video page in a browser, with
        // that id and the app language in the query.
        for (String id : new String[]{"call369-scam-family-ru", "call369-scam-bank-ru", "call369-scam-courier-ru"}) {
            click(find(activity.getWindow().getDecorView(), v -> id.equals(v.getTag())));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("video.example", view.getData().getHost());
            assertEquals(id, view.getData().getQueryParameter("video"));
            assertEquals("en", view.getData().getQueryParameter("lang"));
        }
    }

    @Test
    public void voiceCheckRecordFileSaveWavAndModelInfo() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        VoiceCheckActivity activity = Robolectric.buildActivity(VoiceCheckActivity.class).setup().get();
        click(activity.recordButton);
        // The microphone stand-in delivers 60 s at once; the missing model makes the check fail.
        await(() -> shows(activity.statusView, activity, "voice_failed") && activity.saveButton.isEnabled());
        // 960_000 samples is 60 seconds at 16000 samples per second.
        assertEquals(960_000, activity.lastSamples.length);

        click(activity.saveButton);
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        // Saving uses request code 411 and picking a file uses 410; results are routed by these
        // codes.
        assertEquals(411, save.requestCode);
        File wav = new File(activity.getCacheDir(), "check.wav");
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        await(() -> shows(activity.statusView, activity, "voice_saved"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVE", new String(header.array(), 0, 4) + new String(header.array(), 8, 4));
        // The sample rate sits at offset 24 and the data chunk size at offset 40 of the standard
        // 44-byte WAV header. The size is 960_000 samples times 2 bytes of 16-bit PCM, which gives
        // 1_920_000.
        assertEquals(16000, header.getInt(24));
        assertEquals(1_920_000, header.getInt(40));

        click(activity.pickButton);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(410, pick.requestCode);
        // The WAV just written is fed back as a picked file. It goes through the same check and,
        // with no model present, ends at the same failed status.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        await(() -> shows(activity.statusView, activity, "voice_failed"));

        // The model info button is found by its content description, as it has no text of its own.
        click(find(activity.getWindow().getDecorView(), v -> AppUtils.localize(activity, "voice_model_info").contentEquals(String.valueOf(v.getContentDescription()))));
        assertEquals(AppUtils.localize(activity, "voice_model_detail"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void greetingTakeIsKeptOnlyWhenLongEnoughAndMp4() throws Exception {
        GreetingActivity activity = greeting();
        byte[] kept = mp4(300);
        take(activity, kept, 1000);
        // Each failing take (500 ms long, a broken "ftyp" marker, or only 100 bytes) shows the
        // failed status. The 300-byte greeting kept from the first take stays untouched, and the
        // pending file is removed each time.
        take(activity, mp4(500), 500);
        assertTrue(shows(activity.statusText, activity, "greeting_failed"));
        byte[] notMp4 = mp4(500);
        notMp4[4] = 'x';
        take(activity, notMp4, 1000);
        assertTrue(shows(activity.statusText, activity, "greeting_failed"));
        take(activity, mp4(100), 1000);
        assertTrue(shows(activity.statusText, activity, "greeting_failed"));
        assertArrayEquals(kept, AppUtils.readGreetingBytes(activity));
        assertFalse(AppUtils.pendingGreetingFile(activity).exists());
    }

    private static ArrayList<Float> scores(float... values) {
        ArrayList<Float> list = new ArrayList<>();
        for (float value : values) list.add(value);
        return list;
    }

    @Test
    public void classifierVerdictsAndTheirTexts() {
        // Each score is the first logit minus the second: (4.5, 0.5) counts toward spoof.
        assertEquals(1, CallClassifier.classify(scores(4.5f - 0.5f, 3f, 5f, -4f)).verdict);
        // Five windows with three positive scores give verdict 3. windowCount and spoofWindows
        // report the totals behind it.
        VoiceVerdict mixed = CallClassifier.classify(scores(5f, 5f, 5f, -4f, -4f));
        assertEquals(List.of(3, 5, 3), List.of(mixed.verdict, mixed.windowCount, mixed.spoofWindows));
        assertEquals(2, CallClassifier.classify(scores(-3f, -6f)).verdict);
        assertEquals(3, CallClassifier.classify(scores(-3f, -2.9f)).verdict);
        // A NaN score leads to verdict 3, the same as the near-tie of -3 and -2.9, rather than
        // being ignored.
        assertEquals(3, CallClassifier.classify(scores(5f, Float.NaN)).verdict);
        assertEquals(4, CallClassifier.classify(scores(9f)).verdict);

        VoiceCheckActivity activity = Robolectric.buildActivity(VoiceCheckActivity.class).setup().get();
        String[] texts = {"voice_no_flag", "voice_uncertain", "voice_quality", "voice_synthetic"};
        // (verdict + 2) % 4 picks the expected text: 2 maps to index 0, 3 to 1, 4 to 2, and 1 to
        // 3. Every verdict except 4 also shows the detail line with 3 windows and 0 spoof windows.
        for (int verdict : new int[]{2, 3, 4, 1}) {
            new VoiceResultRunnable(activity, activity.sessionId, new VoiceVerdict(verdict, 3, 0), false, 1).run();
            assertTrue(shows(activity.statusView, activity, texts[(verdict + 2) % 4]));
            assertEquals(verdict != 4, byText(activity, "voice_result_detail", 3, 0) != null);
        }
        // After the results, stopped is true and the next-step button is shown.
        assertTrue(activity.stopped);
        assertNotNull(byText(activity, "alert_next"));
        // A result carrying an older session id is ignored, so the status stays on the synthetic
        // text from the last valid result.
        new VoiceResultRunnable(activity, activity.sessionId - 1, new VoiceVerdict(2, 3, 0), false, 1).run();
        assertTrue(shows(activity.statusView, activity, "voice_synthetic"));
    }

    private static float[] tone(int length, float amplitude) {
        float[] samples = new float[length];
        // A sine at amplitude 0.3, used as non-silent input that never reaches the clip level.
        for (int i = 0; i < length; i++) samples[i] = amplitude * (float) Math.sin(i * 0.3);
        return samples;
    }

    @Test
    public void speechWindowsResamplingAndWav() throws Exception {
        // Silence of three window lengths gives no windows, and a tone one sample short of two
        // lengths also gives none. Three lengths give 3 windows, while seven lengths give only 5.
        assertEquals(0, AppUtils.extractSpeechWindows(new float[64600 * 3]).size());
        assertEquals(0, AppUtils.extractSpeechWindows(tone(64600 * 2 - 1, 0.3f)).size());
        assertEquals(3, AppUtils.extractSpeechWindows(tone(64600 * 3, 0.3f)).size());
        assertEquals(5, AppUtils.extractSpeechWindows(tone(64600 * 7, 0.3f)).size());
        float[] clipped = tone(64600 * 2, 0.3f);
        // Every tenth sample of the first window is set to full scale, so that window is dropped
        // and only the second remains; a single NaN in the second window drops that one instead.
        for (int i = 0; i < 64600; i += 10) clipped[i] = 1f;
        assertEquals(1, AppUtils.extractSpeechWindows(clipped).size());
        float[] broken = tone(64600 * 2, 0.3f);
        broken[64600 + 5] = Float.NaN;
        assertEquals(1, AppUtils.extractSpeechWindows(broken).size());

        float[] same = tone(100, 0.5f);
        // At 16000 Hz the input array itself is returned, not a copy.
        assertSame(same, AppUtils.resampleTo16k(same, 16000));
        assertEquals(16000, AppUtils.resampleTo16k(tone(48000, 0.5f), 48000).length);
        // Four constant samples at 8000 Hz double to eight, and a constant signal keeps its value.
        // Rates below 8000 are rejected with IllegalArgumentException.
        float[] up = AppUtils.resampleTo16k(new float[]{0.25f, 0.25f, 0.25f, 0.25f}, 8000);
        assertEquals(8, up.length);
        assertEquals(0.25f, up[3], 1e-4f);
        try {
            AppUtils.resampleTo16k(same, 7999);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Two samples make 44 header bytes plus 4 data bytes, so 48 in all, and the RIFF size at
        // offset 4 is 48 - 8 = 40. The value 2f is clamped to Short.MAX_VALUE, and -0.5f becomes
        // -16383.
        AppUtils.writeWav(new float[]{2f, -0.5f}, bytes);
        ByteBuffer wav = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(48, wav.capacity());
        assertEquals(40, wav.getInt(4));
        assertEquals(Short.MAX_VALUE, wav.getShort(44));
        assertEquals(-16383, wav.getShort(46));
    }

    @Test
    public void videoLinksAreValidatedBeforeUse() {
        assertTrue(VideoCallActivity.isVideoCallUrl(Uri.parse("https://videocall.example/app/video/")));
        // Rejected in turn: plain http, an explicit port, user info, an extra path segment, and
        // another host.
        for (String bad : new String[]{"http://videocall.example/app/video", "https://videocall.example:8443/app/video",
                "https://me@videocall.example/app/video", "https://videocall.example/app/video/x", "https://evil.example/app/video"}) {
            assertFalse(bad, VideoCallActivity.isVideoCallUrl(Uri.parse(bad)));
        }
        assertFalse(VideoCallActivity.isVideoCallUrl(null));

        // A valid incoming link keeps its fragment (the room), but its lang value is replaced by
        // the app's own. A link to another host loses its fragment entirely.
        String carried = videoCall("https://videocall.example/app/video?lang=ru#room-1").currentUrl;
        assertTrue(carried, carried.startsWith("https://videocall.example/app/video?lang=en&") && carried.endsWith("#room-1"));
        assertFalse(videoCall("https://evil.example/app/video#room-1").currentUrl.contains("#"));

        VideoCallActivity activity = videoCall(null);
        ShareBridge bridge = new ShareBridge(activity);
        // A fragment that is one character short, a link to another host, and an overlong link are
        // each dropped silently; none of them starts a chooser.
        bridge.share(LINK.replace("#abc", "#ab"));
        bridge.share(LINK.replace("videocall.example", "evil.example"));
        bridge.share(LINK + "A".repeat(500));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Request other = new Request("https://evil.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        Request port = new Request("https://videocall.example:444", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // Requests from another host, from the right host on another port, or asking for any
        // resource beyond camera and microphone are denied at once, and no pending request is
        // stored.
        Request media = new Request("https://videocall.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        for (Request request : Arrays.asList(other, port, media)) {
            shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(request);
            idle();
            assertFalse(request.granted);
        }
        assertNull(activity.pendingPermissionRequest);
    }
}
