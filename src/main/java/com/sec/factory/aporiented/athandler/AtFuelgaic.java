package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

// +FUELGAIC=0,0 : Reset the fuel gauge IC.
// +FUELGAIC=1,0 : Read the state of charge (%).
// +FUELGAIC=1,1 : Read the battery voltage (V).
// +FUELGAIC=1,2 : Read the current now.
public class AtFuelgaic extends AtCommandHandler {

	public AtFuelgaic(Context context) {
		super(context);
		CMD_NAME = "FUELGAIC";
		CLASS_NAME = "AtFuelgaic";
		NUM_ARGS = 2;
	}

	public synchronized String handleCommand(String[] args) {
		String value;

		if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
			return responseNA();
		}

		if (checkArgu(args, new String[]{"0", "0"})) {
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Reset Fuel Gauge IC");
			return mModulePower.resetFuelGaugeIC() ? responseOK(args[0]) : responseNG(args[0]);
		} else if (checkArgu(args, new String[]{"1", "0"})) {
			value = Support.Kernel.read("BATTERY_CAPACITY");
		} else if (checkArgu(args, new String[]{"1", "1"})) {
			value = mModulePower.readBatteryVoltage();
		} else if (checkArgu(args, new String[]{"1", "2"})) {
			value = Support.Kernel.read("FUEL_GAUGE_CURRENT_NOW");
		} else {
			return responseNA();
		}

		// A node that can't be read answers NG.
		return (value == null) ? responseNG(args[0]) : responseString(args[0], value);
	}
}
