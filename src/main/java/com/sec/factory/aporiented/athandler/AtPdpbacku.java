/*
 * Maps three AT+PDPBACKU forms, backup, delete backup and check backup, onto a request written to
 * the PDP_ACTION property. After a fixed 500 ms the handler reads PDP_LAST_JOB and turns its value
 * into the AT reply. The handler only writes the request and reads the status; the job itself runs
 * wherever that property is acted on. An unknown argument pattern or an unrecognised status gives
 * NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtPdpbacku extends AtCommandHandler {

    public AtPdpbacku(Context context) {
        super(context);
        CMD_NAME = "PDPBACKU";
        CLASS_NAME = "AtPdpbacku";
        NUM_ARGS = 3;
    }

    @Override
    synchronized public String handleCommand(String[] args) {
        String ret = "";
        int numArgs = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;
        if (args.length != numArgs) return responseNA();

        //backup
        if (checkArgu(args, new String[]{"0", "0", "0"})) { //AT+PDPBACKU=0,0,0
            Support.Properties.set("PDP_ACTION", "at_backup_req");
            // There is one fixed pause and no retry: whatever PDP_LAST_JOB holds at that moment is
            // used, even if it was left by an earlier job.
            FtUtil.Sleep.sleep(500);
            String result = Support.Properties.get("PDP_LAST_JOB");
            // Calling equalsIgnoreCase on the literal makes a null result compare false, so a
            // missing property falls through to NA.
            if ("backup_done".equalsIgnoreCase(result)) {
                ret = responseOK(args[0]);
            } else if ("setupwizard".equalsIgnoreCase(result)) {
                ret = responseString(args[0], "NG_SETUPWIZARD");
            } else if ("at_bkup_mkflag_err".equalsIgnoreCase(result)) {
                ret = responseString(args[0], "NG_MKFLAG");
            } else if ("at_bkup_file_err".equalsIgnoreCase(result)) {
                ret = responseString(args[0], "NG_FILE");
            } else {
                ret = responseNA();
            }
        }

        //delete backup
        else if (checkArgu(args, new String[]{"0", "1", "0"})) //AT+PDPBACKU=0,1,0
        {
            Support.Properties.set("PDP_ACTION", "at_remove_bkup");
            FtUtil.Sleep.sleep(500);
            String result = Support.Properties.get("PDP_LAST_JOB");
            // The delete and check successes are the hyphenated "remove-bkup" and "detect-bkup",
            // unlike the underscored error values.
            if ("remove-bkup".equalsIgnoreCase(result)) {
                ret = responseOK(args[0]);
            } else if ("setupwizard".equalsIgnoreCase(result)) {
                ret = responseString(args[0], "NG_SETUPWIZARD");
            } else if ("at_rem_bkup_err".equalsIgnoreCase(result)) {
                ret = responseString(args[0], "NG_ERR");
            } else {
                ret = responseNA();
            }
        }
        // check backup
        else if (checkArgu(args, new String[]{"1", "0", "0"})) //AT+PDPBACKU=1,0,0
        {
            Support.Properties.set("PDP_ACTION", "at_check_bkup");
            FtUtil.Sleep.sleep(500);
            String result = Support.Properties.get("PDP_LAST_JOB");
            if ("detect-bkup".equalsIgnoreCase(result)) {
                // The check command answers ON or OFF rather than OK.
                ret = responseString(args[0], "ON");
            } else if ("check_bkup_err".equalsIgnoreCase(result)) {
                ret = responseString(args[0], "OFF");
            } else {
                ret = responseNA();
            }
        } else
            ret = responseNA();
        return ret;
    }
}
