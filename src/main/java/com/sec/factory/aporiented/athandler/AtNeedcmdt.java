package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * Whether the device still needs the command (AT) test stage, a flag in the NEED_CMD_TEST node:
 * NEEDCMDT=1,0 reads ON or OFF, NEEDCMDT=0,1 sets it and NEEDCMDT=0,0 clears it.
 */
public class AtNeedcmdt extends AtCommandHandler {
    public AtNeedcmdt(Context context) {
        super(context);
        CMD_NAME = "NEEDCMDT";
        CLASS_NAME = "AtNeedcmdt";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String state = Support.Kernel.read("NEED_CMD_TEST");
            return state == null ? responseNG(argu[0]) : responseString(argu[0], state);
        } else if (checkArgu(argu, new String[] {"0", "1"}) || checkArgu(argu, new String[] {"0", "0"})) {
            String state = "1".equals(argu[1]) ? "ON" : "OFF";
            return Support.Kernel.writeNsync("NEED_CMD_TEST", state) ? responseOK(argu[0]) : responseNG(argu[0]);
        }
        return responseNA();
    }
}
