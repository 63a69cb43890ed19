/*
 * Runs factory tests on the BIA sensor, choosing one mode from the three command arguments. Most
 * test modes write a mode code to a kernel node, power the sensor for a fixed wait, power it off,
 * then parse a space-separated reply whose hex words hexToFloat turns into floats. The impedance
 * modes first call writeParameter, which copies parameters from the BIA_SENSOR_EFS_DATA node that
 * mode 0,2,0 fills. Low, mid and high impedance results are saved in SharedPreferences so the
 * 1,1,x commands can report them later without re-running the test.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtBiasenso extends AtCommandHandler {
	/**
	 * One-element ID list passed to every SensorOn/SensorOff call, so only the BIA manager sensor
	 * is switched.
	 */
	private int[] mSensorID;
	/**
	 * Preferences file shared by setResult and getResult; each key below holds the last formatted
	 * low, mid or high impedance result.
	 */
	private static final String PREFERENCES_NAME    = "bia_sensor_test";
	private static final String KEY_HIGH_IMP        = "high_imp";
	private static final String KEY_MID_IMP         = "mid_imp";
	private static final String KEY_LOW_IMP         = "low_imp";
	/**
	 * Returned by getResult for a key never saved, and by 1,2,0 when the EFS data node does not
	 * exist.
	 */
	private static final String DEFAULT_VALUE_STRING="NONE";
	
	private static final String PASS    = "1";
	private static final String FAIL    = "0";

	/**
	 * Positions in the space-split kernel replies: index 0 is always the status word, where "1"
	 * means pass.
	 */
	private static final int RESULT_INDEX                 = 0;
	/**
	 * LENGTH_INDEX and BODY_IMPEDANCE_INDEX are both 1 because they serve different layouts: the
	 * NV parameter reply has a count there, the impedance reply a body impedance.
	 */
	private static final int LENGTH_INDEX                 = 1;
	private static final int BODY_IMPEDANCE_INDEX         = 1;
	private static final int CONTACT_IMPEDANCE_LENGTH_INDEX   = 2;
	private static final int CONTACT_IMPEDANCE_START_INDEX = 3;
	private static final int PARAM_START_INDEX            = 2;
	/**
	 * Number of parameters writeParameter pads its output to with zeros.
	 */
	private static final int MAX_LENGTH = 32;
	
	public AtBiasenso(Context context) {
		super(context);
		CMD_NAME = "BIASENSO";
		CLASS_NAME = "AtBiasenso";
		NUM_ARGS = 3;
		mSensorID = new int[] { ModuleSensor.ID_MANAGER_BIA };
	}

	/**
	 * Synchronized, so the sensor power cycles and kernel writes of two commands never overlap. An
	 * argument set matching no branch leaves cmdResult null, and null is returned.
	 */
	public synchronized String handleCommand(String args[]) {
		String cmdResult = null;
		// STAGE_PARALLEL adds one extra argument; any other count is answered NA before any sensor
		// access.
		if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
			return responseNA();
		}

		// Trim check: power the sensor for 1 s, then read "status value" from the trim node.
		if ( checkArgu( args, new String[] { "0","0","0"} )) { // AT+BIASENSO=0,0,0
			boolean isPass = true;
			mModuleSensor.SensorOn(mSensorID);
			FtUtil.Sleep.sleep(1000);
			mModuleSensor.SensorOff(mSensorID);

			final String data = Support.Kernel.read("BIA_SENSOR_TRIM");
			if (data != null) {
				final String[] devData = data.split(" ");
				// A reply with fewer than two words clears isPass, so the answer becomes "NG,0".
				if (devData != null && devData.length >= 2) {
					if ("1".equals(devData[0])) {
						// Example: reply "1 3f800000" gives "OK,1.0"; any status other than "1"
						// gives "NG," with the same decoded value.
						cmdResult = responseString(args[RESULT_INDEX], "OK," + hexToFloat(devData[1]));
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Pass - Check BIA Excitation Current" ));
					} else {
						cmdResult = responseString(args[RESULT_INDEX], "NG," + hexToFloat(devData[1]));
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,0","Fail - Check BIA sensor trim" ));

					}
				} else
					isPass = false;
			} else
				isPass = false;

			if (!isPass) {
				cmdResult = responseString(args[RESULT_INDEX], "NG,0");
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Fail - Check BIA Excitation Current" ));

			}

		} else if (checkArgu( args, new String[] { "0","0","1"} )) { // AT+BIASENSO=0,0,1
			// Mode "1" must be accepted before the sensor is powered; if the write fails the
			// sensor is never switched on and the answer is "NG,0".
			String fileName= "BIA_SENSOR_MODE";
			String data = "1";

			if(Support.Kernel.write(fileName, data)){
				mModuleSensor.SensorOn(mSensorID);
				FtUtil.Sleep.sleep(5000);
				mModuleSensor.SensorOff(mSensorID);

				fileName = "BIA_SENSOR_CURRENT";
				String devData = Support.Kernel.read(fileName);
				// If this read returns null, the answer is NG.
				if (devData != null) {
					// The try catches a NumberFormatException from hexToFloat on a non-hex value
					// and turns it into "NG,0".
					try {
						String[] parseStr = devData.split(" ");
						if (parseStr != null && parseStr.length >= 2 && "1".equals(parseStr[0])) {
							cmdResult = responseString(args[RESULT_INDEX], "OK," + hexToFloat(parseStr[1]));
							FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Pass - Check BIA Excitation Current" ));
						} else {
							cmdResult = responseString(args[RESULT_INDEX], "NG,0");
							FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Fail - Check BIA Excitation Current" ));
						}
					} catch (Exception e) {
						cmdResult = responseString(args[RESULT_INDEX], "NG,0");
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Fail - Check BIA Excitation Current" ));
						FtUtil.log_e(e);
					}
				} else {
					cmdResult = responseString(args[RESULT_INDEX], "NG,0");
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Fail - Check BIA Excitation Current" ));
				}
			} else {
				cmdResult = responseString( args[RESULT_INDEX], "NG,0");
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,0,1","Fail - Check BIA Excitation Current" ));
			}
		} else if (checkArgu(args, new String[] { "0", "1","0" } )) { // AT+BIASENSO=0,1,0
			String fileName = "BIA_SENSOR_MODE";
			String data = "10";

			// Short-circuit order: the mode is written only after writeParameter succeeds, so a
			// failed parameter copy leaves the mode unchanged.
			if(writeParameter() && Support.Kernel.write(fileName, data) ) {
				mModuleSensor.SensorOn(mSensorID);
				FtUtil.Sleep.sleep(4000);
				mModuleSensor.SensorOff(mSensorID);

				fileName = "BIA_SENSOR_LOW_IMPEDANCE";
				String devData = Support.Kernel.read(fileName, true);
				// Reply layout is status, body impedance (hex), contact count N, N contact values
				// (hex), then two more hex values. Example: "1 b 2 c1 c2 x y" yields
				// "OK,<b>,<round c1>,<round c2>,<x>,<y>". A null or short reply or a non-numeric
				// count throws here and is answered NG by the catch below.
				try {
				String[] parseStr = devData.split(" ");
				if(parseStr != null) {
					StringBuffer sb = new StringBuffer();
					if("1".equals(parseStr[0])) {
						sb.append("OK,");
					} else {
						sb.append("NG,");
					}
					sb.append(hexToFloat( parseStr[BODY_IMPEDANCE_INDEX] ) +",");
					int contactImpedanceNum = Integer.parseInt( parseStr[CONTACT_IMPEDANCE_LENGTH_INDEX]);
					// Contact values occupy words 3 to N+2; the two trailing values are always
					// taken from the end of the array, whatever N says.
					for (int i = CONTACT_IMPEDANCE_START_INDEX; i < contactImpedanceNum + CONTACT_IMPEDANCE_START_INDEX; i++) {
						// Math.round maps each contact impedance to a whole number, e.g. 12.6
						// becomes 13.
						long contactImpedance = Math.round(hexToFloat(parseStr[i]));
						sb.append(contactImpedance +",");
					}
					sb.append(hexToFloat( parseStr[parseStr.length - 2] ) +",");
					sb.append(hexToFloat( parseStr[parseStr.length - 1] ));
					
                    cmdResult = responseString( args[RESULT_INDEX], sb.toString());
					// Saved so 1,1,0 can return it later; every failure path saves "NG" so a stale
					// pass is not reported.
					setResult(KEY_LOW_IMP, sb.toString());
					FtUtil.log_d(CLASS_NAME, "handleCommand", "result : " + sb.toString());

					if("1".equals(parseStr[0])) {
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,0","Pass - Low Impedance Test"));
					} else {
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,0","Fail - Low Impedance Test"));
					}
				} else {
					cmdResult = responseNG( args[RESULT_INDEX]);
					setResult(KEY_LOW_IMP, "NG");
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,0","Fail - Low Impedance Test"));
				}
				} catch (Exception e) {
					cmdResult = responseNG( args[RESULT_INDEX]);
					setResult(KEY_LOW_IMP, "NG");
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,0","Fail - Low Impedance Test"));
					FtUtil.log_e(e);
				}
			} else {
				cmdResult = responseNG( args[RESULT_INDEX]);
				setResult(KEY_LOW_IMP, "NG");
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,0","Fail - Low Impedance Test"));
			}
		} else if (checkArgu(args, new String[] { "0", "1","1" } )) { // AT+BIASENSO=0,1,1
			String fileName = "BIA_SENSOR_MODE";
			String data = "11";

			// Mid impedance test with mode "11"; same reply layout and parsing as the low test,
			// saved under KEY_MID_IMP.
			if(writeParameter() && Support.Kernel.write(fileName, data) ) {
				mModuleSensor.SensorOn(mSensorID);
				FtUtil.Sleep.sleep(4000);
				mModuleSensor.SensorOff(mSensorID);

				fileName = "BIA_SENSOR_MID_IMPEDANCE";
				String devData = Support.Kernel.read(fileName, true);

				try {
				String[] parseStr = devData.split(" ");
				if(parseStr != null) {
					StringBuffer sb = new StringBuffer();
					if("1".equals(parseStr[0])) {
						sb.append("OK,");
					} else {
						sb.append("NG,");
					}
					sb.append(hexToFloat( parseStr[BODY_IMPEDANCE_INDEX] ) +",");
					int contactImpedanceNum = Integer.parseInt( parseStr[CONTACT_IMPEDANCE_LENGTH_INDEX]);
					for (int i = CONTACT_IMPEDANCE_START_INDEX; i < contactImpedanceNum + CONTACT_IMPEDANCE_START_INDEX; i++) {
						long contactImpedance = Math.round(hexToFloat(parseStr[i]));
						sb.append(contactImpedance +",");
					}
					sb.append(hexToFloat( parseStr[parseStr.length - 2] ) +",");
					sb.append(hexToFloat( parseStr[parseStr.length - 1] ));

					cmdResult = responseString( args[RESULT_INDEX], sb.toString());
					setResult(KEY_MID_IMP, sb.toString());
					FtUtil.log_d(CLASS_NAME, "handleCommand", "result : " + sb.toString());

					if("1".equals(parseStr[0])) {
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,1","Pass - Mid Impedance Test"));
					} else {
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,1","Fail - Mid Impedance Test"));
					}					
				} else {
					cmdResult = responseNG( args[RESULT_INDEX]);
					setResult(KEY_MID_IMP, "NG");
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,1","Fail - Mid Impedance Test"));
				}
				} catch (Exception e) {
					cmdResult = responseNG( args[RESULT_INDEX]);
					setResult(KEY_MID_IMP, "NG");
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,1","Fail - Mid Impedance Test"));
					FtUtil.log_e(e);
				}
			} else {
				cmdResult = responseNG( args[RESULT_INDEX]);
				setResult(KEY_MID_IMP, "NG");
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,1","Fail - Mid Impedance Test"));
			}
		} else if (checkArgu(args, new String[] { "0", "1","2" } )) { // AT+BIASENSO=0,1,2
			String fileName = "BIA_SENSOR_MODE";
			String data = "12";
			// High impedance test with mode "12"; the parameter copy and mode write are nested
			// here but give the same NG outcome as the combined check used above.
			if(writeParameter()) {
				if( Support.Kernel.write(fileName, data) ) {
					mModuleSensor.SensorOn(mSensorID);
					FtUtil.Sleep.sleep(4000);
					mModuleSensor.SensorOff(mSensorID);

					fileName = "BIA_SENSOR_HIGH_IMPEDANCE";
					String devData = Support.Kernel.read(fileName, true);

					try {
					String[] parseStr = devData.split(" ");
					if(parseStr != null) {
						StringBuffer handleCommandSb = new StringBuffer();
						if("1".equals(parseStr[0])) {
							handleCommandSb.append("OK,");
						} else {
							handleCommandSb.append("NG,");
						}
						handleCommandSb.append(hexToFloat( parseStr[BODY_IMPEDANCE_INDEX] ) +",");
						int contactImpedanceNum = Integer.parseInt( parseStr[CONTACT_IMPEDANCE_LENGTH_INDEX]);
						for (int i = CONTACT_IMPEDANCE_START_INDEX; i < contactImpedanceNum + CONTACT_IMPEDANCE_START_INDEX; i++) {
							long contactImpedance = Math.round(hexToFloat(parseStr[i]));
							handleCommandSb.append(contactImpedance +",");
						}
						handleCommandSb.append(hexToFloat( parseStr[parseStr.length - 2] ) +",");
						handleCommandSb.append(hexToFloat( parseStr[parseStr.length - 1] ));
						
						cmdResult = responseString( args[RESULT_INDEX], handleCommandSb.toString());
						setResult(KEY_HIGH_IMP, handleCommandSb.toString());
						FtUtil.log_d(CLASS_NAME, "handleCommand", "result : " + handleCommandSb.toString());
						
						if("1".equals(parseStr[0])) {
							FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,2","Pass - High Impedance Test"));
						} else {
							FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,2","Fail - High Impedance Test"));
						}
					} else {
						cmdResult = responseNG( args[RESULT_INDEX]);
						setResult(KEY_HIGH_IMP, "NG");
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,2","Fail - High Impedance Test"));
					}
					} catch (Exception e) {
						cmdResult = responseNG( args[RESULT_INDEX]);
						setResult(KEY_HIGH_IMP, "NG");
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,2","Fail - High Impedance Test"));
						FtUtil.log_e(e);
					}
				} else {
					cmdResult = responseNG( args[RESULT_INDEX]);
					setResult(KEY_HIGH_IMP, "NG");
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,2","Fail - High Impedance Test"));
				}
			} else {
				cmdResult = responseNG( args[RESULT_INDEX]);
				setResult(KEY_HIGH_IMP, "NG");
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,2","Fail - High Impedance Test"));
			}
		} else if (checkArgu(args, new String[] { "0", "1","3" } )) { // AT+BIASENSO=0,1,3
			String fileName = "BIA_SENSOR_MODE";
			String data = "13";

			// Sub impedance test with mode "13" and a 5 s wait; its result is not saved, so no
			// 1,1,x command reads it back.
			if (writeParameter()) {
				if (Support.Kernel.write(fileName, data)) {
					mModuleSensor.SensorOn(mSensorID);
					FtUtil.Sleep.sleep(5000);
					mModuleSensor.SensorOff(mSensorID);

					fileName = "BIA_SENSOR_SUB_IMPEDANCE";
					String devData = Support.Kernel.read(fileName, true);

					try {
					String[] parseStr = devData.split(" ");
					if(parseStr != null) {
						StringBuffer handleCommandSb = new StringBuffer();
						if("1".equals(parseStr[0])) {
							handleCommandSb.append("OK,");
						} else {
							handleCommandSb.append("NG,");
						}
						handleCommandSb.append(hexToFloat( parseStr[BODY_IMPEDANCE_INDEX] ) +",");
						int contactImpedanceNum = Integer.parseInt( parseStr[CONTACT_IMPEDANCE_LENGTH_INDEX]);
						for (int i = CONTACT_IMPEDANCE_START_INDEX; i < contactImpedanceNum + CONTACT_IMPEDANCE_START_INDEX; i++) {
							long contactImpedance = Math.round(hexToFloat(parseStr[i]));
							handleCommandSb.append(contactImpedance +",");
						}
						handleCommandSb.append(hexToFloat( parseStr[parseStr.length - 2] ) +",");
						handleCommandSb.append(hexToFloat( parseStr[parseStr.length - 1] ));
						cmdResult = responseString( args[RESULT_INDEX], handleCommandSb.toString());
						FtUtil.log_d(CLASS_NAME, "handleCommand", "result : " + handleCommandSb.toString());
						
						if("1".equals(parseStr[0])) {
							FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,3","Pass - Sub Impedance Test"));
						} else {
							FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,3","Fail - Sub Impedance Test"));
						}
					} else {
						cmdResult = responseNG( args[RESULT_INDEX]);
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,3","Fail - Sub Impedance Test"));
					}
					} catch (Exception e) {
						cmdResult = responseNG( args[RESULT_INDEX]);
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,3","Fail - Sub Impedance Test"));
						FtUtil.log_e(e);
					}
				} else {
					cmdResult = responseNG( args[RESULT_INDEX]);
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,3","Fail - Sub Impedance Test"));
				}
			} else {
				cmdResult = responseNG( args[RESULT_INDEX]);
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME+"=0,1,3","Fail - Sub Impedance Test"));
			}
		} else if (checkArgu(args, new String[] { "0","2","0"} )) { // AT+BIASENSO=0,2,0
			// Reads NV parameters: the reply is status, count N, N hex parameters, then any
			// further words.
			String fileName= "BIA_SENSOR_MODE";
			String data = "20";

			if(Support.Kernel.write(fileName, data)){
				mModuleSensor.SensorOn(mSensorID);
				FtUtil.Sleep.sleep(5000);
				mModuleSensor.SensorOff(mSensorID);

				fileName = "BIA_SENSOR_NV_PARAM_READ";
				String devData = Support.Kernel.read(fileName, true);

				// Unlike the other test branches, this parsing is not inside a try, so a null
				// reply or a non-numeric count throws out of handleCommand.
				String[] readFromKernel = devData.split(" ");
				if (readFromKernel != null) {
					int resultLength = Integer.parseInt(readFromKernel[LENGTH_INDEX]);
					StringBuffer dataStringBuffer = new StringBuffer();
					StringBuffer paramStringBuffer = new StringBuffer();

					if ("1".equals(readFromKernel[0])) {
						paramStringBuffer.append("OK,");
					} else {
						paramStringBuffer.append("NG,");
					}
					// Rebuilds the raw reply for the EFS copy; example: reply "1 2 a b c" becomes
					// "1 2 a b c\n", keeping every word from index 2 on, while the response
					// decodes only a and b.
					dataStringBuffer.append(readFromKernel[0] +" "+resultLength +" ");

					for (int i = PARAM_START_INDEX; i < resultLength + PARAM_START_INDEX; i++) {
						float param = hexToFloat(readFromKernel[i]);
						paramStringBuffer.append(param + ",");
					}
					for (int i = PARAM_START_INDEX; i < readFromKernel.length; i++) {
						dataStringBuffer.append(readFromKernel[i] + " ");
					}
					dataStringBuffer.deleteCharAt(dataStringBuffer.lastIndexOf(" "));
					dataStringBuffer.append("\n");
					// Removes the last comma; with N = 0 that is the comma of "OK,", leaving just
					// "OK".
					paramStringBuffer.deleteCharAt(paramStringBuffer.lastIndexOf(","));
					// The decoded parameters are only answered once the EFS copy has been written
					// and synced; otherwise the answer is NG.
					if (Support.Kernel.writeNsync("BIA_SENSOR_EFS_DATA", dataStringBuffer
							.toString())) {
						cmdResult = responseString(args[RESULT_INDEX], paramStringBuffer.toString());
					} else {
						cmdResult = responseNG(args[RESULT_INDEX]);
					}
				} else {
					cmdResult = responseNG(args[RESULT_INDEX]);
				}
			} else {
				cmdResult= responseNG(args[RESULT_INDEX]);
			}
		} else if (checkArgu(args, new String[] { "1", "1","0" } )) { // AT+BIASENSO=1,1,0
			// Returns the saved string as is, e.g. "OK,..." from a past test, "NG", or "NONE" if
			// the test never ran.
			cmdResult = getResult(KEY_LOW_IMP);
			cmdResult = responseString( args[RESULT_INDEX], cmdResult );
		} else if (checkArgu(args, new String[] { "1", "1","1" } )) { // AT+BIASENSO=1,1,1
			cmdResult = getResult(KEY_MID_IMP);
			cmdResult = responseString( args[RESULT_INDEX], cmdResult );
		} else if (checkArgu(args, new String[] { "1", "1","2" } )) { // AT+BIASENSO=1,1,2
			cmdResult = getResult(KEY_HIGH_IMP);
			cmdResult = responseString( args[RESULT_INDEX], cmdResult );
		}else if (checkArgu(args, new String[] { "1", "2","0" } )) { // AT+BIASENSO=1,2,0
			// Decodes the stored EFS data the same way 0,2,0 decodes the live reply; any parse
			// failure answers "NG".
			try {
				boolean isFileExist = Support.Kernel.isExistFile("BIA_SENSOR_EFS_DATA");
				if (isFileExist) {
					String filename = "BIA_SENSOR_EFS_DATA";

					String resultStr = Support.Kernel.read(filename, true);
					String[] paramSplitArray = resultStr.split(" ");
					StringBuffer sb = new StringBuffer();
					int resultLength = Integer.parseInt(paramSplitArray[LENGTH_INDEX]);
					if("1".equals(paramSplitArray[0])) {
						sb.append("OK,");
					} else {
						sb.append("NG,");
					}
					for(int i = PARAM_START_INDEX; i < resultLength + PARAM_START_INDEX; i++ ) {
						float param = hexToFloat( paramSplitArray[i]);
						sb.append(param +",");
					}
					sb.deleteCharAt(sb.lastIndexOf(","));
					cmdResult = responseString( args[RESULT_INDEX], sb.toString());
				} else {
					cmdResult = responseString( args[RESULT_INDEX], DEFAULT_VALUE_STRING);
				}
			}catch(Exception ex) {
				cmdResult = responseString( args[RESULT_INDEX], "NG" );
			}
		}
		return cmdResult;
	}

	/**
	 * Takes the text between the second space and the last space of the EFS data, dropping the
	 * status, the count and the last word. Example: "1 3 a b c" yields "a b", padded with 30 " 0"
	 * entries to 32 values, then written with a newline. A null read or text that makes substring
	 * throw is caught and returns false, so callers answer NG.
	 */
	private boolean writeParameter() {
		final String nvParamData = Support.Kernel.read("BIA_SENSOR_EFS_DATA");
		boolean writeSuccess = false;
		try {
			final String parameterStr = nvParamData.substring(nvParamData.indexOf(" ", nvParamData.indexOf(" ") + 1) + 1,
					nvParamData.lastIndexOf(" "));
			final String[] paramArray = parameterStr.split(" ");
			
			StringBuffer sb = new StringBuffer();
			// Padding is added only when there are fewer than MAX_LENGTH values; 32 or more are
			// written unchanged.
			if (paramArray != null && paramArray.length < MAX_LENGTH) {
				for (int i = 0; i < MAX_LENGTH - paramArray.length; i++){sb.append(" 0");}
			}
			if (Support.Kernel.write("BIA_SENSOR_NV_PARAM_WRITE", parameterStr + sb.toString() + "\n") ) {
				writeSuccess = true;
			}
		} catch(Exception e) {
			FtUtil.log_d(CLASS_NAME, "writeParameter", "not exist file or wrong data");
		}
		return writeSuccess;
	}

	private float hexToFloat(String hexString) {
		final float result;
		// Parses the hex word as a long, keeps its low 32 bits as an int and reinterprets them as
		// an IEEE 754 float. Example: "3f800000" gives 1.0, and "bf800000", too big for an int,
		// still gives -1.0 through intValue. Non-hex text throws NumberFormatException to the
		// caller.
		result = Float.valueOf(Float.intBitsToFloat(Long.valueOf(Long.parseLong(hexString, 16)).intValue()));
		return result;
	}
	
	private void setResult(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a following 1,1,x command sees the new value.
		editor.commit();
	}
	
	private String getResult(String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, DEFAULT_VALUE_STRING);
	}
}
