package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.support.FtUtil;

/**
 * Handles GEOMAGSS: the geomagnetic sensor (uT per axis). "0,0" switches it on, "0,1" off (OK when
 * it reads back off), "1,0" answers its reading, the values joined by commas.
 */
public class AtGeomagss extends AtCommandHandler {
    private final int[] mSensorID = new int[]{ModuleSensor.ID_MANAGER_MAGNETIC};

    public AtGeomagss(Context context) {
        super(context);
        CMD_NAME = "GEOMAGSS";
        CLASS_NAME = "AtGeomagss";
        NUM_ARGS = 2;
    }


    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        if (checkArgu(argu, new String[]{"0", "0"})) {
            mModuleSensor.SensorOn(mSensorID);
            return mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_MAGNETIC) ? responseOK(argu[0]) : responseNG(argu[0]);
        } else if (checkArgu(argu, new String[]{"0", "1"})) {
            mModuleSensor.SensorOff(mSensorID);
            return mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_MAGNETIC) ? responseNG(argu[0]) : responseOK(argu[0]);
        } else if (checkArgu(argu, new String[]{"1", "0"})) {
            if (!mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_MAGNETIC)) {
                return responseNG(argu[0]);
            }
            // The first sample may take a moment after switching on: up to 1 s in 100 ms steps.
            String[] data = mModuleSensor.getData(ModuleSensor.ID_MANAGER_MAGNETIC);
            for (int i = 0; data == null && i < 10; i++) {
                FtUtil.Sleep.sleep(100);
                data = mModuleSensor.getData(ModuleSensor.ID_MANAGER_MAGNETIC);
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
