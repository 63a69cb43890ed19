/*
 * Robolectric tests that run the power and battery AT command handlers against a file tree made by
 * DeviceRoot.create(), checking each reply string and the files, reboots, wake locks, vibrations
 * and broadcasts it leaves behind. setUp parses the XML data and clears the ModulePower and
 * ModuleDevice singletons before every test, so handlers built afterwards work with that test's
 * application. The node and read helpers write and read files under mRoot, and answer builds the
 * expected reply. Handlers that wait for broadcasts are run through onWorker, and replies sent as
 * broadcasts are fetched with lastResponse.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.widget.TextView;

import com.sec.factory.R;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.app.ui.UIAdapterChargeCurrent;
import com.sec.factory.app.ui.UIFailPopup;
import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.PowerHost;
import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.modules.MotorService;
import com.sec.factory.modules.PowResetService;
import com.sec.xmldata.support.XMLDataStorage;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Each test gets a fresh Robolectric application, so files, shadows and broadcasts recorded in one
 * test are not seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerJobsTest {
    private Application mApp;
    /**
     * Root of the file tree made by DeviceRoot.create(); node and read resolve their relative
     * paths against it.
     */
    private Path mRoot;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        // Every handler here looks up its settings in XMLDataStorage, so setup stops at once if
        // the data cannot be parsed.
        assertTrue(XMLDataStorage.instance().parseXML(mApp));
        // The modules are singletons; each test's application builds them anew.
        for (Class<?> module : new Class<?>[] {ModulePower.class, ModuleDevice.class}) {
            // getDeclaredField throws NoSuchFieldException if the field is missing or renamed,
            // which fails every test in setup.
            Field instance = module.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Writes the value plus a newline, replacing the file's contents. The parent directory must
     * already exist in the tree, or Files.writeString throws.
     */
    private void node(String path, String value) throws Exception {
        Files.writeString(mRoot.resolve(path), value + "\n");
    }

    private String read(String path) throws Exception {
        // trim() drops the newline that node appends, so read("...") == "1" holds for a node
        // written with "1".
        return Files.readString(mRoot.resolve(path)).trim();
    }

    /**
     * Expected reply framing, for example answer("BATTTEST", "1,3.862") gives
     * "\r\n+BATTTEST:1,3.862\r\n\r\nOK\r\n".
     */
    private static String answer(String cmd, String body) {
        return "\r\n+" + cmd + ":" + body + "\r\n\r\nOK\r\n";
    }

    private static String[] args(String line) {
        // Splits "1,2" into {"1", "2"}, the array form that handleCommand takes.
        return line.split(",");
    }

    /**
     * Runs the command off the main thread, as the AT connection does, while the main looper hands
     * over the broadcasts that it waits for.
     */
    private static String onWorker(AtCommandHandler handler, String line) throws Exception {
        FutureTask<String> task = new FutureTask<>(() -> handler.handleCommand(args(line)));
        new Thread(task).start();
        // The main looper only runs when it is idled, so without this loop a handler that waits
        // for a broadcast would never be answered. Polling every 10 ms ends as soon as the task
        // completes.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An exception thrown by the handler comes back here wrapped in an ExecutionException and
        // fails the test.
        return task.get();
    }

    private String lastResponse() {
        Intent response = null;
        // Takes the last matching intent, so with several replies sent, only the newest one is
        // checked.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.sec.factory.intent.action.DEVICE_CMD_RSP".equals(sent.getAction())) {
                response = sent;
            }
        }
        // If no DEVICE_CMD_RSP broadcast was sent, response is still null here and the call
        // throws.
        return response.getStringExtra("COMMAND");
    }

    @Test
    public void batttestReadsVoltagesFromMicrovoltNodes() throws Exception {
        AtBatttest batt = new AtBatttest(mApp);
        assertEquals(answer("BATTTEST", "1,3.862"), batt.handleCommand(args("1,2")));
        // Without AT_BATTEST_RESET_WHEN_READ a battery update is asked for before the read.
        assertEquals("1", read("sys/class/power_supply/battery/batt_update"));
        node("sys/class/power_supply/battery/voltage_now", "4012000");
        assertEquals(answer("BATTTEST", "1,4.012"), batt.handleCommand(args("1,2")));

        // Mode 6 follows voltage_ocv: writing 0 there, or deleting it, turns the reply into NG.
        assertEquals(answer("BATTTEST", "1,3.905"), batt.handleCommand(args("1,6")));
        // An in-battery voltage of 0 V, or none, is NG.
        node("sys/class/power_supply/battery/voltage_ocv", "0");
        assertEquals(answer("BATTTEST", "1,NG"), batt.handleCommand(args("1,6")));
        Files.delete(mRoot.resolve("sys/class/power_supply/battery/voltage_ocv"));
        assertEquals(answer("BATTTEST", "1,NG"), batt.handleCommand(args("1,6")));

        // PowerHost.setUp(mApp) must run before mode 8 and the "3,0" query, which depend on the
        // state it sets up.
        PowerHost.setUp(mApp);
        assertEquals(answer("BATTTEST", "1,CHARGE"), batt.handleCommand(args("1,8")));
        assertEquals(answer("BATTTEST", "3,25"), batt.handleCommand(args("3,0")));
    }

    @Test
    public void temptestConvertsTenthsAndThermalZonesToDegrees() throws Exception {
        AtTemptest temp = new AtTemptest(mApp);
        // The node holds tenths of a degree. The next case shows -15 giving -1.5, which truncates
        // to -1.
        assertEquals(answer("TEMPTEST", "1,28"), temp.handleCommand(args("1,0,0")));
        // Tenths are truncated toward zero.
        node("sys/class/power_supply/battery/temp", "-15");
        assertEquals(answer("TEMPTEST", "1,-1"), temp.handleCommand(args("1,0,0")));
        assertEquals(answer("TEMPTEST", "1,1742"), temp.handleCommand(args("1,1,0")));
        assertEquals(answer("TEMPTEST", "1,38"), temp.handleCommand(args("1,0,3")));
        assertEquals(answer("TEMPTEST", "1,36"), temp.handleCommand(args("1,0,6")));
        assertEquals(answer("TEMPTEST", "1,29"), temp.handleCommand(args("1,0,7")));
        assertEquals(answer("TEMPTEST", "1,40"), temp.handleCommand(args("1,0,8")));
        assertEquals(answer("TEMPTEST", "1,33"), temp.handleCommand(args("1,2,2")));
        assertEquals(answer("TEMPTEST", "1,1803"), temp.handleCommand(args("1,3,4")));
        assertEquals(answer("TEMPTEST", "1,31"), temp.handleCommand(args("1,2,7")));
        // A zone type names the thermal zone, which reports millidegrees.
        assertEquals(answer("TEMPTEST", "1,41"), temp.handleCommand(args("1,0,4")));
        // An unknown combination is answered "NA" alone, without the leading "1,".
        assertEquals(answer("TEMPTEST", "NA"), temp.handleCommand(args("1,9,9")));
    }

    @Test
    public void bootModesGoToTheBatteryNodeOrRebootWithTheirReason() throws Exception {
        AtBootmode boot = new AtBootmode(mApp);
        // Booting to OB writes 1 to batt_factory_mode, and query "1,0" maps that value back to OB.
        // A value it does not know, such as 2, is answered NG.
        assertEquals(answer("BOOTMODE", "0,OK"), boot.handleCommand(args("0,OB")));
        assertEquals("1", read("sys/class/power_supply/battery/batt_factory_mode"));
        assertEquals(answer("BOOTMODE", "1,OK,OB"), boot.handleCommand(args("1,0")));
        boot.handleCommand(args("0,IB"));
        assertEquals(answer("BOOTMODE", "1,OK,IB"), boot.handleCommand(args("1,0")));
        node("sys/class/power_supply/battery/batt_factory_mode", "2");
        assertEquals(answer("BOOTMODE", "1,NG"), boot.handleCommand(args("1,0")));

        // The four commands below each reboot in turn. The shadow keeps the reasons in order: two
        // "download", one "recovery", and null for POWRESET "0,0".
        boot.handleCommand(args("0,DL"));
        new AtSwdlmode(mApp).handleCommand(args("0"));
        new AtSwdlmode(mApp).handleCommand(args("3"));
        assertEquals(answer("POWRESET", "0,OK"), new AtPowreset(mApp, null).handleCommand(args("0,0")));
        ShadowPowerManager power = shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE));
        assertEquals(Arrays.asList("download", "download", "recovery", null), power.getRebootReasons());
    }

    @Test
    public void vibrtestDrivesTheVibratorWithTheAskedWaveform() throws Exception {
        // The vibrator commands need a first API level of at least 30. After it is set back to 27,
        // the same "0,0" is answered NA.
        SystemProperties.set("ro.product.first_api_level", "30");
        AtVibrtest vib = new AtVibrtest(mApp, null);
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(answer("VIBRTEST", "0,OK"), vib.handleCommand(args("0,0")));
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow keeps the last pattern: no delay, then vibrate for 5000 ms.
        assertArrayEquals(new long[] {0, 5000}, shadowOf(vibrator).getPattern());
        assertEquals(answer("VIBRTEST", "0,OK"), vib.handleCommand(args("0,1")));
        assertTrue(shadowOf(vibrator).isCancelled());

        // Factory binary only: the waveform from the command, the motor type and the last result.
        assertEquals(answer("VIBRTEST", "NA"), vib.handleCommand(args("3,100_0_200")));
        // Mode 3 answers NA until ro.factory.factory_binary reads "factory".
        SystemProperties.set("ro.factory.factory_binary", "factory");
        assertEquals(answer("VIBRTEST", "3,OK"), vib.handleCommand(args("3,100_0_200")));
        assertArrayEquals(new long[] {0, 100}, shadowOf(vibrator).getPattern());
        assertEquals(answer("VIBRTEST", "0,OK"), vib.handleCommand(args("0,7")));
        assertEquals(answer("VIBRTEST", "0,OK_1,612,588,35,0.6,0.6,0.0"), vib.handleCommand(args("0,5")));

        SystemProperties.set("ro.product.first_api_level", "27");
        assertEquals(answer("VIBRTEST", "NA"), vib.handleCommand(args("0,0")));
    }

    @Test
    public void fuelGaugeAndSystemSleep() throws Exception {
        AtFuelgaic fuel = new AtFuelgaic(mApp);
        // "0,0" asks for a reset by writing 1 to fg_reset. Mode 1 then reads values from the
        // battery nodes, and "1,2" answers NG once current_now is gone.
        assertEquals(answer("FUELGAIC", "0,OK"), fuel.handleCommand(args("0,0")));
        assertEquals("1", read("sys/class/power_supply/battery/fg_reset"));
        assertEquals(answer("FUELGAIC", "1,76"), fuel.handleCommand(args("1,0")));
        assertEquals(answer("FUELGAIC", "1,3.862"), fuel.handleCommand(args("1,1")));
        assertEquals(answer("FUELGAIC", "1,-412"), fuel.handleCommand(args("1,2")));
        Files.delete(mRoot.resolve("sys/class/power_supply/battery/current_now"));
        assertEquals(answer("FUELGAIC", "1,NG"), fuel.handleCommand(args("1,2")));

        AtSyssleep sleep = new AtSyssleep(mApp);
        // "0,1" takes a wake lock and "0,0" lets it go. Both the module's flag and the last
        // PowerManager wake lock must show it released.
        assertEquals(answer("SYSSLEEP", "0,OK"), sleep.handleCommand(args("0,1")));
        assertTrue(ModulePower.instance(mApp).isHeldWakeLock());
        assertEquals(answer("SYSSLEEP", "0,OK"), sleep.handleCommand(args("0,0")));
        assertFalse(ModulePower.instance(mApp).isHeldWakeLock());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void powResetServiceRebootsOnceTheJigIdOpensOrShowsTheFailure() throws Exception {
        ShadowPowerManager power = shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE));
        // "0,4" answers at once and leaves the rest to PowResetService. The started intent is
        // reused to run that service by hand.
        assertEquals(answer("POWRESET", "0,OK"), new AtPowreset(mApp, null).handleCommand(args("0,4")));
        Intent request = shadowOf(mApp).getNextStartedService();
        assertEquals(PowResetService.class.getName(), request.getComponent().getClassName());
        node("sys/class/sec/ccic/rid", "1");
        // While rid reads 1, two seconds of looper time bring no reboot. After rid reads 7, one
        // more second is enough for a reboot with a null reason.
        Robolectric.buildService(PowResetService.class, request).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(power.getRebootReasons().isEmpty());
        node("sys/class/sec/ccic/rid", "7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList((String) null), power.getRebootReasons());

        // Never open within 60 polls: the failure screen tells it.
        node("sys/class/sec/ccic/rid", "1");
        Robolectric.buildService(PowResetService.class, request).create().startCommand(0, 1);
        // 31 s of looper time lets all 60 polls pass with rid still at 1. The service then starts
        // UIFailPopup, and that activity is built from the started intent to read its message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent popup = shadowOf(mApp).getNextStartedActivity();
        UIFailPopup screen = Robolectric.buildActivity(UIFailPopup.class, popup).setup().get();
        assertEquals("ID Open is not detected!", ((TextView) screen.findViewById(R.id.fail_string)).getText().toString());
    }

    @Test
    public void powResetServicePowersOffAfterTheDelayAndIgnoresAStartWithoutACommand() throws Exception {
        PowerHost.setUp(mApp);
        // Mode 2 hands the shutdown to PowResetService, which records it through PowerHost. The
        // last entry in PowerHost.SHUTDOWNS carries the reason string.
        assertEquals(answer("POWRESET", "2,OK"), new AtPowreset(mApp, null).handleCommand(args("2,0")));
        Robolectric.buildService(PowResetService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("[FactoryTest] powreset 0,1", PowerHost.SHUTDOWNS.get(PowerHost.SHUTDOWNS.size() - 1));

        // A restart by the system brings no intent.
        Robolectric.buildService(PowResetService.class).create().get().onStartCommand(null, 0, 2);
    }

    @Test
    public void chargeCurrentScreenShowsTheChargerFromTheBatteryNodes() throws Exception {
        // "3,2" only starts UIAdapterChargeCurrent. The started intent is then used to build the
        // screen.
        assertEquals(answer("BATTTEST", "3,OK"), new AtBatttest(mApp).handleCommand(args("3,2")));
        Intent start = shadowOf(mApp).getNextStartedActivity();
        // The sticky battery state reaches the screen after onCreate, on the main thread.
        PowerHost.setUp(mApp);
        UIAdapterChargeCurrent screen = Robolectric.buildActivity(UIAdapterChargeCurrent.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AF Charging", ((TextView) screen.findViewById(R.id.adapter_charge_conn_status)).getText().toString());

        // Writing 4 to online and running PowerHost.setUp again sends a new battery state. One
        // more idle carries it to the open screen, which then shows "USB Charging".
        node("sys/class/power_supply/battery/online", "4");
        PowerHost.setUp(mApp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USB Charging", ((TextView) screen.findViewById(R.id.adapter_charge_conn_status)).getText().toString());
    }

    @Test
    public void motorServiceVibratesAndTheHandlerAnswersWhenItIsDone() throws Exception {
        SystemProperties.set("ro.product.first_api_level", "30");
        AtVibrtest vib = new AtVibrtest(mApp, new ResponseWriter(mApp, true));
        // A null return means no reply yet. MotorService must be started from the captured intent
        // before the reply is broadcast.
        assertNull(vib.handleCommand(args("0,6")));
        Intent request = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(MotorService.class, request).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // lpf reads 0 while the motor runs and 1 once it is done.
        assertEquals("0", read("sys/class/sec/motor/lpf"));

        // Two 500 ms windows; no accelerometer event moved the axes.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // With no sensor events, every axis value in the log line is 0 and the verdict is F.
        assertEquals("0,0,0,0.0,0.0,0.0,F", read("data/log/MOTOR_Data.log"));
        assertEquals("1", read("sys/class/sec/motor/lpf"));
        assertEquals(answer("VIBRTEST", "0,OK_0,0,0"), lastResponse());
    }

    @Test
    public void oqcTestRunsThroughTheModuleTestAppAndMeasuresTheChargeCurrent() throws Exception {
        PowerHost.setUp(mApp);
        AtOqcsbftt oqc = new AtOqcsbftt(mApp);
        // Before any state is written the query answers NONE. "0,0,1,0" writes a marker file under
        // efs/FactoryApp/oqcsbftt, and after that the query answers OQC.
        assertEquals(answer("OQCSBFTT", "1,NONE"), onWorker(oqc, "1,0,0,0"));
        assertEquals(answer("OQCSBFTT", "0,OK"), onWorker(oqc, "0,0,1,0"));
        assertTrue(Files.exists(mRoot.resolve("efs/FactoryApp/oqcsbftt/405")));
        assertEquals(answer("OQCSBFTT", "1,OQC"), onWorker(oqc, "1,0,0,0"));

        // A travel adapter is plugged: five samples 400 ms apart from 1 s on, in uA read as mA,
        // the highest and lowest left out (all equal: the first and the last).
        assertEquals(answer("OQCSBFTT", "0,OK"), oqc.handleCommand(args("0,0,2,1")));
        shadowOf(Looper.getMainLooper()).idle();
        // Sampling starts at 1 s, and the fifth sample falls at 1000 + 4 × 400 = 2600 ms, so 3200
        // ms covers all five.
        Thread.sleep(3200);
        assertEquals(answer("OQCSBFTT", "1,1500,1500,1500"), oqc.handleCommand(args("1,1,0,411")));
        // Once the current has been read, lpa_mode reads 0.
        assertEquals("0", read("sys/power/lpa_mode"));

        // "0,0,0,0" removes the whole oqcsbftt directory, and the next line checks that it is
        // gone.
        assertEquals(answer("OQCSBFTT", "0,OK"), onWorker(oqc, "0,0,0,0"));
        assertFalse(Files.exists(mRoot.resolve("efs/FactoryApp/oqcsbftt")));
    }

    @Test
    public void facmtestAnswersThroughTheConnectivityModuleApp() throws Exception {
        PowerHost.setUp(mApp);
        AtFacmtest facm = new AtFacmtest(mApp, new ResponseWriter(mApp, true));
        // The reply arrives later as a broadcast, once the idle has let the connectivity module
        // app's answer through.
        assertNull(facm.handleCommand(args("0,1,3,FactoryAP")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer("FACMTEST", "0,OK"), lastResponse());

        // Reading before anything is stored gives NG. After "0,1,7,A1B2" the same read returns
        // A1B2.
        assertEquals(answer("FACMTEST", "0,NG"), facm.handleCommand(args("0,1,0,1")));
        assertEquals(answer("FACMTEST", "0,OK"), facm.handleCommand(args("0,1,7,A1B2")));
        assertEquals(answer("FACMTEST", "0,A1B2"), facm.handleCommand(args("0,1,0,1")));

        // The Wi-Fi password goes to the connectivity module app alone.
        assertNull(facm.handleCommand(args("0,1,5,secret")));
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast is addressed to the com.sec.android.facm package, so other receivers
        // never get the password.
        assertEquals("com.sec.android.facm", sent.get(sent.size() - 1).getPackage());
    }
}
