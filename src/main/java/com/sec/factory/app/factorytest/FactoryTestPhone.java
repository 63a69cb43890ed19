package com.sec.factory.app.factorytest;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.NVAccessor;

/**
 * The phone side of the factory test items: their results go to the factory NV items.
 */
public class FactoryTestPhone {
    private static final String CLASS_NAME = "FactoryTestPhone";
    private Context mContext;

    public FactoryTestPhone(Context context) {
        mContext = context;
    }

    /**
     * The NV items are kept by NVAccessor, so there is no remote service to wait for.
     */
    public void bindSecPhoneService() {
        FtUtil.log_d(CLASS_NAME, "bindSecPhoneService", mContext.getPackageName());
    }

    public boolean updateNVItem(int key, byte result) {
        FtUtil.log_i(CLASS_NAME, "updateNVItem", "key : " + key + ", result : " + (char) result);
        return NVAccessor.setNV(key, result);
    }
}
