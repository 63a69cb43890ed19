package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.SystemProperties;

public class AtSecurebt extends AtCommandHandler {
	public AtSecurebt (Context context){
		super(context);
		CMD_NAME           = "SECUREBT";
		CLASS_NAME         = "AtSecurebt";
		NUM_ARGS           = 3;
	}

	//////////////////////////////////////////////////////////////////////////////
	//
	//  AT Command Hander ( kernel method )
	//		1. Command Name = CMD_NAME
	//		2. return		   : type of String
	//		3. parameter
	//			String arg[] = make a list of arguments
	//		4. Call flow
	//			(1) before use
	//				All arguments are checked with [ NUM_ARGS ]
	//			(2) Actual flow
	//				READ : Find and Return State
	//
	//////////////////////////////////////////////////////////////////////////////
	@Override
    public synchronized String handleCommand(String[] arg){
		String	 ret                = null;

		int scaledNumArgs = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;

		if (arg.length != scaledNumArgs)		return  responseNA();

		if (checkArgu(arg, new String[] {"1", "1", "0"})) {
			// Values 1 to 4 map to NO, K1, K2 and K3. Any other value, including an empty one,
			// gives NA.
			String value = SystemProperties.get("ro.csb_val");
			if (value.equals("1"))                 ret = responseString(arg[0], "NO");
			else if (value.equals("2"))            ret = responseString(arg[0], "K1");
			else if (value.equals("3"))            ret = responseString(arg[0], "K2");
			else if (value.equals("4"))            ret = responseString(arg[0], "K3");
			else                                 ret = responseNA();

		} else if (checkArgu(arg, new String[] {"1", "2", "0"})){
			try {
				// A NullPointerException here, such as when mModuleDevice is unset, is answered NG
				// rather than propagated.
				String result = mModuleDevice.checkWarrnatyBit();
				ret =  responseString(arg[0], result);
			} catch (NullPointerException npe) {
				ret = responseNG(arg[0]);
			}
		} else {
			ret = responseNA();
		}
		return ret;
	}
}
