/*
 * Drives the AT command handlers for version, firmware, chip-id, serial, memory and related
 * queries through handleCommand, and checks each reply string and the files the handlers write
 * under the device root. Each test builds its handler against the application that setUp prepares
 * with a fresh device root, parsed XML data and set-up device-info and touch hosts. Tests change
 * the device by replacing nodes under mRoot or by overriding system properties. Some tests run
 * DeviceInfoHost.setUp again so that the host reads the change. Replies are compared against the
 * ok() framing, and tearDown resets the shared parallel-stage flag that one test sets.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.DeviceInfoHost;
import com.sec.factory.host.TouchHost;
import com.sec.factory.modules.ModuleCommon;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The version, firmware, chip-id, serial and memory jobs, each built as its registration line
 * builds it and answering from the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionJobsTest {
    private Application mApp;
    /**
     * Directory returned by DeviceRoot.create(); every node path in these tests is resolved
     * against it.
     */
    private Path mRoot;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        // A false result from parseXML fails the test here, in setup, rather than later inside a
        // handler.
        assertTrue(XMLDataStorage.instance().parseXML(mApp));
        DeviceInfoHost.setUp(mApp);
        TouchHost.setUp(mApp);
    }

    @After
    public void tearDown() {
        // STAGE_PARALLEL is static, so without this reset a test that sets it would change the
        // replies of the tests run after it.
        AtCommandHandler.STAGE_PARALLEL = false;
    }

    /**
     * Builds a framed reply: CRLF, '+', the command name, ':', the result, then CRLF, CRLF, OK and
     * CRLF. For VERSNAME and 2,OK it gives "\r\n+VERSNAME:2,OK\r\n\r\nOK\r\n".
     */
    private static String ok(String cmd, String result) {
        return "\r\n+" + cmd + ":" + result + "\r\n\r\nOK\r\n";
    }

    private static String run(AtCommandHandler handler, String args) {
        // Splits on every comma, so "2,1,B7C8,D9" reaches the handler as four fields; a value that
        // must keep its comma is passed as an array instead, as the TJIGINFO test does.
        return handler.handleCommand(args.split(","));
    }

    /**
     * Replaces the node at once, so that a command polling it never reads it half written.
     */
    private void node(String path, String value) throws Exception {
        // Writes a sibling ".next" file first and then renames it over the target; with
        // ATOMIC_MOVE, Files.move throws rather than falling back to a copy when the rename can't
        // be atomic.
        Path next = Files.writeString(mRoot.resolve(path + ".next"), value);
        Files.move(next, mRoot.resolve(path), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private void factoryBinary() {
        // Tests call this before the checks that answer NA or NOT_APPLICABLE until the property
        // reads "factory".
        ShadowSystemProperties.override("ro.factory.factory_binary", "factory");
    }

    @Test
    public void versnameFullLineIsAssembledFromEveryVersionSource() throws Exception {
        // Declared final so that the anonymous Callable below can capture it.
        final AtVersname versname = new AtVersname(mApp);
        // The whole version line is compared as one string, so any change in the order or count of
        // its fields fails the assertion.
        String line = "ft100xx,REV0.4,FT100XXU1AUA1,FT100XXU1AUA1,FT100XXU1AUA2-FT100XXU1AUA3,N,FT100IFWI0104,FT100OXM1AUA1,"
                + "NCAM,NCAM,NCAM,NCAM,0x14,0x14,N,N,SE0C0A0C,SE0C0A0C,N,N,N21120800,N21120800,NCAM,NCAM,"
                + "N,S01.02.0011,0500,NCAM,NCAM,2.7.0,2.7.0,0x0215,0x0215,NCAM,NCAM,NCAM,NCAM,NONE";
        // The NFC service answers on the main looper while the command waits on its own thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> answer = executor.submit(new Callable<String>() {
            public String call() {
                return run(versname, "3,2,0");
            }
        });
        // Idles the main looper every 20 ms until the command returns, so work posted there can
        // run while the worker thread waits for it.
        while (!answer.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        executor.shutdown();
        // get() returns at once because the loop has seen isDone; if the handler threw, get()
        // rethrows it as an ExecutionException.
        assertEquals(ok("VERSNAME", "3," + line), answer.get());
        // After the full line, the touch command node holds the binary firmware query, the last
        // touch query that the line issued.
        assertEquals("get_fw_ver_bin", Files.readString(mRoot.resolve("sys/class/sec/tsp/cmd")));
    }

    @Test
    public void versnameFieldsTurnMissingValuesIntoN() throws Exception {
        AtVersname versname = new AtVersname(mApp);
        // An unknown second phone version becomes 'N'; one modem drops it.
        ShadowSystemProperties.override("gsm.version.baseband2", "Not Active");
        // A null product name is expected to turn the first field into N.
        ShadowSystemProperties.override("ro.product.name", null);
        shadowOf(mApp.getPackageManager()).setSystemFeature("android.hardware.nfc.hce", false);
        Files.delete(mRoot.resolve("efs/FactoryApp/hw_ver"));
        Files.delete(mRoot.resolve("sys/class/sec/sec_touchkey/touchkey_firm_version_panel"));
        Files.delete(mRoot.resolve("sys/class/sec/sec_touchkey/touchkey_firm_version_phone"));
        node("sys/class/sec/tsp/cmd_answers/get_fw_ver_ic", "NA");
        node("sys/class/sec/tsp/cmd_answers/get_fw_ver_bin", "NA");
        // Splitting once at the first comma drops the frame and the "3" selector; the rest is the
        // version line followed by the closing CRLFs and OK.
        String line = run(versname, "3,2,0").split(",", 2)[1];
        // The first two fields become N because the product name is cleared and hw_ver is deleted,
        // and the "Not Active" second baseband shows as "-N" after the first.
        assertTrue(line, line.startsWith("N,N,FT100XXU1AUA1,FT100XXU1AUA1,FT100XXU1AUA2-N,"));
        // The deleted touch-key nodes and the NA touch answers each give N, and so does the field
        // that held S01.02.0011 once the HCE feature is off.
        assertTrue(line, line.contains(",NCAM,N,N,N,N,N,N,N,N,N21120800,N21120800,NCAM,NCAM,N,N,0500,"));

        assertEquals(ok("VERSNAME", "1,NFC_ESE,MST,5Gsub6"), run(versname, "1,1,1"));
        assertEquals(ok("VERSNAME", "1,FT100XXU1AUA1-Not Active"), run(versname, "1,9,0"));
        // Writes REV1.0, and the read of item 1,1,0 on the next line returns it.
        assertEquals(ok("VERSNAME", "2,OK"), run(versname, "2,1,REV1.0"));
        assertEquals(ok("VERSNAME", "1,REV1.0"), run(versname, "1,1,0"));
        // DeviceInfoHost.setUp runs again after this build.prop change, so the next 1,9,0 query
        // reports only the first baseband.
        node("system/build.prop", "persist.radio.multisim.config=ss\n");
        DeviceInfoHost.setUp(mApp);
        assertEquals(ok("VERSNAME", "1,FT100XXU1AUA1"), run(versname, "1,9,0"));
        // An item that the handler does not serve answers a bare NA, with no selector before it.
        assertEquals(ok("VERSNAME", "NA"), run(versname, "1,0,0"));
    }

    @Test
    public void firmversAnswersADigitalHallVersionWithoutASpaceWhole() throws Exception {
        // The digital hall items are read only once the factory-binary property is set.
        factoryBinary();
        AtFirmvers firmvers = new AtFirmvers(mApp);
        node("sys/class/sec/digital_hall/fw_ver", "0x0103");
        node("sys/class/sec/digital_hall/reverse_fw_ver", "0x0102");
        // The reply carries the node's text unchanged; items 8 and 9 of group 2 read fw_ver and
        // reverse_fw_ver.
        assertEquals(ok("FIRMVERS", "3,0x0103"), run(firmvers, "3,2,8"));
        assertEquals(ok("FIRMVERS", "3,0x0102"), run(firmvers, "3,2,9"));
    }

    @Test
    public void firmversReadsTheTouchFirmwareThroughTheCommandNodes() throws Exception {
        AtFirmvers firmvers = new AtFirmvers(mApp);
        // Reading the IC version writes get_fw_ver_ic to the cmd node and answers with the
        // matching cmd_answers file, as the next line checks.
        assertEquals(ok("FIRMVERS", "1,SE0C0A0C"), run(firmvers, "1,1,0"));
        assertEquals("get_fw_ver_ic", Files.readString(mRoot.resolve("sys/class/sec/tsp/cmd")));
        node("sys/class/sec/tsp/cmd_answers/get_fw_ver_bin", "SE0C0A0D");
        assertEquals(ok("FIRMVERS", "1,SE0C0A0D"), run(firmvers, "1,1,1"));
        // The NA and NG answers are passed through as the result itself rather than mapped to
        // other values.
        node("sys/class/sec/tsp/cmd_answers/get_fw_ver_ic", "NA");
        assertEquals(ok("FIRMVERS", "1,NA"), run(firmvers, "1,1,0"));
        node("sys/class/sec/tsp/cmd_answers/get_fw_ver_ic", "NG");
        assertEquals(ok("FIRMVERS", "1,NG"), run(firmvers, "1,1,0"));
        assertEquals(ok("FIRMVERS", "1,N21120800"), run(firmvers, "1,4,0"));
    }

    @Test
    public void firmversTouchUpdateReportsItsOutcomeLater() throws Exception {
        AtFirmvers firmvers = new AtFirmvers(mApp);
        // While cmd_status reads RUNNING, the status query reports DOWNLOADING.
        node("sys/class/sec/tsp/cmd_status", "RUNNING");
        assertEquals(ok("FIRMVERS", "0,OK"), run(firmvers, "0,1,0"));
        // Starting the update writes "fw_update,0" to the command node.
        assertEquals("fw_update,0", Files.readString(mRoot.resolve("sys/class/sec/tsp/cmd")));
        assertEquals(ok("FIRMVERS", "0,DOWNLOADING"), run(firmvers, "0,1,1"));
        // The result is written before the status, so the poll below can't see a finished status
        // with no result yet.
        node("sys/class/sec/tsp/cmd_result", "fw_update:OK");
        node("sys/class/sec/tsp/cmd_status", "OK");
        String status;
        // The update ends asynchronously, so the loop sleeps 50 ms, idles the main looper and asks
        // again until the answer leaves DOWNLOADING.
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            status = run(firmvers, "0,1,1");
        } while (status.contains("DOWNLOADING"));
        assertEquals(ok("FIRMVERS", "0,PASS"), status);

        node("sys/class/sec/tsp/cmd_status", "FAIL");
        // A new update is accepted after the previous PASS, and a FAIL status is reported as FAIL
        // once polling ends.
        assertEquals(ok("FIRMVERS", "0,OK"), run(firmvers, "0,1,0"));
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            status = run(firmvers, "0,1,1");
        } while (status.contains("DOWNLOADING"));
        assertEquals(ok("FIRMVERS", "0,FAIL"), status);
        // A command node that can't be written can't start the update.
        Files.delete(mRoot.resolve("sys/class/sec/tsp/cmd"));
        // A directory at the cmd path makes the write fail, so both the start and the status query
        // answer NG.
        Files.createDirectory(mRoot.resolve("sys/class/sec/tsp/cmd"));
        assertEquals(ok("FIRMVERS", "0,NG"), run(firmvers, "0,1,0"));
        assertEquals(ok("FIRMVERS", "0,NG"), run(firmvers, "0,1,1"));
    }

    @Test
    public void chipidttReadsTheChipIdsAndStoresTheBatteryType() throws Exception {
        // The second constructor argument is passed as null here.
        AtChipIdtt chipIdtt = new AtChipIdtt(mApp, null);
        assertEquals(ok("CHIPIDTT", "1,0x3F2A1B4C5D6E"), run(chipIdtt, "1,0,2,0"));
        // The trailing newline in the node is not part of the reply.
        node("sys/devices/system/chip-id/unique_id", "0x3F2A1B4C5D6F\n");
        assertEquals(ok("CHIPIDTT", "1,0x3F2A1B4C5D6F"), run(chipIdtt, "1,0,2,0"));
        assertEquals(ok("CHIPIDTT", "1,NAB12"), run(chipIdtt, "1,0,2,2"));
        assertEquals(ok("CHIPIDTT", "1,4A2F1B3C0D5E6F708192A3B4"), run(chipIdtt, "1,0,1,0"));
        // A chip without its node answers NG; the display driver IC needs a factory binary.
        assertEquals(ok("CHIPIDTT", "1,NG"), run(chipIdtt, "1,0,2,1"));
        // Without the factory binary this item answers a bare NA; after factoryBinary() the same
        // query returns the id.
        assertEquals(ok("CHIPIDTT", "NA"), run(chipIdtt, "1,0,1,2"));
        factoryBinary();
        assertEquals(ok("CHIPIDTT", "1,50A1C2D3E4"), run(chipIdtt, "1,0,1,2"));
        // Stores the battery type LGC, and the read of item 1,0,3,0 returns it.
        assertEquals(ok("CHIPIDTT", "2,OK"), run(chipIdtt, "2,0,3,LGC"));
        assertEquals(ok("CHIPIDTT", "1,LGC"), run(chipIdtt, "1,0,3,0"));
    }

    @Test
    public void apchipttParsesTheAsvAndFusingData() throws Exception {
        AtApchiptt apchiptt = new AtApchiptt(mApp);
        // Without the factory binary the reply is the raw text NOT_APPLICABLE with no framing at
        // all.
        assertEquals("NOT_APPLICABLE", run(apchiptt, "1,0,0"));
        factoryBinary();
        // "5 a3c 7b2 12 9 1100": CPU digits of field 1 in hex, then fields 0 and 3; GPU field 2
        // and field 4.
        assertEquals(ok("APCHIPTT", "1,10,3,12,5,12"), run(apchiptt, "1,0,0"));
        assertEquals(ok("APCHIPTT", "1,7,11,2,9"), run(apchiptt, "1,0,1"));
        // With only three fields, f01 gives 15,0,1, field 0 gives 4 and the absent field 3 gives
        // 0, while the GPU reading answers NG.
        node("sys/power/asv_info", "4 f01 2");
        assertEquals(ok("APCHIPTT", "1,15,0,1,4,0"), run(apchiptt, "1,0,0"));
        assertEquals(ok("APCHIPTT", "1,NG"), run(apchiptt, "1,0,1"));
        // Answers OK_ followed by four fused voltages.
        assertEquals(ok("APCHIPTT", "1,OK_718750,756250,793750,643750"), run(apchiptt, "1,1,2"));
        // Changing the g3d voltage to 650001 turns the prefix into NG_ while the four values are
        // still listed; an empty node gives plain NG.
        node("sys/kernel/asv-g/g3d_fused_volt", "650001");
        assertEquals(ok("APCHIPTT", "1,NG_718750,756250,793750,650001"), run(apchiptt, "1,1,2"));
        node("sys/kernel/asv-g/g3d_fused_volt", "");
        assertEquals(ok("APCHIPTT", "1,NG"), run(apchiptt, "1,1,2"));
        assertEquals(ok("APCHIPTT", "1,OK_10"), run(apchiptt, "1,3,0"));
        // A fusing revision of 0 is reported as NONE instead of OK_0.
        node("sys/class/sec/asv/dou_fusing_rev", "0");
        assertEquals(ok("APCHIPTT", "1,NONE"), run(apchiptt, "1,3,0"));
        assertEquals(ok("APCHIPTT", "1,10"), run(apchiptt, "1,0,4"));
        assertEquals(ok("APCHIPTT", "1,1,8GB"), run(apchiptt, "1,2,0"));
        assertEquals(ok("APCHIPTT", "0,OK"), run(apchiptt, "0,1,0"));
    }

    @Test
    public void controlnStoresEveryValueAndReadsItBack() throws Exception {
        AtControlN controlN = new AtControlN(mApp);
        assertEquals(ok("CONTROLN", "1,A1B2C3D4E5F60"), run(controlN, "1,1,0"));
        // The run helper splits this into four fields, yet the stored value "B7C8,D9" comes back
        // whole, so the handler rejoins the fields after the item number.
        assertEquals(ok("CONTROLN", "2,OK"), run(controlN, "2,1,B7C8,D9"));
        assertEquals(ok("CONTROLN", "1,B7C8,D9"), run(controlN, "1,1,0"));
        // The same write also lands in the pcb_info node.
        assertEquals("B7C8,D9", Files.readString(mRoot.resolve("sys/class/sec/sec_hw_param/pcb_info")));
        // A missing number is first created as thirteen zeros.
        Files.delete(mRoot.resolve("efs/FactoryApp/control_no"));
        // The read after the deletion goes through a newly built handler.
        assertEquals(ok("CONTROLN", "1,0000000000000"), run(new AtControlN(mApp), "1,1,0"));
        Files.delete(mRoot.resolve("efs/FactoryApp/control_no"));
        // A directory in place of the file makes the write fail, and the NG answer comes back
        // unframed.
        Files.createDirectory(mRoot.resolve("efs/FactoryApp/control_no"));
        assertEquals("NG", run(controlN, "2,1,B7C8"));
    }

    @Test
    public void controlnWithoutAValueAnswersNgAndKeepsTheNumber() throws Exception {
        AtControlN controlN = new AtControlN(mApp);
        // A write with no value answers NG, and the stored number stays as it was.
        assertEquals(ok("CONTROLN", "2,NG"), run(controlN, "2,1"));
        assertEquals(ok("CONTROLN", "1,A1B2C3D4E5F60"), run(controlN, "1,1,0"));
    }

    @Test
    public void tjiginfoStoresTheJigInfoWithoutQuotes() throws Exception {
        AtTjiginfo tjiginfo = new AtTjiginfo(mApp, null);
        assertEquals(ok("TJIGINFO", "1,JIG07"), run(tjiginfo, "1,0,0"));
        // Passed as an array because the quoted value holds a comma; the stored value comes back
        // without the quotes.
        assertEquals(ok("TJIGINFO", "2,OK"), tjiginfo.handleCommand(new String[] {"2", "0", "\"JIG,09\""}));
        assertEquals(ok("TJIGINFO", "1,JIG,09"), run(tjiginfo, "1,0,0"));
        Files.delete(mRoot.resolve("efs/FactoryApp/jig_info"));
        // When the jig_info file is gone, the reply falls back to NONE.
        assertEquals(ok("TJIGINFO", "1,NONE"), run(tjiginfo, "1,0,0"));
        AtCommandHandler.STAGE_PARALLEL = true;
        // With STAGE_PARALLEL set, the three-field read answers NA, while the same read with a
        // fourth field still answers.
        assertEquals(ok("TJIGINFO", "NA"), run(tjiginfo, "1,0,0"));
        assertEquals(ok("TJIGINFO", "1,NONE"), run(tjiginfo, "1,0,0,7"));
    }

    @Test
    public void idchipttSwitchesTheCoverPower() throws Exception {
        AtIdChiptt idChiptt = new AtIdChiptt(mApp, null);
        // Item 2,1 writes val_on to the cover power node, and 2,0 writes val_off.
        assertEquals(ok("IDCHIPTT", "0,OK"), run(idChiptt, "0,2,1"));
        assertEquals("val_on", Files.readString(mRoot.resolve("sys/class/sec/acc_cover/power")));
        assertEquals(ok("IDCHIPTT", "0,OK"), run(idChiptt, "0,2,0"));
        assertEquals("val_off", Files.readString(mRoot.resolve("sys/class/sec/acc_cover/power")));
    }

    @Test
    public void nodeReadsAnswerTheirValueOrTheirFallback() throws Exception {
        AtHwparamd hwparamd = new AtHwparamd(mApp, null);
        assertEquals(ok("HWPARAMD", "1,PT21A0417"), run(hwparamd, "1,0,2,0"));
        // An empty node gives the NONE fallback instead of an empty result.
        node("sys/class/sec/sec_hw_param/prototype_serial", "");
        assertEquals(ok("HWPARAMD", "1,NONE"), run(hwparamd, "1,0,2,0"));

        AtCofpdata cofpdata = new AtCofpdata(mApp);
        assertEquals(ok("COFPDATA", "1,KR"), run(cofpdata, "1,0,0,0"));
        // Writes VN to item 1, and the read of that item returns it.
        assertEquals(ok("COFPDATA", "2,OK"), run(cofpdata, "2,0,1,VN"));
        assertEquals(ok("COFPDATA", "1,VN"), run(cofpdata, "1,0,1,0"));

        assertEquals(ok("HEADINFO", "1,R5FT100A3KQ"), run(new AtHeadinfo(mApp), "1,2"));
        assertEquals(ok("SERIALNO", "1,R5FT100A3KQ"), run(new AtSerialno(mApp), "1,0"));
        // With ro.serialno cleared, the serial number query answers NG.
        ShadowSystemProperties.override("ro.serialno", null);
        assertEquals(ok("SERIALNO", "1,NG"), run(new AtSerialno(mApp), "1,0"));

        AtWColorid wcolorid = new AtWColorid(mApp);
        assertEquals(ok("WCOLORID", "1,2"), run(wcolorid, "1,0,0,0"));
        assertEquals(ok("WCOLORID", "1,SAMSUNG"), run(wcolorid, "1,1,0,0"));
        assertEquals(ok("WCOLORID", "1,G"), run(wcolorid, "1,1,1,0"));
        // Changing lcd_type changes the reply to item 1,1,1,0 from G to P.
        node("sys/class/lcd/panel/lcd_type", "SDC_AA5410");
        assertEquals(ok("WCOLORID", "1,P"), run(wcolorid, "1,1,1,0"));

        // Each handler reads one node; the three arrays pair up by index.
        AtCommandHandler[] handlers = {new AtHwindick(mApp), new AtLduccsum(mApp), new AtWprotect(mApp)};
        String[] nodes = {"sys/class/sec/sec_misc/hw_rev", "efs/FactoryApp/ldu_checksum", "sys/block/sda/ro"};
        String[] values = {"12", "4F2A9C1E", "0"};
        for (int i = 0; i < handlers.length; i++) {
            // CMD_NAME gives each handler's name for the framing.
            assertEquals(ok(handlers[i].CMD_NAME, "1," + values[i]), run(handlers[i], "1,0"));
            // Prefixing a 1 gives a new value, for example "12" becomes "112", so the read can be
            // seen to follow the node.
            node(nodes[i], "1" + values[i]);
            assertEquals(ok(handlers[i].CMD_NAME, "1,1" + values[i]), run(handlers[i], "1,0"));
            Files.delete(mRoot.resolve(nodes[i]));
            assertEquals(ok(handlers[i].CMD_NAME, "1,NG"), run(handlers[i], "1,0"));
            // A third field makes each of these handlers answer a bare NA.
            assertEquals(ok(handlers[i].CMD_NAME, "NA"), run(handlers[i], "1,0,0"));
        }
    }

    @Test
    public void ifpmiccnSetsThePowerInRangeAndReadsTheRamBist() throws Exception {
        AtIfpmiccn ifpmiccn = new AtIfpmiccn(mApp);
        // 3.9 is written to ifpmic_power as 3900, while 4.3 is rejected with NG.
        assertEquals(ok("IFPMICCN", "0,OK"), run(ifpmiccn, "0,0,7,3.9"));
        assertEquals("3900", Files.readString(mRoot.resolve("sys/class/power_supply/battery/ifpmic_power")));
        assertEquals(ok("IFPMICCN", "0,NG"), run(ifpmiccn, "0,0,7,4.3"));
        // The RAM BIST read answers NA until the factory binary is set.
        assertEquals(ok("IFPMICCN", "NA"), run(ifpmiccn, "1,0,0,0"));
        factoryBinary();
        assertEquals(ok("IFPMICCN", "1,OK"), run(ifpmiccn, "1,0,0,0"));
        // A BIST value of 2 turns the answer into NG followed by CCIC.
        node("sys/class/power_supply/battery/ifpmic_ram_bist", "2");
        assertEquals(ok("IFPMICCN", "1,NG,CCIC"), run(ifpmiccn, "1,0,0,0"));
        assertEquals(ok("IFPMICCN", "1,5012"), run(ifpmiccn, "1,0,0,1"));
    }

    @Test
    public void ramsizecPrefersTheStoredSize() throws Exception {
        AtRamsizec ramsizec = new AtRamsizec(mApp);
        assertEquals(ok("RAMSIZEC", "1,8GB"), run(ramsizec, "1,0"));
        // A stored size of 12GB takes precedence over the 8GB reported before it.
        assertTrue(ModuleCommon.instance(mApp).writeRamSizeInfo("12GB"));
        assertEquals(ok("RAMSIZEC", "1,12GB"), run(ramsizec, "1,0"));
        Files.delete(mRoot.resolve("efs/FactoryApp/ram_size"));
        Files.delete(mRoot.resolve("sys/class/sec/sec_misc/ram_size"));
        // NG is returned only after both the stored file and the sec_misc node are gone.
        assertEquals(ok("RAMSIZEC", "1,NG"), run(ramsizec, "1,0"));
    }

    @Test
    public void memtestsWriteAndReadBackOnTheirVolume() throws Exception {
        AtImemtest imemtest = new AtImemtest(mApp);
        AtEmemtest ememtest = new AtEmemtest(mApp);
        assertEquals(ok("IMEMTEST", "1,OK"), run(imemtest, "1,0"));
        assertEquals(ok("EMEMTEST", "1,OK"), run(ememtest, "1,0"));
        // The external test leaves a .nomedia file on the SD volume.
        assertTrue(Files.exists(mRoot.resolve("storage/3A41-1F07/.nomedia")));
        // Without an SD card only the internal test passes.
        Files.move(mRoot.resolve("storage/3A41-1F07"), mRoot.resolve("3A41-1F07"));
        // Reloads the host so that it sees the SD volume moved out of storage.
        DeviceInfoHost.setUp(mApp);
        assertEquals(ok("EMEMTEST", "1,NG"), run(ememtest, "1,0"));
        assertEquals(ok("IMEMTEST", "1,OK"), run(imemtest, "1,0"));
        // A volume that can't be written fails.
        Files.delete(mRoot.resolve("storage/emulated/0/.nomedia"));
        Files.delete(mRoot.resolve("storage/emulated/0"));
        assertEquals(ok("IMEMTEST", "1,NG"), run(imemtest, "1,0"));
    }
}
