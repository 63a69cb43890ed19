package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.support.FtUtil;

/**
 * Handles GYROSCOP: the gyroscope (rad/s per axis). "0,0" switches it on, "0,1" off (OK when it
 * reads back off), "1,0" answers its reading, the values joined by commas.
 */
public class AtGyroscop extends AtCommandHandler {
    private final int[] mSensorID;
    /**
     * The id whose state tells whether the sensor is on.
     */
    private final int mStateID;

    public AtGyroscop(Context context) {
        this(context, "GYROSCOP", "AtGyroscop", ModuleSensor.ID_MANAGER_GYRO, ModuleSensor.ID_MANAGER_GYRO);
    }

    /**
     * The same commands for another sensor: sensorID switches it and gives its data.
     */
    protected AtGyroscop(Context context, String cmdName, String className, int sensorID, int stateID) {
        super(context);
        CMD_NAME = cmdName;
        CLASS_NAME = className;
        NUM_ARGS = 2;
        mSensorID = new int[]{sensorID};
        mStateID = stateID;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        if (checkArgu(argu, new String[]{"0", "0"})) {
            mModuleSensor.SensorOn(mSensorID);
            return mModuleSensor.isSensorOn(mStateID) ? responseOK(argu[0]) : responseNG(argu[0]);
        } else if (checkArgu(argu, new String[]{"0", "1"})) {
            mModuleSensor.SensorOff(mSensorID);
            return mModuleSensor.isSensorOn(mStateID) ? responseNG(argu[0]) : responseOK(argu[0]);
        } else if (checkArgu(argu, new String[]{"1", "0"})) {
            if (!mModuleSensor.isSensorOn(mStateID)) {
                return responseNG(argu[0]);
            }
            // The first sample may take a moment after switching on: up to 1 s in 100 ms steps.
            String[] data = mModuleSensor.getData(mSensorID[0]);
            for (int i = 0; data == null && i < 10; i++) {
                FtUtil.Sleep.sleep(100);
                data = mModuleSensor.getData(mSensorID[0]);
            }
            if (data == null) {
                return responseNG(argu[0]);
            }
            String value = data[2];
            for (int i = 3; i <= Integer.parseInt(data[0]); i++) {
                value += "," + data[i];
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", "value = " + value);
            return responseString(argu[0], value);
        }
        return responseNA();
    }
}
