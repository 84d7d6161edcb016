/*
 * Loads an ONNX model from the app assets and scores 16 kHz audio with it to produce a
 * VoiceVerdict. The constructor reads the asset, compares its SHA-256 digest with a fixed hex
 * string and builds the session only on a match. runInference splits the audio into speech windows
 * with AppUtils.extractSpeechWindows and runs each window through the session. It turns each
 * window's two logits into one score and passes the list to classify. runInference and close both
 * lock the instance around the shared session field, and close releases the session and sets the
 * field to null.
 */
package app.ui;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class CallClassifier implements AutoCloseable {
    /**
     * The same environment is used to create the session and every input tensor.
     */
    public final OrtEnvironment environment = OrtEnvironment.getEnvironment();
    public OrtSession session;

    public CallClassifier(Context context) throws IOException, NoSuchAlgorithmException, OrtException {
        byte[] model;
        try (InputStream input = context.getAssets().open("aasist.onnx")) {
            // The 2,000,000-byte cap is handed to CallBlockUtils.readBytesLimited, and the whole
            // result is hashed and passed to the session.
            model = CallBlockUtils.readBytesLimited(input, 2_000_000);
        }
        // Refuse to load the model unless its SHA-256 digest matches the expected one.
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(model)) {
            // Masking with 255 turns the signed byte into 0 to 255 so %02x prints exactly two
            // lowercase digits; without it byte -1 would print as ffffffff instead of ff.
            digest.append(String.format(Locale.ROOT, "%02x", b & 255));
        }
        // contentEquals compares against the builder's characters directly; on a mismatch the
        // IOException leaves no session created.
        if (!"130e536266b7c537f9a13029e1612a9f392fd1cc827783683b6d1c062a3db5e1".contentEquals(digest)) {
            throw new IOException("Model integrity");
        }
        // The options are closed by try-with-resources once createSession returns; the session
        // uses two threads inside an operator and one across operators.
        try (OrtSession.SessionOptions options = new OrtSession.SessionOptions()) {
            options.setIntraOpNumThreads(2);
            options.setInterOpNumThreads(1);
            session = environment.createSession(model, options);
        }
    }

    // Verdicts: 1 when at least two and three quarters of the windows score >= 3,
    // 2 when every window scores <= -3, 3 otherwise or on a non-finite score, 4 when too few windows.
    public static VoiceVerdict classify(ArrayList<Float> windowScores) {
        // The returned window count is the list size, so an empty or one-element list gives
        // verdict 4 with count 0 or 1.
        if (windowScores.size() < 2) {
            return new VoiceVerdict(4, windowScores.size(), 0);
        }
        int spoofWindows = 0;
        int bonafideWindows = 0;
        for (float score : windowScores) {
            // The first NaN or infinite score ends the scan with verdict 3 and a spoof count of 0,
            // even if earlier windows had counted.
            if (!Float.isFinite(score)) return new VoiceVerdict(3, windowScores.size(), 0);
            if (score >= 3f) spoofWindows++;
            // A score strictly between -3 and 3 counts toward neither total, which rules out
            // verdict 2 for the whole list.
            if (score <= -3f) bonafideWindows++;
        }
        // The three-quarter test uses integers: with 4 windows and 3 scoring 3 or more, 3*4=12 >=
        // 4*3=12 gives 1. With 4 windows and only 2, 8 < 12, so the result is 2 if all four are at
        // or below -3, otherwise 3.
        int verdict = spoofWindows >= 2 && spoofWindows * 4 >= windowScores.size() * 3
                ? 1
                : bonafideWindows == windowScores.size() ? 2 : 3;
        return new VoiceVerdict(verdict, windowScores.size(), spoofWindows);
    }

    public synchronized VoiceVerdict runInference(float[] audio16kHz)
            throws OrtException, IOException, InterruptedException {
        ArrayList<float[]> windows = AppUtils.extractSpeechWindows(audio16kHz);
        // This applies the same two-window minimum as classify, so the model is never run when the
        // result would be verdict 4 anyway.
        if (windows.size() < 2) return new VoiceVerdict(4, windows.size(), 0);
        ArrayList<Float> scores = new ArrayList<>();
        for (float[] window : windows) {
            // The interrupt flag is checked before each model run and is not cleared, so a
            // cancelled caller stops before the next window.
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            // The input name "wav" and the shape [1, 64600] assume each window holds 64,600
            // samples; the tensor and result are closed after every window.
            try (OnnxTensor input = OnnxTensor.createTensor(
                    environment, FloatBuffer.wrap(window), new long[]{1, 64_600});
                 OrtSession.Result output = session.run(Collections.singletonMap("wav", input))) {
                float[][] logits = (float[][]) output.get(0).getValue();
                // Any output other than one row of two logits is rejected instead of being scored.
                if (logits.length != 1 || logits[0].length != 2) {
                    throw new IOException("Model output");
                }
                // The score is the first logit minus the second; logits 2.5 and -1.0 give 3.5,
                // which counts toward verdict 1 in classify.
                scores.add(logits[0][0] - logits[0][1]);
            }
        }
        return classify(scores);
    }

    @Override
    public synchronized void close() {
        // A second close finds the field null and does nothing; an OrtException from closing is
        // ignored and the field is still cleared.
        if (session != null) {
            try {
                session.close();
            } catch (OrtException ignored) {
            }
            session = null;
        }
    }
}
