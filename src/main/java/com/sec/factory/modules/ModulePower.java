package com.sec.factory.modules;

import android.content.Context;
import android.provider.Settings;

public class ModulePower extends ModuleObject {
    private static final String CLASS_NAME = "ModulePower";
    private static ModulePower mInstance = null;

    private ModulePower(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModulePower instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModulePower(context);
        }
        return mInstance;
    }

    public int getBrightness() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setBrightness(int brightness) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public int getScreenBrightnessMode() {
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void setScreenBrightnessMode(int mode) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }
}
