/*
 * Exercises the touch screen AT handler against answer files in a fake
 * sys/class/sec/tsp/cmd_answers directory, one file per touch IC command, prepared through
 * DeviceRoot and TouchHost. Each test rewrites a command's file to steer the reply and then
 * compares the handler's formatted AT answer. Calibration results are checked through NVAccessor
 * flags, and the stored self-test result through shared preferences. The last test calls
 * ModuleTouchScreen directly to show how a command with a parameter picks its answer file.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemProperties;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.TouchHost;
import com.sec.factory.modules.ModuleTouchScreen;
import com.sec.xmldata.support.NVAccessor;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtTspptestStandardTest {
    private Path mAnswers;
    private AtTspptestStandard mHandler;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mAnswers = DeviceRoot.create().resolve("sys/class/sec/tsp/cmd_answers");
        XMLDataStorage.instance().parseXML(app);
        TouchHost.setUp(app);
        SystemProperties.set("ro.factory.factory_binary", "factory");
        // Built with a null second argument; every command used in these tests answers without it.
        mHandler = new AtTspptestStandard(app, null);
    }

    private String answer(String arg, String body) {
        return "\r\n+TSPPTEST:" + arg + "," + body + "\r\n\r\nOK\r\n";
    }

    private void setAnswer(String command, String value) throws Exception {
        Files.writeString(mAnswers.resolve(command), value);
    }

    @Test
    public void readsAnswerFromTheTouchIc() throws Exception {
        assertEquals(answer("1", "SEC,TSC0761"), mHandler.handleCommand(new String[] {"1", "0", "0"}));
        assertEquals(answer("1", "16,36"), mHandler.handleCommand(new String[] {"1", "5", "0"}));
        String rawData = Files.readString(mAnswers.resolve("run_cm_offset_read_all")).trim();
        // Item 1 returns the answer file trimmed, so a trailing newline in the file never reaches
        // the reply.
        assertEquals(answer("1", rawData), mHandler.handleCommand(new String[] {"1", "1", "0"}));

        // Item 5 joins get_x_num with a second value, so changing get_x_num from 16 to 18 turns
        // 16,36 into 18,36.
        setAnswer("get_x_num", "18");
        assertEquals(answer("1", "18,36"), mHandler.handleCommand(new String[] {"1", "5", "0"}));
    }

    @Test
    public void connectionPassesOnlyOnOk() throws Exception {
        String[] command = {"0", "4", "0"};
        assertEquals(answer("0", "OK"), mHandler.handleCommand(command));
        setAnswer("check_connection", "NG");
        assertEquals(answer("0", "NG"), mHandler.handleCommand(command));
        // An NA from the IC is reported as NG, not passed through as NA.
        setAnswer("check_connection", "NA");
        assertEquals(answer("0", "NG"), mHandler.handleCommand(command));
    }

    @Test
    public void calibrationWritesTheCalNvOnlyOnPass() throws Exception {
        String[] command = {"0", "6", "0"};
        setAnswer("run_force_calibration_lcia", "NG");
        assertEquals(answer("0", "NG"), mHandler.handleCommand(command));
        // NV_TSPCAL holds a single char flag: 'N' after the failed run and 'P' after the passing
        // one. Calibration leaves NV_TSPSELF at 'N'.
        assertEquals('N', NVAccessor.getNV(AtTspptestStandard.NV_TSPCAL));

        setAnswer("run_force_calibration_lcia", "OK");
        assertEquals(answer("0", "OK"), mHandler.handleCommand(command));
        assertEquals('P', NVAccessor.getNV(AtTspptestStandard.NV_TSPCAL));
        assertEquals('N', NVAccessor.getNV(AtTspptestStandard.NV_TSPSELF));
    }

    @Test
    public void selfTestResultComesFromTheStoredResult() {
        String[] command = {"3", "0", "3"};
        // With no stored result the reply is NONE. A stored FAIL becomes NG followed by the stored
        // data, with commit writing both keys before the handler reads them.
        assertEquals(answer("3", "NONE"), mHandler.handleCommand(command));
        RuntimeEnvironment.getApplication().getSharedPreferences("TSP_SELF_TEST_RESULT", 0).edit()
                .putString("TSP_RESULT", "FAIL").putString("TSP_RESULT_DATA", "3,5").commit();
        assertEquals(answer("3", "NG,3,5"), mHandler.handleCommand(command));
    }

    @Test
    public void forceTouchSelfTestChecksEachItemAgainstItsSpec() throws Exception {
        String[] command = {"0", "6", "4"};
        // The reply is the verdict, a 1, three offset values, three pre-delta values and three
        // jitter values, each group read from its own answer file.
        assertEquals(answer("0", "OK,1,812,790,805,120,118,125,3,2,4"), mHandler.handleCommand(command));
        // The pre delta values are stored for 3,2,0.
        assertEquals(answer("3", "OK,1,120,118,125"), mHandler.handleCommand(new String[] {"3", "2", "0"}));

        // Bounds are inclusive: offset 700..900, jitter 0..10.
        setAnswer("run_pressure_offset_read_all", "700,900,805");
        setAnswer("run_pressure_jitter_p2p_read", "10,0,4");
        assertEquals(answer("0", "OK,1,700,900,805,120,118,125,10,0,4"), mHandler.handleCommand(command));
        setAnswer("run_pressure_jitter_p2p_read", "11,0,4");
        assertEquals(answer("0", "NG,1,700,900,805,120,118,125,11,0,4"), mHandler.handleCommand(command));
        setAnswer("run_pressure_jitter_p2p_read", "NA");
        // An NA jitter answer replaces the three jitter values with FAIL and turns the whole reply
        // NG.
        assertEquals(answer("0", "NG,1,700,900,805,120,118,125,FAIL"), mHandler.handleCommand(command));

        // Without a tuned sensor the self test does not run.
        setAnswer("run_force_pressure_calibration", "NG");
        // With run_force_pressure_calibration at NG, the reply is a bare NG with none of the
        // values.
        assertEquals(answer("0", "NG"), mHandler.handleCommand(command));
    }

    @Test
    public void tspResultParsesStatusAndResult() throws Exception {
        ModuleTouchScreen tsp = ModuleTouchScreen.instance(RuntimeEnvironment.getApplication());
        setAnswer("get_pat_information", "C1,T2");
        // getTSPResult returns the answer text unchanged, including the status strings NA and NG.
        assertEquals("C1,T2", tsp.getTSPResult(ModuleTouchScreen.TSP_ID__PAT_INFOMATION));
        setAnswer("get_pat_information", "NA");
        assertEquals("NA", tsp.getTSPResult(ModuleTouchScreen.TSP_ID__PAT_INFOMATION));
        setAnswer("get_pat_information", "NG");
        assertEquals("NG", tsp.getTSPResult(ModuleTouchScreen.TSP_ID__PAT_INFOMATION));
        // A parameter goes after a comma; its own answer wins over the command's.
        setAnswer("select_tsp,1", "NG");
        setAnswer("select_tsp", "OK");
        assertEquals("NG", tsp.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1"));
        assertEquals("OK", tsp.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0"));
        // The fake tree provides a single touch device.
        assertEquals(1, tsp.getTspDevCount());
    }
}
