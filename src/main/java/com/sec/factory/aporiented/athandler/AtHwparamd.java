/*
 * Answers the HWPARAMD command. Only the argument pattern "1,0,2,0" is served: it reads the
 * prototype serial number kernel node and returns its text, or "NONE" when the read gives null or
 * an empty string. Any other pattern, or a wrong argument count, gets NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.xmldata.support.Support;

public class AtHwparamd extends AtCommandHandler {
    private final String NONE = "NONE";

    public AtHwparamd(Context context, ResponseWriter writer) {
        super(context);
        this.CMD_NAME = "HWPARAMD";
        this.CLASS_NAME = "AtHwparamd";
        this.NUM_ARGS = 4;
        this.writer = writer;
    }

    public synchronized String handleCommand(String[] args) {
        String result;
        // Four arguments are expected, or five in the parallel stage.
        if (args.length != (STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS)) {
            result = responseNA();
        } else if (checkArgu(args, new String[]{"1", "0", "2", "0"})) {
            String buyer_serial = Support.Kernel.read("FAC_HW_PART_PROTOTYPE_SERIAL_NO", true);
            if (buyer_serial == null || buyer_serial.equals("")) {
                result = responseString(args[0], NONE);
            } else {
                result = responseString(args[0], buyer_serial);
            }
        } else {
            result = responseNA();
        }
        return result;
    }
}
