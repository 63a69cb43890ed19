/*
 * Tests ModuleSensor's switching and reading of sensor ids against a device tree that
 * DeviceRoot.create builds fresh for each test. Most tests call SensorHost.setUp after any change
 * to that tree, and before switching sensors on. File ids give their reading as soon as they are
 * on. Manager ids give theirs later, so waitData polls for them. ModuleSensor comes from
 * instance(), so tearDown switches every sensor off and each test starts with none on.
 */
package com.sec.factory.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.SensorHost;
import com.sec.factory.sensors.SensorBank;
import com.sec.xmldata.support.XMLDataStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ModuleSensorTest {
    private Path mRoot;
    private Application mApp;
    private ModuleSensor mModuleSensor;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Kept so that a test can delete or rewrite nodes under the root before SensorHost.setUp
        // reads them.
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
        mModuleSensor = ModuleSensor.instance(mApp);
    }

    @After
    public void tearDown() {
        // Ends the test with no sensor on, including the ones the test left on and any loop
        // started by the handler overload of SensorOn.
        mModuleSensor.SensorOff();
    }

    /**
     * Polls getData every 20 ms, up to 50 more times (about one second), until it is non-null. A
     * manager reading arrives after SensorOn returns. Gives null if nothing came in that time.
     */
    private String[] waitData(int id) throws InterruptedException {
        String[] data = mModuleSensor.getData(id);
        for (int i = 0; data == null && i < 50; i++) {
            Thread.sleep(20);
            data = mModuleSensor.getData(id);
        }
        return data;
    }

    @Test
    public void managerAndFileIdsAreSwitchedAndReadApart() throws Exception {
        SensorHost.setUp(mApp);
        // One call can mix manager and file ids. Each id is switched on by itself, so an id that
        // cannot be switched on stays off and the others still come on.
        mModuleSensor.SensorOn(new int[] { ModuleSensor.ID_MANAGER_ACCELEROMETER, ModuleSensor.ID_FILE____ACCELEROMETER,
                ModuleSensor.ID_FILE____ACCELEROMETER_SELFTEST, ModuleSensor.ID_FILE____SUB_ACCELEROMETER });
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_ACCELEROMETER));
        // Only the ids passed are switched on: the angle id stays off even though the plain
        // accelerometer id is on.
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE));
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER));
        // No node for the sub accelerometer: it stays off and gives no data.
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____SUB_ACCELEROMETER));
        assertNull(mModuleSensor.getData(ModuleSensor.ID_FILE____SUB_ACCELEROMETER));

        // A reading leads with the count of entries after it: 4 here, for the status and the X, Y
        // and Z counts.
        assertArrayEquals(new String[] { "4", "OK", "-6", "17", "509" }, mModuleSensor.getData(ModuleSensor.ID_FILE____ACCELEROMETER));
        // A self test node leads with its pass flag.
        assertArrayEquals(new String[] { "4", "1", "210", "-188", "452" },
                mModuleSensor.getData(ModuleSensor.ID_FILE____ACCELEROMETER_SELFTEST));
        // The manager reading has the same layout as the file reading, but its axes are decimal
        // values rather than counts.
        assertArrayEquals(new String[] { "4", "OK", "0.12", "-0.2", "9.79" }, waitData(ModuleSensor.ID_MANAGER_ACCELEROMETER));
        assertTrue(mModuleSensor.isSensorReady(ModuleSensor.ID_MANAGER_ACCELEROMETER));
        // getString_ID gives back the constant's own name for an id.
        assertEquals("ID_FILE____ACCELEROMETER_SELFTEST", ModuleSensor.getString_ID(ModuleSensor.ID_FILE____ACCELEROMETER_SELFTEST));

        // Switching off a list touches only those ids; an id that is off reads null.
        mModuleSensor.SensorOff(new int[] { ModuleSensor.ID_MANAGER_ACCELEROMETER, ModuleSensor.ID_FILE____ACCELEROMETER });
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_ACCELEROMETER));
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER));
        assertNull(mModuleSensor.getData(ModuleSensor.ID_MANAGER_ACCELEROMETER));
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER_SELFTEST));
    }

    @Test
    public void aMissingSensorLeavesTheRestOfTheListOn() throws Exception {
        // The gyroscope node is gone before SensorHost.setUp, so only the gyro fails to come on.
        Files.delete(mRoot.resolve("host/sensors/gyroscope"));
        SensorHost.setUp(mApp);
        mModuleSensor.SensorOn(new int[] { ModuleSensor.ID_MANAGER_LIGHT, ModuleSensor.ID_MANAGER_GYRO, ModuleSensor.ID_MANAGER_MAGNETIC });
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_LIGHT));
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_GYRO));
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_MAGNETIC));
    }

    @Test
    public void accelerometerCountsFollowTheFullScaleAndBitCount() throws Exception {
        // Counts per G are 2^(bits-1) divided by the full scale: 2^9/2 = 256 and 2^11/4 = 512.
        assertEquals(256, SensorCalculator.getAccelerometer1GValue(10, 2));
        assertEquals(512, SensorCalculator.getAccelerometer1GValue(12, 4));
        // No accelerometer yet: 2 G.
        assertEquals(2, SensorCalculator.getAccelerometerFullScale(mApp));
        SensorHost.setUp(mApp);
        // Once the host has an accelerometer, its full scale reads as 4 G.
        assertEquals(4, SensorCalculator.getAccelerometerFullScale(mApp));

        mModuleSensor.SensorOn(new int[] { ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE });
        // 12 bits at 4 G: 512 counts a G; the Z axis is 89 degrees from the horizontal plane.
        assertArrayEquals(new String[] { "7", "OK", "6", "-10", "511", "1", "-1", "89" },
                waitData(ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE));
    }

    @Test
    public void sensorOffEndsTheLoopAndEverySensorOn() throws Exception {
        SensorHost.setUp(mApp);
        // Counts the messages the sensor loop delivers to the handler on the main looper.
        final AtomicInteger ticks = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                ticks.incrementAndGet();
            }
        };
        // Passing a handler also starts a loop that posts to it while the sensors are on.
        mModuleSensor.SensorOn(new int[] { ModuleSensor.ID_MANAGER_LIGHT, ModuleSensor.ID_FILE____LIGHT_ADC }, handler, 10);
        Thread.sleep(100);
        // The main looper runs queued messages only when idled, so ticks stays 0 without this.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticks.get() > 0);
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____LIGHT_ADC));

        mModuleSensor.SensorOff();
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_LIGHT));
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____LIGHT_ADC));
        // The first idle drains messages posted before SensorOff. After a further wait and idle
        // the count must stay the same, which shows the loop has ended.
        Thread.sleep(50);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        int stopped = ticks.get();
        Thread.sleep(50);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, ticks.get());
    }

    @Test
    public void sensorBankPutsBackTheSavedStates() throws Exception {
        SensorHost.setUp(mApp);
        SensorBank bank = new SensorBank(mApp, mModuleSensor);
        // With nothing saved, restoreStatus does nothing and returns false.
        assertFalse(bank.restoreStatus());
        mModuleSensor.SensorOn(new int[] { ModuleSensor.ID_MANAGER_GYRO });
        // Saves the on/off state of each listed id: gyro on, magnetic off.
        assertTrue(bank.saveStatus(new int[] { ModuleSensor.ID_MANAGER_GYRO, ModuleSensor.ID_MANAGER_MAGNETIC }));
        mModuleSensor.SensorOff(new int[] { ModuleSensor.ID_MANAGER_GYRO });
        mModuleSensor.SensorOn(new int[] { ModuleSensor.ID_MANAGER_MAGNETIC });
        // Restores the saved states. The gyro comes back on, and the magnetic sensor goes back off
        // even though it was switched on after the save.
        assertTrue(bank.restoreStatus());
        assertTrue(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_GYRO));
        assertFalse(mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_MAGNETIC));
    }
}
