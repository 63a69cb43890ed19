package com.sec.factory.modules;

import android.content.Context;

public class ModuleTouchScreen extends ModuleObject {
    private static final String CLASS_NAME = "ModuleTouchScreen";
    private static ModuleTouchScreen mInstance = null;

    private ModuleTouchScreen(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleTouchScreen instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleTouchScreen(context);
        }
        return mInstance;
    }
}
