/*
 * Handles SERIALNO: 1,0 answers with the serial number from mModuleDevice, or NG when it reads
 * "Unknown"; other arguments or a wrong count get NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

/**
 * Handles AT+SERIALNO: 1,0 reads the device's serial number; NG when it is unset.
 */
public class AtSerialno extends AtCommandHandler {
    public AtSerialno(Context context) {
        super(context);
        CMD_NAME = "SERIALNO";
        CLASS_NAME = "AtSerialno";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String serialNo = mModuleDevice.readSerialNo();
            // Only the exact string "Unknown" counts as unset; any other value is passed to
            // responseString as it is.
            result = "Unknown".equals(serialNo) ? responseNG(argu[0]) : responseString(argu[0], serialNo);
        } else {
            result = responseNA();
        }
        return result;
    }
}
