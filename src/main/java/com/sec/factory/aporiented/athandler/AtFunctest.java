/*
 * Reads or writes one NV byte, chosen by argu[1] as an integer index, and answers at once: argu[0]
 * picks read or write, and argu[2] is the value to write.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.xmldata.support.NVAccessor;

/**
 * Results of the function tests, one factory NV item each ('P' pass, 'F' fail, 'N' not tested,
 * 'E' error): FUNCTEST=1,INDEX,0 reads one, FUNCTEST=0,INDEX,RESULT writes one.
 */
public class AtFunctest extends AtCommandHandler {
    public AtFunctest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "FUNCTEST";
        CLASS_NAME = "AtFunctest";
        NUM_ARGS = 3;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        try {
            if (checkArgu(argu, new String[] {"1"})) {
                // The stored byte is sent as a one-character string, e.g. 'P' answers "P".
                return responseString(argu[0], String.valueOf((char) NVAccessor.getNV(Integer.parseInt(argu[1]))));
            } else if (checkArgu(argu, new String[] {"0"}) && argu[2].length() == 1) {
                return NVAccessor.setNV(Integer.parseInt(argu[1]), (byte) argu[2].charAt(0))
                        ? responseOK(argu[0]) : responseNG(argu[0]);
            }
        } catch (NumberFormatException e) {
            // A non-numeric index answers NG.
            return responseNG(argu[0]);
        }
        return responseNA();
    }
}
