/*
 * Turns Android sensors on and off for a list of module IDs and keeps each sensor's latest reading
 * in static float arrays, which the return* getters hand back. The constructor creates the
 * listeners and calls turnOnOffSensor with the requested IDs. sensorOff calls it again with false,
 * which unregisters those sensors and drops their buffers. The nested SensorListener receives each
 * event and copies its values into the buffer picked by sensor type; for numeric type 65575 the
 * sensor name also decides the buffer. ConverterID maps module IDs to slots of the mSensorOn flag
 * array, which turnOnOffSensor writes and isSensorOn reads.
 */
package com.sec.factory.modules;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.sec.factory.support.FtUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The value buffers are static, so every instance and every listener object share the same latest
 * readings. An instance that turns a sensor off also nulls the buffer that any other instance
 * would read.
 */
public class SensorReadManager {

    private static final String CLASS_NAME = "SensorReadManager";

    /**
     * Counter used by the index initializers below. Instance initializers run in textual order, so
     * it must be declared before them. After the last increment it equals the number of slots.
     */
    private int DUMMY = 0;

    /**
     * Each index takes the current counter and then bumps it: 0 here, 1 for the next line, and so
     * on. Inserting a line therefore shifts every later index. The fields are private, so only
     * ConverterID and mSensorOn depend on the numbers.
     */
    private final int SENSOR_ON_ARRAY_INDEX_ACCELEROMETER = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_ACCELEROMETER_N_ANGLE = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_SUB_ACCELEROMETER = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_SUB_ACCELEROMETER_N_ANGLE = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_ACCELEROMETER_SELF = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_BAROMETER = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_GYRO = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_GYRO_POWER = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_GYRO_SELF = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_GYRO_TEMPERATURE = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_LIGHT = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_LIGHT_CCT = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_POWER_ON = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_STATUS = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_TEMPERATURE = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_DAC = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_ADC = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_SELF = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_OFFSETH = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_MAGNETIC_POWER_OFF = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_PROXIMITY = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_IRIS_PROXIMITY = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_TEMPERATURE = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_HUMIDITY = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_GRIP = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_GRIP_SUB = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_GRIP_SUB2 = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_GRIP_SUB3 = DUMMY++;

    private final int SENSOR_ON_ARRAY_INDEX_BIO = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_BIO_ALC = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_HRM = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_BIA = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_ECG = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_HRM_RAW = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_HRM_RAW_FAC = DUMMY++;
    private final int SENSOR_ON_ARRAY_INDEX_HRM_RAW_FAC2 = DUMMY++;

    /**
     * Read after the last increment, so it is 37, one more than the highest index
     * (SENSOR_ON_ARRAY_INDEX_HRM_RAW_FAC2 = 36).
     */
    private final int SENSOR_ON_ARRAY_LENGTH = DUMMY;

    /**
     * One on/off flag per slot, always reached through ConverterID. A flag is set only when
     * registration succeeds, cleared on unregistering, and for several sub-item IDs simply copied
     * from the requested state.
     */
    private boolean mSensorOn[] = new boolean[SENSOR_ON_ARRAY_LENGTH];

    /**
     * Every turnOnOffSensor call overwrites this with the manager passed in, so the most recent
     * caller's manager serves the whole loop.
     */
    private SensorManager mSensorManager = null;

    /**
     * Main listener, registered for every sensor except the second grip sensor.
     */
    private SensorListener mSensorListener = null;
    /**
     * Separate listener for the second grip sensor. Its stored sensor name lets onSensorChanged
     * send those events to their own buffer without changing how the main listener routes its
     * events.
     */
    private SensorListener mSensorListenerSub = null;
    private SensorListener mSensorListenerSub2 = null;
    private SensorListener mSensorListenerSub3 = null;

    /**
     * Handles are fetched again on each turnOnOffSensor call for their ID and nulled after
     * unregistering. Both grip paths share mGripSensor.
     */
    private Sensor mAccelerometerSensor = null;
    private Sensor mBarometerSensor = null;
    private Sensor mGyroscopeSensor = null;
    private Sensor mLightSensor = null;
    private Sensor mMagneticSensor = null;
    private Sensor mProximitySensor = null;
    private Sensor mIrisProximitySensor = null;
    private Sensor mTemperatureSensor = null;
    private Sensor mHumiditySensor = null;
    private Sensor mGripSensor = null;
    private Sensor mBioSensor = null;
    private Sensor mBioAlcSensor = null;
    private Sensor mHrmSensor = null;
    private Sensor mBodyTempSensor = null;
    private Sensor mBIASensor = null;
    private Sensor mECGSensor = null;
    private Sensor mHrmRawSensor = null;
    private Sensor mHrmRawFacSensor = null;
    private Sensor mHrmRawFac2Sensor = null;

    /**
     * Each event replaces this with a fresh clone, so an array already returned to a caller is
     * never changed afterwards. It is null before the first event and again after the sensor is
     * turned off.
     */
    private static float mBuffer_SensorValue_Accelerometer[] = null;
    private static float mBuffer_SensorValue_Accelerometer_sub[] = null;
    private static float mBuffer_SensorValue_Barometer[] = null;
    private static float mBuffer_SensorValue_Gyro[] = null;
    private static float mBuffer_SensorValue_Light[] = null;
    private static float mBuffer_SensorValue_Light_CCT[] = null;
    private static float mBuffer_SensorValue_Magnetic[] = null;
    /**
     * Proximity starts at 5 (far) until the first event; no branch of onSensorChanged writes the
     * iris array, so returnIrisProximity hands out its initial values.
     */
    private static float mBuffer_SensorValue_Proximity[] = {
            5, 0, 0
    };
    private static float mBuffer_SensorValue_IrisProximity[] = {
            5, 0, 0
    };
    private static float mBuffer_SensorValue_Temperature[] = null;
    private static float mBuffer_SensorValue_Humidity[] = null;
    private static float mBuffer_SensorValue_Grip[] = null;
    private static float mBuffer_SensorValue_Grip_Wifi[] = null;
    private static float mBuffer_SensorValue_Grip_Sub[] = null;
    private static float mBuffer_SensorValue_Grip_Sub2[] = null;
    private static float mBuffer_SensorValue_Grip_Sub3[] = null;
    private static float mBuffer_SensorValue_Bio[] = null;
    private static float mBuffer_SensorValue_Bio_Alc[] = null;
    private static float mBuffer_SensorValue_Hrm[] = null;
    private static float mBuffer_SensorValue_Bia[] = null;
    private static float mBuffer_SensorValue_ECG[] = null;
    private static float mBuffer_SensorValue_Hrm_Raw[] = null;
    private static float mBuffer_SensorValue_Hrm_Raw_Fac[] = null;
    private static float mBuffer_SensorValue_Hrm_Raw_Fac2[] = null;

    /**
     * Selector values for the switch in the magnetic expansion methods. MAGNETIC_DATA_NUMBER_ALL
     * (8) has no case and falls to default, which returns an object with every array null.
     */
    public static final int MAGNETIC_DATA_NUMBER_POWER_ON = 1;
    public static final int MAGNETIC_DATA_NUMBER_POWER_OFF = 2;
    public static final int MAGNETIC_DATA_NUMBER_STATUS = 3;
    public static final int MAGNETIC_DATA_NUMBER_TEMP = 2;
    public static final int MAGNETIC_DATA_NUMBER_DAC = 4;
    public static final int MAGNETIC_DATA_NUMBER_ADC = 5;
    public static final int MAGNETIC_DATA_NUMBER_SELF = 6;
    public static final int MAGNETIC_DATA_NUMBER_OFFSET_H = 7;
    public static final int MAGNETIC_DATA_NUMBER_ALL = 8;

    /**
     * Starts with every flag false and new listeners, stores the manager, then registers every ID
     * in sensorID. The boolean result of turnOnOffSensor is dropped, so a caller sees a failure
     * only through isSensorOn or through null readings.
     */
    public SensorReadManager(int sensorID[], SensorManager sensorManager) {
        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "Sensor On");
        for (int i = 0; i < SENSOR_ON_ARRAY_LENGTH; i++) {
            mSensorOn[i] = false;
        }

        mSensorListener = null;
        mSensorListenerSub = null;
        mSensorListenerSub2 = null;
        mSensorListenerSub3 = null;

        mAccelerometerSensor = null;
        mBarometerSensor = null;
        mGyroscopeSensor = null;
        mLightSensor = null;
        mMagneticSensor = null;
        mProximitySensor = null;
        mIrisProximitySensor = null;
        mTemperatureSensor = null;
        mHumiditySensor = null;
        mGripSensor = null;
        mBioSensor = null;
        mBioAlcSensor = null;
        mHrmSensor = null;
        mBodyTempSensor = null;
        mBIASensor = null;
        mECGSensor = null;
        mHrmRawSensor = null;
        mHrmRawFacSensor = null;
        mHrmRawFac2Sensor = null;

        if (mSensorListener == null) {
            mSensorListener = new SensorListener();
        }

        // The sub listener is its own object so that setting its grip name does not alter how the
        // main listener routes grip events.
        if (mSensorListenerSub == null) {
            mSensorListenerSub = new SensorListener();
        }

        if (mSensorListenerSub2 == null) {
            mSensorListenerSub2 = new SensorListener();
        }

        if (mSensorListenerSub3 == null) {
            mSensorListenerSub3 = new SensorListener();
        }

        mSensorManager = null;
        mSensorManager = sensorManager;

        // With a null sensorID or a null manager, this call only logs and returns false, so
        // nothing is registered.
        turnOnOffSensor(sensorID, sensorManager, true);
    }

    /**
     * Unregisters the listed sensors with the given manager, nulls their handles and most of their
     * buffers, and clears their flags. The result of turnOnOffSensor is ignored here as well.
     */
    public void sensorOff(int sensorID[], SensorManager sensorManager) {
        FtUtil.log_d(CLASS_NAME, "sensorOff", "Sensor Off");
        mSensorManager = sensorManager;
        turnOnOffSensor(sensorID, sensorManager, false);
    }

    /**
     * Walks sensorID in order; for each entry it fetches the default sensor, registers or
     * unregisters it at SENSOR_DELAY_UI, and updates that entry's flag. It returns false, without
     * handling later entries, as soon as a needed sensor is missing or an ID is unknown; earlier
     * entries stay applied. Example: {BAROMETER, GYRO} on a device with no gyroscope registers the
     * barometer, sets its flag, then returns false. Synchronized so that two callers cannot
     * interleave flag updates on one instance.
     */
    public synchronized boolean turnOnOffSensor(int sensorID[], SensorManager sensorManager, boolean sensorOn) {
        boolean returnValue = true;
        FtUtil.log_e(CLASS_NAME, "turnOnOffSensor",
                "SensorID = " + (sensorID != null ? Arrays.toString(sensorID) : "null") + ", on = " + sensorOn);

        // The argument replaces the stored manager before the null check, so passing null also
        // clears the stored manager.
        mSensorManager = sensorManager;

        if (mSensorManager != null && sensorID != null) {
            for (int j = 0; j < sensorID.length; j++) {
                // All three accelerometer IDs share one physical sensor and one registration on
                // mSensorListener. Only the flag of the entry being handled changes.
                if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER || sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE
                        || sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF) {
                    mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    // A device with no accelerometer ends the whole call with false at this entry.
                    if (mAccelerometerSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn;
                        mReturn = mSensorManager.registerListener(mSensorListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-AccelerometerSensor, mReturn : " + mReturn);

                        // The flag is set only when the manager accepts the registration. If
                        // mReturn is false, the flag keeps its previous value.
                        if (mReturn) {
                            if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER) {
                                mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ACCELEROMETER)] = true;
                            } else if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE) {
                                mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE)] = true;
                            } else if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF) {
                                mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF)] = true;
                            }
                        }
                    } else {
                        // Unregistering stops the sensor for all three accelerometer IDs at once
                        // and nulls the shared buffer. Only the current ID's flag is cleared, so
                        // the other two accelerometer flags may still read true.
                        mSensorManager.unregisterListener(mSensorListener, mAccelerometerSensor);
                        mAccelerometerSensor = null;
                        mBuffer_SensorValue_Accelerometer = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-AccelerometerSensor");

                        if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ACCELEROMETER)] = false;
                        } else if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE)] = false;
                        } else if (sensorID[j] == ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF)] = false;
                        }
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER || sensorID[j] == ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER_N_ANGLE) {
                    // Sub-accelerometer IDs are logged and skipped rather than registered, and the
                    // loop moves on to the next entry.
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function -ID_MANAGER_SUB_ACCELEROMETER,_N_ANGLE");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_BAROMETER) {
                    // The barometer uses the standard pressure type, and onSensorChanged stores
                    // its events under TYPE_PRESSURE.
                    mBarometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                    if (mBarometerSensor == null) {
                        return false;
                    }

                    // On success the barometer flag is set. isSensorReady still waits for a
                    // non-zero first value before reporting the barometer ready.
                    if (sensorOn) {
                        boolean mReturn;
                        mReturn = mSensorManager.registerListener(mSensorListener, mBarometerSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-BarometerSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_BAROMETER)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mBarometerSensor);
                        mBarometerSensor = null;
                        mBuffer_SensorValue_Barometer = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-BarometerSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_BAROMETER)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GYRO) {
                    // The gyroscope follows the same pattern: a missing sensor returns false, and
                    // turning it off nulls both the handle and mBuffer_SensorValue_Gyro.
                    mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    if (mGyroscopeSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn;
                        mReturn = mSensorManager.registerListener(mSensorListener, mGyroscopeSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-GyroscopeSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GYRO)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mGyroscopeSensor);
                        mGyroscopeSensor = null;
                        mBuffer_SensorValue_Gyro = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-GyroscopeSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GYRO)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GYRO_POWER) {
                    // Gyro power and gyro temperature only record the requested state. No sensor
                    // is registered for them.
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GYRO_POWER)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GYRO_TEMPERATURE) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GYRO_TEMPERATURE)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_LIGHT) {
                    // Light registration fills only mBuffer_SensorValue_Light. The CCT ID below is
                    // logged and skipped.
                    mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    if (mLightSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn;
                        mReturn = mSensorManager.registerListener(mSensorListener, mLightSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-LightSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_LIGHT)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mLightSensor);
                        mLightSensor = null;
                        mBuffer_SensorValue_Light = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-LightSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_LIGHT)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_LIGHT_CCT) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_LIGHT_CCT");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC) {
                    // Registers the magnetic field sensor. The magnetic sub-item IDs that follow
                    // depend on this buffer for readiness.
                    mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    if (mMagneticSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn;
                        mReturn = mSensorManager.registerListener(mSensorListener, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-MagneticSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mMagneticSensor);
                        mMagneticSensor = null;
                        mBuffer_SensorValue_Magnetic = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-MagneticSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_POWER_ON) {
                    // Magnetic sub-item IDs only record the requested state. isSensorReady treats
                    // each of them as ready once the magnetic buffer exists.
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_POWER_ON)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_POWER_OFF) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_POWER_OFF)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_STATUS) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_STATUS)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_TEMPERATURE) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_TEMPERATURE)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_DAC) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_DAC)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_ADC) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_ADC)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_SELF) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_SELF)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_MAGNETIC_OFFSETH) {
                    mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_MAGNETIC_OFFSETH)] = sensorOn;
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_PROXIMITY) {
                    // The proximity sensor is registered on the main listener, and its events
                    // overwrite the initial far value in the proximity buffer.
                    mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    if (mProximitySensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager.registerListener(mSensorListener, mProximitySensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-ProximitySensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_PROXIMITY)] = true;
                        }
                    } else {
                        // Unlike the other sensors, turning proximity off leaves its buffer as it
                        // is. returnProximity therefore keeps returning the last reading, or the
                        // initial value, after the sensor is off.
                        mSensorManager.unregisterListener(mSensorListener, mProximitySensor);
                        mProximitySensor = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-ProximitySensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_PROXIMITY)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_IRIS_PROXIMITY) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_IRIS_PROXIMITY");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_TEMPERATURE) {
                    // The ambient temperature sensor follows the common pattern. Its buffer is
                    // nulled when it is turned off.
                    mTemperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                    if (mTemperatureSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager
                                .registerListener(mSensorListener, mTemperatureSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-Temperature, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_TEMPERATURE)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mTemperatureSensor);
                        mTemperatureSensor = null;
                        mBuffer_SensorValue_Temperature = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-Temperature");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_TEMPERATURE)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_HUMIDITY) {
                    // The relative humidity sensor follows the common pattern, with the buffer
                    // mBuffer_SensorValue_Humidity.
                    mHumiditySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                    if (mHumiditySensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager.registerListener(mSensorListener, mHumiditySensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-Humidity, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HUMIDITY)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mHumiditySensor);
                        mHumiditySensor = null;
                        mBuffer_SensorValue_Humidity = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-Humidity");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HUMIDITY)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GRIP) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_GRIP");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GRIP_WIFI) {
                    // Default sensor of numeric type 65575. Its events land in
                    // mBuffer_SensorValue_Grip_Wifi because the main listener has no sub name set.
                    // The flag it updates is the ID_MANAGER_GRIP slot.
                    mGripSensor = mSensorManager.getDefaultSensor(65575);
                    if (mGripSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager.registerListener(mSensorListener, mGripSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mGripSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GRIP)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mGripSensor);
                        mGripSensor = null;
                        mBuffer_SensorValue_Grip_Wifi = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mGripSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GRIP)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GRIP_WIFI_SUB) {
                    List<Sensor> sensorList;
                    // Takes the second sensor of type 65575 from the list. With fewer than two,
                    // mGripSensor keeps its previous value, which is null unless an earlier
                    // GRIP_WIFI entry set it on this instance.
                    sensorList = mSensorManager.getSensorList(65575);

                    if (sensorList == null) {
                        return false;
                    } else {
                        if (sensorList.size() >= 2) {
                            mGripSensor = sensorList.get(1);
                        }
                    }

                    if (mGripSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        // The name is stored before registering, so even the first event delivered
                        // to this listener already goes to the sub buffer.
                        mSensorListenerSub.setNameGripSensorSub(mGripSensor.getName());
                        boolean mReturn = mSensorManager.registerListener(mSensorListenerSub, mGripSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mGripSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            // Shares the ID_MANAGER_GRIP flag with the GRIP_WIFI path, so turning
                            // either one off clears the flag for both.
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GRIP)] = true;
                        }
                    } else {
                        // Unregisters only from the sub listener. A registration of the main
                        // listener for the default grip sensor is not affected.
                        mSensorManager.unregisterListener(mSensorListenerSub, mGripSensor);
                        mGripSensor = null;
                        mBuffer_SensorValue_Grip_Sub = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mGripSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_GRIP)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GRIP_SUB) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_GRIP_SUB");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GRIP_SUB2) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_GRIP_SUB2");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_GRIP_SUB3) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_GRIP_SUB3");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_BIO) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_BIO");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_BIO_ALC) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_BIO_ALC");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_BIO_HRM) {
                    FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "Cannot use this function - ID_MANAGER_BIO_HRM");
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_HRM_RAW) {
                    // The raw HRM paths use numeric types 69682, 69683 and 69684, and
                    // onSensorChanged matches the same numbers. Changing a number on one side only
                    // would send those events to the default case.
                    mHrmRawSensor = mSensorManager.getDefaultSensor(69682);
                    if (mHrmRawSensor == null) {
                        return false;
                    }

                    if (sensorOn) {

                        boolean mReturn = mSensorManager.registerListener(mSensorListener, mHrmRawSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mHrmRawSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HRM_RAW)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mHrmRawSensor);
                        // The buffer is nulled before the handle is cleared. Either order gives
                        // the same result because the listener is already unregistered.
                        mBuffer_SensorValue_Hrm_Raw = null;
                        mHrmRawSensor = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mHrmRawSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HRM_RAW)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_HRM_RAW_FAC) {
                    mHrmRawFacSensor = mSensorManager.getDefaultSensor(69683);
                    if (mHrmRawFacSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager.registerListener(mSensorListener, mHrmRawFacSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mHrmRawFacSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HRM_RAW_FAC)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mHrmRawFacSensor);
                        mBuffer_SensorValue_Hrm_Raw_Fac = null;
                        mHrmRawFacSensor = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mHrmRawFacSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HRM_RAW_FAC)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_HRM_RAW_FAC2) {
                    mHrmRawFac2Sensor = mSensorManager.getDefaultSensor(69684);
                    if (mHrmRawFac2Sensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager.registerListener(mSensorListener, mHrmRawFac2Sensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mHrmRawFac2Sensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HRM_RAW_FAC2)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mHrmRawFac2Sensor);
                        mBuffer_SensorValue_Hrm_Raw_Fac2 = null;
                        mHrmRawFac2Sensor = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mHrmRawFac2Sensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_HRM_RAW_FAC2)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_BIA) {
                    // The BIA (69680) and ECG (69669) paths also use numeric types that must match
                    // the cases in onSensorChanged.
                    mBIASensor = mSensorManager.getDefaultSensor(69680);
                    if (mBIASensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager
                                .registerListener(mSensorListener, mBIASensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mBIASensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_BIA)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mBIASensor);
                        mBIASensor = null;
                        mBuffer_SensorValue_Bia = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mBIASensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_BIA)] = false;
                    }
                } else if (sensorID[j] == ModuleSensor.ID_MANAGER_ECG) {
                    mECGSensor = mSensorManager.getDefaultSensor(69669);
                    if (mECGSensor == null) {
                        return false;
                    }

                    if (sensorOn) {
                        boolean mReturn = mSensorManager
                                .registerListener(mSensorListener, mECGSensor, SensorManager.SENSOR_DELAY_UI);
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "register-mECGSensor, mReturn : " + mReturn);
                        if (mReturn) {
                            mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ECG)] = true;
                        }
                    } else {
                        mSensorManager.unregisterListener(mSensorListener, mECGSensor);
                        mECGSensor = null;
                        mBuffer_SensorValue_ECG = null;
                        FtUtil.log_d(CLASS_NAME, CLASS_NAME, "unregister-mECGSensor");
                        mSensorOn[ConverterID(ModuleSensor.ID_MANAGER_ECG)] = false;
                    }
                } else {
                    // Any ID outside this chain stops the loop with false after logging the raw
                    // ID. Later entries are not handled.
                    FtUtil.log_d(CLASS_NAME, "turnOnOffSensor", "unregistered-ETC(ModuleSensor ID) : " + sensorID[j]);
                    return false;
                }
            }
            FtUtil.log_i(CLASS_NAME, "turnOnOffSensor", " "
                    + (mSensorOn != null ? Arrays.toString(mSensorOn) : "null"));
            // The loop finished every entry. returnValue is never changed from true, so this
            // returns true.
            return returnValue;
        } else {
            FtUtil.log_e(CLASS_NAME, "turnOnOffSensor", "SensorManager null !!!");
            return false;
        }
    }

    /**
     * Precondition: sensorID must be an ID that ConverterID knows. Otherwise the index is -1 and
     * the array access throws ArrayIndexOutOfBoundsException.
     */
    public boolean isSensorOn(int sensorID) {
        int sensorOnArrayIndex = ConverterID(sensorID);
        FtUtil.log_i(CLASS_NAME, "isSensorOn", "sensorOnArrayIndex[" + sensorOnArrayIndex + "]is " + mSensorOn[sensorOnArrayIndex]);
        return mSensorOn[sensorOnArrayIndex];
    }

    /**
     * Decides from buffered data, not from flags. The barometer needs a non-zero first value, the
     * magnetic ID and every magnetic sub-item ID only need a buffer, and the accelerometers need
     * any non-zero axis. Example: an accelerometer buffer {0, 0, 9.8} is ready, but {0, 0, 0} is
     * not. Every other ID logs and returns false.
     */
    public boolean isSensorReady(int SensorID) {
        boolean result = false;

        if (SensorID == ModuleSensor.ID_MANAGER_BAROMETER && mBuffer_SensorValue_Barometer != null
                && mBuffer_SensorValue_Barometer.length > 0 && mBuffer_SensorValue_Barometer[0] != 0) {
            result = true;
        } else if ((SensorID == ModuleSensor.ID_MANAGER_MAGNETIC || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_POWER_ON
                || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_STATUS || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_TEMPERATURE
                || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_DAC || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_ADC
                || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_SELF || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_OFFSETH
                || SensorID == ModuleSensor.ID_MANAGER_MAGNETIC_POWER_OFF) && mBuffer_SensorValue_Magnetic != null) {
            result = true;
        } else if (SensorID == ModuleSensor.ID_MANAGER_ACCELEROMETER && mBuffer_SensorValue_Accelerometer != null) {
            // Stops at the first non-zero axis. An empty array leaves the result false.
            for (int i = 0; i < mBuffer_SensorValue_Accelerometer.length; i++) {
                if (mBuffer_SensorValue_Accelerometer[i] != 0) {
                    result = true;
                    break;
                }
            }
        } else if (SensorID == ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER && mBuffer_SensorValue_Accelerometer_sub != null) {
            for (int i = 0; i < mBuffer_SensorValue_Accelerometer_sub.length; i++) {
                if (mBuffer_SensorValue_Accelerometer_sub[i] != 0) {
                    result = true;
                    break;
                }
            }
        } else {
            // The index is used only for the log message, but an ID unknown to ConverterID still
            // throws here.
            int sensorOnArrayIndex = ConverterID(SensorID);
            FtUtil.log_e(CLASS_NAME, "isSensorReady", "Not support Sensor ID [" + sensorOnArrayIndex + "] is " + mSensorOn[sensorOnArrayIndex]);
        }
        FtUtil.log_i(CLASS_NAME, "isSensorReady", "result[" + SensorID + "] is " + (result ? "ready" : "not yet"));
        return result;
    }

    /**
     * Returns the shared array itself, not a copy. It is null before the first event and after
     * turn-off. Logging runs only when ModuleSensor.LOG_LEVEL is at most Log.DEBUG.
     */
    public float[] returnAccelermeter() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnAccelermeter", dataCheck(mBuffer_SensorValue_Accelerometer));
        }
        return mBuffer_SensorValue_Accelerometer;
    }

    public float[] returnSubAccelermeter() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnSubAccelermeter", dataCheck(mBuffer_SensorValue_Accelerometer_sub));
        }
        return mBuffer_SensorValue_Accelerometer_sub;
    }

    public float[] returnBarometer() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnBarometer", dataCheck(mBuffer_SensorValue_Barometer));
        }
        return mBuffer_SensorValue_Barometer;
    }

    public float[] returnGyro() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnGyro", dataCheck(mBuffer_SensorValue_Gyro));
        }
        return mBuffer_SensorValue_Gyro;
    }

    /**
     * Always returns the constant 1. No sensor is read.
     */
    public int returnGyroPower() {
        return 1;
    }

    public float[] returnLight() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnLight", dataCheck(mBuffer_SensorValue_Light));
        }
        return mBuffer_SensorValue_Light;
    }

    public float[] returnLightCCT() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnLightCCT", dataCheck(mBuffer_SensorValue_Light_CCT));
        }
        return mBuffer_SensorValue_Light_CCT;
    }

    public float[] returnMagnetic() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnMagnetic", dataCheck(mBuffer_SensorValue_Magnetic));
        }
        return mBuffer_SensorValue_Magnetic;
    }

    public float[] returnProximity() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnProximity", dataCheck(mBuffer_SensorValue_Proximity));
        }
        return mBuffer_SensorValue_Proximity;
    }

    public float[] returnIrisProximity() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnIrisProximity", dataCheck(mBuffer_SensorValue_IrisProximity));
        }
        return mBuffer_SensorValue_IrisProximity;
    }

    public float[] returnTemperature() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnTemperature", dataCheck(mBuffer_SensorValue_Temperature));
        }
        return mBuffer_SensorValue_Temperature;
    }

    public float[] returnHumidity() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnHumidity", dataCheck(mBuffer_SensorValue_Humidity));
        }
        return mBuffer_SensorValue_Humidity;
    }

    public float[] returnBio() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnBio", dataCheck(mBuffer_SensorValue_Bio));
        }
        return mBuffer_SensorValue_Bio;
    }

    public float[] returnBioAlc() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnBioAlc", dataCheck(mBuffer_SensorValue_Bio_Alc));
        }
        return mBuffer_SensorValue_Bio_Alc;
    }

    public float[] returnHrm() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnHrm", dataCheck(mBuffer_SensorValue_Hrm));
        }
        return mBuffer_SensorValue_Hrm;
    }

    public float[] returnGrip() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnGrip", dataCheck(mBuffer_SensorValue_Grip));
        }
        return mBuffer_SensorValue_Grip;
    }

    /**
     * Filled by main-listener events of type 65575, and by sub-listener events of that type whose
     * sensor name differs from the stored sub name.
     */
    public float[] returnGrip_Wifi() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnGrip_Wifi", dataCheck(mBuffer_SensorValue_Grip_Wifi));
        }
        return mBuffer_SensorValue_Grip_Wifi;
    }

    /**
     * Filled only by the sub listener, for events whose sensor name matches the name stored
     * through setNameGripSensorSub.
     */
    public float[] returnGrip_Sub() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnGrip_Sub", dataCheck(mBuffer_SensorValue_Grip_Sub));
        }
        return mBuffer_SensorValue_Grip_Sub;
    }

    public float[] returnGrip_Sub2() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnGrip_Sub2", dataCheck(mBuffer_SensorValue_Grip_Sub2));
        }
        return mBuffer_SensorValue_Grip_Sub2;
    }

    public float[] returnGrip_Sub3() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnGrip_Sub3", dataCheck(mBuffer_SensorValue_Grip_Sub3));
        }
        return mBuffer_SensorValue_Grip_Sub3;
    }

    public float[] returnBIA() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnBIA", dataCheck(mBuffer_SensorValue_Bia));
        }
        return mBuffer_SensorValue_Bia;
    }

    public float[] returnHrmRaw() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnHrmRaw", dataCheck(mBuffer_SensorValue_Hrm_Raw));
        }
        return mBuffer_SensorValue_Hrm_Raw;
    }

    public float[] returnHrmRawFac() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnHrmRawFac", dataCheck(mBuffer_SensorValue_Hrm_Raw_Fac));
        }
        return mBuffer_SensorValue_Hrm_Raw_Fac;
    }

    public float[] returnHrmRawFac2() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnHrmRawFac", dataCheck(mBuffer_SensorValue_Hrm_Raw_Fac2));
        }
        return mBuffer_SensorValue_Hrm_Raw_Fac2;
    }

    public float[] returnECG() {
        if (ModuleSensor.LOG_LEVEL <= Log.DEBUG) {
            FtUtil.log_i(CLASS_NAME, "returnECG", dataCheck(mBuffer_SensorValue_ECG));
        }
        return mBuffer_SensorValue_ECG;
    }

    /**
     * Result holder for the magnetic expansion methods. Only the array for the requested item is
     * allocated; the others stay null. mReturnValue keeps its default of 0.
     */
    public static class MagneticExpansionData {

        public int mReturnValue;
        public String[] mPowerOn = null;
        public String[] mPowerOff = null;
        public String[] mStatus = null;
        public String[] mTemperature = null;
        public String[] mDAC = null;
        public String[] mADC = null;
        public String[] mADC2 = null;
        public String[] mSelf = null;
        public String[] mOffset_H = null;
    }

    /**
     * Builds the result for one item chosen by getNumberIndex, without reading any sensor. Slot 0
     * of the item's array is "OK" when mReturnValue is non-negative, which holds because it is 0;
     * the numeric slots come from retArr. Example: MAGNETIC_DATA_NUMBER_DAC (4) gives mDAC =
     * {"OK", "0", "0", "0"}. An unmatched index, such as 8, returns an object with every array
     * null.
     */
    public MagneticExpansionData returnMagneticExpansion_Alps(int getNumberIndex) {
        int sensorID[] = new int[3];
        // retArr is never filled here, so the reported values are always zero
        int retArr[] = new int[3];

        MagneticExpansionData data = new MagneticExpansionData();

        switch (getNumberIndex) {
            case MAGNETIC_DATA_NUMBER_POWER_ON:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;

                // Power on and power off carry a two-slot pass/fail pair: "OK" with "1", or "NG"
                // with "0".
                data.mPowerOn = new String[2];
                if (data.mReturnValue >= 0) {
                    data.mPowerOn[0] = "OK";
                    data.mPowerOn[1] = "1";
                } else {
                    data.mPowerOn[0] = "NG";
                    data.mPowerOn[1] = "0";
                }
                break;
            case MAGNETIC_DATA_NUMBER_POWER_OFF:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_OFF;

                data.mPowerOff = new String[2];
                if (data.mReturnValue >= 0) {
                    data.mPowerOff[0] = "OK";
                    data.mPowerOff[1] = "1";
                } else {
                    data.mPowerOff[0] = "NG";
                    data.mPowerOff[1] = "0";
                }
                break;
            case MAGNETIC_DATA_NUMBER_STATUS:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;

                data.mStatus = new String[2];
                if (data.mReturnValue >= 0) {
                    data.mStatus[0] = "OK";
                } else {
                    data.mStatus[0] = "NG";
                }
                // Status has two slots: the pass/fail word and a single retArr value.
                data.mStatus[1] = String.valueOf(retArr[0]);
                break;
            case MAGNETIC_DATA_NUMBER_DAC:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;

                data.mDAC = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mDAC[0] = "OK";
                } else {
                    data.mDAC[0] = "NG";
                }
                data.mDAC[1] = String.valueOf(retArr[0]);
                data.mDAC[2] = String.valueOf(retArr[1]);
                data.mDAC[3] = String.valueOf(retArr[2]);
                break;
            case MAGNETIC_DATA_NUMBER_ADC:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_ADC;

                data.mADC = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mADC[0] = "OK";
                } else {
                    data.mADC[0] = "NG";
                }
                // ADC fills only slot 1 from retArr. Slots 2 and 3 are fixed at "0".
                data.mADC[1] = String.valueOf(retArr[0]);
                data.mADC[2] = "0";
                data.mADC[3] = "0";
                break;
            case MAGNETIC_DATA_NUMBER_SELF:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_ADC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_SELF;

                data.mSelf = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mSelf[0] = "OK";
                } else {
                    data.mSelf[0] = "NG";
                }
                data.mSelf[1] = String.valueOf(retArr[0]);
                data.mSelf[2] = String.valueOf(retArr[1]);
                data.mSelf[3] = String.valueOf(retArr[2]);
                break;
            case MAGNETIC_DATA_NUMBER_OFFSET_H:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_ADC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_SELF;
                sensorID[0] = MAGNETIC_DATA_NUMBER_OFFSET_H;

                data.mOffset_H = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mOffset_H[0] = "OK";
                } else {
                    data.mOffset_H[0] = "NG";
                }
                data.mOffset_H[1] = String.valueOf(retArr[0]);
                data.mOffset_H[2] = String.valueOf(retArr[1]);
                data.mOffset_H[3] = String.valueOf(retArr[2]);
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Builds the same arrays, case by case, as the method above, with the same selectors and the
     * same zero values from retArr. Example: MAGNETIC_DATA_NUMBER_POWER_ON (1) gives mPowerOn =
     * {"OK", "1"}.
     */
    public MagneticExpansionData returnMagneticExpansion_STMicro(int getNumberIndex) {
        int sensorID[] = new int[3];
        // retArr is never filled here, so the reported values are always zero
        int retArr[] = new int[3];

        MagneticExpansionData data = new MagneticExpansionData();

        switch (getNumberIndex) {
            case MAGNETIC_DATA_NUMBER_POWER_ON:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                data.mPowerOn = new String[2];
                if (data.mReturnValue >= 0) {
                    data.mPowerOn[0] = "OK";
                    data.mPowerOn[1] = "1";
                } else {
                    data.mPowerOn[0] = "NG";
                    data.mPowerOn[1] = "0";
                }
                break;
            case MAGNETIC_DATA_NUMBER_POWER_OFF:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_OFF;

                data.mPowerOff = new String[2];
                if (data.mReturnValue >= 0) {
                    data.mPowerOff[0] = "OK";
                    data.mPowerOff[1] = "1";
                } else {
                    data.mPowerOff[0] = "NG";
                    data.mPowerOff[1] = "0";
                }
                break;
            case MAGNETIC_DATA_NUMBER_STATUS:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;

                data.mStatus = new String[2];
                if (data.mReturnValue >= 0) {
                    data.mStatus[0] = "OK";
                } else {
                    data.mStatus[0] = "NG";
                }
                data.mStatus[1] = String.valueOf(retArr[0]);
                break;
            case MAGNETIC_DATA_NUMBER_DAC:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;

                data.mDAC = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mDAC[0] = "OK";
                } else {
                    data.mDAC[0] = "NG";
                }
                data.mDAC[1] = String.valueOf(retArr[0]);
                data.mDAC[2] = String.valueOf(retArr[1]);
                data.mDAC[3] = String.valueOf(retArr[2]);
                break;
            case MAGNETIC_DATA_NUMBER_ADC:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_ADC;

                data.mADC = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mADC[0] = "OK";
                } else {
                    data.mADC[0] = "NG";
                }
                data.mADC[1] = String.valueOf(retArr[0]);
                data.mADC[2] = "0";
                data.mADC[3] = "0";
                break;
            case MAGNETIC_DATA_NUMBER_SELF:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_ADC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_SELF;

                data.mSelf = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mSelf[0] = "OK";
                } else {
                    data.mSelf[0] = "NG";
                }
                data.mSelf[1] = String.valueOf(retArr[0]);
                data.mSelf[2] = String.valueOf(retArr[1]);
                data.mSelf[3] = String.valueOf(retArr[2]);
                break;
            case MAGNETIC_DATA_NUMBER_OFFSET_H:
                sensorID[0] = MAGNETIC_DATA_NUMBER_POWER_ON;
                sensorID[0] = MAGNETIC_DATA_NUMBER_STATUS;
                sensorID[0] = MAGNETIC_DATA_NUMBER_DAC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_ADC;
                sensorID[0] = MAGNETIC_DATA_NUMBER_SELF;
                sensorID[0] = MAGNETIC_DATA_NUMBER_OFFSET_H;

                data.mOffset_H = new String[4];
                if (data.mReturnValue >= 0) {
                    data.mOffset_H[0] = "OK";
                } else {
                    data.mOffset_H[0] = "NG";
                }
                data.mOffset_H[1] = String.valueOf(retArr[0]);
                data.mOffset_H[2] = String.valueOf(retArr[1]);
                data.mOffset_H[3] = String.valueOf(retArr[2]);
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Static nested class, so it holds no reference to a manager instance and writes directly into
     * the static buffers. Its only per-object state is the stored grip names, and only
     * nameGripSensorSub is read, to steer type-65575 events.
     */
    private static class SensorListener implements SensorEventListener {

        private String nameGripSensor = null;
        private String nameGripSensorSub = null;
        private String nameGripSensorSub2 = null;
        private String nameGripSensorSub3 = null;

        SensorListener() {
            FtUtil.log_i(CLASS_NAME, "SensorListener", "NEW");
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Dispatch is by sensor type, so for every type except 65575 both listener objects
            // write the same buffers.
            int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Values are cloned because the framework may reuse the event object and its
                    // array once this callback returns. The fresh array also leaves arrays already
                    // given to callers unchanged.
                    mBuffer_SensorValue_Accelerometer = event.values.clone();
                    break;
                case Sensor.TYPE_PRESSURE:
                    mBuffer_SensorValue_Barometer = event.values.clone();
                    FtUtil.log_i(CLASS_NAME, "onSensorChanged-TYPE_PRESSURE",
                            mBuffer_SensorValue_Barometer != null ? Arrays.toString(mBuffer_SensorValue_Barometer) : "null");
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    mBuffer_SensorValue_Gyro = event.values.clone();
                    break;
                case Sensor.TYPE_LIGHT:
                    mBuffer_SensorValue_Light = event.values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mBuffer_SensorValue_Magnetic = event.values.clone();
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    mBuffer_SensorValue_Humidity = event.values.clone();
                    break;
                case 69680:
                    mBuffer_SensorValue_Bia = event.values.clone();
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    mBuffer_SensorValue_Temperature = event.values.clone();
                    break;
                case Sensor.TYPE_PROXIMITY:
                    mBuffer_SensorValue_Proximity = event.values.clone();
                    break;
                case 65575:
                    // Events from the sensor whose name matches the stored sub name go to the sub
                    // buffer. All other events of this type, including every event on a listener
                    // with no name set, go to the Grip_Wifi buffer.
                    if (nameGripSensorSub != null && nameGripSensorSub.equals(event.sensor.getName())) {
                        mBuffer_SensorValue_Grip_Sub = event.values.clone();
                    } else {
                        mBuffer_SensorValue_Grip_Wifi = event.values.clone();
                    }
                    break;
                case 69682:
                    mBuffer_SensorValue_Hrm_Raw = event.values.clone();
                    break;
                case 69683:
                    mBuffer_SensorValue_Hrm_Raw_Fac = event.values.clone();
                    break;
                case 69684:
                    mBuffer_SensorValue_Hrm_Raw_Fac2 = event.values.clone();
                    break;
                case 69669:
                    mBuffer_SensorValue_ECG = event.values.clone();
                    break;
                default:
                    // Unlisted types are logged and their values are dropped, so their buffers
                    // stay as they were.
                    FtUtil.log_e(CLASS_NAME, "onSensorChanged", "Cannot use this function - switch case default");
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * @param nameGripSensor the nameGripSensor to set
         */
        public void setNameGripSensor(String nameGripSensor) {
            FtUtil.log_i(CLASS_NAME, "setNameGripSensor", "" + nameGripSensor);
            this.nameGripSensor = nameGripSensor;
        }

        /**
         * @param nameGripSensorSub the nameGripSensorSub to set
         */
        public void setNameGripSensorSub(String nameGripSensorSub) {
            // Must be called before the sub listener is registered. With a null name, every
            // type-65575 event on this listener goes to the Grip_Wifi buffer.
            FtUtil.log_i(CLASS_NAME, "setNameGripSensorSub", "" + nameGripSensorSub);
            this.nameGripSensorSub = nameGripSensorSub;
        }

        /**
         * @param nameGripSensorSub2 the nameGripSensorSub2 to set
         */
        public void setNameGripSensorSub2(String nameGripSensorSub2) {
            FtUtil.log_i(CLASS_NAME, "setNameGripSensorSub2", "" + nameGripSensorSub2);
            this.nameGripSensorSub2 = nameGripSensorSub2;
        }

        /**
         * @param nameGripSensorSub3 the nameGripSensorSub3 to set
         */
        public void setNameGripSensorSub3(String nameGripSensorSub3) {
            FtUtil.log_i(CLASS_NAME, "setNameGripSensorSub3", "" + nameGripSensorSub3);
            this.nameGripSensorSub3 = nameGripSensorSub3;
        }
    }

    /**
     * Maps a ModuleSensor ID to its mSensorOn slot through a chain of comparisons; the first match
     * wins. An unknown ID gives -1, and callers use it as an index without checking. Example:
     * ID_MANAGER_BAROMETER maps to 5 and ID_MANAGER_HRM_RAW_FAC2 maps to 36. The two grip Wi-Fi
     * IDs have no entry, which is why their paths use the GRIP slot.
     */
    private int ConverterID(int ID) {
        int result = -1;
        if (ID == ModuleSensor.ID_MANAGER_ACCELEROMETER) {
            result = SENSOR_ON_ARRAY_INDEX_ACCELEROMETER;
        } else if (ID == ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE) {
            result = SENSOR_ON_ARRAY_INDEX_ACCELEROMETER_N_ANGLE;
        } else if (ID == ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER) {
            result = SENSOR_ON_ARRAY_INDEX_SUB_ACCELEROMETER;
        } else if (ID == ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER_N_ANGLE) {
            result = SENSOR_ON_ARRAY_INDEX_SUB_ACCELEROMETER_N_ANGLE;
        } else if (ID == ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF) {
            result = SENSOR_ON_ARRAY_INDEX_ACCELEROMETER_SELF;
        } else if (ID == ModuleSensor.ID_MANAGER_BAROMETER) {
            result = SENSOR_ON_ARRAY_INDEX_BAROMETER;
        } else if (ID == ModuleSensor.ID_MANAGER_GYRO) {
            result = SENSOR_ON_ARRAY_INDEX_GYRO;
        } else if (ID == ModuleSensor.ID_MANAGER_GYRO_POWER) {
            result = SENSOR_ON_ARRAY_INDEX_GYRO_POWER;
        } else if (ID == ModuleSensor.ID_MANAGER_GYRO_TEMPERATURE) {
            result = SENSOR_ON_ARRAY_INDEX_GYRO_TEMPERATURE;
        } else if (ID == ModuleSensor.ID_MANAGER_LIGHT) {
            result = SENSOR_ON_ARRAY_INDEX_LIGHT;
        } else if (ID == ModuleSensor.ID_MANAGER_LIGHT_CCT) {
            result = SENSOR_ON_ARRAY_INDEX_LIGHT_CCT;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_POWER_ON) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_POWER_ON;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_POWER_OFF) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_POWER_OFF;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_STATUS) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_STATUS;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_TEMPERATURE) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_TEMPERATURE;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_DAC) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_DAC;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_ADC) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_ADC;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_SELF) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_SELF;
        } else if (ID == ModuleSensor.ID_MANAGER_MAGNETIC_OFFSETH) {
            result = SENSOR_ON_ARRAY_INDEX_MAGNETIC_OFFSETH;
        } else if (ID == ModuleSensor.ID_MANAGER_PROXIMITY) {
            result = SENSOR_ON_ARRAY_INDEX_PROXIMITY;
        } else if (ID == ModuleSensor.ID_MANAGER_IRIS_PROXIMITY) {
            result = SENSOR_ON_ARRAY_INDEX_IRIS_PROXIMITY;
        } else if (ID == ModuleSensor.ID_MANAGER_TEMPERATURE) {
            result = SENSOR_ON_ARRAY_INDEX_TEMPERATURE;
        } else if (ID == ModuleSensor.ID_MANAGER_HUMIDITY) {
            result = SENSOR_ON_ARRAY_INDEX_HUMIDITY;
        } else if (ID == ModuleSensor.ID_MANAGER_GRIP) {
            result = SENSOR_ON_ARRAY_INDEX_GRIP;
        } else if (ID == ModuleSensor.ID_MANAGER_GRIP_SUB) {
            result = SENSOR_ON_ARRAY_INDEX_GRIP_SUB;
        } else if (ID == ModuleSensor.ID_MANAGER_GRIP_SUB2) {
            result = SENSOR_ON_ARRAY_INDEX_GRIP_SUB2;
        } else if (ID == ModuleSensor.ID_MANAGER_GRIP_SUB3) {
            result = SENSOR_ON_ARRAY_INDEX_GRIP_SUB3;
        } else if (ID == ModuleSensor.ID_MANAGER_BIO) {
            result = SENSOR_ON_ARRAY_INDEX_BIO;
        } else if (ID == ModuleSensor.ID_MANAGER_BIO_ALC) {
            result = SENSOR_ON_ARRAY_INDEX_BIO_ALC;
        } else if (ID == ModuleSensor.ID_MANAGER_BIO_HRM) {
            result = SENSOR_ON_ARRAY_INDEX_HRM;
        } else if (ID == ModuleSensor.ID_MANAGER_BIA) {
            result = SENSOR_ON_ARRAY_INDEX_BIA;
        } else if (ID == ModuleSensor.ID_MANAGER_ECG) {
            result = SENSOR_ON_ARRAY_INDEX_ECG;
        } else if (ID == ModuleSensor.ID_MANAGER_HRM_RAW) {
            result = SENSOR_ON_ARRAY_INDEX_HRM_RAW;
        } else if (ID == ModuleSensor.ID_MANAGER_HRM_RAW_FAC) {
            result = SENSOR_ON_ARRAY_INDEX_HRM_RAW_FAC;
        } else if (ID == ModuleSensor.ID_MANAGER_HRM_RAW_FAC2) {
            result = SENSOR_ON_ARRAY_INDEX_HRM_RAW_FAC2;
        }
        // Logs each mapping, so every flag read or write leaves a debug line with the ID and its
        // slot.
        FtUtil.log_d(CLASS_NAME, "ConverterID", ID + " => " + result);
        return result;
    }

    /**
     * Joins the values with " , " for the getters' log lines. Example: {1.0f, 2.5f} gives "1.0 ,
     * 2.5"; an empty array gives an empty string, and null gives "Data : null".
     */
    private String dataCheck(float[] data) {
        String log = null;
        if (data != null) {
            log = "";
            for (int i = 0; i < data.length; i++) {
                log = log + data[i];
                // The separator goes only between values, never after the last one.
                if (i < data.length - 1) {
                    log = log + " , ";
                }
            }
        } else {
            log = "Data : null";
        }

        return log;
    }
}
