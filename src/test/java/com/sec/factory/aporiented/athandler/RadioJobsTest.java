/*
 * Robolectric tests for the radio AT handlers: Wi-Fi, Bluetooth and BLE, NFC and FeliCa, GPS, FM,
 * UWB, payments, airplane mode, RSSI, the boot property and connector pins. RadioHost.setUp(mApp)
 * brings the files under host/radio into the application's radio state, and radio() rewrites one
 * file and applies it again. Commands that answer at once are compared with their return value.
 * Commands that return null answer later through mWriter, whose listener collects the replies in
 * mOut, and later() idles the main looper and takes the oldest one.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.RadioHost;
import com.sec.factory.modules.ModuleCommunication;
import com.sec.xmldata.support.Support;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test gets a fresh application and file tree, and setUp rebuilds the radio state for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
    private Application mApp;
    private Path mRoot;
    /**
     * Replies written through mWriter, oldest first. later() removes them one at a time.
     */
    private final List<String> mOut = new ArrayList<>();
    private ResponseWriter mWriter;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        assertTrue(XMLDataStorage.instance().parseXML(mApp));
        // The module keeps the first context it is given; each test has a new application.
        ReflectionHelpers.setStaticField(ModuleCommunication.class, "mInstance", null);
        // This must follow the singleton reset so that the state is applied with this test's
        // application.
        RadioHost.setUp(mApp);
        mWriter = new ResponseWriter(mApp, false);
        // Every reply the handler writes is appended here, so tests can check replies that arrive
        // after handleCommand has returned null.
        mWriter.setResponseListener(resp -> mOut.add(resp));
    }

    private static String[] a(String line) {
        return line.split(",");
    }

    private static String r(String cmd, String arg, String result) {
        // Expected reply with the mode echoed, for example r("WIFITEST", "1", "ON") gives
        // "\r\n+WIFITEST:1,ON\r\n\r\nOK\r\n".
        return "\r\n+" + cmd + ":" + arg + "," + result + "\r\n\r\nOK\r\n";
    }

    /** What the handler wrote once the broadcasts in flight were delivered. */
    private String later() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was written, which is how tests check that no extra reply
        // came.
        return mOut.isEmpty() ? null : mOut.remove(0);
    }

    private void radio(String name, String value) throws Exception {
        // Changing a file alone does nothing; RadioHost.setUp must run again to apply it.
        Files.writeString(mRoot.resolve("host/radio/" + name), value);
        RadioHost.setUp(mApp);
    }

    @Test
    public void wifitestSwitchesReadsRssiAndScans() throws Exception {
        AtWifitest h = new AtWifitest(mApp, mWriter);
        assertEquals(r("WIFITEST", "1", "ON"), h.handleCommand(a("1,0,0,0")));
        assertEquals(r("WIFITEST", "1", "-58"), h.handleCommand(a("1,1,0,0")));
        assertEquals(r("WIFITEST", "1", "3"), h.handleCommand(a("1,2,0,0")));
        assertEquals(r("WIFITEST", "0", "OK"), h.handleCommand(a("0,0,0,0")));
        assertEquals(r("WIFITEST", "1", "OFF"), h.handleCommand(a("1,0,0,0")));
        // After Wi-Fi is turned off, a scan ("1,2") answers NG instead of a count.
        assertEquals(r("WIFITEST", "1", "NG"), h.handleCommand(a("1,2,0,0")));
        radio("wifi_rssi", "-71");
        assertEquals(r("WIFITEST", "1", "-71"), h.handleCommand(a("1,1,0,0")));
    }

    @Test
    public void wifiidrwReadsBackTheMacWritten() throws Exception {
        AtWifiidrw h = new AtWifiidrw(mApp, mWriter);
        assertEquals(r("WIFIIDRW", "1", "00123456789A"), h.handleCommand(a("1,0,0,0")));
        // A lowercase MAC is stored uppercase with colons in .mac.info, and reading it back drops
        // the colons.
        assertEquals(r("WIFIIDRW", "0", "OK"), h.handleCommand(a("0,0,0,a1b2c3d4e5f6")));
        assertEquals("A1:B2:C3:D4:E5:F6", Files.readString(mRoot.resolve("efs/wifi/.mac.info")));
        assertEquals(r("WIFIIDRW", "1", "A1B2C3D4E5F6"), h.handleCommand(a("1,0,0,0")));
        // Anything but 12 hex digits is refused and leaves the node alone.
        assertEquals(r("WIFIIDRW", "0", "NG"), h.handleCommand(a("0,0,0,A1B2C3D4E5")));
        assertEquals(r("WIFIIDRW", "0", "NG"), h.handleCommand(a("0,0,0,A1B2C3D4E5FG")));
        assertEquals(r("WIFIIDRW", "1", "A1B2C3D4E5F6"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void btidtestReadsWritesTheAddressAndAsksForTestMode() throws Exception {
        AtBtidtest h = new AtBtidtest(mApp, mWriter);
        assertEquals(r("BTIDTEST", "1", "00123456789B"), h.handleCommand(a("1,0,0,0")));
        assertEquals(r("BTIDTEST", "1", "00123456789B"), h.handleCommand(a("1,1,0,0")));
        assertEquals(r("BTIDTEST", "0", "OK"), h.handleCommand(a("0,0,0,0012345678FF")));
        assertEquals(r("BTIDTEST", "1", "0012345678FF"), h.handleCommand(a("1,0,0,0")));
        // Mode 2 answers through mWriter. It gives OK while bt_state is on and NG once bt_state is
        // "off".
        assertNull(h.handleCommand(a("2,0,0,1")));
        assertEquals(r("BTIDTEST", "2", "OK"), later());
        radio("bt_state", "off");
        assertNull(h.handleCommand(a("2,0,0,1")));
        assertEquals(r("BTIDTEST", "2", "NG"), later());
    }

    @Test
    public void fcbttestSwitchesBluetooth() {
        AtFcbttest h = new AtFcbttest(mApp, mWriter);
        assertEquals(r("FCBTTEST", "1", "ON"), h.handleCommand(a("1,0,0,0")));
        // The last field is the switch: 0 turns Bluetooth off and 1 turns it back on.
        assertEquals(r("FCBTTEST", "0", "OK"), h.handleCommand(a("0,0,0,0")));
        assertEquals(r("FCBTTEST", "1", "OFF"), h.handleCommand(a("1,0,0,0")));
        assertEquals(r("FCBTTEST", "0", "OK"), h.handleCommand(a("0,0,0,1")));
        assertEquals(r("FCBTTEST", "1", "ON"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void btletestAnswersWhenTheBluetoothServiceReplies() throws Exception {
        AtBtletest h = new AtBtletest(mApp, mWriter);
        assertNull(h.handleCommand(a("0,0,0,5")));
        assertEquals(r("BTLETEST", "0", "OK"), later());
        assertNull(h.handleCommand(a("1,0,0,19")));
        // The packet count comes from bt_le_rx_packets, so rewriting it to 977 changes the next
        // reply.
        assertEquals(r("BTLETEST", "1", "1485"), later());
        // Channels run 0 to 39.
        assertNull(h.handleCommand(a("0,0,9,40")));
        assertEquals(r("BTLETEST", "0", "NG"), later());
        radio("bt_le_rx_packets", "977");
        assertNull(h.handleCommand(a("1,0,0,19")));
        assertEquals(r("BTLETEST", "1", "977"), later());
        // Each command gives exactly one reply: nothing is left in mOut.
        assertNull(later());
    }

    @Test
    public void nfcmtestSwitchesNfcAndChecksTheSecureElements() {
        AtNfcmtest h = new AtNfcmtest(mApp, mWriter);
        assertEquals(r("NFCMTEST", "1", "ON"), h.handleCommand(a("1,0,0,0")));
        // Secure element checks "0,1" and "0,2" answer later. With NFC off, "0,1" answers NG, and
        // "0,0,0,1" turns NFC back on.
        assertNull(h.handleCommand(a("0,1,0,0")));
        assertEquals(r("NFCMTEST", "0", "OK"), later());
        assertNull(h.handleCommand(a("0,2,0,0")));
        assertEquals(r("NFCMTEST", "0", "OK"), later());
        assertEquals(r("NFCMTEST", "0", "OK"), h.handleCommand(a("0,0,0,0")));
        assertEquals(r("NFCMTEST", "1", "OFF"), h.handleCommand(a("1,0,0,0")));
        assertNull(h.handleCommand(a("0,1,0,0")));
        assertEquals(r("NFCMTEST", "0", "NG"), later());
        assertEquals(r("NFCMTEST", "0", "OK"), h.handleCommand(a("0,0,0,1")));
        assertEquals(r("NFCMTEST", "1", "ON"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void gpsstestReadsTheProviderAndTheLastFix() throws Exception {
        AtGpsstest h = new AtGpsstest(mApp, mWriter);
        assertEquals(r("GPSSTEST", "1", "ON"), h.handleCommand(a("1,0,0,0")));
        // The last fix is printed as latitude and longitude, with six decimals each.
        assertEquals(r("GPSSTEST", "1", "37.566500,126.978000"), h.handleCommand(a("1,1,0,0")));
        assertEquals(r("GPSSTEST", "0", "OK"), h.handleCommand(a("0,0,0,0")));
        assertEquals(r("GPSSTEST", "1", "OFF"), h.handleCommand(a("1,0,0,0")));
        // With no fix file, the read answers NG even though location is on.
        Files.delete(mRoot.resolve("host/radio/gps_fix"));
        radio("location", "on");
        assertEquals(r("GPSSTEST", "1", "NG"), h.handleCommand(a("1,1,0,0")));
    }

    @Test
    public void feliCaRfCalKeepsTheCalibrationResultInNv() throws Exception {
        AtFeliCaRfCal h = new AtFeliCaRfCal(mApp, mWriter);
        // NONE until a calibration has run. After a good run the read says OK, and after a failed
        // one (NFC off) it says NG.
        assertEquals(r("FLCRFCAL", "1", "NONE"), h.handleCommand(a("1,0,0,0")));
        assertNull(h.handleCommand(a("0,0,0,0")));
        assertEquals(r("FLCRFCAL", "0", "0x2C"), later());
        assertEquals(r("FLCRFCAL", "1", "OK"), h.handleCommand(a("1,0,0,0")));
        radio("nfc", "off");
        assertNull(h.handleCommand(a("0,0,0,0")));
        assertEquals(r("FLCRFCAL", "0", "NG"), later());
        assertEquals(r("FLCRFCAL", "1", "NG"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void fceptestNeedsFeliCaAndTheEse() throws Exception {
        AtFceptest h = new AtFceptest(mApp);
        // Answers OK only while the nfc_ese file exists. After it is deleted, RadioHost.setUp must
        // run again before the reply turns NG.
        assertEquals(r("FCEPTEST", "1", "OK"), h.handleCommand(a("1,0,0,0")));
        Files.delete(mRoot.resolve("host/radio/nfc_ese"));
        RadioHost.setUp(mApp);
        assertEquals(r("FCEPTEST", "1", "NG"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void fcfmtestTunesThroughTheFmRadioApp() {
        AtFcfmtest h = new AtFcfmtest(mApp, mWriter);
        // Tuning before the radio is switched on with "0,0,0,1" answers NG. Once it is on, 98100
        // gives a level and 98000 gives NG.
        assertNull(h.handleCommand(a("0,1,0,98100")));
        assertEquals(r("FCFMTEST", "0", "NG"), later());
        assertNull(h.handleCommand(a("0,0,0,1")));
        assertEquals(r("FCFMTEST", "0", "OK"), later());
        assertNull(h.handleCommand(a("0,1,0,98100")));
        assertEquals(r("FCFMTEST", "0", "-45"), later());
        assertNull(h.handleCommand(a("0,1,0,98000")));
        assertEquals(r("FCFMTEST", "0", "NG"), later());
        // A frequency that is not a number is refused at once with a returned NG, not through
        // mWriter.
        assertEquals(r("FCFMTEST", "0", "NG"), h.handleCommand(a("0,1,0,98.1MHz")));
    }

    @Test
    public void paymentsReadsTheDefaultPaymentService() throws Exception {
        AtPayments h = new AtPayments(mApp);
        // The reply comes from the nfc_payment file. Without that file it is NG.
        assertEquals(r("PAYMENTS", "1", "org.example.wallet"), h.handleCommand(a("1,0,0,0")));
        Files.delete(mRoot.resolve("host/radio/nfc_payment"));
        RadioHost.setUp(mApp);
        assertEquals(r("PAYMENTS", "1", "NG"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void airpmodeSetsAndReadsTheSetting() {
        AtAirpmode h = new AtAirpmode(mApp);
        // "0,0,0,1" turns airplane mode on and "0,0,0,0" turns it off; the read names the mode as
        // AIRPLANE or NORMAL.
        assertEquals(r("AIRPMODE", "0", "OK"), h.handleCommand(a("0,0,0,1")));
        assertEquals(r("AIRPMODE", "1", "AIRPLANE"), h.handleCommand(a("1,0,0,0")));
        assertEquals(r("AIRPMODE", "0", "OK"), h.handleCommand(a("0,0,0,0")));
        assertEquals(r("AIRPMODE", "1", "NORMAL"), h.handleCommand(a("1,0,0,0")));
    }

    @Test
    public void readRssiFollowsTheSignalLevel() throws Exception {
        AtReadRssi h = new AtReadRssi(mApp);
        // The listener registers on a thread of its own.
        String level = null;
        // Tries up to 100 times, 20 ms apart, about 2 s in all. Each try applies the radio state
        // again so that the signal reaches the listener once it has registered.
        for (int i = 0; i < 100 && !r("READRSSI", "1", "3").equals(level); i++) {
            SystemClock.sleep(20);
            RadioHost.setUp(mApp);
            level = h.handleCommand(a("1,2,0"));
        }
        assertEquals(r("READRSSI", "1", "3"), level);
        radio("cell_rsrp", "-110");
        // A weaker RSRP of -110 lowers the level from 3 to 1.
        assertEquals(r("READRSSI", "1", "1"), h.handleCommand(a("1,2,0")));
    }

    @Test
    public void arpcheckReadsTheBootProperty() {
        AtArpcheck h = new AtArpcheck(mApp);
        // Without ro.boot.rp the reply is "Unknown"; otherwise it is the property's value.
        assertEquals(r("ARPCHECK", "1", "Unknown"), h.handleCommand(a("1,0,0")));
        SystemProperties.set("ro.boot.rp", "3");
        assertEquals(r("ARPCHECK", "1", "3"), h.handleCommand(a("1,0,0")));
    }

    @Test
    public void uwbdtestAnswersWhenTheUwbServiceReplies() throws Exception {
        AtUwbdtest h = new AtUwbdtest(mApp, mWriter);
        // The version and test replies arrive through mWriter. Once the uwb file is deleted, the
        // next command answers NG.
        assertNull(h.handleCommand(a("1,0,0,0")));
        assertEquals(r("UWBDTEST", "1", "1.3.2"), later());
        assertNull(h.handleCommand(a("0,0,0,5")));
        assertEquals(r("UWBDTEST", "0", "OK"), later());
        Files.delete(mRoot.resolve("host/radio/uwb"));
        assertNull(h.handleCommand(a("0,1,2,0")));
        assertEquals(r("UWBDTEST", "0", "NG"), later());
    }

    @Test
    public void uwbReplyParsing() {
        AtUwbdtest h = new AtUwbdtest(mApp, mWriter);
        // startReceiver registers the receiver directly, so the reply broadcasts below reach it
        // without any command being sent.
        h.startReceiver();
        // Without a string extra the integer-data key is read as a string; without an ID the
        // reply is tagged 0.
        Intent reply = new Intent(AtUwbdtest.UWB_FACTORY_TEST_RESULT);
        reply.putExtra(AtUwbdtest.EXTRA_DATA_INTEGER, "1500");
        mApp.sendBroadcast(reply);
        assertEquals(r("UWBDTEST", "0", "1500"), later());
        // One registration, one reply.
        mApp.sendBroadcast(reply);
        assertNull(later());
        // The string extra wins over the integer-data key.
        h.startReceiver();
        reply.putExtra(AtUwbdtest.EXTRA_DATA_STRING, "PASS");
        reply.putExtra(AtUwbdtest.EXTRA_ID, 7);
        mApp.sendBroadcast(reply);
        assertEquals(r("UWBDTEST", "7", "PASS"), later());
    }

    @Test
    public void conntestReadsAPinCount() throws Exception {
        SystemProperties.set("ro.factory.factory_binary", "factory");
        AtConntest h = new AtConntest(mApp);
        // The pin count is read from efs/FactoryApp/cable_count/octa once that file exists, so
        // writing 4 there changes the reply from 3 to 4.
        assertEquals(r("CONNTEST", "1", "3"), h.handleCommand(a("1,1,0,0")));
        Files.writeString(mRoot.resolve("efs/FactoryApp/cable_count/octa"), "4");
        assertEquals(r("CONNTEST", "1", "4"), h.handleCommand(a("1,1,0,0")));
    }

    @Test
    public void conntestNodeTable() throws Exception {
        SystemProperties.set("ro.factory.factory_binary", "factory");
        // UB_CONNECT joins the listed pins (its node reads 0); UB_CONNECT_SUB does not (-1).
        AtConntest h = new AtConntest(mApp);
        // Pins 0..3 are UB, CAM, SUB and TSP; 8 (UB_CONNECT_SUB) is unavailable and keeps its
        // place as NA; 12 and x are no pins and drop out.
        assertEquals(r("CONNTEST", "3", "3,1,0,2,NA"), h.handleCommand(a("3,0,2,0_1_2_3_8_12_x")));
        assertEquals(r("CONNTEST", "3", "NG"), h.handleCommand(a("3,0,2,12_x")));
        // Erasing goes on past a wrong number, which still makes the answer NG.
        assertEquals(r("CONNTEST", "3", "NG"), h.handleCommand(a("3,0,0,12_1_3")));
        assertEquals(r("CONNTEST", "3", "3,0,0,0"), h.handleCommand(a("3,0,2,0_1_2_3")));
        assertEquals(r("CONNTEST", "3", "OK"), h.handleCommand(a("3,0,0,0_8")));
        // After the pins are erased, the OCTA count node reads "0".
        assertEquals("0", Support.Kernel.read("CABLE_DETECT_COUNT_OCTA"));
        // Starting: UB has its own node, the others are named into CABLE_DETECT_CONN.
        assertEquals(r("CONNTEST", "3", "OK"), h.handleCommand(a("3,0,1,0_3")));
        assertEquals("1", Support.Kernel.read("CABLE_DETECT_UB"));
        assertEquals("TSP_CONNECT", Support.Kernel.read("CABLE_DETECT_CONN"));
        // Outside a factory binary only the read stays, and only from first API level 28.
        SystemProperties.set("ro.factory.factory_binary", "user");
        assertNull(h.handleCommand(a("1,1,0,0")));
        // Mode 3 is answered NA alone, without the mode echo that r adds.
        assertEquals("\r\n+CONNTEST:NA\r\n\r\nOK\r\n", h.handleCommand(a("3,0,2,0")));
    }
}
