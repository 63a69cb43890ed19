/*
 * Drives each sensor AT handler under Robolectric against a fake device tree and checks its full
 * framed reply. setUp builds a fresh root with DeviceRoot.create and loads the XML data, so each
 * test starts from the tree's default node contents. A test may write or delete nodes under that
 * root, then call handleCommand with the argument array and compare the result with answer().
 * Where a test removes a sensor node, it does so before SensorHost.setUp, and the handler is built
 * after that call. tearDown switches sensors off through ModuleSensor so an on state does not
 * carry into the next test.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.app.ui.UILightSensorCal;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.SensorHost;
import com.sec.factory.modules.ModuleSensor;
import com.sec.xmldata.support.XMLDataStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

/**
 * Each sensor handler built as its registration line builds it, given the arguments that
 * UsbAtParser.splitArgu makes of the command line.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorHandlersTest {
    /**
     * Root of this test's fake device tree; write() resolves its relative node paths against it.
     */
    private Path mRoot;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
    }

    @After
    public void tearDown() {
        // Runs after every test, including ones that never switched a sensor on.
        ModuleSensor.instance(mApp).SensorOff();
    }

    /**
     * Replaces the whole content of a node, for example "host/sensors/proximity", with the given
     * text.
     */
    private void write(String path, String value) throws Exception {
        Files.writeString(mRoot.resolve(path), value);
    }

    /**
     * Expected reply framing: for ("ACSENSOR", "0,OK") it gives CRLF, "+ACSENSOR:0,OK", CRLF, an
     * empty line, "OK", CRLF.
     */
    private static String answer(String cmd, String body) {
        return "\r\n+" + cmd + ":" + body + "\r\n\r\nOK\r\n";
    }

    @Test
    public void acsensorReadsRawCountsAndVectorSum() throws Exception {
        // Host sensors are set up before the handler is constructed.
        SensorHost.setUp(mApp);
        AtAcsensor handler = new AtAcsensor(mApp);
        // The reply body starts with the first argument; for this handler "0","0" switches the
        // sensor on, and the later "0","1" switches it off.
        assertEquals(answer("ACSENSOR", "0,OK"), handler.handleCommand(new String[] { "0", "0" }));
        // The raw counts come back space-padded, as the expected string shows.
        assertEquals(answer("ACSENSOR", "1,-6    17    509   "), handler.handleCommand(new String[] { "1", "0" }));
        // With second argument 0, operation 3 answers a name; with 1 it answers a judgement and
        // the vector sum.
        assertEquals(answer("ACSENSOR", "3,LSM6DSO"), handler.handleCommand(new String[] { "3", "0" }));
        assertEquals(answer("ACSENSOR", "3,OK,1.0"), handler.handleCommand(new String[] { "3", "1" }));
        // The node holds two lines; after the pause the same command reports a sum of 1.43 and
        // judges it NG.
        write("host/sensors/accelerometer", "0,0,14\n39.2266");
        Thread.sleep(100);
        assertEquals(answer("ACSENSOR", "3,NG,1.43"), handler.handleCommand(new String[] { "3", "1" }));
        assertEquals(answer("ACSENSOR", "0,OK"), handler.handleCommand(new String[] { "0", "1" }));
        // Switched off: no vector sum, no raw reading.
        assertEquals(answer("ACSENSOR", "1,NG"), handler.handleCommand(new String[] { "1", "0" }));
        assertEquals(answer("ACSENSOR", "3,NG"), handler.handleCommand(new String[] { "3", "1" }));
    }

    @Test
    public void acsensorWithoutAccelerometerAnswersNg() throws Exception {
        // The node is removed before SensorHost.setUp, so the host starts without an accelerometer
        // and switching on fails.
        Files.delete(mRoot.resolve("host/sensors/accelerometer"));
        SensorHost.setUp(mApp);
        assertEquals(answer("ACSENSOR", "0,NG"), new AtAcsensor(mApp).handleCommand(new String[] { "0", "0" }));
    }

    @Test
    public void proximitReportsWhatTheSensorSees() throws Exception {
        SensorHost.setUp(mApp);
        AtProximit handler = new AtProximit(mApp);
        // Reading before the sensor is on answers NG.
        assertEquals(answer("PROXIMIT", "1,NG"), handler.handleCommand(new String[] { "1", "0" }));
        // Unlike the accelerometer, "0","1" switches this sensor on here, and "0","0" at the end
        // switches it off.
        assertEquals(answer("PROXIMIT", "0,OK"), handler.handleCommand(new String[] { "0", "1" }));
        Thread.sleep(100);
        assertEquals(answer("PROXIMIT", "1,NOT FOUND"), handler.handleCommand(new String[] { "1", "0" }));
        // A new proximity value turns the answer from NOT FOUND to FOUND after the pause.
        write("host/sensors/proximity", "0.0\n5.0");
        Thread.sleep(100);
        assertEquals(answer("PROXIMIT", "1,FOUND"), handler.handleCommand(new String[] { "1", "0" }));
        assertEquals(answer("PROXIMIT", "0,OK"), handler.handleCommand(new String[] { "0", "0" }));
    }

    @Test
    public void biasensoDecodesTheTrimNode() throws Exception {
        SensorHost.setUp(mApp);
        AtBiasenso handler = new AtBiasenso(mApp);
        // The default trim node gives 0.1 and OK.
        assertEquals(answer("BIASENSO", "0,OK,0.1"), handler.handleCommand(new String[] { "0", "0", "0" }));
        write("sys/class/sensors/bia_sensor/trim", "0 3F800000");
        // After the trim node is rewritten, the same command reports 1.0 and judges it NG.
        assertEquals(answer("BIASENSO", "0,NG,1.0"), handler.handleCommand(new String[] { "0", "0", "0" }));
    }

    @Test
    public void biasensoAnswersNgToAShortImpedanceReply() throws Exception {
        SensorHost.setUp(mApp);
        // The NV parameter node is filled first, then the low_impedance node is given only two
        // fields, which the handler answers with a bare NG.
        write("efs/FactoryApp/bia_nv_param", "1 3 3F800000 40000000 40400000 0");
        write("sys/class/sensors/bia_sensor/low_impedance", "1 43FA0000");
        assertEquals(answer("BIASENSO", "0,NG"), new AtBiasenso(mApp).handleCommand(new String[] { "0", "1", "0" }));
    }

    @Test
    public void hrmosensOnNeedsRawData() throws Exception {
        SensorHost.setUp(mApp);
        // Switching on and off both pass while the raw HRM node exists.
        assertEquals(answer("HRMOSENS", "0,OK"), new AtHrmosens(mApp).handleCommand(new String[] { "0", "1", "0" }));
        assertEquals(answer("HRMOSENS", "0,OK"), new AtHrmosens(mApp).handleCommand(new String[] { "0", "0", "0" }));
        // Deleting the raw node and rebuilding the host makes the switch-on answer NG.
        Files.delete(mRoot.resolve("host/sensors/hrm_raw"));
        SensorHost.setUp(mApp);
        assertEquals(answer("HRMOSENS", "0,NG"), new AtHrmosens(mApp).handleCommand(new String[] { "0", "1", "0" }));
    }

    @Test
    public void uvsensorAnswersIndexAndAdc() throws Exception {
        SensorHost.setUp(mApp);
        AtUvsensor handler = new AtUvsensor(mApp);
        // Any read before the sensor is on answers NG.
        assertEquals(answer("UVSENSOR", "1,NG"), handler.handleCommand(new String[] { "1", "2", "0" }));
        assertEquals(answer("UVSENSOR", "0,OK"), handler.handleCommand(new String[] { "0", "1", "0" }));
        // The second argument picks the value: 2 gives 3.2, 1 gives 0.41 and 0 gives 1520.
        assertEquals(answer("UVSENSOR", "1,3.2"), handler.handleCommand(new String[] { "1", "2", "0" }));
        assertEquals(answer("UVSENSOR", "1,0.41"), handler.handleCommand(new String[] { "1", "1", "0" }));
        assertEquals(answer("UVSENSOR", "1,1520"), handler.handleCommand(new String[] { "1", "0", "0" }));
        assertEquals(answer("UVSENSOR", "0,OK"), handler.handleCommand(new String[] { "0", "0", "0" }));
    }

    @Test
    public void sensorhbJudgesTheHubSelfTest() throws Exception {
        // No SensorHost.setUp here; the hub answers come from the nodes of the fake tree alone.
        AtSensorHb handler = new AtSensorHb(mApp);
        assertEquals(answer("SENSORHB", "0,OK_STM32F410"), handler.handleCommand(new String[] { "0", "0", "0" }));
        write("sys/class/sensors/ssp_sensor/mcu_reset", "NG");
        // After mcu_reset holds "NG", the check selected by third argument 1 answers NG.
        assertEquals(answer("SENSORHB", "0,NG"), handler.handleCommand(new String[] { "0", "0", "1" }));
    }

    @Test
    public void gesturetReadsItsNodesAndHasNoHub() throws Exception {
        AtGesturet handler = new AtGesturet(mApp);
        assertEquals(answer("GESTURET", "1,1203,1187,1222,1210"), handler.handleCommand(new String[] { "1", "0", "0" }));
        // The value 12 written with "0","2" comes back from the "1","6" read on the next line.
        assertEquals(answer("GESTURET", "0,OK"), handler.handleCommand(new String[] { "0", "2", "12" }));
        assertEquals(answer("GESTURET", "1,12"), handler.handleCommand(new String[] { "1", "6", "0" }));
        // No sensor hub service on this host: switching the gesture sensor on fails.
        assertEquals(answer("GESTURET", "0,NG"), handler.handleCommand(new String[] { "0", "1", "0" }));
    }

    @Test
    public void haictestReadsTheHallState() throws Exception {
        // Built with a null writer; the read path does not need one.
        AtHaictest handler = new AtHaictest(mApp, null);
        assertEquals(answer("HAICTEST", "1,ON"), handler.handleCommand(new String[] { "1", "0" }));
        write("sys/class/sec/hall_ic/hall_detect", "1");
        // hall_detect holding "1" turns the answer from ON to OFF.
        assertEquals(answer("HAICTEST", "1,OFF"), handler.handleCommand(new String[] { "1", "0" }));
    }

    @Test
    public void onOffReadHandlersAnswerTheSensorValues() throws Exception {
        SensorHost.setUp(mApp);
        // Four handlers that share one protocol; values[i] is the reading expected from
        // handlers[i], in the same order.
        AtCommandHandler[] handlers = { new AtGyroscop(mApp), new AtGeomagss(mApp), new AtBaromete(mApp, null), new AtGripsens(mApp) };
        String[] values = { "0.01,-0.02,0.0", "12.5,-30.2,-41.8", "1013.25", "0.0,1534.0" };
        for (int i = 0; i < handlers.length; i++) {
            String cmd = handlers[i].CMD_NAME;
            // Each handler answers NG to a read before it is switched on.
            assertEquals(answer(cmd, "1,NG"), handlers[i].handleCommand(new String[] { "1", "0" }));
            assertEquals(answer(cmd, "0,OK"), handlers[i].handleCommand(new String[] { "0", "0" }));
            assertEquals(answer(cmd, "1," + values[i]), handlers[i].handleCommand(new String[] { "1", "0" }));
            assertEquals(answer(cmd, "0,OK"), handlers[i].handleCommand(new String[] { "0", "1" }));
            // A single argument is not a full command and answers NA.
            assertEquals(answer(cmd, "NA"), handlers[i].handleCommand(new String[] { "1" }));
        }
        // A new pressure value, a fresh handler switched on, and a pause before reading give back
        // the new value.
        write("host/sensors/pressure", "998.5");
        AtBaromete baromete = new AtBaromete(mApp, null);
        baromete.handleCommand(new String[] { "0", "0" });
        Thread.sleep(100);
        assertEquals(answer("BAROMETE", "1,998.5"), baromete.handleCommand(new String[] { "1", "0" }));
    }

    @Test
    public void missingBarometerAnswersNg() throws Exception {
        // The pressure node is deleted before the host is set up, so switching on fails.
        Files.delete(mRoot.resolve("host/sensors/pressure"));
        SensorHost.setUp(mApp);
        assertEquals(answer("BAROMETE", "0,NG"), new AtBaromete(mApp, null).handleCommand(new String[] { "0", "0" }));
    }

    @Test
    public void lightestAnswersLuxAndAdc() throws Exception {
        SensorHost.setUp(mApp);
        AtLightest handler = new AtLightest(mApp, null);
        assertEquals(answer("LIGHTEST", "1,NG"), handler.handleCommand(new String[] { "1", "0" }));
        assertEquals(answer("LIGHTEST", "0,OK"), handler.handleCommand(new String[] { "0", "0" }));
        // Second argument 0 reads the lux value and 1 reads the ADC count.
        assertEquals(answer("LIGHTEST", "1,250.0"), handler.handleCommand(new String[] { "1", "0" }));
        assertEquals(answer("LIGHTEST", "1,142"), handler.handleCommand(new String[] { "1", "1" }));
        assertEquals(answer("LIGHTEST", "0,OK"), handler.handleCommand(new String[] { "0", "1" }));
    }

    @Test
    public void lightestCalibrationAnswersThroughTheWriter() throws Exception {
        SensorHost.setUp(mApp);
        // The writer is needed because calibration answers later through it, not as a return
        // value.
        AtLightest handler = new AtLightest(mApp, new ResponseWriter(mApp, true));
        // Calibration returns null and starts the calibration screen instead.
        assertNull(handler.handleCommand(new String[] { "2", "1" }));
        Intent started = Shadows.shadowOf(mApp).getNextStartedActivity();
        // The started activity receives sensor number 1 taken from the second argument.
        assertEquals("1", started.getStringExtra("sensorNum"));
        // Running the activity with that intent and then idling the main looper for a second lets
        // the calibration finish.
        Robolectric.buildActivity(UILightSensorCal.class, started).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The reply travels as the COMMAND extra of the last sent broadcast.
        List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        // The light sensor's driver calibrates on its 250 lux and ADC 142.
        assertEquals(answer("LIGHTEST", "2,OK,250,142"), sent.get(sent.size() - 1).getStringExtra("COMMAND"));
    }
}
