package com.sec.factory.modules;

import android.content.Context;

/**
 * Base of the modules: the context they reach the device through, and their name for the log.
 */
public class ModuleObject {
    protected Context mContext;
    protected String mClassName;

    protected ModuleObject(Context context, String className) {
        mContext = context;
        mClassName = className;
    }
}
