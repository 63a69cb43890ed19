/*
 * Handles the CONTROLN factory command, which reads or stores the device control number through
 * mModuleDevice. The constructor seeds the CONTROL_NO file with zeros and sets its permissions
 * when it does not exist yet, so later reads find a value. A write joins the arguments after the
 * first two with commas and also copies that string to the HWPARAM_PCB_INFO_PATH node.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;

/**
 * AtControlN is used by SEC factory
 */
public class AtControlN extends AtCommandHandler {
    public AtControlN(Context context) {
        super(context);
        CMD_NAME  = "CONTROLN";
        CLASS_NAME = "AtControlN";
        NUM_ARGS = 2;

        String path = Support.Kernel.getFilePath("CONTROL_NO");
        if(!Support.Kernel.isExistFilePath(path)) {
            mModuleDevice.writeControlNo("0000000000000");
            Support.Kernel.setPermission(path, true, true, true, true, true, false);
        }
    }

    public synchronized String handleCommand(String[] args) {
        String result;

        // Only a lower bound is checked, since a write may carry any number of values after the
        // first two arguments.
        if (args.length < NUM_ARGS) {
            return responseNA();
        }

        if (checkArgu(args, new String[] {"1", "1", "0"})) {
            result = responseString(args[0], mModuleDevice.readControlNo());
        } else if (checkArgu(args, new String[] {"2", "1"})) {
            StringBuilder allControlN = new StringBuilder();
            // Example: args 2,1,AB12,CD34 produce AB12,CD34 once the trailing comma is removed
            // below.
            for (int i = 2; i < args.length; i++) {
                allControlN.append(args[i]).append(",");
            }
            if (allControlN.length() == 0) {
                // Nothing to write: the stored control number is kept.
                return responseNG(args[0]);
            }
            allControlN.deleteCharAt(allControlN.length()-1);
            // A failed control number write returns plain NG; the HWPARAM copy below is attempted
            // either way, and its failure is only logged.
            result = mModuleDevice.writeControlNo(allControlN.toString()) ? responseOK(args[0]) : "NG";
            // save value in HWparam
            if(!Support.Kernel.write("HWPARAM_PCB_INFO_PATH", allControlN.toString()))
                FtUtil.log_e(CLASS_NAME, "setPcbBarcode", "write fail. setPcbBarcode="+allControlN.toString());
        } else {
            result = responseNA();
        }
        return result;
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
