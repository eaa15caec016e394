/*
 * Plays device vibrations through the system Vibrator: one-shot buzzes, waveform patterns given as
 * JSON, patterns registered once and played later by id, and predefined effects. A single shared
 * instance holds the Vibrator, which initiate fetches from the main activity held by UniConfig.
 * Until initiate has run with that activity set, isVibrateSupported is false and cancel and every
 * exec method do nothing. One-shot and waveform paths use VibrationEffect from API 26 and fall
 * back to the older duration and timing calls below that; predefined effects run only from API 29.
 */
package com.kw.unisdk.servicebasic.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Vibration {

    private static final String TAG = Vibration.class.getCanonicalName();

    private static final Vibration instance = new Vibration();
    public static Vibration getInstance() {
        return instance;
    }

    private Vibrator vibrator;
    /**
     * Patterns stored by registerWaveFormVibrate, keyed by their JSON id; registering the same id
     * again replaces the earlier pattern.
     */
    private Map<Integer, WaveFormPattern> wavePatterns = new HashMap<>();

    /**
     * Needs UniConfig's main activity to be set first; while it is null the vibrator stays null.
     * Calling again fetches the service anew.
     */
    public void initiate() {
        Activity activity = UniConfig.getMainActivity();
        if (activity != null) {
            this.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public boolean isVibrateSupported() {
        return vibrator != null && vibrator.hasVibrator();
    }

    public boolean isVibrationEffectSupportedOs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public boolean isPredefinedVibrationSupportedOs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Needs a vibrator, API 26 or later and amplitude control. This is only a query: waveform
     * playback still runs without it and drops the amplitudes.
     */
    public boolean isCustomWaveVibrationSupported() {
        return this.isVibrateSupported()
                && this.isVibrationEffectSupportedOs()
                && this.vibrator.hasAmplitudeControl();
    }

    public void cancel() {
        if (this.isVibrateSupported()) {
            this.vibrator.cancel();
        }
    }

    public void execOneShotVibrate(long milliseconds, int amplitude) {
        if (!this.isVibrateSupported()) {
            return;
        }
        if (this.isVibrationEffectSupportedOs()) {
            oneShotEffectVibrate(milliseconds, amplitude);
        } else {
            oneShotSimpleVibrate(milliseconds);
        }
    }

    public void execWaveFormVibrate(JSONObject waveform) {
        if (!this.isVibrateSupported()) {
            return;
        }
        WaveFormPattern pattern = createWaveformPattern(waveform);
        if (pattern == null) {
            return;
        }
        this.waveFormPatternVibrate(pattern);
    }

    /**
     * Does not check for a vibrator, so patterns can be stored before initiate runs. JSON without
     * an "id" registers under 0.
     */
    public void registerWaveFormVibrate(JSONObject waveform) {
        WaveFormPattern pattern = this.createWaveformPattern(waveform);
        if (pattern == null) {
            return;
        }
        this.wavePatterns.put(pattern.id, pattern);
    }

    public void execWaveFormVibrateById(int id) {
        if (!this.isVibrateSupported()) {
            return;
        }
        // Checked first so an unregistered id is logged instead of a null pattern being passed on.
        if (!this.wavePatterns.containsKey(id)) {
            UniLog.d(TAG, "未注册的波形震动 %d", id);
            return;
        }
        WaveFormPattern pattern = this.wavePatterns.get(id);
        waveFormPatternVibrate(pattern);
    }

    public void execPredefinedVibrate(int effectId) {
        if (this.isVibrateSupported() && this.isPredefinedVibrationSupportedOs()) {
            predefinedVibrate(effectId);
        }
    }

    private void oneShotSimpleVibrate(long milliseconds) {
        this.vibrator.vibrate(milliseconds);
    }

    private void oneShotEffectVibrate(long milliseconds, int amplitude) {
        // Zero or a negative amplitude means the device default. Otherwise the range is 1 to 255,
        // and a larger value plays at 255.
        if (amplitude <= 0) {
            amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
        }
        // DEFAULT_AMPLITUDE is -1, so the cap leaves it unchanged, while 300 becomes 255.
        amplitude = Math.min(amplitude, 255);

        // Without amplitude control the amplitude is dropped and only the duration is played.
        if (this.vibrator.hasAmplitudeControl()) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, amplitude);
            this.vibrator.vibrate(vibrationEffect);
        } else {
            this.vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Legacy call: timings alternate off and on durations, starting with an off delay.
     */
    private void waveFormSimpleVibrate(long[] timings, int repeat) {
        this.vibrator.vibrate(timings, repeat);
    }

    private WaveFormPattern createWaveformPattern(JSONObject waveform) {
        // Both arrays must be present and non-empty or no pattern is built.
        // VibrationEffect.createWaveform rejects amplitudes whose length differs from timings, so
        // such a pattern plays its timings only.
        long[] timings = UniUtility.convertJsonToLongArray(waveform.optJSONArray("timings"));
        if (timings == null || timings.length == 0) {
            return null;
        }
        int[] amplitudes = UniUtility.convertJsonToIntArray(waveform.optJSONArray("amplitudes"));
        if (amplitudes == null || amplitudes.length == 0) {
            return null;
        }
        WaveFormPattern pattern = new WaveFormPattern();
        // A missing "id" gives 0.
        pattern.id = waveform.optInt("id");
        pattern.timings = timings;
        pattern.amplitudes = amplitudes;
        // A missing "repeat" gives -1, which plays once. Otherwise it is the index into timings
        // where looping restarts, until cancel. An example is
        // {"timings":[0,100,50,100],"amplitudes":[0,255,0,128],"repeat":-1}.
        pattern.repeat = waveform.optInt("repeat", -1);
        return pattern;
    }

    /**
     * Below API 26 the amplitudes are ignored entirely.
     */
    private void waveFormPatternVibrate(WaveFormPattern pattern) {
        if (this.isVibrationEffectSupportedOs()) {
            waveFormEffectVibrate(pattern.timings, pattern.amplitudes, pattern.repeat);
        } else {
            waveFormSimpleVibrate(pattern.timings, pattern.repeat);
        }
    }

    private void waveFormEffectVibrate(long[] timings, int[] amplitudes, int repeat) {
        VibrationEffect effect;
        if (this.vibrator.hasAmplitudeControl() && amplitudes.length == timings.length) {
            effect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
        } else {
            effect = VibrationEffect.createWaveform(timings, repeat);
        }
        this.vibrator.vibrate(effect);
    }

    private void predefinedVibrate(int effectId) {
        VibrationEffect effect = VibrationEffect.createPredefined(effectId);
        this.vibrator.vibrate(effect);
    }

    /**
     * Inner holder for one parsed waveform; the arrays are kept as converted from the JSON.
     */
    class WaveFormPattern {
        public int id;
        public long[] timings;
        public int[] amplitudes;
        public int repeat;
    }
}
