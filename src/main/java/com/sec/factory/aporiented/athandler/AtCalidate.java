package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * The calibration date, kept in the CAL_DATE node on models without a modem (whose NV would
 * hold it): CALIDATE=1,0 reads it, CALIDATE=0,DATE writes it.
 */
public class AtCalidate extends AtCommandHandler {
    public AtCalidate(Context context) {
        super(context);
        CMD_NAME = "CALIDATE";
        CLASS_NAME = "AtCalidate";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String date = Support.Kernel.read("CAL_DATE");
            return responseString(argu[0], date == null || date.isEmpty() ? "NONE" : date);
        } else if (checkArgu(argu, new String[] {"0"})) {
            return Support.Kernel.writeNsync("CAL_DATE", argu[1]) ? responseOK(argu[0]) : responseNG(argu[0]);
        }
        return responseNA();
    }
}
