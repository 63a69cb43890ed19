package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * Handles AT+HWINDICK: 1,0 reads the hardware indicator, the board revision that the kernel reports;
 * NG when the node is missing.
 */
public class AtHwindick extends AtCommandHandler {
    private final String mNodeID;

    public AtHwindick(Context context) {
        this(context, "HWINDICK", "AtHwindick", "HW_REVISION");
    }

    /**
     * The same read for another node.
     */
    protected AtHwindick(Context context, String cmdName, String className, String nodeID) {
        super(context);
        CMD_NAME = cmdName;
        CLASS_NAME = className;
        NUM_ARGS = 2;
        mNodeID = nodeID;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String value = Support.Kernel.read(mNodeID);
            result = value == null ? responseNG(argu[0]) : responseString(argu[0], value);
        } else {
            result = responseNA();
        }
        return result;
    }
}
