package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * Handles AT+HWINDICK: 1,0 reads the hardware indicator, the board revision that the kernel reports;
 * NG when the node is missing.
 */
public class AtHwindick extends AtCommandHandler {
    public AtHwindick(Context context) {
        super(context);
        CMD_NAME = "HWINDICK";
        CLASS_NAME = "AtHwindick";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String revision = Support.Kernel.read("HW_REVISION");
            result = revision == null ? responseNG(argu[0]) : responseString(argu[0], revision);
        } else {
            result = responseNA();
        }
        return result;
    }
}
