package com.sec.factory.modules;

import android.content.Context;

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
}
