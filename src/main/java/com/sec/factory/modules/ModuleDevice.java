package com.sec.factory.modules;

import android.content.Context;

import com.sec.xmldata.support.Support;

public class ModuleDevice extends ModuleObject {
    private static final String CLASS_NAME = "ModuleDevice";
    private static ModuleDevice mInstance = null;

    private ModuleDevice(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleDevice instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleDevice(context);
        }
        return mInstance;
    }

    // Sensor jobs (issue 4)
    // ==========================================================
    public static final int LPA_MODE_DISABLE = 0;
    public static final int LPA_MODE_ENABLE = 1;

    /**
     * Low-power audio mode on the node (LPA_MODE_ENABLE or LPA_MODE_DISABLE).
     */
    public boolean setLPAmode(int mode) {
        return Support.Kernel.write("LPA_MODE", String.valueOf(mode));
    }

    /**
     * Asks the sensor hub MCU to run its self test.
     */
    public boolean startSensorHubTest() {
        return Support.Kernel.write("SENSORHUB_MCU_TEST", "1");
    }

    /**
     * The sensor hub's last self test as "name,selftest,int", e.g. "STM32F410,OK,OK"; null when
     * the node is missing.
     */
    public String readSensorHubResult() {
        return Support.Kernel.read("SENSORHUB_MCU_RESULT");
    }
}
