package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * Handles AT+LDUCCSUM: 1,0 reads the checksum of the LDU (demo unit) image; NG when it is missing.
 */
public class AtLduccsum extends AtCommandHandler {
    public AtLduccsum(Context context) {
        super(context);
        CMD_NAME = "LDUCCSUM";
        CLASS_NAME = "AtLduccsum";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String checksum = Support.Kernel.read("LDU_CHECKSUM");
            result = checksum == null ? responseNG(argu[0]) : responseString(argu[0], checksum);
        } else {
            result = responseNA();
        }
        return result;
    }
}
