package com.samsung.android.sec_platform_library;

import android.content.Context;
import android.os.Message;

import com.sec.factory.support.FtUtil;

/**
 * Stand-in for the vendor platform library's link to the radio (RIL). This host has no modem: a
 * raw OEM request is taken as done and its reply message is sent back with the request in it.
 */
public class FactoryPhone {
    private static final String CLASS_NAME = "FactoryPhone";

    public FactoryPhone(Context context) {
        FtUtil.log_d(CLASS_NAME, "FactoryPhone", "connected");
    }

    public void invokeOemRilRequestRaw(byte[] request, Message response) {
        FtUtil.log_d(CLASS_NAME, "invokeOemRilRequestRaw", "length " + request.length);
        response.getData().putByteArray("request", request);
        response.sendToTarget();
    }

    public void disconnectFromRilService() {
        FtUtil.log_d(CLASS_NAME, "disconnectFromRilService", "disconnected");
    }
}
