package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * Handles AT+RAMSIZEC: 1,0 reads the RAM size, as kept in efs (FactoryTestBroadcastReceiver copies
 * it there) or else as the kernel reports it; NG when neither has it.
 */
public class AtRamsizec extends AtCommandHandler {
    public AtRamsizec(Context context) {
        super(context);
        CMD_NAME = "RAMSIZEC";
        CLASS_NAME = "AtRamsizec";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String ramSize = mModuleCommon.readRamSizeInfo();
            if (ramSize == null || ramSize.length() == 0) {
                ramSize = Support.Kernel.read("DEVICE_RAM_SIZE");
            }
            result = (ramSize == null || ramSize.length() == 0) ? responseNG(argu[0]) : responseString(argu[0], ramSize);
        } else {
            result = responseNA();
        }
        return result;
    }
}
