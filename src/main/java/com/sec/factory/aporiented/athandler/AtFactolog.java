/*
 * Switches FtUtil's copy of log lines on or off. Only "0,1" and "0,0" are accepted; anything else
 * answers NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;

/**
 * FACTOLOG=0,1 starts copying the app's log lines into its log file (FtUtil.out), FACTOLOG=0,0
 * stops it.
 */
public class AtFactolog extends AtCommandHandler {
    public AtFactolog(Context context) {
        super(context);
        CMD_NAME = "FACTOLOG";
        CLASS_NAME = "AtFactolog";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"0", "1"}) || checkArgu(argu, new String[] {"0", "0"})) {
            // Copying is on only when the second argument is "1"; the "0,0" match gives false.
            FtUtil.showFirstLog("1".equals(argu[1]));
            return responseOK(argu[0]);
        }
        return responseNA();
    }
}
