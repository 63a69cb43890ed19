/*
 * Tests the rules the system and log jobs depend on: fail history formats per configured version,
 * dump and log-list file names, key-string block states and the factory reset flow. setUp matches
 * SystemJobsTest, and the reply framing comes from its answer() by static import. The fail history
 * test switches the FAILHIST_VERSION feature in the loaded XML between steps and always restores
 * V4 in a finally block. Timestamps are not fixed in advance; they are taken from the replies with
 * time() and then used in the expected strings and file contents.
 */
package com.sec.factory.aporiented.athandler;

import static com.sec.factory.aporiented.athandler.SystemJobsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.factory.R;
import com.sec.factory.aporiented.FailDumpService;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.dummy.FactoryTest;
import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.SystemHost;
import com.sec.factory.sysdump.FactoryReset;
import com.sec.factory.sysdump.ModemReset;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.w3c.dom.Element;

/**
 * The rules that the system and log jobs rest on: the fail-history formats of each version, the
 * dump and log-list file names, the key-string block states, and the reset flow.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemRulesTest {
    private Application mApp;
    private Path mRoot;
    private final List<String> mWritten = new ArrayList<>();
    private ResponseWriter mWriter;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
        SystemHost.setUp(mApp);
        mWriter = new ResponseWriter(mApp, false);
        mWriter.setResponseListener(resp -> mWritten.add(resp));
    }

    private static String[] a(String... args) {
        return args;
    }

    /**
     * Sets the value attribute of every Feature element whose id is FAILHIST_VERSION; the handler
     * reads that version when it formats.
     */
    private static void failhistVersion(String version) {
        for (Element item : XMLDataStorage.instance().getChildElementSet("Feature")) {
            if ("FAILHIST_VERSION".equals(item.getAttribute("id"))) {
                item.setAttribute("value", version);
            }
        }
    }

    /**
     * Returns the first run of 14 digits that follows a colon; with no match, the assertion fails
     * and shows the whole response.
     */
    private static String time(String response) {
        Matcher m = Pattern.compile(":(\\d{14})").matcher(response);
        assertTrue(response, m.find());
        return m.group(1);
    }

    @Test
    public void failhistWritesAndReadsBackInEachVersionsFormat() throws Exception {
        // All version switches happen inside the try, so the finally puts V4 back even when an
        // assertion fails.
        AtFailhist h = new AtFailhist(mApp, mWriter);
        try {
            // Only a factory binary writes.
            assertEquals(answer("FAILHIST", "NA"), h.handleCommand(a("2", "0", "\"CAM 01\"")));
            // From here on the device counts as a factory binary, so writes are accepted.
            SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, "factory");

            // V3/V4: one line "item:time:rdmkey" appended a write; the read drops the key.
            assertEquals(answer("FAILHIST", "2,OK"), h.handleCommand(a("2", "1", "RDM7")));
            assertEquals(answer("FAILHIST", "2,OK"), h.handleCommand(a("2", "0", "\"LCD\"")));
            assertEquals(answer("FAILHIST", "2,OK"), h.handleCommand(a("2", "0", "\"CAM 01\"")));
            // The read answers the last item with its time; the key stays in the file only.
            String read = h.handleCommand(a("1", "0", "0"));
            String t = time(read);
            assertEquals(answer("FAILHIST", "1,CAM 01:" + t), read);
            // The file ends with the LCD line and then the CAM 01 line, each carrying the key.
            assertTrue(Files.readString(mRoot.resolve("efs/FactoryApp/failhist")).endsWith(":RDM7\nCAM 01:" + t + ":RDM7\n"));
            // The flash copy drops the space from the item and joins item and time with an
            // underscore.
            assertEquals("CAM01_" + t, Files.readString(mRoot.resolve("efs/FactoryApp/failhist_fls")));
            assertEquals("CAM 01", SystemProperties.get("persist.sys.factory.failitem"));
            // Reading with second argument 1 answers the configured version.
            assertEquals(answer("FAILHIST", "1,V4"), h.handleCommand(a("1", "1", "0")));

            // V2: the node holds the last "item:time" alone; a clear removes it.
            failhistVersion("V2");
            h.handleCommand(a("2", "0", "\"KEY\""));
            read = h.handleCommand(a("1", "0", "0"));
            assertEquals(answer("FAILHIST", "1,KEY:" + time(read)), read);
            // A clear in V2 answers OK and leaves NONE to read.
            assertEquals(answer("FAILHIST", "0,OK"), h.handleCommand(a("0", "0", "0")));
            assertEquals(answer("FAILHIST", "1,NONE"), h.handleCommand(a("1", "0", "0")));

            // V1: item and time in two properties; a clear sets both to NONE.
            failhistVersion("V1");
            h.handleCommand(a("2", "0", "\"MIC\""));
            read = h.handleCommand(a("1", "0", "0"));
            assertEquals(answer("FAILHIST", "1,MIC:" + time(read)), read);
            h.handleCommand(a("0", "0", "0"));
            assertEquals(answer("FAILHIST", "1,NONE"), h.handleCommand(a("1", "0", "0")));

            // No version: the item alone, and no version to read.
            failhistVersion("Unknown");
            h.handleCommand(a("2", "0", "\"SPK\""));
            // With an unknown version the item comes back with no time, and the version read
            // answers NA.
            assertEquals(answer("FAILHIST", "1,SPK"), h.handleCommand(a("1", "0", "0")));
            assertEquals(answer("FAILHIST", "NA"), h.handleCommand(a("1", "1", "0")));
            // Two arguments are not a full command and answer NA.
            assertEquals(answer("FAILHIST", "NA"), h.handleCommand(a("1", "0")));
        } finally {
            failhistVersion("V4");
        }
    }

    @Test
    public void kstringbBlockStatesAndFactoryMode() {
        AtKstringb h = new AtKstringb(mApp);
        assertEquals(answer("KSTRINGB", "1,OFF"), h.handleCommand(a("1", "0")));
        // Blocking with "0","1" changes the read to ON.
        assertEquals(answer("KSTRINGB", "0,OK"), h.handleCommand(a("0", "1")));
        assertEquals(answer("KSTRINGB", "1,ON"), h.handleCommand(a("1", "0")));
        // Only a factory binary unblocks.
        assertEquals(answer("KSTRINGB", "NA"), h.handleCommand(a("0", "0")));
        assertEquals(answer("KSTRINGB", "1,ON"), h.handleCommand(a("1", "0")));
        SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, "factory");
        assertEquals(answer("KSTRINGB", "0,OK"), h.handleCommand(a("0", "0")));
        assertEquals(answer("KSTRINGB", "1,OFF"), h.handleCommand(a("1", "0")));

        // Second argument 2 reads another state; "0","4" switches it off and "0","5" on, as the
        // reads after them show.
        assertEquals(answer("KSTRINGB", "1,ON"), h.handleCommand(a("1", "2")));
        assertEquals(answer("KSTRINGB", "0,OK"), h.handleCommand(a("0", "4")));
        assertEquals(answer("KSTRINGB", "1,OFF"), h.handleCommand(a("1", "2")));
        assertEquals(answer("KSTRINGB", "0,OK"), h.handleCommand(a("0", "5")));
        assertEquals(answer("KSTRINGB", "1,ON"), h.handleCommand(a("1", "2")));
        // Three arguments answer NA.
        assertEquals(answer("KSTRINGB", "NA"), h.handleCommand(a("1", "0", "0")));
    }

    /**
     * Reads the service's private filename field by reflection, since the test has no other way to
     * see the chosen dump name.
     */
    private static String dumpName(FailDumpService service) throws Exception {
        Field field = FailDumpService.class.getDeclaredField("filename");
        field.setAccessible(true);
        return (String) field.get(service);
    }

    @Test
    public void failDumpNamesTheDumpFromStageCommandAndTime() throws Exception {
        SystemProperties.set("ril.factory_mode", "FT2");
        SystemProperties.set("ril.factory_cmd", "0A");
        Intent intent = new Intent(mApp, FailDumpService.class).putExtra("argu", "3,ab/cd").putExtra("has_modem", false);
        ServiceController<FailDumpService> dump = Robolectric.buildService(FailDumpService.class, intent).create().startCommand(0, 1);
        // With stage FT2, command 0A and argument "3,ab/cd", the name is
        // "[ab_cd]factory_FT2_0A_dumpState_" plus 14 digits: the part after the comma goes in
        // brackets with its slash turned into an underscore.
        assertTrue(dump.get().toString(), dumpName(dump.get()).matches("\\[ab_cd\\]factory_FT2_0A_dumpState_\\d{14}"));

        // A stage that can't be part of a file name stops the service without a dump.
        SystemProperties.set("ril.factory_mode", "FT 2");
        dump = Robolectric.buildService(FailDumpService.class, intent).create().startCommand(0, 1);
        assertEquals("NONE", dumpName(dump.get()));
        assertTrue(shadowOf(dump.get()).isStoppedBySelf());
    }

    @Test
    public void faildumpNumbersTheLogListsAndReportsTheUniqueNumber() throws Exception {
        AtFaildump h = new AtFaildump(mApp, mWriter);
        SystemProperties.set("persist.sys.factory.rdmkey", "RDM7");
        for (int i = 0; i < 2; i++) {
            // The receiver is started again before each DONE broadcast, and idling the looper
            // delivers it.
            h.startReceiver();
            mApp.sendBroadcast(new Intent("com.android.sec.FAILDUMP.DONE").putExtra("argu", "0,4").putExtra("result", "dump.log"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each round answers a list name numbered one higher, 0000 and then 0001, followed by the
        // RDM key.
        assertEquals(List.of(answer("FAILDUMP", "0,OK,loglist_0000_RDM7"), answer("FAILDUMP", "0,OK,loglist_0001_RDM7")), mWritten);
        // The second list is written under log/LogList in external storage with a .txt suffix.
        File list = new File(Environment.getExternalStorageDirectory(), "log/LogList/loglist_0001_RDM7.txt");
        String text = Files.readString(list.toPath());
        assertTrue(text, text.contains("2.UN : UFS_0123456789ABCDEF\n"));
        // The list records the dump file name taken from the broadcast's result extra.
        assertTrue(text, text.contains("5.DUMP FILE : dump.log\n"));
    }

    @Test
    public void factoryResetOpensItsScreenAndResetsTheModemFirst() {
        FactoryReset screen = Robolectric.buildActivity(FactoryReset.class).setup().get();
        // The screen's first child layout shows the factory_reset string in its first text view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.factory_reset), ((TextView) layout.getChildAt(0)).getText().toString());
        // Opening the screen starts the modem reset service before anything else is reset.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(ModemReset.class.getName(), started.getComponent().getClassName());
        // Running that service and idling the looper records one reset request in SystemHost.
        Robolectric.buildService(ModemReset.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SystemHost.RESET_REQUESTS.size());
        // The recorded request carries the FactoryResetByCommand flag.
        assertTrue(SystemHost.RESET_REQUESTS.get(0).getBooleanExtra("FactoryResetByCommand", false));
    }
}
