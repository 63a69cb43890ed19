/*
 * Handles the CONNTEST factory command for cable connection detection, which erases, starts or
 * reads per-connector detection counts through kernel nodes named by Support.Kernel keys. The
 * constructor builds the list of connector names the device supports, and each branch of
 * handleCommand checks that list through CheckAvaliablePin before touching a node, answering NA
 * for names not in it. Single-connector forms cover only UB, camera and sub PBA. The forms
 * starting 3,0 take an underscore-separated list of indexes into CONNECTS and act on each listed
 * connector. Every form except the list read requires a factory binary.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.ArrayList;
import java.util.List;

/**
 * AtConntest is used by SEC factory
 */
public class AtConntest extends AtCommandHandler {

    private Context mContext;
    /**
     * Column index of the connector name within a CONNECTS row; this name is what
     * CheckAvaliablePin matches against AVAILABLE_PINS.
     */
    private final int COL_CONNECT_NAME = 0;
    /**
     * Column index of the Support.Kernel key for the connector's detect-count node, used by the
     * list-based erase and read forms.
     */
    private final int COL_CONNECT_NODE = 1;
    /**
     * Rows are addressed by position from the numbered list in args[3], so index 0 is UB_CONNECT
     * and index 9 is TOF_CONNECT; inserting or reordering rows changes which connector a given
     * number selects.
     */
    private final String[][] CONNECTS = {
            {"UB_CONNECT",          "CABLE_DETECT_COUNT_OCTA"},
            {"CAM_CONNECT",         "CABLE_DETECT_COUNT_CAMERA"},
            {"SUB_CONNECT",         "CABLE_DETECT_COUNT_SUBPBA"},
            {"TSP_CONNECT",         "CABLE_DETECT_COUNT_TSP"},
            {"UPPER_C2C_DETECT",    "CABLE_DETECT_COUNT_UPPERPBA"},
            {"LOWER_C2C_DETECT",    "CABLE_DETECT_COUNT_LOWERPBA"},
            {"MAIN_BAT_DETECT",     "CABLE_DETECT_COUNT_MAINBATT"},
            {"SUB_BAT_DETECT",      "CABLE_DETECT_COUNT_SUBBATT"},
            {"UB_CONNECT_SUB",      "CABLE_DETECT_COUNT_SUBUB"},
            {"TOF_CONNECT",         "CABLE_DETECT_COUNT_TOFCAM"},
    };
    /**
     * Connector names this device reports as checkable, built once in the constructor; when null,
     * CheckAvaliablePin reports every connector unavailable.
     */
    private String[] AVAILABLE_PINS;

    public AtConntest(Context context) {
        super(context);
        mContext = context;
        CMD_NAME  = "CONNTEST";
        CLASS_NAME = "AtConntest";
        NUM_ARGS = 4;

        // The base list comes from the AVAILABLE_PIN_CHECK node as slash-separated names; the UB
        // connectors are added separately because their presence is signaled by their own detect
        // nodes.
        String available = Support.Kernel.read("AVAILABLE_PIN_CHECK");
        String ub = Support.Kernel.read("CABLE_DETECT_UB");
        // A readable CABLE_DETECT_UB node whose value is not -1 marks the UB connector as present,
        // so its name is placed at the front of the list.
        if(ub != null && !"-1".equals(ub)) {
            available = "UB_CONNECT" + "/" + available;
        }
        String ubSub = Support.Kernel.read("CABLE_DETECT_SUB_UB");
        // Likewise a usable CABLE_DETECT_SUB_UB node adds UB_CONNECT_SUB at the end of the list.
        if(ubSub != null && !"-1".equals(ubSub)) {
            available += "/UB_CONNECT_SUB";
        }

        if(available != null) {
            // Example: AVAILABLE_PIN_CHECK of CAM_CONNECT/SUB_CONNECT with both UB nodes present
            // gives UB_CONNECT, CAM_CONNECT, SUB_CONNECT and UB_CONNECT_SUB.
            AVAILABLE_PINS = available.split("/");
        } else {
            AVAILABLE_PINS = null;
        }
    }

    public synchronized String handleCommand(String[] args) {
        String responseString = null;
        int firstApiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
        FtUtil.log_d(CLASS_NAME, "handleCommand", "firstApiLevel:"+firstApiLevel);
        // The argument count must match exactly; when STAGE_PARALLEL is set, one argument beyond
        // the four is expected.
        int numArgu = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;

        if (args.length != numArgu)
            return responseNA();

        // Branches are tested in order and the first match wins; the erase form writes 0 to the
        // connector's count node and answers NG when writeNsync reports failure.
        if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"0", "0", "0", "0"})) {
            // Erase Cable Detect Count
            FtUtil.log_i(CLASS_NAME, "Erase OCTA Count", "Start");
            if (CheckAvaliablePin("UB_CONNECT"))
                responseString = Support.Kernel.writeNsync("CABLE_DETECT_COUNT_OCTA", "0") ?
                        responseOK(args[0]) : responseNG(args[0]);
            else
                responseString = responseNA();
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"0", "0", "0", "1"})) {
            // Erase Cable Detect Count
            FtUtil.log_i(CLASS_NAME, "Erase Camera Count", "Start");
            if (CheckAvaliablePin("CAM_CONNECT"))
                responseString = Support.Kernel.writeNsync("CABLE_DETECT_COUNT_CAMERA", "0") ?
                        responseOK(args[0]) : responseNG(args[0]);
            else
                responseString = responseNA();
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"0", "0", "0", "2"})) {
            // Erase Cable Detect Count
            FtUtil.log_i(CLASS_NAME, "Erase SUB PBA Count", "Start");
            if (CheckAvaliablePin("SUB_CONNECT"))
                responseString = Support.Kernel.writeNsync("CABLE_DETECT_COUNT_SUBPBA", "0") ?
                        responseOK(args[0]) : responseNG(args[0]);
            else
                responseString = responseNA();
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"0", "1", "0", "0"})) {
            // Set Cable Detect ON
            FtUtil.log_i(CLASS_NAME, "Start OCTA Cable Detect", "Start");
            // Starting detection is refused with NA on devices without the cable detect feature,
            // before the pin list is even consulted.
            if (!Support.Feature.getBoolean("SUPPORT_CABLE_CONNECT_DETECT")) {
                return responseNA();
            }   //  endif

            if (CheckAvaliablePin("UB_CONNECT")) {
                try {
                    // UB detection is started through its own node with 1, while the camera and
                    // sub PBA forms below write their connector name into the shared
                    // CABLE_DETECT_CONN node.
                    Support.Kernel.write("CABLE_DETECT_UB", "1");
                    responseString = responseOK(args[0]);
                } catch(Exception e) {
                    responseString = responseNG(args[0]);
                }
            } else {
                responseString = responseNA();
            }
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"0", "1", "0", "1"})) {
            // Set Cable Detect ON
            FtUtil.log_i(CLASS_NAME, "Start Camera Cable Detect", "Start");
            if (!Support.Feature.getBoolean("SUPPORT_CABLE_CONNECT_DETECT")) {
                return responseNA();
            }   //  endif

            if (CheckAvaliablePin("CAM_CONNECT")) {
                try {
                    Support.Kernel.write("CABLE_DETECT_CONN", "CAM_CONNECT");
                    responseString = responseOK(args[0]);
                } catch(Exception e) {
                    responseString = responseNG(args[0]);
                }
            } else {
                responseString = responseNA();
            }
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"0", "1", "0", "2"})) {
            // Set Cable Detect ON
            FtUtil.log_i(CLASS_NAME, "Start SUB PBA Cable Detect", "Start");
            if (!Support.Feature.getBoolean("SUPPORT_CABLE_CONNECT_DETECT")) {
                return responseNA();
            }   //  endif

            if (CheckAvaliablePin("SUB_CONNECT")) {
                try {
                    Support.Kernel.write("CABLE_DETECT_CONN", "SUB_CONNECT");
                    responseString = responseOK(args[0]);
                } catch(Exception e) {
                    responseString = responseNG(args[0]);
                }
            } else {
                responseString = responseNA();
            }
        } else if (FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"1", "1", "0", "0"})) {
            // Read Cable Detect Count
            FtUtil.log_i(CLASS_NAME, "Read OCTA Count", "Start");
            if (CheckAvaliablePin("UB_CONNECT")) {
                // A null read means the count could not be obtained, which is reported as NG
                // rather than as an empty value.
                String returnData = Support.Kernel.read("CABLE_DETECT_COUNT_OCTA", true);
                responseString = null != returnData ? responseString(args[0], returnData) :
                        responseNG(args[0]);
            } else {
                responseString = responseNA();
            }
        } else if (FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"1", "1", "0", "1"})) {
            // Read Cable Detect Count
            FtUtil.log_i(CLASS_NAME, "Read Camera Count", "Start");
            if (CheckAvaliablePin("CAM_CONNECT")) {
                String returnData = Support.Kernel.read("CABLE_DETECT_COUNT_CAMERA", true);
                responseString = null != returnData ? responseString(args[0], returnData) :
                        responseNG(args[0]);
            } else {
                responseString = responseNA();
            }
        } else if (FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"1", "1", "0", "2"})) {
            // Read Cable Detect Count
            FtUtil.log_i(CLASS_NAME, "Read SUB PBA Count", "Start");
            if (CheckAvaliablePin("SUB_CONNECT")) {
                String returnData = Support.Kernel.read("CABLE_DETECT_COUNT_SUBPBA", true);
                responseString = null != returnData ? responseString(args[0], returnData) :
                        responseNG(args[0]);
            } else {
                responseString = responseNA();
            }
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"3", "0", "0"})) {
            FtUtil.log_i(CLASS_NAME, "All Erase Count", "Start");
            // args[3] lists connector indexes separated by underscores, e.g. 0_2_9 selects
            // UB_CONNECT, SUB_CONNECT and TOF_CONNECT.
            String[] numbers = args[3].split("_");
            int pin = -1;
            boolean isNG = false;
            for(String number : numbers) {
                try {
                    // A non-numeric entry becomes -1 so that it falls into the out-of-range case
                    // below.
                    pin = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    FtUtil.log_e(e);
                    pin =-1;
                }

                // An out-of-range index marks the whole command NG, but the loop keeps processing
                // the remaining entries.
                if(pin >= CONNECTS.length || pin < 0) {
                    FtUtil.log_i(CLASS_NAME, "All Read Count", "Wrong number "+pin);
                    isNG = true;
                } else {
                    if (CheckAvaliablePin(CONNECTS[pin][COL_CONNECT_NAME])) {
                        FtUtil.log_i(CLASS_NAME, "All Erase Count", "Erase " + CONNECTS[pin][COL_CONNECT_NAME] + " Count");
                        if(!Support.Kernel.writeNsync(CONNECTS[pin][COL_CONNECT_NODE], "0")) {
                            isNG = true;
                        }
                    } else {
                        // Connectors missing from AVAILABLE_PINS are skipped without affecting the
                        // result, so a list naming only unavailable connectors still answers OK.
                        FtUtil.log_i(CLASS_NAME, "All Erase Count", "not available pin :" + pin);
                    }
                }
            }

            if(isNG) {
                responseString = responseNG(args[0]);
            } else {
                responseString = responseOK(args[0]);
            }
        } else if(FtUtil.isFactoryBinary() && checkArgu(args, new String[] {"3", "0", "1"})) {
            FtUtil.log_i(CLASS_NAME, "All Start Cable Detect", "Start");
            if (!Support.Feature.getBoolean("SUPPORT_CABLE_CONNECT_DETECT")) {
                return responseNA();
            }   //  endif

            String[] numbers = args[3].split("_");
            int pin = -1;
            boolean isNG = false;
            for(String number : numbers) {
                try {
                    pin = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    FtUtil.log_e(e);
                    pin =-1;
                }

                if(pin >= CONNECTS.length || pin < 0) {
                    FtUtil.log_i(CLASS_NAME, "All Read Count", "Wrong number "+pin);
                    isNG = true;
                } else {
                    if (CheckAvaliablePin(CONNECTS[pin][COL_CONNECT_NAME])) {
                        FtUtil.log_i(CLASS_NAME, "All Start Cable Detect", "Start " + CONNECTS[pin][COL_CONNECT_NAME] + " Count");
                        try {
                            // UB and sub UB each have their own start node set to 1; every other
                            // connector is started by writing its name into CABLE_DETECT_CONN, one
                            // after another in list order.
                            if("UB_CONNECT".equals(CONNECTS[pin][COL_CONNECT_NAME])) {
                                Support.Kernel.write("CABLE_DETECT_UB", "1");
                            } else if("UB_CONNECT_SUB".equals(CONNECTS[pin][COL_CONNECT_NAME])) {
                                Support.Kernel.write("CABLE_DETECT_SUB_UB", "1");
                            } else {
                                Support.Kernel.write("CABLE_DETECT_CONN", CONNECTS[pin][COL_CONNECT_NAME]);
                            }
                        } catch(Exception e) {
                            isNG = true;
                        }
                    } else {
                        FtUtil.log_i(CLASS_NAME, "All Start Cable Detect", "not available pin :" + pin);
                    }
                }
            }

            if(isNG) {
                responseString = responseNG(args[0]);
            } else {
                responseString = responseOK(args[0]);
            }
        } else if (checkArgu(args, new String[] {"3", "0", "2"})) {
            // Unlike the other forms, reading all counts is also allowed outside a factory binary
            // when ro.product.first_api_level is 28 or higher (it defaults to 0 when unset).
            if(!FtUtil.isFactoryBinary() && firstApiLevel < 28)
                return responseNA();

            FtUtil.log_i(CLASS_NAME, "All Read Count", "Start");
            List<String> countList = new ArrayList<String>();
            String[] numbers = args[3].split("_");
            int pin = -1;
            StringBuffer result = new StringBuffer("");
            for(String number : numbers) {
                try {
                    pin = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    FtUtil.log_e(e);
                    pin =-1;
                }

                // Invalid indexes add nothing to the output, so later values shift left instead of
                // leaving a gap.
                if(pin >= CONNECTS.length || pin < 0) {
                    FtUtil.log_i(CLASS_NAME, "All Read Count", "Wrong number "+pin);
                } else {
                    if (CheckAvaliablePin(CONNECTS[pin][COL_CONNECT_NAME])) {
                        FtUtil.log_i(CLASS_NAME, "All Read Count", "Start " + CONNECTS[pin][COL_CONNECT_NAME] + " Count");
                        // A null read is stored as null, and StringBuffer.append writes it as the
                        // text null, which the replacement below turns into NA just like an
                        // unavailable pin.
                        countList.add(Support.Kernel.read(CONNECTS[pin][COL_CONNECT_NODE], true));
                    } else {
                        FtUtil.log_i(CLASS_NAME, "All Read Count", "not available pin :" + pin);
                        // The literal null placeholder keeps this connector's position in the
                        // comma-separated answer.
                        countList.add("null");
                    }
                }
            }

            for (String val : countList) {
                result.append(val);
                result.append(",");
            }

            // The buffer stays empty only when every listed index was invalid, and that case
            // answers NG.
            if(TextUtils.isEmpty(result.toString())) {
                responseString = responseNG(args[0]);
            } else {
                // Drops the trailing comma, then turns every null into NA; e.g. indexes 0_2_5 with
                // counts 3, unavailable and 0 give 3,NA,0.
                result = result.deleteCharAt(result.length() - 1);
                String replaceResult = result.toString().replace("null", "NA");
                responseString = responseString(args[0], replaceResult);
            }
        }
        return responseString;
    }
    /**
     * Exact, case-sensitive match of a connector name against AVAILABLE_PINS; it logs only on a
     * hit and returns false when the list is null or has no match.
     */
    public boolean CheckAvaliablePin(String data) {
        boolean available = false;
        if(null != AVAILABLE_PINS) {
            available = false;
            for (String item : AVAILABLE_PINS) {
                if (TextUtils.equals(data, item)) {
                    available = true;
                    FtUtil.log_i(CLASS_NAME, "CheckAvaliablePin", "data=" + data + " / available=" + available);
                    break;
                }
            }
        }
        return available;
    }
}
