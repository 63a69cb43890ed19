/*
 * Switches factory sensor test IDs on and off and returns their readings as string arrays. IDs
 * below 100, except 4, go to one shared SensorReadManager, which the first such ID creates. ID 4
 * and every ID from 100 are read straight from kernel nodes through Support.Kernel, and count as
 * on only if their node existed when switched on. SensorOn records every ID so that SensorOff()
 * can undo them all; it can also start a Timer that ticks a Handler, on which the caller polls
 * getData. Each public instance method is synchronized on the one instance.
 */
package com.sec.factory.modules;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ModuleSensor extends ModuleObject {
    private static final String CLASS_NAME = "ModuleSensor";
    private static ModuleSensor mInstance = null;

    private ModuleSensor(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleSensor instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleSensor(context);
        }
        return mInstance;
    }

    /**
     * Read buffers are logged by SensorReadManager only while this is at or below Log.DEBUG.
     */
    public static final int LOG_LEVEL = Log.DEBUG;

    /**
     * IDs read through SensorManager (SensorReadManager). 0 is kept for the end-of-update mark of
     * the SensorListener callbacks; 1 (proximity) and 3 (light) are the numbers those callbacks
     * carry.
     */
    public static final int ID_MANAGER_PROXIMITY = 1;
    public static final int ID_MANAGER_ACCELEROMETER = 2;
    public static final int ID_MANAGER_LIGHT = 3;
    public static final int ID_MANAGER_ACCELEROMETER_N_ANGLE = 5;
    public static final int ID_MANAGER_ACCELEROMETER_SELF = 6;
    public static final int ID_MANAGER_SUB_ACCELEROMETER = 7;
    public static final int ID_MANAGER_SUB_ACCELEROMETER_N_ANGLE = 8;
    public static final int ID_MANAGER_BAROMETER = 9;
    public static final int ID_MANAGER_GYRO = 10;
    public static final int ID_MANAGER_GYRO_POWER = 11;
    public static final int ID_MANAGER_GYRO_SELF = 13;
    public static final int ID_MANAGER_GYRO_TEMPERATURE = 14;
    public static final int ID_MANAGER_LIGHT_CCT = 15;
    public static final int ID_MANAGER_MAGNETIC = 16;
    public static final int ID_MANAGER_MAGNETIC_POWER_ON = 17;
    public static final int ID_MANAGER_MAGNETIC_POWER_OFF = 18;
    public static final int ID_MANAGER_MAGNETIC_STATUS = 19;
    public static final int ID_MANAGER_MAGNETIC_TEMPERATURE = 20;
    public static final int ID_MANAGER_MAGNETIC_DAC = 21;
    public static final int ID_MANAGER_MAGNETIC_ADC = 22;
    public static final int ID_MANAGER_MAGNETIC_SELF = 23;
    public static final int ID_MANAGER_MAGNETIC_OFFSETH = 24;
    public static final int ID_MANAGER_IRIS_PROXIMITY = 25;
    public static final int ID_MANAGER_TEMPERATURE = 26;
    public static final int ID_MANAGER_HUMIDITY = 27;
    public static final int ID_MANAGER_GRIP = 28;
    public static final int ID_MANAGER_GRIP_SUB = 29;
    public static final int ID_MANAGER_GRIP_SUB2 = 30;
    public static final int ID_MANAGER_GRIP_SUB3 = 31;
    public static final int ID_MANAGER_GRIP_WIFI = 32;
    public static final int ID_MANAGER_GRIP_WIFI_SUB = 33;
    public static final int ID_MANAGER_BIO = 34;
    public static final int ID_MANAGER_BIO_ALC = 35;
    public static final int ID_MANAGER_BIO_HRM = 36;
    public static final int ID_MANAGER_BIA = 37;
    public static final int ID_MANAGER_ECG = 38;
    public static final int ID_MANAGER_HRM_RAW = 39;
    public static final int ID_MANAGER_HRM_RAW_FAC = 40;
    public static final int ID_MANAGER_HRM_RAW_FAC2 = 41;

    /**
     * IDs read from a kernel node (FILE_NODE_ID below). From ID_FILE____BASE on; 4 is the light
     * ADC number of the SensorListener callbacks.
     */
    public static final int ID_FILE____LIGHT_ADC = 4;
    /**
     * Private, so getString_ID, which sees only public fields, names 100 as
     * ID_FILE____ACCELEROMETER. It is the boundary isFileID uses: every ID from 100 up is a file
     * ID.
     */
    private static final int ID_FILE____BASE = 100;
    public static final int ID_FILE____ACCELEROMETER = 100;
    public static final int ID_FILE____ACCELEROMETER_N_ANGLE = 101;
    public static final int ID_FILE____ACCELEROMETER_SELF = 102;
    public static final int ID_FILE____ACCELEROMETER_SELFTEST = 103;
    public static final int ID_FILE____ACCELEROMETER_CAL = 104;
    public static final int ID_FILE____ACCELEROMETER_INTPIN = 105;
    public static final int ID_FILE____SUB_ACCELEROMETER = 106;
    public static final int ID_FILE____SUB_ACCELEROMETER_CAL = 107;
    public static final int ID_FILE____SUB_ACCELEROMETER_SELFTEST = 108;
    public static final int ID_FILE____BAROMETER_EEPROM = 109;
    public static final int ID_FILE____GYRO_POWER = 110;
    public static final int ID_FILE____GYRO_TEMPERATURE = 111;
    public static final int ID_FILE____LIGHT = 112;
    public static final int ID_FILE____MAGNETIC_DAC = 113;
    public static final int ID_FILE____MAGNETIC_ADC = 114;
    public static final int ID_FILE____MAGNETIC_SELF = 115;
    public static final int ID_FILE____PROXIMITY_ADC = 116;
    public static final int ID_FILE____PROXIMITY_AVG = 117;

    /**
     * Built by the first SensorOn call that carries a manager ID, then kept; SensorOff only
     * switches IDs off inside it and never drops it.
     */
    private SensorReadManager mSensorReadManager = null;
    /** File IDs switched on: those whose node exists. */
    private final Set<Integer> mFileSensorOn = new HashSet<Integer>();
    /** Every ID switched on, for SensorOff(). */
    private final Set<Integer> mSensorOnAll = new HashSet<Integer>();
    /**
     * At most one poll loop runs; a new SensorOn with a handler cancels the previous one.
     */
    private Timer mLoopTimer = null;

    private static boolean isFileID(int id) {
        // Example: 3 goes to the manager, while 4 and 117 are read from nodes. 0, or any unlisted
        // ID below 100, is also treated as a manager ID.
        return id >= ID_FILE____BASE || id == ID_FILE____LIGHT_ADC;
    }

    /**
     * The Kernel id of a file ID's node, or null for a file ID that has none.
     */
    private static String getFileNodeID(int id) {
        // IDs 100 and 101 read the same raw node, and getData applies no angle conversion to file
        // IDs. File IDs without a case here, such as 102, get null. They can be passed to SensorOn
        // but never read as on.
        switch (id) {
            case ID_FILE____ACCELEROMETER:
            case ID_FILE____ACCELEROMETER_N_ANGLE:
                return "ACCEL_SENSOR_RAW";
            case ID_FILE____ACCELEROMETER_SELFTEST:
                return "ACCEL_SENSOR_SELFTEST";
            case ID_FILE____ACCELEROMETER_CAL:
                return "ACCEL_SENSOR_CAL";
            case ID_FILE____ACCELEROMETER_INTPIN:
                return "ACCEL_SENSOR_INTPIN";
            case ID_FILE____SUB_ACCELEROMETER:
                return "SUB_ACCEL_SENSOR_RAW";
            case ID_FILE____SUB_ACCELEROMETER_CAL:
                return "SUB_ACCEL_SENSOR_CAL";
            case ID_FILE____SUB_ACCELEROMETER_SELFTEST:
                return "SUB_ACCEL_SENSOR_SELFTEST";
            case ID_FILE____BAROMETER_EEPROM:
                return "BAROME_EEPROM";
            case ID_FILE____GYRO_POWER:
                return "GYRO_SENSOR_POWER_ON";
            case ID_FILE____GYRO_TEMPERATURE:
                return "GYRO_SENSOR_TEMP";
            case ID_FILE____LIGHT:
                return "LIGHT_SENSOR_LUX";
            case ID_FILE____LIGHT_ADC:
                return "LIGHT_SENSOR_RAW";
            case ID_FILE____MAGNETIC_DAC:
                return "GEOMAGNETIC_SENSOR_DAC";
            case ID_FILE____MAGNETIC_ADC:
                return "GEOMAGNETIC_SENSOR_ADC";
            case ID_FILE____MAGNETIC_SELF:
                return "GEOMAGNETIC_SENSOR_SELFTEST";
            case ID_FILE____PROXIMITY_ADC:
                return "PROXI_SENSOR_ADC";
            case ID_FILE____PROXIMITY_AVG:
                return "PROXI_SENSOR_ADC_AVG";
            default:
                return null;
        }
    }

    /**
     * Manager IDs go to SensorReadManager one at a time, as SensorOff() does, so an ID it refuses
     * (a sensor the device lacks, an ID it has no branch for) does not keep the rest off. A file
     * ID is on when its node exists.
     */
    public synchronized void SensorOn(int[] sensorID) {
        FtUtil.log_d(CLASS_NAME, "SensorOn", Arrays.toString(sensorID));
        // Manager IDs are picked out first, so file IDs never reach SensorReadManager.
        int[] managerID = Arrays.stream(sensorID).filter(id -> !isFileID(id)).toArray();
        for (int id : sensorID) {
            // Every ID is recorded, even one whose node is missing or that the manager refuses, so
            // SensorOff() tries to switch it off too.
            mSensorOnAll.add(id);
            // The null check comes first so isExistFile is never asked about an ID that has no
            // node.
            if (isFileID(id) && getFileNodeID(id) != null && Support.Kernel.isExistFile(getFileNodeID(id))) {
                mFileSensorOn.add(id);
            }
        }
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        for (int id : managerID) {
            // The first manager ID ever seen constructs the reader with just that ID. Later IDs,
            // in this call or a later one, are added through turnOnOffSensor(..., true).
            if (mSensorReadManager == null) {
                mSensorReadManager = new SensorReadManager(new int[] { id }, sensorManager);
            } else {
                mSensorReadManager.turnOnOffSensor(new int[] { id }, sensorManager, true);
            }
        }
    }

    /**
     * As SensorOn(int[]), then sends an empty message (what 0) to the handler every interval ms
     * until SensorOff().
     */
    public synchronized void SensorOn(int[] sensorID, final Handler handler, int interval) {
        // The nested call takes the same monitor, which Java allows because the lock is reentrant.
        SensorOn(sensorID);
        if (mLoopTimer != null) {
            mLoopTimer.cancel();
        }
        mLoopTimer = new Timer();
        // The task runs on the Timer's own thread, and sendEmptyMessage moves each tick onto the
        // handler's looper. The first tick comes after interval ms and then one every interval ms.
        // An interval of 0 or less makes Timer.schedule throw IllegalArgumentException.
        mLoopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, interval, interval);
    }

    public synchronized void SensorOff(int[] sensorID) {
        FtUtil.log_d(CLASS_NAME, "SensorOff", sensorID != null ? Arrays.toString(sensorID) : "null");
        // A null array is logged and otherwise ignored.
        if (sensorID == null) {
            return;
        }
        int[] managerID = Arrays.stream(sensorID).filter(id -> !isFileID(id)).toArray();
        // Removing an ID that is not in a set does nothing. A file ID reads as off from here on,
        // since dropping it from mFileSensorOn is all it takes to stop its reads.
        for (int id : sensorID) {
            mSensorOnAll.remove(id);
            mFileSensorOn.remove(id);
        }
        // Manager IDs are sent together in one batch. If no manager ID was ever switched on,
        // mSensorReadManager is null and nothing is sent.
        if (managerID.length > 0 && mSensorReadManager != null) {
            mSensorReadManager.sensorOff(managerID, (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        }
    }

    /**
     * Switches off every ID switched on, one at a time so that an ID SensorReadManager refuses
     * does not keep the rest on, and stops the loop of SensorOn(int[], Handler, int).
     */
    public synchronized void SensorOff() {
        if (mLoopTimer != null) {
            mLoopTimer.cancel();
            mLoopTimer = null;
        }
        // The set is copied to an array first. SensorOff(int[]) removes from mSensorOnAll inside
        // the loop, and iterating the set itself would throw ConcurrentModificationException.
        for (Integer id : mSensorOnAll.toArray(new Integer[0])) {
            SensorOff(new int[] { id });
        }
    }

    public synchronized boolean isSensorOn(int sensorID) {
        // For file IDs, on and ready are the same test: the node existed when the ID was switched
        // on.
        if (isFileID(sensorID)) {
            return mFileSensorOn.contains(sensorID);
        }
        return mSensorReadManager != null && mSensorReadManager.isSensorOn(sensorID);
    }

    public synchronized boolean isSensorReady(int sensorID) {
        if (isFileID(sensorID)) {
            return mFileSensorOn.contains(sensorID);
        }
        return mSensorReadManager != null && mSensorReadManager.isSensorReady(sensorID);
    }

    /**
     * The reading of one ID: [0] the index of the last value, [1] the pass flag ("1") where the
     * node leads with one and otherwise "OK", [2..] the values. Null when the sensor is off or
     * has given nothing yet.
     */
    public synchronized String[] getData(int sensorID) {
        String[] values = null;
        String flag = "OK";
        if (isFileID(sensorID)) {
            // The node is read fresh on every call. A file ID that is off gives null without
            // touching the node.
            String data = mFileSensorOn.contains(sensorID) ? Support.Kernel.read(getFileNodeID(sensorID)) : null;
            if (data != null) {
                values = data.split(",");
                for (int i = 0; i < values.length; i++) {
                    values[i] = values[i].trim();
                }
                // For the three self-test IDs the first field is the flag and is dropped from the
                // values. Example: node "1, 12, -3" gives flag "1" and values {"12","-3"}, so the
                // result is {"3","1","12","-3"}.
                if (sensorID == ID_FILE____ACCELEROMETER_SELFTEST || sensorID == ID_FILE____SUB_ACCELEROMETER_SELFTEST
                        || sensorID == ID_FILE____MAGNETIC_SELF) {
                    flag = values[0];
                    values = Arrays.copyOfRange(values, 1, values.length);
                }
            }
        } else if (mSensorReadManager != null) {
            // Counts, angles and the power flag are whole numbers; sensor values keep Float's form.
            values = toStrings(readManager(sensorID), sensorID == ID_MANAGER_ACCELEROMETER_N_ANGLE || sensorID == ID_MANAGER_GYRO_POWER);
        }
        if (values == null) {
            return null;
        }
        String[] result = new String[values.length + 2];
        // Values start at index 2, so the last one sits at values.length + 1. With two values the
        // array has length 4 and [0] is "3".
        result[0] = String.valueOf(values.length + 1);
        result[1] = flag;
        System.arraycopy(values, 0, result, 2, values.length);
        return result;
    }

    private float[] readManager(int sensorID) {
        // IDs without a case here, such as 6 or 28, give null, so getData returns null for them
        // even while they are on.
        switch (sensorID) {
            case ID_MANAGER_ACCELEROMETER:
                return mSensorReadManager.returnAccelermeter();
            case ID_MANAGER_ACCELEROMETER_N_ANGLE:
                return toCountAndAngle(mSensorReadManager.returnAccelermeter());
            case ID_MANAGER_BAROMETER:
                return mSensorReadManager.returnBarometer();
            case ID_MANAGER_GYRO:
                return mSensorReadManager.returnGyro();
            case ID_MANAGER_GYRO_POWER:
                return new float[] { mSensorReadManager.returnGyroPower() };
            case ID_MANAGER_LIGHT:
                return mSensorReadManager.returnLight();
            case ID_MANAGER_LIGHT_CCT:
                return mSensorReadManager.returnLightCCT();
            case ID_MANAGER_MAGNETIC:
                return mSensorReadManager.returnMagnetic();
            case ID_MANAGER_PROXIMITY:
                return mSensorReadManager.returnProximity();
            case ID_MANAGER_TEMPERATURE:
                return mSensorReadManager.returnTemperature();
            case ID_MANAGER_HUMIDITY:
                return mSensorReadManager.returnHumidity();
            case ID_MANAGER_GRIP_WIFI:
                return mSensorReadManager.returnGrip_Wifi();
            case ID_MANAGER_BIA:
                return mSensorReadManager.returnBIA();
            case ID_MANAGER_ECG:
                return mSensorReadManager.returnECG();
            case ID_MANAGER_HRM_RAW:
                return mSensorReadManager.returnHrmRaw();
            case ID_MANAGER_HRM_RAW_FAC:
                return mSensorReadManager.returnHrmRawFac();
            case ID_MANAGER_HRM_RAW_FAC2:
                return mSensorReadManager.returnHrmRawFac2();
            default:
                return null;
        }
    }

    /**
     * m/s^2 to the accelerometer's counts (SensorCalculator's 1G value), whole numbers, then the
     * angle in degrees of each axis from the horizontal plane.
     */
    private float[] toCountAndAngle(float[] value) {
        if (value == null || value.length < 3) {
            return null;
        }
        // The bit count comes from the test case SENSOR_TEST_ACC_BIT as an int; text that is not
        // an integer throws NumberFormatException.
        int oneG = SensorCalculator.getAccelerometer1GValue(Integer.parseInt(Support.TestCase.getString("SENSOR_TEST_ACC_BIT")),
                SensorCalculator.getAccelerometerFullScale(mContext));
        double norm = Math.sqrt(value[0] * value[0] + value[1] * value[1] + value[2] * value[2]);
        float[] result = new float[6];
        for (int i = 0; i < 3; i++) {
            // Example: flat on a table, the reading is (0, 0, 9.80665). If oneG were 1024, the
            // counts are 0, 0 and 1024, the norm is 9.80665, and the angles are asin(0), asin(0)
            // and asin(1), giving {0, 0, 1024, 0, 0, 90}.
            result[i] = Math.round(value[i] / SensorManager.GRAVITY_EARTH * oneG);
            // A zero vector has norm 0, and asin(0/0) would be NaN, so the angles are set to 0
            // instead.
            result[i + 3] = norm == 0 ? 0 : Math.round(Math.toDegrees(Math.asin(value[i] / norm)));
        }
        return result;
    }

    private static String[] toStrings(float[] value, boolean whole) {
        if (value == null) {
            return null;
        }
        String[] result = new String[value.length];
        for (int i = 0; i < value.length; i++) {
            // The cast truncates toward zero, so -2.7 gives "-2". Otherwise Float.toString is
            // used, e.g. "9.81", or "1.0E-4" for small values.
            result[i] = whole ? String.valueOf((int) value[i]) : String.valueOf(value[i]);
        }
        return result;
    }

    /**
     * The field name of an ID, e.g. "ID_MANAGER_LIGHT", for the log.
     */
    public static String getString_ID(int sensorID) {
        // getFields lists only public fields, so private constants are never matched. The public
        // ID values are all distinct, so the order getFields returns them in does not change the
        // answer. A field that throws IllegalAccessException is logged and skipped.
        for (Field field : ModuleSensor.class.getFields()) {
            try {
                if (field.getName().startsWith("ID_") && field.getType() == int.class && field.getInt(null) == sensorID) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                FtUtil.log_e(e);
            }
        }
        return "Unknown ID : " + sensorID;
    }
}
