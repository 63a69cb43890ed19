package com.sec.factory.modules;

import android.content.Context;

public class ModuleDFT extends ModuleObject {
    private static final String CLASS_NAME = "ModuleDFT";
    private static ModuleDFT mInstance = null;

    private ModuleDFT(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleDFT instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleDFT(context);
        }
        return mInstance;
    }
}
