/*
 * Checks one job each of the system, log, history and security handlers against the fake device
 * tree and system properties. setUp builds a fresh root, loads the XML data, prepares SystemHost
 * and a ResponseWriter whose listener stores every reply it sends in mWritten. Most tests call
 * handleCommand and compare the returned text with answer(); handlers that reply later, such as
 * the UART switch, are checked through mWritten instead. Tests that start services or broadcasts
 * read them back through the Robolectric shadows, sometimes after idling the main looper.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.sec.factory.aporiented.FailDumpService;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.SystemHost;
import com.sec.factory.support.FtUtil;
import com.sec.factory.sysdump.ModemReset;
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
import org.robolectric.shadows.ShadowSmsManager;

/**
 * One test a job of the system, log, history and security group, each handler built as its
 * registration line builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * Application used by every handler, service and shadow lookup in this class.
     */
    private Application mApp;
    /**
     * Root of the fake device tree for the current test.
     */
    private Path mRoot;
    /**
     * Replies the writer sends, in order; filled only through the listener set in setUp.
     */
    private final List<String> mWritten = new ArrayList<>();
    /**
     * Writer passed to handlers that can answer asynchronously.
     */
    private ResponseWriter mWriter;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
        SystemHost.setUp(mApp);
        // Every reply sent through the writer is appended to mWritten.
        mWriter = new ResponseWriter(mApp, false);
        mWriter.setResponseListener(resp -> mWritten.add(resp));
    }

    /**
     * Package-private so SystemRulesTest can import it statically; builds the same framed reply as
     * the sensor tests.
     */
    static String answer(String cmd, String body) {
        return "\r\n+" + cmd + ":" + body + "\r\n\r\nOK\r\n";
    }

    /**
     * Shortens argument arrays: a("1", "0") is the array of those two strings.
     */
    private static String[] a(String... args) {
        return args;
    }

    /**
     * Overwrites a node under the fake root with the given text.
     */
    private void write(String node, String value) throws Exception {
        Files.writeString(mRoot.resolve(node), value);
    }

    @Test
    public void countrstReadsAndResetsTheCounters() {
        AtCountrst h = new AtCountrst(mApp);
        // Counters the device does not keep read as NA within the reply.
        assertEquals(answer("COUNTRST", "1,1,12,NA,3,NA,NA,NA"), h.handleCommand(a("1", "0", "0")));
        assertEquals(answer("COUNTRST", "0,OK"), h.handleCommand(a("0", "0", "0")));
        // After a full reset the kept counters read 0 while the NA fields stay NA.
        assertEquals(answer("COUNTRST", "1,1,0,NA,0,NA,NA,NA"), h.handleCommand(a("1", "0", "0")));
        // A single reset of a counter the device does not keep is not available.
        assertEquals(answer("COUNTRST", "NA"), h.handleCommand(a("0", "0", "2")));
    }

    @Test
    public void pdpbackuAnswersFromTheLastBackupJob() {
        // The answer comes from the last-job property, and the read also sets the action property
        // checked below.
        SystemProperties.set("sys.pdp.last_job", "detect-bkup");
        assertEquals(answer("PDPBACKU", "1,ON"), new AtPdpbacku(mApp).handleCommand(a("1", "0", "0")));
        // Reading the state leaves this value in the action property.
        assertEquals("at_check_bkup", SystemProperties.get("sys.pdp.action"));
    }

    @Test
    public void acttdataReadsTheActNv() throws Exception {
        AtActtdata h = new AtActtdata(mApp);
        assertEquals(answer("ACTTDATA", "1,ACT_NV_20240115_PASS"), h.handleCommand(a("1", "0", "0", "0")));
        // An empty NV file reads as NONE.
        write("efs/FactoryApp/act_nv", "");
        assertEquals(answer("ACTTDATA", "1,NONE"), h.handleCommand(a("1", "0", "0", "0")));
    }

    @Test
    public void alertdisAnswersNgWhenTheCellBroadcastDataCannotBeCleared() throws Exception {
        // pm clear fails for a package that has no data on the device: no "Success".
        Files.move(mRoot.resolve("data/data/com.google.android.cellbroadcastreceiver"), mRoot.resolve("cellbroadcast"));
        assertEquals(answer("ALERTDIS", "0,NG"), new AtAlertdis(mApp, mWriter).handleCommand(a("0", "1", "0")));
    }

    @Test
    public void svcainitClearsTheServiceAgentData() {
        AtSvcainit h = new AtSvcainit(mApp);
        // Reads NG before the clear and OK after it.
        assertEquals(answer("SVCAINIT", "1,NG"), h.handleCommand(a("1", "0", "0")));
        assertEquals(answer("SVCAINIT", "0,OK"), h.handleCommand(a("0", "0", "0")));
        assertEquals(answer("SVCAINIT", "1,OK"), h.handleCommand(a("1", "0", "0")));
    }

    @Test
    public void userdataAnswersTheVersionField() throws Exception {
        AtUserdata h = new AtUserdata(mApp);
        assertEquals(answer("USERDATA", "1,UD20240115"), h.handleCommand(a("1", "0", "0")));
        // Writing that same text into the version file turns the answer into NG.
        write("data/version.txt", "UD20240115");
        assertEquals(answer("USERDATA", "1,NG"), h.handleCommand(a("1", "0", "0")));
    }

    @Test
    public void uencryptFailsWhileTheFactoryOdeFileExists() throws Exception {
        AtUencrypt h = new AtUencrypt(mApp);
        assertEquals(answer("UENCRYPT", "1,OK"), h.handleCommand(a("1", "0", "0")));
        // Once the factory ODE file exists the check answers NG.
        write("efs/FactoryApp/factory_ode", "1");
        assertEquals(answer("UENCRYPT", "1,NG"), h.handleCommand(a("1", "0", "0")));
    }

    @Test
    public void usbdebugReadsAdbAndNeedsTheEngineeringTokenToChangeIt() {
        AtUsbdebug h = new AtUsbdebug(mApp);
        // Operation 2 reports the global ADB setting.
        assertEquals(answer("USBDEBUG", "2,ON"), h.handleCommand(a("2")));
        // A change without the token needed to make it answers NG_NONE.
        assertEquals(answer("USBDEBUG", "0,NG_NONE"), h.handleCommand(a("0")));
        // Turning ADB_ENABLED off in global settings changes the operation 2 answer to OFF.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        assertEquals(answer("USBDEBUG", "2,OFF"), h.handleCommand(a("2")));
    }

    @Test
    public void rapplistNamesTheRecentApps() {
        // Recent apps come back as upper-case names, comma separated.
        assertEquals(answer("RAPPLIST", "1,SETTINGS,FACTORY"), new AtRapplist(mApp).handleCommand(a("1", "0", "0", "0")));
    }

    @Test
    public void testapkuFindsTheRetailAgent() {
        AtTestapku h = new AtTestapku(mApp);
        assertEquals(answer("TESTAPKU", "1,APK"), h.handleCommand(a("1", "0", "1")));
        // Removing the agent package from the shadow package manager makes the same query answer
        // NONE.
        shadowOf(mApp.getPackageManager()).deletePackage("com.samsung.rms.retailagent.global");
        assertEquals(answer("TESTAPKU", "1,NONE"), h.handleCommand(a("1", "0", "1")));
    }

    @Test
    public void anInstalledPackageInItsDefaultStateIsEnabled() {
        // A package whose enabled state was never changed counts as enabled.
        assertTrue(FtUtil.isEnabledPackage(mApp, mApp.getPackageName()));
    }

    @Test
    public void swizskipIsNotAllowedHere() {
        // Skipping answers NG with DISALLOW, and a single argument answers NA.
        assertEquals(answer("SWIZSKIP", "0,NG,DISALLOW"), new AtSWizSkip(mApp).handleCommand(a("0", "0")));
        assertEquals(answer("SWIZSKIP", "NA"), new AtSWizSkip(mApp).handleCommand(a("0")));
    }

    @Test
    public void hmacmismReadsTheHmacMismatchProperty() throws Exception {
        AtHmacmism h = new AtHmacmism(mApp);
        assertEquals(answer("HMACMISM", "0,OK"), h.handleCommand(a("0", "0", "0")));
        // Setting the mismatch property to "1" turns OK into NG.
        SystemProperties.set("ro.hmac_mismatch", "1");
        assertEquals(answer("HMACMISM", "0,NG"), h.handleCommand(a("0", "0", "0")));
    }

    @Test
    public void rstcompcReadsTheResetCompleteMessage() {
        AtRstcompc h = new AtRstcompc(mApp);
        assertEquals(answer("RSTCOMPC", "0,OK"), h.handleCommand(a("0", "0", "0")));
        // A reset-complete message of FAIL turns OK into NG.
        SystemProperties.set("ril.resetCompleteMsg", "FAIL");
        assertEquals(answer("RSTCOMPC", "0,NG"), h.handleCommand(a("0", "0", "0")));
    }

    @Test
    public void selftestStartsTheTestAndChecksWhatItWrites() {
        AtSelftest h = new AtSelftest(mApp);
        // Operation 1 with a test type starts the self test.
        assertEquals(answer("SELFTEST", "1,OK"), h.handleCommand(a("1", "0", "cpu")));
        // Idling the main looper first, so the start broadcast is read only after any posted work
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("com.samsung.android.daseulselftest.START_SELF_TEST", start.getAction());
        assertEquals("cpu", start.getStringExtra("testtype"));
        // A result whose checksum does not match answers NG_CHECKSUM.
        assertEquals(answer("SELFTEST", "2,NG_CHECKSUM"), h.handleCommand(a("2", "2", "cpu:0000:PASS")));
    }

    @Test
    public void securebtReadsTheBootKeyAndTheWarrantyBit() {
        AtSecurebt h = new AtSecurebt(mApp);
        // Second argument 1 reads the boot key and 2 reads the warranty bit.
        assertEquals(answer("SECUREBT", "1,NO"), h.handleCommand(a("1", "1", "0")));
        assertEquals(answer("SECUREBT", "1,0"), h.handleCommand(a("1", "2", "0")));
        // A different key value and a set warranty bit change both answers.
        SystemProperties.set("ro.csb_val", "3");
        SystemProperties.set("ro.boot.warranty_bit", "1");
        assertEquals(answer("SECUREBT", "1,K2"), h.handleCommand(a("1", "1", "0")));
        assertEquals(answer("SECUREBT", "1,1"), h.handleCommand(a("1", "2", "0")));
    }

    @Test
    public void ewriteckWritesAndReadsBackOnEfs() throws Exception {
        AtEwriteck h = new AtEwriteck(mApp, mWriter);
        assertEquals(answer("EWRITECK", "1,OK"), h.handleCommand(a("1", "0")));
        // A passing check leaves no write_check file behind.
        assertFalse(Files.exists(mRoot.resolve("efs/FactoryApp/write_check")));
        // A directory in the file's place makes the write fail, so the check answers NG.
        Files.createDirectory(mRoot.resolve("efs/FactoryApp/write_check"));
        assertEquals(answer("EWRITECK", "1,NG"), h.handleCommand(a("1", "0")));
    }

    @Test
    public void lockcodeReadsAndClearsTheLock() {
        AtLockCode h = new AtLockCode(mApp);
        // With no lock set the read answers NONE, and clearing answers OK.
        assertEquals(answer("LOCKCODE", "1,NONE"), h.handleCommand(a("1", "0")));
        assertEquals(answer("LOCKCODE", "0,OK"), h.handleCommand(a("0", "0")));
    }

    @Test
    public void sysscopeAnswersTheScanCodes() throws Exception {
        AtSysscope h = new AtSysscope(mApp, mWriter);
        assertEquals(answer("SYSSCOPE", "1,OK"), h.handleCommand(a("1", "0", "0")));
        // Codes in the file are answered after NG_; an empty file answers a bare NG.
        write("efs/FactoryApp/sysscope", "3,5");
        assertEquals(answer("SYSSCOPE", "1,NG_3,5"), h.handleCommand(a("1", "0", "0")));
        write("efs/FactoryApp/sysscope", "");
        assertEquals(answer("SYSSCOPE", "1,NG"), h.handleCommand(a("1", "0", "0")));
    }

    @Test
    public void smsSendsTheText() {
        assertEquals(answer("SMS", "0,OK"), new AtSms(mApp).handleCommand(a("0", "01012345678", "factory test")));
        // The shadow SMS manager keeps the last sent text, so destination and body can be compared
        // with the arguments.
        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("01012345678", sent.getDestinationAddress());
        assertEquals("factory test", sent.getText());
    }

    @Test
    public void preconfgReadsAndWritesTheSalesCode() {
        AtPreconfg h = new AtPreconfg(mApp, mWriter);
        assertEquals(answer("PRECONFG", "1,EUX"), h.handleCommand(a("1", "0")));
        // Writing a sales code with operation 2 changes what operation 1 reads next.
        assertEquals(answer("PRECONFG", "2,OK"), h.handleCommand(a("2", "XAS")));
        assertEquals(answer("PRECONFG", "1,XAS"), h.handleCommand(a("1", "0")));
    }

    @Test
    public void calidateReadsAndWritesTheDate() {
        AtCalidate h = new AtCalidate(mApp);
        assertEquals(answer("CALIDATE", "1,20240115"), h.handleCommand(a("1", "0")));
        // The date written with operation 0 is the one read back next.
        assertEquals(answer("CALIDATE", "0,OK"), h.handleCommand(a("0", "20250301")));
        assertEquals(answer("CALIDATE", "1,20250301"), h.handleCommand(a("1", "0")));
    }

    @Test
    public void needcmdtSetsAndReadsTheFlag() {
        AtNeedcmdt h = new AtNeedcmdt(mApp);
        assertEquals(answer("NEEDCMDT", "1,OFF"), h.handleCommand(a("1", "0")));
        // Setting the flag with "0","1" turns the read from OFF to ON.
        assertEquals(answer("NEEDCMDT", "0,OK"), h.handleCommand(a("0", "1")));
        assertEquals(answer("NEEDCMDT", "1,ON"), h.handleCommand(a("1", "0")));
    }

    @Test
    public void functestKeepsOneResultAnItem() {
        AtFunctest h = new AtFunctest(mApp, mWriter);
        // Each item starts as N; the second argument is the item number and the third the result
        // to store.
        assertEquals(answer("FUNCTEST", "1,N"), h.handleCommand(a("1", "5", "0")));
        assertEquals(answer("FUNCTEST", "0,OK"), h.handleCommand(a("0", "5", "P")));
        assertEquals(answer("FUNCTEST", "1,P"), h.handleCommand(a("1", "5", "0")));
        // Item 4 keeps N after item 5 was set, so each item holds its own result.
        assertEquals(answer("FUNCTEST", "1,N"), h.handleCommand(a("1", "4", "0")));
        // A non-numeric item number answers NG.
        assertEquals(answer("FUNCTEST", "1,NG"), h.handleCommand(a("1", "x", "0")));
    }

    @Test
    public void factologSwitchesTheLogFile() {
        AtFactolog h = new AtFactolog(mApp);
        assertEquals(answer("FACTOLOG", "0,OK"), h.handleCommand(a("0", "1")));
        assertEquals(answer("FACTOLOG", "0,OK"), h.handleCommand(a("0", "0")));
        // Only 0 and 1 are accepted; 2 answers NA.
        assertEquals(answer("FACTOLOG", "NA"), h.handleCommand(a("0", "2")));
    }

    @Test
    public void factorstResetsTheModemFirstAndTheHostRecordsTheReset() {
        // The handler answers OK and starts the modem reset service with the FACTORY extra set.
        assertEquals(answer("FACTORST", "0,OK"), new AtFactorst(mApp).handleCommand(a("0", "0")));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(ModemReset.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FACTORY", false));

        // Running that service by hand and idling the looper lets it reach SystemHost, which
        // records one reset request.
        org.robolectric.Robolectric.buildService(ModemReset.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SystemHost.RESET_REQUESTS.size());
        assertEquals("FactoryApp", SystemHost.RESET_REQUESTS.get(0).getStringExtra(Intent.EXTRA_REASON));
    }

    @Test
    public void uartswitAnswersBeforeSwitching() throws Exception {
        AtUartswit h = new AtUartswit(mApp, mWriter);
        assertEquals(answer("UARTSWIT", "1,AP"), h.handleCommand(a("1", "0")));
        // The switch returns null; its OK answer goes out through the writer first.
        assertNull(h.handleCommand(a("0", "1")));
        assertEquals(List.of(answer("UARTSWIT", "0,OK")), mWritten);
        // The UART selection node ends up holding CP.
        assertEquals("CP", Files.readString(mRoot.resolve("sys/class/sec/switch/uart_sel")));
    }

    @Test
    public void faildumpStartsTheDumpAndAnswersTheDebugInformation() throws Exception {
        // The fail history written here is echoed in the debug text the handler returns.
        write("efs/FactoryApp/failhist", "CAM01:20240115093000:KEY");
        String info = new AtFaildump(mApp, mWriter).handleCommand(a("0", "0"));
        assertTrue(info.contains("=> FailHist info : \r\nCAM01:20240115093000:KEY"));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(FailDumpService.class.getName(), started.getComponent().getClassName());
        // The service gets the arguments joined by a comma and learns that a modem is present.
        assertEquals("0,0", started.getStringExtra("argu"));
        assertTrue(started.getBooleanExtra("has_modem", false));
        // Starting the dump also starts silent logging through the ctl.start property.
        assertEquals("silentlog", SystemProperties.get("ctl.start"));
    }
}
