/*
 * Answers the ARPCHECK command with the ro.boot.rp system property for arguments 1,0,0, and with
 * responseNA for any other arguments or argument count.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.SystemProperties;

public class AtArpcheck extends AtCommandHandler {

    public AtArpcheck(Context context) {
        super(context);
        CMD_NAME = "ARPCHECK";
        CLASS_NAME = "AtArpcheck";
        NUM_ARGS = 3;
    }

    @Override
    public synchronized String handleCommand(String[] arg) {
        String result = "";

        // Three arguments are required, plus one when STAGE_PARALLEL is set.
        if (arg.length != NUM_ARGS + ((STAGE_PARALLEL) ? 1 : 0)) {
            return responseNA();
        }

        if (checkArgu(arg, new String[]{"1", "0", "0"})) {    // Read ro.boot.rp
            // A missing property yields the default Unknown, which is passed to responseString.
            String rp = SystemProperties.get("ro.boot.rp", "Unknown");
            return responseString(arg[0], rp);
        } else {
            result = responseNA();
        }

        return result;
    }
}
