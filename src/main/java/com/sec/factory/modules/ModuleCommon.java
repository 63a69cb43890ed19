package com.sec.factory.modules;

import android.content.Context;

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
}
