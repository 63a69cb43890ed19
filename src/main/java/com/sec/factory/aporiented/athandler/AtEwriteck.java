package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.xmldata.support.Support;

/**
 * EWRITECK=1,0 checks that the EFS partition takes writes: a value written to the
 * EFS_WRITE_CHECK node must read back the same, and the node is removed afterwards.
 */
public class AtEwriteck extends AtCommandHandler {
    public AtEwriteck(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "EWRITECK";
        CLASS_NAME = "AtEwriteck";
        NUM_ARGS = 2;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String value = mModuleCommon.getTimeToString();
            boolean written = Support.Kernel.writeNsync("EFS_WRITE_CHECK", value)
                    && value.equals(Support.Kernel.read("EFS_WRITE_CHECK"));
            Support.Kernel.deleteFile("EFS_WRITE_CHECK");
            return written ? responseOK(argu[0]) : responseNG(argu[0]);
        }
        return responseNA();
    }
}
