/*
 * Handles the TJIGINFO command, which reads or writes jig information through mModuleDevice. The
 * pattern 1,0,0 returns the stored text, falling back to NONE when the read gives null, while a
 * pattern starting 2,0 writes the third argument and answers OK. Any other argument count or
 * pattern yields the NA response.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

public class AtTjiginfo extends AtCommandHandler {


    public AtTjiginfo(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "TJIGINFO";
        CLASS_NAME = "AtTjiginfo";
        NUM_ARGS = 3;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] cmds) {

        FtUtil.log_d(CLASS_NAME, "handleCommand", "cmd length : " + cmds.length);

        String result ="";

        if (cmds.length != (STAGE_PARALLEL ? NUM_ARGS+1 : NUM_ARGS)) {
            result = responseNA();
        } else {
            if(checkArgu(cmds, new String[] {"1", "0", "0"})){ // read the jig additional
                FtUtil.log_d(CLASS_NAME, "Jig Info Read", "");
                String jigInfo = mModuleDevice.readJigInfo();
                if (jigInfo == null) {
                    jigInfo = "NONE";
                }
                result = responseString(cmds[0], jigInfo);
            }else if(checkArgu(cmds, new String[] { "2",  "0" })){ // write to the jig additional
                FtUtil.log_d(CLASS_NAME, "Jig Info Write", "Data : " +cmds[2]);
                // Double quotes are stripped before writing, so an argument sent as "ABC" is
                // stored as ABC.
                String data =  cmds[2].replace("\"", "");
                mModuleDevice.writeJigInfo(data);
                result= responseOK(cmds[0]);
            }else{
                result =  responseNA();
            }
        }
        return result;
    }
}
