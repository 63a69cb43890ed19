/*
 * Handles BOOTMODE: "0,<mode>" acts on the chosen boot mode, and "1,0" reads back the battery
 * factory mode flag from the BATT_FACTORY_MODE kernel node.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

// +BOOTMODE=0,IB : Boot mode set internal battery. 
// +BOOTMODE=0,OB : Boot mode set outer battery.
// +BOOTMODE=0,DL : Boot mode set download.
// +BOOTMODE=0,LC : Boot mode set leakage current
// +BOOTMODE=1,0  : Check boot mode
public class AtBootmode extends AtCommandHandler {

	public AtBootmode(Context context) {
		super(context);
		CMD_NAME = "BOOTMODE";
		CLASS_NAME = "AtBootmode";
		NUM_ARGS = 2;
	}

	public synchronized String handleCommand(String args[]) {

		String cmdRes = null;

		if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
			return responseNA();
		}

		// Only the first argument is matched here; the mode name in args[1] is compared ignoring
		// case.
		if(checkArgu(args, new String[]{"0"})){

			if(args[1].equalsIgnoreCase("LC")) {
				FtUtil.log_d(CLASS_NAME, "Power Off Leakage Current Check Mode ");
				// Leakage current mode only logs and answers OK; nothing is written.
				cmdRes = responseOK(args[0]);
			} else if(args[1].equalsIgnoreCase("DL")) {
				FtUtil.log_d(CLASS_NAME, "Enter Download Mode");
				cmdRes = responseOK(args[0]);
				// The OK response is built before the reboot call is made.
				mModulePower.reboot((byte) 1);
			} else if (args[1].equalsIgnoreCase("OB")) {
				FtUtil.log_d(CLASS_NAME, "Booting or Enter Factory Mode / Out Battery");
				if (Support.Kernel.write("BATT_FACTORY_MODE", "1")) { 
					cmdRes = responseOK(args[0]);
				}else{
					cmdRes = responseNG(args[0]);
				}
			} else if(args[1].equalsIgnoreCase("IB")) {
				FtUtil.log_d(CLASS_NAME, "Booting or Enter Factory Mode / In Battery");
				if (Support.Kernel.write("BATT_FACTORY_MODE", "0")) {
					cmdRes = responseOK(args[0]);
				} else {
					cmdRes = responseNG(args[0]);
				}
			} else {
				cmdRes = responseNA();
			}

		} else if(checkArgu(args, new String[]{"1","0"})){
			// Reverses the 0,OB/IB mapping: "0" reports IB, "1" reports OB, and any other value or
			// a null read answers NG.
			String bootMode = Support.Kernel.read("BATT_FACTORY_MODE",true);

			if("0".equals(bootMode)){
				cmdRes = responseString(args[0],"OK,IB");
			} else if("1".equals(bootMode)){
				cmdRes = responseString(args[0],"OK,OB");
			} else {
				cmdRes = responseNG(args[0]);
			}
		} else {
			cmdRes = responseNA();
		}
		return cmdRes;
	}
}
