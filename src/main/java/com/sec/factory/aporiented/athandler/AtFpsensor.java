/*
 * Handles the FPSENSOR AT command by checking the argument count, logging a dummy entry and
 * answering NA in every case.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;

public class AtFpsensor extends AtCommandHandler {
    private Context mContext;

    public AtFpsensor(Context context) {
        super(context);
        CMD_NAME = "FPSENSOR";
        CLASS_NAME = "AtFpsensor";
        NUM_ARGS = 3;
        this.mContext = context;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        // Expects exactly 3 arguments, or 4 when STAGE_PARALLEL is set; any other count returns NA
        // without logging.
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        FtUtil.log_d(CLASS_NAME, "FPSENSOR DUMMY USER", "Dummy File");
        return responseNA();
    }
}
