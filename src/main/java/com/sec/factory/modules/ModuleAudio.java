package com.sec.factory.modules;

import android.content.Context;

public class ModuleAudio extends ModuleObject {
    private static final String CLASS_NAME = "ModuleAudio";
    private static ModuleAudio mInstance = null;

    private ModuleAudio(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleAudio instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleAudio(context);
        }
        return mInstance;
    }
}
