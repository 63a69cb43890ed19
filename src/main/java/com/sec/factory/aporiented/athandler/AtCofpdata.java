/*
 * Reads and writes the country and plant production values in kernel-backed storage for the
 * COFPDATA AT command. A read replies "NONE" when the stored value is null. A write accepts only a
 * non-null value of at most 255 characters and replies OK or NG depending on whether the write
 * succeeds. Argument sets that match no pattern leave the response null.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * AT+COFPDATA
 */
public class AtCofpdata extends AtCommandHandler {

    public AtCofpdata(Context context) {
        super(context);
        CMD_NAME = "COFPDATA";
        CLASS_NAME = AtCofpdata.class.getSimpleName();
        NUM_ARGS = 4;
    }

    public synchronized String handleCommand(String[] argv) {
        String response = null;

        if (argv.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argv, new String[]{"1", "0", "0", "0"})) { // get country production
            String otpData = Support.Kernel.read("COUNTRY_PRODUCTION");
            if (otpData == null) {
                otpData = "NONE";
            }
            response = responseString(argv[0], otpData);

        } else if (checkArgu(argv, new String[]{"1", "0", "1", "0"})) { // get plant production
            String otpData = Support.Kernel.read("PLANT_PRODUCTION");
            if (otpData == null) {
                otpData = "NONE";
            }
            response = responseString(argv[0], otpData);

        } else if (checkArgu(argv, new String[]{"2", "0", "0"})) { // set country production
            // For example, a 255-character value goes on to the write, while a 256-character value
            // gets NG without a write being attempted.
            if ((argv[3] == null) || (!(argv[3].length() <= 255))) {
                response = responseNG(argv[0]);
            } else {
                if (Support.Kernel.write("COUNTRY_PRODUCTION", argv[3])) {
                    response = responseOK(argv[0]);
                } else {
                    response = responseNG(argv[0]);
                }
            }

        } else if (checkArgu(argv, new String[]{"2", "0", "1"})) { // set plant production
            if ((argv[3] == null) || (!(argv[3].length() <= 255))) {
                response = responseNG(argv[0]);
            } else {
                if (Support.Kernel.write("PLANT_PRODUCTION", argv[3])) {
                    response = responseOK(argv[0]);
                } else {
                    response = responseNG(argv[0]);
                }
            }
        }

        // There is no final else, so unmatched arguments return null rather than responseNA.
        return response;
    }
}
