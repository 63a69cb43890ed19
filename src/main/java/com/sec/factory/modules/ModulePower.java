package com.sec.factory.modules;

import android.content.Context;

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
}
