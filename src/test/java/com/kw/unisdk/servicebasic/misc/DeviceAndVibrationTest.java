/*
 * Calls the static Unity-facing API of UniServiceBasicInterface and checks the results against
 * Robolectric's shadowed telephony and vibrator services. Each test launches the app first,
 * because both services are looked up from the main activity. The ShadowVibrator captured there
 * records the last pattern, the repeat index and the vibrating state that the API produced.
 */
package com.kw.unisdk.servicebasic.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** Device, battery and carrier info, and vibration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndVibrationTest {

    /**
     * Shadow of the main activity's vibrator; the pattern and repeat read from it come from the
     * last waveform played.
     */
    private ShadowVibrator vibrator;

    @Before
    public void launch() {
        Unity.launch();
        vibrator = shadowOf((Vibrator) UniConfig.getMainActivity().getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void deviceBatteryAndCarrierInfoComeFromTheDevice() throws Exception {
        JSONObject device = new JSONObject(UniServiceBasicInterface.getDeviceInfo());
        assertEquals("Android OS", device.getString("OsName"));
        // Robolectric reports robolectric as the device model.
        assertEquals("robolectric", device.getString("Model"));
        assertTrue(device.getInt("ScreenPhyWidth") > 0);
        JSONObject battery = new JSONObject(UniServiceBasicInterface.getBatteryInfo());
        assertTrue(battery.has("Capacity") && battery.has("Voltage"));

        TelephonyManager telephony = (TelephonyManager) UniConfig.getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // An operator code that the carrier lookup knows is answered with that code's fixed name.
        shadowOf(telephony).setSimOperator("46001");
        assertEquals("中国联通", UniServiceBasicInterface.getCarrier());
        // For a code the lookup lacks, the SIM operator name is returned instead.
        shadowOf(telephony).setSimOperator("310260");
        shadowOf(telephony).setSimOperatorName("T-Mobile");
        assertEquals("T-Mobile", UniServiceBasicInterface.getCarrier());
    }

    @Test
    public void oneShotAndRegisteredWaveformsVibrate() {
        assertTrue(UniServiceBasicInterface.isVibrateSupported());
        // The shadowed vibrator starts without amplitude control, so custom waveforms are reported
        // as unsupported.
        assertFalse(UniServiceBasicInterface.isCustomWaveVibrationSupported());

        UniServiceBasicInterface.execOneShotVibrate(200, 128);
        assertTrue(vibrator.isVibrating());

        // reset clears the recorded pattern, so the asserts that follow see only what comes after
        // it.
        ShadowVibrator.reset();
        UniServiceBasicInterface.registerWaveFormVibrate("{\"id\":3,\"timings\":[100,50,100],\"amplitudes\":[255,0,255]}");
        // Id 4 was never registered, so nothing plays and the pattern stays null.
        UniServiceBasicInterface.execWaveFormVibrateById(4);
        assertNull(vibrator.getPattern());
        UniServiceBasicInterface.execWaveFormVibrateById(3);
        assertArrayEquals(new long[]{100, 50, 100}, vibrator.getPattern());
        // -1 is Android's play-once repeat value, and the registered JSON named no repeat.
        assertEquals(-1, vibrator.getRepeat());

        ShadowVibrator.reset();
        UniServiceBasicInterface.execWaveFormVibrate("{\"timings\":[10,20],\"amplitudes\":[9,9],\"repeat\":1}");
        assertArrayEquals(new long[]{10, 20}, vibrator.getPattern());
        // A repeat of 1 loops from the timing at index 1, the second one.
        assertEquals(1, vibrator.getRepeat());
    }

    @Test
    public void aWaveformWithoutAmplitudesIsNeitherPlayedNorRegistered() {
        // With no amplitudes the registration is dropped, so id 5 plays nothing later.
        UniServiceBasicInterface.registerWaveFormVibrate("{\"id\":5,\"timings\":[100]}");
        // An empty amplitudes array is refused in the same way as a missing one.
        UniServiceBasicInterface.execWaveFormVibrate("{\"timings\":[100],\"amplitudes\":[]}");
        UniServiceBasicInterface.execWaveFormVibrateById(5);
        assertNull(vibrator.getPattern());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void amplitudeControlPlaysWaveformsWithTheirAmplitudes() {
        // Turning amplitude control on flips the support check and lets the waveform play with its
        // amplitudes.
        vibrator.setHasAmplitudeControl(true);
        assertTrue(UniServiceBasicInterface.isCustomWaveVibrationSupported());
        UniServiceBasicInterface.execWaveFormVibrate("{\"timings\":[30,40],\"amplitudes\":[100,200]}");
        assertArrayEquals(new long[]{30, 40}, vibrator.getPattern());
    }

    @Test
    public void predefinedEffectsPlayOnlyOnADeviceWithAVibrator() {
        // Both calls use the same effect id, so only the hasVibrator flag decides whether anything
        // plays.
        vibrator.setHasVibrator(false);
        UniServiceBasicInterface.execPredefinedVibrate(0);
        assertFalse(vibrator.isVibrating());
        vibrator.setHasVibrator(true);
        UniServiceBasicInterface.execPredefinedVibrate(0);
        assertTrue(vibrator.isVibrating());
    }
}
