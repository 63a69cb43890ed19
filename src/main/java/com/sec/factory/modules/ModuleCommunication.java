package com.sec.factory.modules;

import android.content.Context;

public class ModuleCommunication extends ModuleObject {
    private static final String CLASS_NAME = "ModuleCommunication";
    private static ModuleCommunication mInstance = null;

    private ModuleCommunication(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleCommunication instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleCommunication(context);
        }
        return mInstance;
    }
}
