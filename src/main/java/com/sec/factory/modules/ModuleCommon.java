package com.sec.factory.modules;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sec.factory.support.FtUtil;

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

    /**
     * Starts the item of the 15 test (FactoryTestMain) that the id names; false when it can't be
     * started.
     */
    public boolean Request15FunctionTest(int testId) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestMain");
        intent.putExtra("TEST_ID", testId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            FtUtil.log_e(e);
            return false;
        }
    }
}
