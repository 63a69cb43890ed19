package com.sec.factory.modules;

import android.content.Context;

public class ModuleSensor extends ModuleObject {
    private static final String CLASS_NAME = "ModuleSensor";
    private static ModuleSensor mInstance = null;

    private ModuleSensor(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleSensor instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleSensor(context);
        }
        return mInstance;
    }
}
