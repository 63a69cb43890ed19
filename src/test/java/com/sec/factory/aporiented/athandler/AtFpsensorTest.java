/*
 * Drives the fingerprint sensor AT handlers against a fake device tree from DeviceRoot, where the
 * sensor's answers are plain files that each test overwrites. setUp parses the XML feature data
 * and marks the build as a factory binary, and tearDown stops the worker thread and restores the
 * three features the tests change. Some jobs show a popup and block until it is answered. send
 * therefore runs handleCommand on a single worker thread while the test thread drains the main
 * looper and presses Home on each new window. registered reproduces the rules that pick the
 * handler class, so the first test can check them against the vendor and chip files.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sec.factory.dummy.FactoryTest;
import com.sec.factory.host.DeviceRoot;
import com.sec.xmldata.support.Support;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AtFpsensorTest {
    private Application mApp;
    private Path mRoot;
    /**
     * A single thread runs every send, so commands execute one at a time and in order, as on a
     * real AT line. shutdownNow in tearDown interrupts any job that is still running.
     */
    private final ExecutorService mLine = Executors.newSingleThreadExecutor();
    /**
     * Records the windows already given a Home press. It compares by identity, so a popup that
     * stays on screen across several polls is pressed only once, even if a View overrides equals.
     */
    private final Set<View> mPressed = Collections.newSetFromMap(new IdentityHashMap<>());

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
        // Marks the build as a factory binary so handlers that answer only on factory builds take
        // their normal path. The last comb test overrides this to user to check the NA reply.
        ShadowSystemProperties.override(FactoryTest.PROP_FACTORY_BINARY, "factory");
    }

    @After
    public void tearDown() {
        mLine.shutdownNow();
        feature("TZ_ENABLED", "true");
        feature("FINGERPRINT_VELLAVIO_SUPPORT_NEWITEMS", "false");
        feature("FINGERPRINT_SUPPORT_NEW_AT_FORMAT", "false");
    }

    /**
     * Sets the value attribute of the Feature element with this id in the parsed XML. If no such
     * feature exists, get() throws NoSuchElementException, so the test fails instead of silently
     * changing nothing.
     */
    private static void feature(String id, String value) {
        XMLDataStorage.instance().getChildElementSet("Feature").stream()
                .filter(item -> id.equals(item.getAttribute("id"))).findFirst().get().setAttribute("value", value);
    }

    private void write(String path, String value) throws Exception {
        // The path is resolved under the fake root, so "sys/class/..." lands in the test tree and
        // not on the real filesystem. Files.writeString fails if the parent directory does not
        // exist.
        Files.writeString(mRoot.resolve(path), value);
    }

    private static String ok(String arg, String result) {
        return "\r\n+FPSENSOR:" + arg + "," + result + "\r\n\r\nOK\r\n";
    }

    /**
     * Sends the command from a line thread as the AT daemon would, while this (main) thread runs
     * the main looper and, like the operator, presses Home on any popup the job shows.
     */
    private String send(AtCommandHandler handler, String... argu) throws Exception {
        // The future holds the reply text. An exception thrown by handleCommand comes back wrapped
        // in an ExecutionException from get.
        Future<String> answer = mLine.submit(() -> handler.handleCommand(argu));
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        while (!answer.isDone()) {
            // Iterates over a copy of the window list because the worker thread can add windows
            // while this loop is running.
            for (View popup : new ArrayList<>(wm.getViews())) {
                if (mPressed.add(popup)) {
                    // The key is posted rather than dispatched here, so it runs on the main
                    // looper, the popup's own thread, when idleFor drains the queue.
                    popup.post(() -> popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
                }
            }
            // Advances the fake main clock by 50 ms and runs the tasks now due, then sleeps 50 ms
            // of real time so the worker can make progress. Without the idle, no popup would ever
            // get its key and this loop would not end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return answer.get();
    }

    /** The handler RegisterUserBinHandler puts under AT+FPSENSOR, in its own terms. */
    private static String registered() {
        String vendor = Support.Kernel.read("FINGERPRINT_VENDOR");
        String name = Support.Kernel.read("FINGERPRINT_CHIP_NAME");
        // Returns null when the factory test menu entry "67" is not enabled. The vendor is
        // compared exactly while the chip name ignores case, so a name file holding "raptor" still
        // selects the swipe handler.
        if (!"true".equals(Support.FactoryTestMenu.getEnable("67"))) {
            return null;
        } else if ("VELLAVIO".equals(vendor) && "RAPTOR".equalsIgnoreCase(name)) {
            return "AtFpsensor_swipe";
        } else if ("VELLAVIO".equals(vendor) && !Support.Feature.getBoolean("TZ_ENABLED", true)) {
            return "AtFpsensor_touch";
        }
        return "AtFpsensor_comb";
    }

    @Test
    public void vendorAndChipSelectTheHandler() throws Exception {
        // The tree's initial files select the comb handler. The files written below end in a
        // newline, yet registered compares with equals, so the kernel reader must strip that
        // newline.
        assertEquals("AtFpsensor_comb", registered());
        write("sys/class/fingerprint/fingerprint/vendor", "VELLAVIO\n");
        write("sys/class/fingerprint/fingerprint/name", "raptor\n");
        assertEquals("AtFpsensor_swipe", registered());
        write("sys/class/fingerprint/fingerprint/name", "VIPER2\n");
        assertEquals("AtFpsensor_comb", registered());
        feature("TZ_ENABLED", "false");
        assertEquals("AtFpsensor_touch", registered());
    }

    @Test
    public void fpsensorAnswersNa() {
        AtFpsensor handler = new AtFpsensor(mApp);
        assertEquals("\r\n+FPSENSOR:NA\r\n\r\nOK\r\n", handler.handleCommand(new String[] {"1", "0", "0"}));
    }

    @Test
    public void touchReportsVersionStatusAndNormalScanAgainstTheSpec() throws Exception {
        AtFpsensor_touch handler = new AtFpsensor_touch(mApp);
        // The arguments are "1", the test item and the sub item. Item 0 reports module info, item
        // 2 reports ON or OFF, and item 3 runs a scan. These first three checks use the tree's
        // initial sensor files.
        assertEquals(ok("1", "82_53_04.52.03_OK"), send(handler, "1", "0", "0"));
        assertEquals(ok("1", "OFF"), send(handler, "1", "2", "0"));
        assertEquals(ok("1", "OK_0,0,1,0"), send(handler, "1", "3", "0"));

        // Replacing these three files changes all three answers: the version now ends in NG, the
        // users entry turns item 2 ON, and the value 3 for code 6110 becomes the third reported
        // value, failing the scan.
        write("data/vellavio/sensor_info", "flexId=82\nproductId=53\nfwVersion=04.52.03\ntestInfo=6\n");
        write("data/vellavio/users", "finger1\n");
        write("data/vellavio/script_6011", "6070,0,1\n6170,0,1\n6110,3,1\n6210,0,1\n");
        assertEquals(ok("1", "82_53_04.52.03_NG"), send(handler, "1", "0", "0"));
        assertEquals(ok("1", "ON"), send(handler, "1", "2", "0"));
        assertEquals(ok("1", "NG_0,0,3,0"), send(handler, "1", "3", "0"));
    }

    @Test
    public void touchExtraItemsAndNewFormatFollowTheirFeatures() throws Exception {
        // With both features on, the normal scan reports eight values instead of four, and item 4
        // returns one combined log that also holds the vendor and chip name.
        feature("FINGERPRINT_VELLAVIO_SUPPORT_NEWITEMS", "true");
        feature("FINGERPRINT_SUPPORT_NEW_AT_FORMAT", "true");
        write("sys/class/fingerprint/fingerprint/vendor", "VELLAVIO\n");
        write("sys/class/fingerprint/fingerprint/name", "VIPER2\n");
        AtFpsensor_touch handler = new AtFpsensor_touch(mApp);
        assertEquals(ok("1", "OK_0,120,15,0,0,1,0,2"), send(handler, "1", "3", "0"));
        assertEquals(ok("1", "OK,VELLAVIO,VIPER2,1_2,0,3,1,5,3,0,0,0,12_0,12.7,180.4,4.2,43.0,2,0"),
                send(handler, "1", "4", "0"));
        // RAM passes only at 0; without the extra items the log is incomplete.
        write("data/vellavio/script_6011", "6070,0,1\n6170,0,1\n6110,1,1\n6210,0,1\n9030,1,1\n3460,120,1\n8700,15,1\n7030,2,1\n");
        // The reply lists codes 9030, 3460 and 8700 first, then the four base codes, then 7030,
        // giving 1,120,15,0,0,1,0,2. Only the 1 from 9030 turns the verdict to NG.
        assertEquals(ok("1", "NG_1,120,15,0,0,1,0,2"), send(handler, "1", "3", "0"));
        write("data/vellavio/script_6011", "6070,0,1\n6170,0,1\n6110,1,1\n6210,0,1\n");
        // A script with just the four base codes gives a bare NG with no values at all.
        assertEquals(ok("1", "NG"), send(handler, "1", "3", "0"));
    }

    @Test
    public void touchSnrScanWaitsForTheFingerAndChecksEveryItem() throws Exception {
        AtFpsensor_touch handler = new AtFpsensor_touch(mApp);
        assertEquals(ok("1", "OK_3,2,253.4,5.2,48.7"), send(handler, "1", "3", "2"));
        // Noise 25.0 is over its spec; a log without the last delta pixel is incomplete.
        write("data/vellavio/script_6010", Files.readString(mRoot.resolve("data/vellavio/script_6010"))
                .replace("4040,52,", "4040,250,"));
        assertEquals(ok("1", "NG_3,2,253.4,25.0,48.7"), send(handler, "1", "3", "2"));
        // Script values are tenths, so 2534 reads as 253.4 and 487 as 48.7. This shorter script
        // drops a line of the original log, and the reply becomes a bare NG.
        write("data/vellavio/script_6010", "4030,2534,1\n4040,52,1\n4050,487,1\n6560,3,1\n");
        assertEquals(ok("1", "NG"), send(handler, "1", "3", "2"));
    }

    @Test
    public void swipeReportsVersionAndNormalScanAgainstTheSpec() throws Exception {
        write("sys/class/fingerprint/fingerprint/vendor", "VELLAVIO\n");
        write("sys/class/fingerprint/fingerprint/name", "RAPTOR\n");
        AtFpsensor_swipe handler = new AtFpsensor_swipe(mApp);
        // The swipe handler's module info has three fields and no verdict suffix, unlike the touch
        // handler's.
        assertEquals(ok("1", "65_53_04.52.03"), send(handler, "1", "0", "0"));
        assertEquals(ok("1", "OK_119,122,120,1.5,1.3,2.4,2.1_130,132,131,1.6,1.4,2.2,2.0"),
                send(handler, "1", "3", "0"));
        // Secondary pixel 7 at 160.0 is over the pixel maximum of 150.
        write("data/vellavio/script_2070", Files.readString(mRoot.resolve("data/vellavio/script_2070"))
                .replace("1296, 1310", "1296, 1600"));
        assertEquals(ok("1", "NG_119,122,120,1.5,1.3,2.4,2.1_130,160,138,1.6,1.4,2.2,2.0"),
                send(handler, "1", "3", "0"));
    }

    @Test
    public void swipeWithoutASensorAnswersNgToTheModuleInfo() throws Exception {
        write("sys/class/fingerprint/fingerprint/name", "RAPTOR\n");
        // Without sensor_info, the module info item answers a bare NG instead of the three version
        // fields.
        Files.delete(mRoot.resolve("data/vellavio/sensor_info"));
        AtFpsensor_swipe handler = new AtFpsensor_swipe(mApp);
        assertEquals(ok("1", "NG"), send(handler, "1", "0", "0"));
    }

    @Test
    public void swipeStimulusAndTermBlockScansWaitForTheOperator() throws Exception {
        write("sys/class/fingerprint/fingerprint/name", "RAPTOR\n");
        AtFpsensor_swipe handler = new AtFpsensor_swipe(mApp);
        // Sub item 1 reports two groups of five values and sub item 2 two groups of four. Each
        // finishes here because send answers the popup that the job waits on.
        assertEquals(ok("1", "OK_1,150.3,2.1,142.0,1.1_2,148.7,2.0,150.2,1.0"), send(handler, "1", "3", "1"));
        assertEquals(ok("1", "OK_210,0,0,160_230,1,0,180"), send(handler, "1", "3", "2"));
        // Changing the 16760 value from 1 to 3 shows up as the 3 in the second group and turns the
        // term block scan NG.
        write("data/vellavio/script_2078", Files.readString(mRoot.resolve("data/vellavio/script_2078"))
                .replace("16760,1,", "16760,3,"));
        assertEquals(ok("1", "NG_210,0,0,160_230,3,0,180"), send(handler, "1", "3", "2"));
    }

    @Test
    public void combRunsTheEgisTestsOnAFactoryBinaryAndKeepsTheirVerdicts() throws Exception {
        AtFpsensor_comb handler = new AtFpsensor_comb(mApp);
        assertEquals(ok("1", "0_ET510_0_OK"), send(handler, "1", "0", "0"));
        assertEquals(ok("1", "OFF"), send(handler, "1", "2", "0"));
        // The normal scan saves its verdict and values for 1,4,0; white dot 6 is over its spec of 5.
        write("data/fingerprint/test_100103", "2,0,0,3,4,0,5,3,0,0,0,0,12.5\n");
        // The test_100103 file has thirteen columns. The reply keeps ten of them and shows the
        // last value, 12.5, as 12.
        assertEquals(ok("1", "OK_2,0,3,4,5,3,0,0,0,12"), send(handler, "1", "3", "0"));
        assertEquals(ok("1", "OK,EGISTEC,ET510,1_2,0,3,4,5,3,0,0,0,12_0,12.7,180.4,4.2,43.0,2,0"),
                send(handler, "1", "4", "0"));
        // Only the fifth column changes, and the verdict that item 4 repeats turns NG along with
        // the scan's own verdict.
        write("data/fingerprint/test_100103", "2,0,0,3,6,0,5,3,0,0,0,0,12.5\n");
        assertEquals(ok("1", "NG_2,0,3,6,5,3,0,0,0,12"), send(handler, "1", "3", "0"));
        assertEquals(ok("1", "NG,EGISTEC,ET510,1_2,0,3,6,5,3,0,0,0,12_0,12.7,180.4,4.2,43.0,2,0"),
                send(handler, "1", "4", "0"));
        // The SNR scan reports the same seven values that item 4 appends after the normal scan's
        // values.
        assertEquals(ok("1", "OK_0,12.7,180.4,4.2,43.0,2,0"), send(handler, "1", "3", "2"));

        // On a user build the comb handler answers NA, with no index in the reply, even for module
        // info.
        ShadowSystemProperties.override(FactoryTest.PROP_FACTORY_BINARY, "user");
        assertEquals("\r\n+FPSENSOR:NA\r\n\r\nOK\r\n", send(handler, "1", "0", "0"));
    }

    @Test
    public void combSnrScanWithAShortLogAnswersNg() throws Exception {
        AtFpsensor_comb handler = new AtFpsensor_comb(mApp);
        // The SNR log needs 26 columns; the sensor wrote only the first three.
        write("data/fingerprint/test_100107", "0,180.4,4.2\n");
        assertEquals(ok("1", "NG"), send(handler, "1", "3", "2"));
    }
}
