package com.sec.factory.modules;

import android.content.Context;
import android.provider.Settings;

import com.sec.xmldata.support.Support;

public class ModuleCommon extends ModuleObject {
    private static final String CLASS_NAME = "ModuleCommon";
    private static ModuleCommon mInstance = null;

    private ModuleCommon(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleCommon instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleCommon(context);
        }
        return mInstance;
    }

    // Sensor jobs (issue 4)
    // ==========================================================
    /**
     * The proximity sensor's current ADC count, as the kernel gives it.
     */
    public String readProxiADC() {
        return Support.Kernel.read("PROXI_SENSOR_ADC");
    }

    /**
     * 1 when the screen turns with the device (auto-rotate on), 0 when not.
     */
    public int getAutoRotateState() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }
}
