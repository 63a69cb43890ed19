package com.sec.factory.modules;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sec.factory.support.FtUtil;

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

    public void sleepThread(int ms) {
        FtUtil.Sleep.sleep(ms);
    }

    /** Whether the device makes voice calls (a phone rather than a Wi-Fi-only model). */
    public boolean isVoiceCapable() {
        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).isVoiceCapable();
    }
}
