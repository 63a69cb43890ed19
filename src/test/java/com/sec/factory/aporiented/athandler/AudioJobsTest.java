/*
 * Tests the speaker, loopback and AtUbcttest AT handlers on a fake device tree. Each test checks
 * the reply text and also the side effects: audio parameters on the shadow AudioManager, music
 * stream volume, whether ModuleAudio is playing, and the activity started. setUp resets three
 * module singletons and then sets up the device info and audio hosts for the new application.
 * Calibration values come from files the tests overwrite, and the expected numbers follow the unit
 * conversion that each amp format needs.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.sec.factory.app.ui.UIDisplayBG;
import com.sec.factory.host.AudioHost;
import com.sec.factory.host.DeviceInfoHost;
import com.sec.factory.host.DeviceRoot;
import com.sec.factory.modules.ModuleAudio;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.modules.ModuleDevice;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    private Application mApp;
    private Path mRoot;
    private AudioManager mAudioManager;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        // Asserts the parse result so a failed parse stops the test in setUp.
        assertTrue(XMLDataStorage.instance().parseXML(mApp));
        // The modules keep the first context they are given; each test has a new application.
        for (Class<?> module : new Class<?>[] {ModuleAudio.class, ModuleCommon.class, ModuleDevice.class}) {
            ReflectionHelpers.setStaticField(module, "mInstance", null);
        }
        DeviceInfoHost.setUp(mApp);
        AudioHost.setUp(mApp);
        SystemProperties.set("ro.factory.factory_binary", "factory");
        mAudioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
    }

    private String param(String key) {
        // The shadow returns the last value set for the key, which is how the tests observe which
        // path and mode a handler chose.
        return ((ShadowAudioManager) Shadow.extract(mAudioManager)).getParameter(key);
    }

    private void device(String path, String value) throws Exception {
        Files.writeString(mRoot.resolve(path), value);
    }

    private static String answer(String cmd, String arg, String result) {
        return "\r\n+" + cmd + ":" + arg + "," + result + "\r\n\r\nOK\r\n";
    }

    @Test
    public void spkstestPlaysTheToneOnItsPathAtTheVolumeSet() {
        AtSpkstest handler = new AtSpkstest(mApp);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Command 3,1,4 sets music volume to 70 percent of the maximum using integer division. For
        // a maximum of 15 that is 15 * 70 / 100 = 10.
        assertEquals(answer("SPKSTEST", "3", "OK"), handler.handleCommand(new String[] {"3", "1", "4"}));
        assertEquals(max * 70 / 100, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // 0,5,0 starts the tone on path 1, and 0,4,0 stops it and switches the path parameter to
        // 4.
        assertEquals(answer("SPKSTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "5", "0"}));
        assertEquals("1", param("factory_test_path"));
        assertTrue(ModuleAudio.instance(mApp).isPlayingSound());
        assertEquals(answer("SPKSTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "4", "0"}));
        assertEquals("4", param("factory_test_path"));
        assertFalse(ModuleAudio.instance(mApp).isPlayingSound());

        // Two speakers: speaker 3 is NG; tone commands are for factory binaries only.
        assertEquals(answer("SPKSTEST", "3", "NG"), handler.handleCommand(new String[] {"3", "4", "3"}));
        SystemProperties.set("ro.factory.factory_binary", "user");
        // On a user build the reply is NA with no index for any arguments.
        assertEquals("\r\n+SPKSTEST:NA\r\n\r\nOK\r\n", handler.handleCommand(new String[] {"0", "0", "0"}));
    }

    @Test
    public void speakerCalibrationIsCheckedAgainstTheSpecAndStored() throws Exception {
        AtSpkstest handler = new AtSpkstest(mApp);
        // Maxim on an S.LSI chipset: 0x10d1d5 / 2^19 * 3.33 = 7.0 ohm, 0x12c / 10 = 30.0 C.
        assertEquals(answer("SPKSTEST", "3", "6.98,28.0"), handler.handleCommand(new String[] {"3", "3", "1"}));
        assertEquals(answer("SPKSTEST", "3", "OK"), handler.handleCommand(new String[] {"3", "3", "0"}));
        assertEquals(answer("SPKSTEST", "3", "7.0,30.0"), handler.handleCommand(new String[] {"3", "3", "1"}));
        assertEquals("4", param("factory_test_path"));

        // rdc 0x200000 is 2^21, and 2^21 / 2^19 * 3.33 = 13.32 ohm, which fails. Next, temp 0x258
        // is 600, or 60.0 C, which fails. With rdc missing and temp still at 60.0 C, the reply is
        // NG_ALL.
        device("vendor/audio_hal/spk_calibration", "rdc=200000;temp=12c");
        assertEquals(answer("SPKSTEST", "3", "NG_RDC"), handler.handleCommand(new String[] {"3", "3", "0"}));
        device("vendor/audio_hal/spk_calibration", "rdc=10d1d5;temp=258");
        assertEquals(answer("SPKSTEST", "3", "NG_TEMP"), handler.handleCommand(new String[] {"3", "3", "0"}));
        device("vendor/audio_hal/spk_calibration", "temp=258");
        assertEquals(answer("SPKSTEST", "3", "NG_ALL"), handler.handleCommand(new String[] {"3", "3", "0"}));
        // A failed calibration is not stored.
        assertEquals(answer("SPKSTEST", "3", "7.0,30.0"), handler.handleCommand(new String[] {"3", "3", "1"}));

        // The receiver amp: milliohm / 1000 against its own spec.
        assertEquals(answer("SPKSTEST", "3", "OK"), handler.handleCommand(new String[] {"3", "5", "0"}));
        assertEquals(answer("SPKSTEST", "3", "32.15,30.0"), handler.handleCommand(new String[] {"3", "5", "1"}));
        // rcv_rdc 8000 reads as 8000 / 1000 = 8.0 ohm and fails the receiver spec, which the
        // stored 32.15 passed.
        device("vendor/audio_hal/rcv_calibration", "rcv_rdc=8000;temp=30");
        assertEquals(answer("SPKSTEST", "3", "NG_RDC"), handler.handleCommand(new String[] {"3", "5", "0"}));
    }

    @Test
    public void storedCalibrationIsReadInTheAmpVendorsFormat() throws Exception {
        AtSpkstest handler = new AtSpkstest(mApp);
        String[] read = {"3", "3", "1"};
        device("efs/audio/spk_calibration", "rdc=6.826;temp=31.04");
        device("sys/class/sec/audio_amp/vendor", "QUALCOMM");
        // These values are already decimal and are only rounded, 6.826 to 6.83 and 31.04 to 31.0.
        assertEquals(answer("SPKSTEST", "3", "6.83,31.0"), handler.handleCommand(read));
        // Cirrus: decimal / 2^13 * 5.85714, temperature as is; a missing field reads NG.
        device("efs/audio/spk_calibration", "rdc=14000");
        device("sys/class/sec/audio_amp/vendor", "CIRRUS");
        // 14000 / 8192 * 5.85714 is about 10.0097, shown as 10.01. The missing temp field reads as
        // NG.
        assertEquals(answer("SPKSTEST", "3", "10.01,NG"), handler.handleCommand(read));
        // The second speaker has its own keys.
        device("efs/audio/spk_calibration", "rdc=6.8;temp=30;rdc2=7.25;temp2=29.5");
        device("sys/class/sec/audio_amp/vendor", "TI");
        assertEquals(answer("SPKSTEST", "3", "7.25,29.5"), handler.handleCommand(new String[] {"3", "3", "3"}));
    }

    @Test
    public void looptestRoutesTheLoopbackAndMeasuresTheMics() throws Exception {
        AtLooptest handler = new AtLooptest(mApp);
        // 0,0,5 turns loopback on with path 4. The type is 0 here and becomes 3 once the shadow
        // TelephonyManager reports that the device is not voice capable.
        assertEquals(answer("LOOPTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "0", "5"}));
        assertEquals("on", param("factory_test_loopback"));
        assertEquals("4", param("factory_test_path"));
        assertEquals("0", param("factory_test_type"));
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setVoiceCapable(false);
        handler.handleCommand(new String[] {"0", "0", "5"});
        assertEquals("3", param("factory_test_type"));
        assertEquals(answer("LOOPTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "1", "0"}));
        assertEquals("off", param("factory_test_loopback"));

        // Mic 1 hears the right channel: amplitude 2000 is 20 * log10(2000 / sqrt 2) = 63 dB.
        assertEquals(answer("LOOPTEST", "0", "63,63,63"), handler.handleCommand(new String[] {"0", "3", "4"}));
        device("vendor/audio_hal/mic_input", "1000 1000 500");
        // Amplitude 1000 gives 20 * log10(1000 / sqrt 2), about 56.99, which is reported as 57 dB.
        assertEquals(answer("LOOPTEST", "0", "57,57,57"), handler.handleCommand(new String[] {"0", "3", "5"}));
        // Five bands a read: the 1 kHz tone of amplitude 500 is 54 dB in the 1 kHz band alone.
        assertEquals(answer("LOOPTEST", "0", "OK,1,0,0,54,0,0"), handler.handleCommand(new String[] {"0", "6", "100_1_0"}));
    }

    @Test
    public void ubcttestPlaysAndShowsTheTestMediaOfTheSdCard() throws Exception {
        AtUbcttest handler = new AtUbcttest(mApp);
        assertEquals(answer("UBCTTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "0", "3", "tone_1khz"}));
        // Two speakers: speaker 1 is path 8.
        assertEquals("8", param("factory_test_path"));
        assertTrue(ModuleAudio.instance(mApp).isPlayingSound());
        assertEquals(answer("UBCTTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "0", "0", "0"}));
        assertEquals("4", param("factory_test_path"));
        assertFalse(ModuleAudio.instance(mApp).isPlayingSound());
        // A tone name with no matching test media answers NG.
        assertEquals(answer("UBCTTEST", "0", "NG"), handler.handleCommand(new String[] {"0", "0", "9", "no_such_tone"}));

        // The image is looked up by name with .png added, in the card's testmedia folder. Until
        // the file exists, the show command answers NG.
        Path image = mRoot.resolve("storage/3A41-1F07/testmedia/pattern.png");
        assertEquals(answer("UBCTTEST", "0", "NG"), handler.handleCommand(new String[] {"0", "1", "1", "pattern"}));
        // A single byte of content is enough for the handler to accept the file. The started
        // activity then carries test type 4 and the file's full path.
        Files.write(image, new byte[] {1});
        assertEquals(answer("UBCTTEST", "0", "OK"), handler.handleCommand(new String[] {"0", "1", "2", "pattern"}));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UIDisplayBG.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("TEST_TYPE", 0));
        assertEquals(image.toString(), intent.getStringExtra("FILE_PATH"));
    }
}
