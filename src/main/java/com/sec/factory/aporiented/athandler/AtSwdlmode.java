/*
 * Answers SWDLMODE: argument 0 or 3 builds an OK reply and then asks the power module to reboot
 * with byte 1 or 2 respectively, while other arguments or a wrong count give NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

public class AtSwdlmode extends AtCommandHandler
{
	public AtSwdlmode(Context context)
	{
		super(context);
		CMD_NAME = "SWDLMODE";
		CLASS_NAME = "AtSwdlmode";
		NUM_ARGS = 1;
	}

	@Override
	public synchronized String handleCommand(String[] atCommand)
	{
		String result;
		
		if (atCommand.length != (STAGE_PARALLEL ? NUM_ARGS+1 : NUM_ARGS))
		{
			return responseNA();
		}

		if (checkArgu(atCommand, new String[]{ "0" }))
		{
			result = responseOK(atCommand[0]);
			mModulePower.reboot((byte) 1);
		}
		else if (checkArgu(atCommand, new String[]{ "3" }))
		{
			result = responseOK(atCommand[0]);
			mModulePower.reboot((byte) 2);
		}
		else
		{
			result = responseNA();
		}
		return result;
	}
}
