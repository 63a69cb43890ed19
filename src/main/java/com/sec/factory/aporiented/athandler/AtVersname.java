/*
 * Answers the VERSNAME AT command by picking one query from the argument pattern and returning a
 * version string, a comma-joined report, or OK/NG/NA. handleCommand dispatches on the argument
 * pattern. Most branches return one value from the common or device module, and one branch sets
 * the hardware version. The 3,2,0 branch builds a long comma-separated report. In that report any
 * missing or unknown field becomes 'N', and camera fields become "NCAM" while SUPPORT_AT_NCAMTEST
 * is on. The helpers getPhone2Ver, getUFSVer and getEMMCVer format parts of that report. The TSP
 * fields hold touch-node state that the 3,2,0 branch sets before reading each touch device and
 * restores afterwards.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import com.sec.factory.modules.FirmwareVersionReaderIntent;
import com.sec.factory.modules.ModuleTouchScreen;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Handler for VERSNAME that reads versions from the inherited mModuleCommon, mModuleDevice and
 * mModuleTouchScreen modules and wraps the answers with the inherited response helpers.
 */
public class AtVersname extends AtCommandHandler {
    /**
     * Value the touch enable node must read for a touch device to count as already enabled;
     * anything else makes the 3,2,0 branch write "1" first and restore "0" afterwards.
     */
    private String TSP_ENABLED = "1";

    /**
     * Node path, prior node value and device count are kept as fields so the enable and restore
     * steps of the second touch device, which sit in separate blocks, see the same path and
     * original value; handleCommand is synchronized, so two calls on this instance cannot
     * interleave them.
     */
    private String tspEnablePath;
    private String tspEnabledValue;
    /**
     * Number of touch devices reported by the touch module; only a count above 1 triggers the
     * per-device select and enable steps and fills the TSP 2 fields.
     */
    private int tspDevCount;

    public AtVersname(Context context) {
        super(context);
        CMD_NAME = "VERSNAME";
        CLASS_NAME = "AtVersname";
        // Three arguments are expected; handleCommand accepts one more when the parallel stage
        // flag is set.
        NUM_ARGS = 3;
    }

    /**
     * Appends "-" and the second phone version to the given buffer, or "-N" when that version
     * reads "Unknown" or "Not Active". It does this only on single-CP dual-standby builds without
     * a shared CP version, and otherwise returns the buffer untouched. The same buffer object is
     * returned, so callers may reassign or ignore the result.
     */
    private StringBuffer getPhone2Ver(StringBuffer sb) {
        if (Support.Feature.getBoolean("SUPPORT_DUAL_STANBY_ONE_CP") && !Support.Feature.getBoolean("SUPPORT_ONE_CP_VERSION")) {
            String value = mModuleCommon.getPhone2Ver();

            // The dash is appended before the value is checked, so an unavailable second version
            // still yields "-N" rather than nothing.
            sb.append("-");
            if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                sb.append(value);
            } else {
                sb.append('N');
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", sb.toString() + "(PHONE2 version)");
        }
        return sb;
    }

    /**
     * Checks the argument count, then tries the known argument patterns in order and returns the
     * first match's response, or responseNA when none matches.
     */
    @Override
    public synchronized String handleCommand(String[] args) {
        String result = "";
        String value;
        int ret;

        // Example: with NUM_ARGS 3 a normal call needs exactly three arguments, and in the
        // parallel stage exactly four; any other count returns responseNA before any pattern is
        // checked.
        int num = NUM_ARGS;

        if (STAGE_PARALLEL == true) {
            num++;
        }

        if (args.length != num) {
            return responseNA();
        }

        // 1,1,0 reads the hardware version, but only when HW_VER_EFS is on and the no-answer
        // feature is off; otherwise it returns the bare "NOT_APPLICABLE" text instead of a
        // formatted response.
        if (checkArgu(args, new String[]{"1", "1", "0"})) {
            if (!Support.Feature.getBoolean("HW_VER_EFS")) {
                return "NOT_APPLICABLE";
            }

            if (Support.Feature.getBoolean("HW_VER_EFS_NO_ANSWER", false)) {
                return "NOT_APPLICABLE";
            }

            value = mModuleCommon.getHWVer();
            // A null or empty stored version is replaced by the feature string looked up under
            // "Not Active", and the result is read back so the response shows what the module
            // actually stored.
            if (value == null || value.length() == 0) {
                mModuleCommon.setHWVer(Support.Feature.getString("Not Active"));
                result = mModuleCommon.getHWVer();
            } else {
                result = value;
            }
            return responseString(args[0], result);
        } else if (checkArgu(args, new String[]{"1", "1", "1"})) {
            int nfcType = mModuleDevice.isSupportNFC();
            boolean mst = mModuleDevice.isSupportMST();
            boolean dtv = mModuleDevice.isSupportDTV();

            // The NFC type code chooses the tag: 2 gives NFC_ESE, 1 gives NFC_UICC, and any other
            // value adds no NFC tag.
            if (nfcType == 2) {
                result = result + "NFC_ESE,";
            } else if (nfcType == 1) {
                result = result + "NFC_UICC,";
            }

            if (mst) {
                result = result + "MST,";
            }

            if (dtv) {
                result = result + "DTV,";
            }

            // The 5G type code maps 1 to sub-6, 2 to mmWave and 3 to both; any other value adds
            // nothing.
            ret = mModuleCommon.getType5G();
            switch (ret) {
                case 1:
                    result = result + "5Gsub6,";
                    break;
                case 2:
                    result = result + "5GmmW,";
                    break;
                case 3:
                    result = result + "5G_ALL,";
                    break;
            }

            // Each tag is added with a trailing comma, so the last character is cut. Example: ESE
            // NFC plus MST builds "NFC_ESE,MST,", which becomes "NFC_ESE,MST". With no tags at all
            // the answer is "NONE".
            if ("".equals(result)) {
                result = "NONE";
            } else {
                result = result.substring(0, result.length() - 1);
            }
            return responseString(args[0], result);
        } else if (checkArgu(args, new String[]{"1", "2", "0"})) {
            return responseString(args[0], mModuleCommon.getModelName());
        } else if (checkArgu(args, new String[]{"1", "3", "0"})) {
            //AT+VERSNAME=1,3,0
            return responseString(args[0], mModuleCommon.getMainChipName());
        } else if (checkArgu(args, new String[]{"1", "3", "1"})) {
            //AT+VERSNAME=1,3,1
            return responseString(args[0], mModuleCommon.getMainChipFeatureID());
        } else if (checkArgu(args, new String[]{"1", "6", "0"})) {
            // The contents version is reported unless the build uses a userdata version and is not
            // a factory binary, in which case the userdata version is reported.
            if ((!Support.Feature.getBoolean("USE_USERDATA_VERSION")) || (FtUtil.isFactoryBinary())) {
                return responseString(args[0], mModuleCommon.getContentsVer());
            } else {
                return responseString(args[0], mModuleCommon.getUserDataVer());
            }
        } else if (checkArgu(args, new String[]{"1", "7", "0"})) {
            return responseString(args[0], mModuleCommon.getPDAVer());
        } else if (checkArgu(args, new String[]{"1", "8", "0"})) {
            return responseString(args[0], mModuleCommon.getCSCVer());
        } else if (checkArgu(args, new String[]{"1", "9", "0"})) {
            // 1,9,0 reports the main software version, joined with "-" and the second phone
            // version on single-CP dual-standby builds without a shared CP version. With dynamic
            // multi-SIM, the second version is added only when more than one SIM slot exists.
            int nSlotCnt = mModuleDevice.getSimSlot_Count();
            if (Support.Feature.getBoolean("FEATURE_ENABLE_DYNAMIC_MULTI_SIM")) {
                if ((nSlotCnt > 1) && Support.Feature.getBoolean("SUPPORT_DUAL_STANBY_ONE_CP")
                    && !Support.Feature.getBoolean("SUPPORT_ONE_CP_VERSION")) {
                    return responseString(args[0], mModuleCommon.getMainSWVer() + "-" + mModuleCommon.getPhone2Ver());
                } else {
                    return responseString(args[0], mModuleCommon.getMainSWVer());
                }
            } else {
                if (Support.Feature.getBoolean("SUPPORT_DUAL_STANBY_ONE_CP")
                    && !Support.Feature.getBoolean("SUPPORT_ONE_CP_VERSION")) {
                    return responseString(args[0], mModuleCommon.getMainSWVer() + "-" + mModuleCommon.getPhone2Ver());
                } else {
                    return responseString(args[0], mModuleCommon.getMainSWVer());
                }
            }
        } else if (checkArgu(args, new String[]{"1", "9", "1"})) {
            return responseString(args[0], mModuleCommon.getIFWIVer());
        } else if (checkArgu(args, new String[]{"2", "1"})) {
            if (!Support.Feature.getBoolean("HW_VER_EFS")) {
                return "NOT_APPLICABLE";
            }
            if (mModuleCommon.setHWVer(args[2])) {
                if (Support.Feature.getBoolean("HW_VER_EFS_NO_ANSWER", false)) {
                    return "NOT_APPLICABLE";
                }
                return responseOK(args[0]);
            }
            if (Support.Feature.getBoolean("HW_VER_EFS_NO_ANSWER", false)) {
                return "NOT_APPLICABLE";
            }
            return responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"3", "0", "0"})) {
            //AT+VERSNAME=3,0,0
            return responseString(args[0], mModuleCommon.getStandardVer());
        } else if (checkArgu(args, new String[]{"3", "1", "0"})) {
            //AT+VERSNAME=3,1,0
            return responseString(args[0], mModuleCommon.getBootloaderVer());
        } else if (checkArgu(args, new String[]{"3", "2", "0"})) {
            // 3,2,0 assembles the full version report: model, HW, boot, PDA, phone, userdata,
            // hidden, CSC, rear and front cameras, touch, pen, two TSPs, sensor hub, OIS, optional
            // Wi-Fi/NFC/storage, iris, PDIC, MFC and dual cameras, ending with "NONE". Each field
            // is followed by a comma.
            result = "";
            FirmwareVersionReaderIntent nfcIntent = null;
            StringBuffer stringBuffer = new StringBuffer(30);
            // The NFC firmware request is sent first, and its reply is fetched only near the end
            // through getFirmwareVersion, after the other fields have been read. The request
            // differs by SDK level: above 28 it uses a test request intent with an ID extra, from
            // N up to 28 the system action, and below N the plain action. Without card-emulation
            // support nfcIntent stays null and the NFC field becomes "N".
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                nfcIntent = new FirmwareVersionReaderIntent(CLASS_NAME, context, null);
                nfcIntent.registerReceiver("services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE", 2500L);
                if (Build.VERSION.SDK_INT > 28) {
                    nfcIntent.registerReceiver("com.samsung.android.nfc.test.action.RESPONSE", 2500L);
                    Intent nfcRequest = new Intent("com.samsung.android.nfc.test.action.REQUEST");
                    nfcRequest.putExtra("com.samsung.android.nfc.test.extra.ID", 9);
                    nfcIntent.sendRequest(nfcRequest);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        nfcIntent.sendRequest("services.nfc.action.GET_FIRMWARE_VERSION_SYSTEM");
                    } else {
                        nfcIntent.sendRequest("services.nfc.action.GET_FIRMWARE_VERSION");
                    }
                }
            }
            // A null product name appends nothing, so the report can start with an empty field.
            // Example: null gives ",", and "Unknown" gives "N,".
            value = Support.Properties.get("PRODUCT_NAME");
            if (value != null) {
                if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                    stringBuffer.append(value);
                } else {
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(Model version)");

            // Reading a null hardware version throws on equals; the catch turns that case into 'N'
            // like an unknown value.
            value = mModuleCommon.getHWVer();
            try {
                if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                    stringBuffer.append(value);
                } else {
                    stringBuffer.append('N');
                }
            } catch (Exception e) {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(H/W version)");

            // The boot version compares "Unknown" without regard to case, so "UNKNOWN" also
            // becomes 'N'; the other fields compare exactly.
            value = mModuleCommon.getBootVer();
            if (!(value.equalsIgnoreCase("Unknown") || value.equals("Not Active"))) {
                stringBuffer.append(value);
            } else {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(Boot version)");

            value = mModuleCommon.getPDAVer();
            if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                stringBuffer.append(value);
            } else {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(PDA version)");

            // The phone field may carry a "-second" suffix from getPhone2Ver. With dynamic
            // multi-SIM that suffix is tried only when more than one SIM slot exists; otherwise it
            // is always tried, and getPhone2Ver applies its own feature checks.
            value = mModuleCommon.getPhoneVer();
            if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                stringBuffer.append(value);
            } else {
                stringBuffer.append('N');
            }

            int nSlotCnt = mModuleDevice.getSimSlot_Count();
            if (Support.Feature.getBoolean("FEATURE_ENABLE_DYNAMIC_MULTI_SIM")) {
                if (nSlotCnt > 1) {
                    stringBuffer = getPhone2Ver(stringBuffer);
                }
            } else {
                stringBuffer = getPhone2Ver(stringBuffer);
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(PHONE version)");

            // The userdata field follows the same build rule as 1,6,0; when it does not apply, the
            // field is always 'N'.
            if ((Support.Feature.getBoolean("USE_USERDATA_VERSION")) && (!FtUtil.isFactoryBinary())) {
                value = mModuleCommon.getUserDataVer();
                if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                    stringBuffer.append(value);
                } else {
                    stringBuffer.append('N');
                }
                stringBuffer.append(',');
                FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(userdata_ver)");
            } else {
                stringBuffer.append('N');
                stringBuffer.append(',');
                FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(Inand/Movinad version)");
            }

            // A null IFWI version is first replaced by "Unknown", so it takes the same 'N' path as
            // an unknown value.
            value = mModuleCommon.getIFWIVer();
            if (value == null) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "ifwiversion not found");
                value = "Unknown";
            }
            if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                stringBuffer.append(value);
            } else {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(Hidden version)");

            value = mModuleCommon.getCSCVer();
            if (!(value.equals("Unknown") || value.equals("Not Active"))) {
                stringBuffer.append(value);
            } else {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(CSC version)");

            String rears = null;
            String rearStr[] = null;
            // SUPPORT_AT_NCAMTEST defaults to true, so unless a build turns it off, every camera
            // field in this report is "NCAM" and no camera is opened.
            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
            } else {
                // The rear camera is opened for the read only when NEED_CAMDRIVER_OPEN is on
                // (default true), and it is closed again right after the version is read, before
                // the type check. A failed read is logged, leaving rears and rearStr as they were.
                if (mModuleCommon.checkCameraHardware()) {
                    if(Support.Feature.getBoolean("NEED_CAMDRIVER_OPEN", true)) {
                        mModuleCommon.startCameraforFwRead(0);
                    }
                    try {
                        // The rear firmware string is split to fill CAM 1 and CAM 1-1. Example: "A
                        // B" gives "A" then "B", "X_Y" gives "Y" in both fields, and "Z" gives "Z"
                        // in both.
                        if (mModuleCommon.readCameraRearFWver().contains(" ")) {
                            rearStr = mModuleCommon.readCameraRearFWver().split(" ");
                            rears = rearStr[0];
                        } else if (mModuleCommon.readCameraRearFWver().contains("_")) {
                            rearStr = mModuleCommon.readCameraRearFWver().split("_");
                            rears = rearStr[1];
                        } else {
                            rears = mModuleCommon.readCameraRearFWver();
                        }
                    } catch (Exception e) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read rearCamera's F/W");
                    }
                    if(Support.Feature.getBoolean("NEED_CAMDRIVER_OPEN", true)) {
                        mModuleCommon.stopCameraforFwRead(0);
                    }
                    // For an SOC rear camera, CAM 1 carries the camera type (the part after the
                    // first underscore, if any) instead of the firmware version, and CAM 1-1
                    // becomes 'N'.
                    String rearCamType = Support.Feature.getString("REAR_CAMERA_TYPE");
                    if ("SOC".equals(rearCamType)) {
                        String rearType = mModuleCommon.readCameraRearType();
                        if (rearType != null) {
                            if (rearType.contains("_")) {
                                String str[] = rearType.split("_");
                                FtUtil.log_i(CLASS_NAME, "handleCommand", "rearCamType : " + str[1]);
                                stringBuffer.append(str[1]);
                            } else {
                                FtUtil.log_i(CLASS_NAME, "handleCommand", "rearCamType : " + rearType);
                                stringBuffer.append(rearType);
                            }
                        } else {
                            stringBuffer.append('N');
                        }
                    } else {
                        stringBuffer.append(rears);
                    }
                } else {
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(CAM 1)");
            // CAM 1-1 reuses rearStr from the CAM 1 read; when no split happened it repeats rears,
            // and 'N' stands in when nothing was read.
            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
            } else {
                String rearCamType = Support.Feature.getString("REAR_CAMERA_TYPE");
                if ("SOC".equals(rearCamType)) {
                    stringBuffer.append('N');
                } else {
                    // A split version reports its second part, otherwise the whole version
                    String realCamVer = rearStr == null ? rears : rearStr[1];
                    if (realCamVer == null) {
                        stringBuffer.append('N');
                    } else {
                        stringBuffer.append(realCamVer);
                    }
                }
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(CAM1-1)");

            // The front camera follows the same split rules as the rear one, but it is opened only
            // when NEED_CAMDRIVER_OPEN_FRONT is on (default false).
            String front = null;
            String frontStr[] = null;
            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
            } else {
                if (mModuleCommon.checkCameraHardware()) {
                    if(Support.Feature.getBoolean("NEED_CAMDRIVER_OPEN_FRONT", false)) {
                        mModuleCommon.startCameraforFwRead(1);
                    }
                    try {
                        if (mModuleCommon.readCameraFrontFWver().contains(" ")) {
                            frontStr = mModuleCommon.readCameraFrontFWver().split(" ");
                            front = frontStr[0];
                        } else if (mModuleCommon.readCameraFrontFWver().contains("_")) {
                            frontStr = mModuleCommon.readCameraFrontFWver().split("_");
                            front = frontStr[1];
                        } else {
                            front = mModuleCommon.readCameraFrontFWver();
                        }
                    } catch (Exception e) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read frontCamera's F/W");
                    }
                    // For an SOC front camera, SUB CAM 1 carries the front camera type, and SUB
                    // CAM 1-1 becomes 'N'.
                    String frontCamType = Support.Feature.getString("FRONT_CAMERA_TYPE");
                    if ("SOC".equals(frontCamType)) {
                        String frontType = mModuleCommon.readCameraFrontType();
                        if (frontType != null) {
                            if (frontType.contains("_")) {
                                String str[] = frontType.split("_");
                                FtUtil.log_i(CLASS_NAME, "handleCommand", "frontCamType : " + str[1]);
                                stringBuffer.append(str[1]);
                            } else {
                                FtUtil.log_i(CLASS_NAME, "handleCommand", "frontCamType : " + frontType);
                                stringBuffer.append(frontType);
                            }
                        } else {
                            stringBuffer.append('N');
                        }
                    } else {
                        stringBuffer.append(front);
                    }
                } else {
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(SUB CAM 1)");
            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
            } else {
                String frontCamType = Support.Feature.getString("FRONT_CAMERA_TYPE");
                if ("SOC".equals(frontCamType)) {
                    stringBuffer.append('N');
                } else {
                    // Example: a front version "A B" gives "B" here, and "F" with no separator
                    // gives "F" again.
                    String realCamVer = frontStr == null ? front : frontStr[1];
                    if (realCamVer == null) {
                        stringBuffer.append('N');
                    } else {
                        stringBuffer.append(realCamVer);
                    }
                }
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(SUB CAM 1-1)");

            // The front camera is closed only after both front fields are built. This check sits
            // outside the NCAM branch, so it runs whenever the front open feature is on.
            if(Support.Feature.getBoolean("NEED_CAMDRIVER_OPEN_FRONT", false)) {
                mModuleCommon.stopCameraforFwRead(1);
            }

            // Touch module firmware and binary versions use module index 2, and a null read
            // becomes 'N'.
            value = mModuleDevice.readModuleFirmwareVersion(2);
            if (value == null) {
                stringBuffer.append('N');
            } else {
                stringBuffer.append(value);
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TOUCH 1)");

            value = mModuleDevice.readModuleBinVersion(2);
            if (value == null) {
                stringBuffer.append('N');
            } else {
                stringBuffer.append(value);
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TOUCH 1-1)");

            // With pen support, the two pen values from module index 3 are appended as returned;
            // without it, both fields are 'N'.
            if (Support.Feature.getBoolean("SUPPORT_EPEN")) {
                stringBuffer.append(mModuleDevice.readModuleFirmwareVersion(3));
                stringBuffer.append(',');
                stringBuffer.append(mModuleDevice.readModuleBinVersion(3));
                stringBuffer.append(',');
            } else {
                stringBuffer.append('N');
                stringBuffer.append(',');
                stringBuffer.append('N');
                stringBuffer.append(',');
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(E-Write)");

            // With more than one touch device, the first device is read through the node under
            // "/tsp1/". That node is enabled if needed and the device selected with "0" before the
            // IC and binary versions are read.
            tspDevCount = mModuleTouchScreen.getTspDevCount();
            if (tspDevCount > 1) {     //If tsp dev count is greater than 1 , modify tsp enable node.
                tspEnablePath = Support.Kernel.getFilePath("TSP_ENABLE");
                tspEnablePath = tspEnablePath.replace("/tsp/", "/tsp1/");
                tspEnabledValue = Support.Kernel.readFromPath(tspEnablePath, true);
                // The prior node value is kept in tspEnabledValue, so the restore below writes "0"
                // only when this code changed the node.
                if (!TSP_ENABLED.equals(tspEnabledValue)) {
                    // If ts_enable has not been set to 1 yet, change it to 1.
                    Support.Kernel.writeToPath(tspEnablePath, "1");
                }
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            }

            // Touch results "NA" and "NG" are treated as unavailable and become 'N'. The same rule
            // applies to all four TSP fields.
            String tspVal = mModuleTouchScreen.getTSPFirmwareVersionIC();
            if (tspVal.equals("NA") || tspVal.equals("NG")) {
                stringBuffer.append('N');
            } else {
                stringBuffer.append(tspVal);
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TSP 1)");

            tspVal = mModuleTouchScreen.getTSPFirmwareVersionBinary();
            if (tspVal.equals("NA") || tspVal.equals("NG")) {
                stringBuffer.append('N');
            } else {
                stringBuffer.append(tspVal);
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TSP 1-1)");

            // Undoes the first device's setup, disabling the node only if it was off before and
            // clearing the selection with "-1".
            if (tspDevCount > 1) {      // Restore the TSP enable node and selection
                if (!TSP_ENABLED.equals(tspEnabledValue)) {
                    Support.Kernel.writeToPath(tspEnablePath, "0");
                }
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
            }

            // The second device is selected with "1" through its "/tsp2/" node. tspEnablePath and
            // tspEnabledValue are overwritten here and used by the restore step in the TSP 2-1
            // block.
            if (tspDevCount > 1) {     // If tsp dev count is greater than 1 , modify tsp enable node.
                tspEnablePath = Support.Kernel.getFilePath("TSP_ENABLE");
                tspEnablePath = tspEnablePath.replace("/tsp/", "/tsp2/");
                tspEnabledValue = Support.Kernel.readFromPath(tspEnablePath, true);
                if (!TSP_ENABLED.equals(tspEnabledValue)) {
                    Support.Kernel.writeToPath(tspEnablePath, "1");
                }
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");
                tspVal = mModuleTouchScreen.getTSPFirmwareVersionIC();

                if (tspVal.equals("NA") || tspVal.equals("NG")) {
                    stringBuffer.append('N');
                } else {
                    stringBuffer.append(tspVal);
                }
            } else {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TSP 2)");

            // TSP 2-1 reads the binary version while the second device is still selected, then
            // restores its node and clears the selection. With a single device, both TSP 2 fields
            // are 'N'.
            if (tspDevCount > 1) {
                tspVal = mModuleTouchScreen.getTSPFirmwareVersionBinary();
                if (tspVal.equals("NA") || tspVal.equals("NG")) {
                    stringBuffer.append('N');
                } else {
                    stringBuffer.append(tspVal);
                }
                FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TSP 2-1)");

                if (!TSP_ENABLED.equals(tspEnabledValue)) {
                    Support.Kernel.writeToPath(tspEnablePath, "0");
                }
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
            } else {
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "(TSP 2-1)");

            // The sensor hub string from module index 5 is split on commas into MCU and binary
            // versions. A missing part throws on indexing and becomes 'N'. Example: "A,B" gives
            // "A,B", and "A" gives "A,N".
            if (Support.Feature.getBoolean("SUPPORT_SENSORHUB") && (mModuleDevice.readModuleFirmwareVersion(5) != null)) {
                String[] version = mModuleDevice.readModuleFirmwareVersion(5).split(",");
                try {
                    stringBuffer.append(version[0]);
                } catch (Exception e) {
                    stringBuffer.append('N');
                }
                stringBuffer.append(',');
                try {
                    stringBuffer.append(version[1]);
                } catch (Exception e) {
                    stringBuffer.append('N');
                }
            } else {
                stringBuffer.append('N');
                stringBuffer.append(',');
                stringBuffer.append('N');
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "SensorHub MCU / Bin");

            // The rear OIS string from module index 8 is split on a space into module and binary
            // parts, with the same 'N' fallback for a missing part; NCAM mode writes "NCAM" for
            // both.
            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
                stringBuffer.append(',');
                stringBuffer.append("NCAM");
            } else {
                if (Support.Feature.getBoolean("SUPPORT_REAR_CAM_OIS") && (mModuleDevice.readModuleFirmwareVersion(8) != null)) {
                    String[] version = mModuleDevice.readModuleFirmwareVersion(8).split(" ");
                    try {
                        stringBuffer.append(version[0]);
                    } catch (Exception e) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read rearCamera OIS's F/W [0]");
                        stringBuffer.append("N");
                    }
                    stringBuffer.append(',');
                    try {
                        stringBuffer.append(version[1]);
                    } catch (Exception e) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read rearCamera OIS's F/W [1]");
                        stringBuffer.append('N');
                    }
                } else {
                    stringBuffer.append('N');
                    stringBuffer.append(',');
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');
            FtUtil.log_d(CLASS_NAME, "handleCommand", stringBuffer.toString() + "rearCamera OIS's F/W - Module / Binary");

            // Wi-Fi, NFC and storage fields are added only when SUPPORT_WIFI_NFC_UFS_VER is on;
            // otherwise these three fields are absent, not 'N', so later fields shift position.
            if (Support.Feature.getBoolean("SUPPORT_WIFI_NFC_UFS_VER")) {
                String wifiFullVer = "N";
                try {
                    // The Wi-Fi version is read by reflection. Above SDK 29 it calls
                    // getWifiFirmwareVersion on the "sem_wifi" system service; otherwise it calls
                    // callSECStringApi on WifiManager with a Message whose what field is 270.
                    if (Build.VERSION.SDK_INT > 29) {
                        Class cls = Class.forName("com.samsung.android.wifi.SemWifiManager");
                        Object samsungWifiManager = cls.cast(context.getSystemService("sem_wifi"));
                        Method mht = cls.getMethod("getWifiFirmwareVersion");
                        wifiFullVer = (String)mht.invoke(samsungWifiManager);
                    } else {
                        Class cls = Class.forName("android.net.wifi.WifiManager");
                        Object samsungWifiManager = cls.cast(context.getSystemService(Context.WIFI_SERVICE));
                        Method mht = cls.getMethod("callSECStringApi", new Class[] { Message.class });
                        Message msg = new Message();
                        msg.what = 270;
                        wifiFullVer = (String)mht.invoke(samsungWifiManager, msg);
                    }
                } catch (NullPointerException e) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
                } catch (ClassNotFoundException e) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
                } catch (IllegalAccessException e) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
                } catch (NoSuchMethodException e) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
                } catch (InvocationTargetException e) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
                }
                FtUtil.log_d(CLASS_NAME, "handleCommand", "wifiFullVersion : " + wifiFullVer);
                stringBuffer.append(wifiFullVer);
                stringBuffer.append(',');

                if (nfcIntent == null) {
                    stringBuffer.append("N");
                } else {
                    // The NFC version is upper-cased, and a vendor marker is replaced by a
                    // one-letter code by dropping as many leading characters as the marker has.
                    // Example: "NXP123" gives "N123". A string with no known marker is appended
                    // whole.
                    String nfcFullVersion = nfcIntent.getFirmwareVersion().toUpperCase(Locale.ENGLISH);
                    if (nfcFullVersion.contains("S.LSI")) {
                        String nfcVersion = nfcFullVersion.substring("S.LSI".length(), nfcFullVersion.length());
                        stringBuffer.append("S");
                        stringBuffer.append(nfcVersion);
                    } else if (nfcFullVersion.contains("NXP")) {
                        String nfcVersion = nfcFullVersion.substring("NXP".length(), nfcFullVersion.length());
                        stringBuffer.append("N");
                        stringBuffer.append(nfcVersion);
                    } else if (nfcFullVersion.contains("BROADCOM")) {
                        String nfcVersion = nfcFullVersion.substring("Broadcom".length(), nfcFullVersion.length());
                        stringBuffer.append("B");
                        stringBuffer.append(nfcVersion);
                    } else {
                        stringBuffer.append(nfcFullVersion);
                    }
                }
                stringBuffer.append(',');

                // Storage reports the upper-cased UFS version when either UFS node exists, and
                // otherwise the last four characters of the eMMC version.
                if (Support.Kernel.isExistFile("UFS_UN") || Support.Kernel.isExistFile("UFS_UN_LEGACY")) {
                    stringBuffer.append(getUFSVer());
                } else {
                    stringBuffer.append(getEMMCVer());
                }
                stringBuffer.append(',');
            }

            String str[] = null;
            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
                stringBuffer.append(',');
                stringBuffer.append("NCAM");
            } else {
                if (Support.Feature.getBoolean("SUPPORT_IRIS_CAMERA") && !Support.Feature.getBoolean("SUPPORT_IRIS_FOR_AADHAR_ONLY")) {
                    // The iris read may run on a thread without a Looper, so one is prepared
                    // first; Looper.prepare throws if the thread already has one, hence the check.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    String iris = null;
                    try{
                        // The iris version is split like the camera versions: a space gives the
                        // first and second tokens, an underscore gives the second token twice, and
                        // no separator gives the whole string twice.
                        if(mModuleCommon.getIrisVerRead().contains(" ")) {
                            str = mModuleCommon.getIrisVerRead().split(" ");
                            iris = str[0];
                        } else if (mModuleCommon.getIrisVerRead().contains("_")){
                            str = mModuleCommon.getIrisVerRead().split("_");
                            iris = str[1];
                        } else {
                            iris = mModuleCommon.getIrisVerRead();
                        }
                    } catch(Exception e) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read Iris Camera's F/W");
                    }

                    if (iris == null) {
                        stringBuffer.append("N");
                    } else {
                        stringBuffer.append(iris);
                    }

                    stringBuffer.append(',');
                    String realCamVer = str == null ? iris : str[1];
                    if (realCamVer == null) {
                        stringBuffer.append('N');
                    } else {
                        stringBuffer.append(realCamVer);
                    }
                } else {
                    stringBuffer.append('N');
                    stringBuffer.append(',');
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');

            // PDIC versions have their spaces replaced with dots. Example: "1 2" becomes "1.2".
            // MFC versions are appended as read, and every null becomes "N".
            value = mModuleCommon.getPDICModuleFW();
            if (value == null) {
                stringBuffer.append("N");
            } else {
                stringBuffer.append(value.replace(" ", "."));
            }
            stringBuffer.append(',');

            value = mModuleCommon.getPDICBinaryFW();
            if (value == null) {
                stringBuffer.append("N");
            } else {
                stringBuffer.append(value.replace(" ", "."));
            }
            stringBuffer.append(',');

            value = mModuleCommon.getMFCModuleFW();
            if (value == null) {
                stringBuffer.append("N");
            } else {
                stringBuffer.append(value);
            }
            stringBuffer.append(',');

            value = mModuleCommon.getMFCBinaryFW();
            if (value == null) {
                stringBuffer.append("N");
            } else {
                stringBuffer.append(value);
            }
            stringBuffer.append(',');

            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
                stringBuffer.append(',');
                stringBuffer.append("NCAM");
            } else {
                // The rear dual camera string is split on a space into top and bottom versions,
                // with the length checked before each index. Example: "T" gives "T,N".
                if (mModuleDevice.isDualCamera()) {
                    String rearTop = null;
                    String rearBot = null;
                    try {
                        String fw = mModuleCommon.readCameraRear2FWver();
                        if (fw != null) {
                            String[] camFw = fw.split(" ");
                            if (camFw.length >= 1) {
                                rearTop = camFw[0];
                            }
                            if (camFw.length >= 2) {
                                rearBot = camFw[1];
                            }
                        }
                    } catch (Exception e) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read rear2 Camera's F/W");
                    }
                    stringBuffer.append((rearTop == null ? "N" : rearTop) + "," + (rearBot == null ? "N" : rearBot));
                } else {
                    stringBuffer.append('N');
                    stringBuffer.append(',');
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');

            if (Support.Feature.getBoolean("SUPPORT_AT_NCAMTEST", true)) {
                stringBuffer.append("NCAM");
                stringBuffer.append(',');
                stringBuffer.append("NCAM");
            } else {
                // The front dual camera string is split the same way but indexed without a length
                // check, so a single token fills frontTop, and the failed second index is caught
                // and leaves frontBot null. Example: "T" gives "T,N".
                if (mModuleDevice.isFrontDualCamera()) {
                    String frontTop = null;
                    String frontBot = null;
                    try {
                        String fw = mModuleCommon.readCameraFront2FWver();
                        if (fw != null) {
                            String[] camFw = fw.split(" ");
                            frontTop = camFw[0];
                            frontBot = camFw[1];
                        } else {
                            FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read front2 Camera's F/W");
                        }
                    } catch (Exception e) {
                        FtUtil.log_e(e);
                    }
                    stringBuffer.append((frontTop == null ? "N" : frontTop) + "," + (frontBot == null ? "N" : frontBot));
                } else {
                    stringBuffer.append('N');
                    stringBuffer.append(',');
                    stringBuffer.append('N');
                }
            }
            stringBuffer.append(',');

            // "NONE" closes the report, and every earlier field ends with a comma.
            stringBuffer.append("NONE");

            result = stringBuffer.toString();

            FtUtil.log_i(CLASS_NAME, "handleCommand", "result : " + result);
            return responseString(args[0], result);
        } else if (checkArgu(args, new String[]{"3", "2", "1"})) {
            // 3,2,1 prefixes the OS version with "ANDROID ", and 3,2,3 returns it bare; both
            // return NG when the property is missing.
            value = Support.Properties.get("OS_VERSION");
            return value == null ? responseNG(args[0]) : responseString(args[0], "ANDROID " + value);
        } else if (checkArgu(args, new String[]{"3", "2", "2"})) {
            // AT+VERSNAME=3,2,2
            return responseString(args[0], "ANDROID");
        } else if (checkArgu(args, new String[]{"3", "2", "3"})) {
            // AT+VERSNAME=3,2,3
            value = Support.Properties.get("OS_VERSION");
            return value == null ? responseNG(args[0]) : responseString(args[0], value);
        } else if (checkArgu(args, new String[]{"3", "2", "4"})) {
            // AT+VERSNAME=3,2,4
            value = Support.Kernel.read("CAMERA_ALL_FW_VER");
            FtUtil.log_i(CLASS_NAME, "handleCommand", "camera_all_fw_ver : " + value);
            return responseString(args[0], value);
        } else if (checkArgu(args, new String[]{"3", "5", "0"})) {
            // AT+VERSNAME=3,5,0
            if (!Support.Feature.getBoolean("HW_VER_EFS")) {
                return "NOT_APPLICABLE";
            }
            // 3,5,0 returns the PDA version, FTA software version, FTA hardware version and serial
            // number joined by commas, but only on HW_VER_EFS builds.
            value = mModuleCommon.getPDAVer();
            String ftaSwVer = mModuleCommon.getFtaSwVer();
            String ftaHwVer = mModuleCommon.getFtaHwVer();
            String serialNo = mModuleDevice.readSerialNo();
            result = value + "," + ftaSwVer + "," + ftaHwVer + "," + serialNo;
            return responseString(args[0], result);
        } else if (checkArgu(args, new String[]{"3", "7", "0"})) {
            // 3,7,0 returns NG when getEMMCVer yields its "N" marker for an unreadable version.
            value = getEMMCVer();
            result = !"N".equals(value) ? responseString(args[0], value) : responseNG(args[0]);
            return result;
        } else {
            // Any argument pattern not listed above gets responseNA.
            return responseNA();
        }
    }

    /**
     * Returns the UFS version upper-cased with an English locale so the result does not change
     * with the device locale, or "N" when the read yields null.
     */
    public String getUFSVer() {
        String value = mModuleCommon.getUFSVerRead();

        if (value != null) {
            value = value.toUpperCase(Locale.ENGLISH);
        } else {
            value = "N";
        }

        return value;
    }

    /**
     * Returns the last four characters of the eMMC firmware version, or "N" when the read yields
     * null. Example: "ABCD0102" gives "0102".
     */
    public String getEMMCVer() {
        String value = mModuleCommon.getEMMCFWVerRead();

        if (value != null) {
            value = value.substring(value.length() - 4, value.length());
        } else {
            value = "N";
        }

        return value;
    }
}
