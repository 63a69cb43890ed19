/*
 * Reads or sets the DEBUG_LEVEL property. The set form maps the digit n to the name at index n,
 * and the answer reports whether the property could be written.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

/**
 * Debug level: 0,0 reads it (LOW, MID or HIGH); 1,n sets level n (0 LOW, 1 MID, 2 HIGH).
 */
public class AtDebugLvC extends AtCommandHandler {
    /**
     * The array index is the digit of the set command, so the order must stay LOW, MID, HIGH.
     */
    private static final String[] LEVELS = { "LOW", "MID", "HIGH" };

    public AtDebugLvC(Context context) {
        super(context);
        CMD_NAME = "DEBUGLVC";
        CLASS_NAME = "AtDebugLvC";
        NUM_ARGS = 2;
    }

    public AtDebugLvC(Context context, ResponseWriter writer, int commandType) {
        this(context);
        this.writer = writer;
        mCommandType = commandType;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        // With command type 1, the command line is echoed before it is handled.
        if (mCommandType == 1) {
            writer.write(echoString(argu));
        }

        if (checkArgu(argu, new String[] { "0", "0" })) {
            // The property value is returned as it is read, without checking it against LEVELS.
            String level = Support.Properties.get("DEBUG_LEVEL");
            FtUtil.log_d(CLASS_NAME, "handleCommand", "debug level : " + level);
            return responseString(argu[0], level);
        }

        // Tries "1,0", "1,1" and "1,2". For example, "1,2" matches at i = 2 and sets HIGH; "1,3"
        // matches nothing and gets NA.
        for (int i = 0; i < LEVELS.length; i++) {
            if (checkArgu(argu, new String[] { "1", String.valueOf(i) })) {
                return Support.Properties.set("DEBUG_LEVEL", LEVELS[i])
                        ? responseOK(argu[0]) : responseNG(argu[0]);
            }
        }

        return responseNA();
    }
}
