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

    /**
     * The warranty bit that the boot loader reports: "0" while intact, "1" once blown.
     */
    public String checkWarrnatyBit() {
        return Support.Properties.get("WARRANTY_BIT");
    }
}
