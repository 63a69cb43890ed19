/*
 * Answers a factory temperature-test AT command by reading one temperature or thermistor ADC value
 * and returning it as a formatted response. handleCommand checks the argument count, then matches
 * the arguments against a fixed list of numeric triples with checkArgu and passes args[0] to the
 * matching reader as the item id. Each reader gets its value from a kernel node key through
 * Support.Kernel or from an mModulePower helper. It scales the value to whole degrees where needed
 * and wraps it with responseString or responseNG, or returns a bare "NOT_APPLICABLE". The chipset
 * flags are set when the object is built, and the constructor fills the thermal-zone map before
 * any command runs; the PA0 and 5G readers need that map to turn a zone type name into a sysfs
 * path.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.HashMap;
import java.util.Locale;

public class AtTemptest extends AtCommandHandler {

    /**
     * Both names are read once, when the class is loaded. ChipSetName drives the AP flags below,
     * and ChipSetNameCP drives the modem flags (isXMM7260, isM7450, isMDM_CP).
     */
    private static final String ChipSetName = Support.Feature.getString("CHIPSET_NAME");
    private static final String ChipSetNameCP = Support.Feature.getString("CHIPSET_NAME_CP");

    /**
     * Each of these flags is an exact match that ignores case, so "msm8960" sets isMSM8960 but
     * "MSM8960AB" does not.
     */
    private final boolean isMSM8960 = "MSM8960".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8930 = "MSM8930".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8230 = "MSM8230".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8974 = "MSM8974".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8928 = "MSM8928".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8228 = "MSM8228".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8674 = "MSM8674".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8274 = "MSM8274".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8026 = "MSM8026".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8226 = "MSM8226".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8626 = "MSM8626".equalsIgnoreCase(ChipSetName);
    private final boolean isMSM8926 = "MSM8926".equalsIgnoreCase(ChipSetName);
    private final boolean isAPQ8064 = "APQ8064".equalsIgnoreCase(ChipSetName);
    private final boolean isAPQ8074 = "APQ8074".equalsIgnoreCase(ChipSetName);
    private final boolean isAPQ8084 = "APQ8084".equalsIgnoreCase(ChipSetName);
    private final boolean isPegasusPrime = "PegasusPrime".equalsIgnoreCase(ChipSetName);
    private final boolean isPegaPrime = "PegaPrime".equalsIgnoreCase(ChipSetName);
    private final boolean isPegasus = "Pegasus".equalsIgnoreCase(ChipSetName);
    private final boolean isEXYNOS5410 = "EXYNOS5410".equalsIgnoreCase(ChipSetName);
    private final boolean isEXYNOS5420 = "EXYNOS5420".equalsIgnoreCase(ChipSetName);
    private final boolean isEXYNOS5422 = "EXYNOS5422".equalsIgnoreCase(ChipSetName);
    private final boolean isEXYNOS5260 = "EXYNOS5260".equalsIgnoreCase(ChipSetName);
    private final boolean isSC5C210ABB = "SC5C210ABB-A040".equalsIgnoreCase(ChipSetName);
    private final boolean isShannon222AP = "Shannon222AP".equalsIgnoreCase(ChipSetName);
    private final boolean isPXA988 = "PXA988".equalsIgnoreCase(ChipSetName);
    private final boolean isXMM7260 = "XMM7260".equalsIgnoreCase(ChipSetNameCP);
    private final boolean isM7450 = "M7450".equalsIgnoreCase(ChipSetNameCP);
    /**
     * These two flags match a substring after upper-casing with Locale.ENGLISH. For example
     * "mdm9x35" becomes "MDM9X35" and sets isMDM_CP, and any AP name containing "exynos" sets
     * isEXYNOS_AP.
     */
    private final boolean isMDM_CP = ChipSetNameCP.toUpperCase(Locale.ENGLISH).contains("MDM");
    private final boolean isEXYNOS_AP = ChipSetName.toUpperCase(Locale.ENGLISH).contains("EXYNOS");

    /**
     * Maps a thermal zone's type string to that zone's temp node path; it is filled only by
     * mappingThermistor. If two zones report the same type, put keeps the zone with the higher
     * index.
     */
    private HashMap<String, String> mHashMap;
    /**
     * This is an inclusive upper bound on the zone index, so at most thermal_zone0 through
     * thermal_zone100 (101 zones) are scanned.
     */
    private final int MAX_THERMISTOR = 100;

    public AtTemptest(Context context) {
        super(context);
        CMD_NAME = "TEMPTEST";
        CLASS_NAME = "AtTemptest";
        // This is the base argument count; handleCommand accepts one extra argument when
        // STAGE_PARALLEL is set.
        NUM_ARGS = 3;

        // The map must exist before handleCommand runs, because the 5G RF and PA0 readers
        // dereference mHashMap.
        mappingThermistor();
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response;
        // For example, with STAGE_PARALLEL true a command must carry exactly 4 arguments, and
        // otherwise exactly 3.
        int bound = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;

        // A wrong count is rejected before any argument value is examined.
        if (args.length != bound) {
            return responseNA();
        }

        // The triples are tested in order and the first match wins. Triples not listed here, such
        // as 1,1,3 or 1,2,1, fall through to responseNA. Several triples route straight to
        // process_Cp_CommandNotApplicable, which returns the bare "NOT_APPLICABLE" string without
        // the item id.
        if (checkArgu(args, new String[]{"1", "0", "0"})) {
            response = process_1_0_0_Charge_chargeBlocking(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "1"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "0", "2"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "0", "3"})) {
            response = process_1_0_3_Power_ApControl(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "4"})) {
            response = process_1_0_4_Power_PA0TemperatureCompensation(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "5"})) {
            response = process_1_0_5_Power_PA1TemperatureCompensation(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "6"})) {
            response = process_1_0_6_Power_ApSiop(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "7"})) {
            response = process_1_0_7_Power_XoOsc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "8"})) {
            response = process_1_0_8_Sensor_TempHumidityCpPAM(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "9"})) {
            response = process_1_0_9_Sensor_TempHumidityBattery(args[0]);
        } else if (checkArgu(args, new String[]{"1", "1", "0"})) {
            response = process_1_1_0_Charge_chargeBlocking_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "1", "1"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "1", "2"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "1", "4"})) {
            response = process_1_1_4_Power_PA0TemperatureCompensation_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "1", "5"})) {
            response = process_1_1_5_Power_PA1TemperatureCompensation_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "1", "7"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "1", "9"})) {
            response = process_1_1_9_Sensor_TempHumidityBattery_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "2", "0"})) {
            response = process_1_2_0_Charge_TempHumidityPmicThermistor(args[0]);
        } else if (checkArgu(args, new String[]{"1", "2", "2"})) {
            response = process_1_2_2_Charge_AFChargingCurrentControl(args[0]);
        } else if (checkArgu(args, new String[]{"1", "2", "3"})) {
            response = process_1_2_3_Charge_WirelessChargingCurrentControl(args[0]);
        } else if (checkArgu(args, new String[]{"1", "2", "4"})) {
            response = process_1_2_4_Camera_FlashCurrentControl(args[0]);
        } else if (checkArgu(args, new String[]{"1", "2", "7"})) {
            response = process_1_2_7_Wifi_Wifi2dot4G(args[0]);
        } else if (checkArgu(args, new String[]{"1", "3", "0"})) {
            response = process_1_3_0_Charge_TempHumidityPmicThermistor_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "3", "2"})) {
            response = process_1_3_2_Charge_AFChargingCurrentControl_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "3", "3"})) {
            response = process_1_3_3_Charge_WirelessChargingCurrentControl_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "3", "4"})) {
            response = process_1_3_4_Camera_FlashCurrentControl_Adc(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "0"})) {
            response = process_1_4_0_Charge_UsbThermistor(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "2"})) {
            response = process_1_4_2_Sensor_BigDataPcm(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "3"})) {
            response = process_1_4_3_Sensor_BigDataUsb(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "4"})) {
            response = process_1_4_4_Charge_AvoidDamageInsideOfBlanket(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "5"})) {
            response = process_1_4_5_Charge_2ndChargeIC(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "6"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "4", "7"})) {
            response = process_1_4_7_CpOrPower_Nr5gPam(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "8"})) {
            response = process_1_4_8_Power_Nr5gSiop(args[0]);
        } else if (checkArgu(args, new String[]{"1", "4", "9"})) {
            response = process_1_4_9_Charge_DirectChargeControl(args[0]);
        } else if (checkArgu(args, new String[]{"1", "5", "1"})) {
            response = process_1_5_1_Power_5gCp(args[0]);
        } else if (checkArgu(args, new String[]{"1", "5", "2"})) {
            response = process_1_5_2_Power_5gRf1(args[0]);
        } else if (checkArgu(args, new String[]{"1", "5", "3"})) {
            response = process_1_5_3_Power_5gRf2(args[0]);
        } else if (checkArgu(args, new String[]{"1", "5", "4"})) {
            response = process_Cp_CommandNotApplicable();
        } else if (checkArgu(args, new String[]{"1", "5", "5"})) {
            response = process_1_5_5_Charge_SubBattery(args[0]);
        } else if (checkArgu(args, new String[]{"1", "5", "7"})) {
            response = process_1_5_7_Power_LrpThermistor(args[0]);
        } else {
            response = responseNA();
        }

        return response;
    }

    /**
     * The node holds tenths of a degree. Integer division truncates toward zero, so "253" gives 25
     * and "-15" gives -1. A missing value (null) yields NG.
     */
    private String process_1_5_7_Power_LrpThermistor(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_5_7_Power_LrpThermistor");

        String result = (Support.Kernel.read("LRP_THERMISTER_TEMPERATURE"));
        FtUtil.log_i(CLASS_NAME, "LRP_THERMISTER_TEMPERATURE = ", "result =" + result);
        if (result != null) {
            result = String.valueOf(Integer.valueOf(result).intValue() / 10);
            response = responseString(itemid, result);
        } else {
            response = responseNG(itemid);
        }
        return response;
    }

    private String process_1_5_5_Charge_SubBattery(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_5_5_Charge_SubBattery");
        // On a factory binary the reply is the bare "NOT_APPLICABLE" string, and the sub-battery
        // node is not read at all.
        if (FtUtil.isFactoryBinary()) {
            response = "NOT_APPLICABLE";
        } else {
            String result = (Support.Kernel.read("BATTERY_SUB_TEMP"));
            FtUtil.log_i(CLASS_NAME, "BATTERY_SUB_TEMP", "Sub batt temp = " + result);
            if (result != null) {
                // The node holds tenths of a degree, for example "298" becomes 29.
                result = String.valueOf(Integer.valueOf(result).intValue() / 10);
                response = responseString(itemid, result);
            } else {
                response = responseNG(itemid);
            }
        }

        return response;
    }

    /**
     * The path comes from the PA_THERM3 key, and the reading is scaled according to the kind of
     * path. The same scheme is used by the two 5G readers that follow, with PA_THERM2 and
     * PA_THERM1.
     */
    private String process_1_5_3_Power_5gRf2(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_5_3_Power_5gRf2");

        String path = Support.Kernel.getFilePath("PA_THERM3");

        // a non-absolute name refers to a thermal zone type
        if (!path.startsWith("/")) {
            // A type with no matching zone leaves path null. In that case the reading is still
            // attempted, and no unit conversion is applied.
            path = mHashMap.get(path);
        }

        String result = Support.Kernel.readFromPath(path, true);
        if (result != null) {
            int pa_therm1 = Integer.valueOf(result);
            if (path != null) {
                // The "sec-cp-thermistor" test runs first. Such nodes hold tenths of a degree,
                // while thermal zones hold millidegrees, so 42500 becomes 42. Every path taken
                // from mHashMap contains "thermal_zone", so looked-up names always get the
                // division by 1000. Any other absolute path is reported unscaled.
                if (path.contains("sec-cp-thermistor")) {
                    pa_therm1 /= 10;
                } else if (path.contains("thermal_zone")) {
                    pa_therm1 /= 1000;
                }
            }
            response = responseString(itemid, String.valueOf(pa_therm1));
        } else {
            response = responseNG(itemid);
        }
        return response;
    }

    private String process_1_5_2_Power_5gRf1(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_5_2_Power_5gRf1");

        String path = Support.Kernel.getFilePath("PA_THERM2");

        // a non-absolute name refers to a thermal zone type
        if (!path.startsWith("/")) {
            path = mHashMap.get(path);
        }

        // Same lookup and scaling as process_1_5_3_Power_5gRf2, here for the second RF thermistor
        // key.
        String result = Support.Kernel.readFromPath(path, true);
        if (result != null) {
            int pa_therm1 = Integer.valueOf(result);
            if (path != null) {
                if (path.contains("sec-cp-thermistor")) {
                    pa_therm1 /= 10;
                } else if (path.contains("thermal_zone")) {
                    pa_therm1 /= 1000;
                }
            }
            response = responseString(itemid, String.valueOf(pa_therm1));
        } else {
            response = responseNG(itemid);
        }
        return response;
    }

    private String process_1_5_1_Power_5gCp(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_5_1_Power_5gCp");

        String path = Support.Kernel.getFilePath("PA_THERM1");

        // a non-absolute name refers to a thermal zone type
        if (!path.startsWith("/")) {
            path = mHashMap.get(path);
        }

        // Same lookup and scaling as process_1_5_3_Power_5gRf2, here for the CP thermistor key.
        String result = Support.Kernel.readFromPath(path, true);
        if (result != null) {
            int pa_therm1 = Integer.valueOf(result);
            if (path != null) {
                if (path.contains("sec-cp-thermistor")) {
                    pa_therm1 /= 10;
                } else if (path.contains("thermal_zone")) {
                    pa_therm1 /= 1000;
                }
            }
            response = responseString(itemid, String.valueOf(pa_therm1));
        } else {
            response = responseNG(itemid);
        }
        return response;
    }

    private String process_1_4_8_Power_Nr5gSiop(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_8_Power_Nr5gSiop");
        // Like the sub-battery reader, a factory binary gets the bare "NOT_APPLICABLE" string
        // without touching the node.
        if (FtUtil.isFactoryBinary()) {
            response = "NOT_APPLICABLE";
        } else {
            String result = (Support.Kernel.read("NR_SIOP_THERMISTER_TEMPERATURE"));
            FtUtil.log_i(CLASS_NAME, "NR_SIOP_THERMISTER_TEMPERATURE = ", "result =" + result);
            if (result != null) {
                // The node holds tenths of a degree, so "371" becomes 37.
                result = String.valueOf(Integer.valueOf(result).intValue() / 10);
                response = responseString(itemid, result);
            } else {
                response = responseNG(itemid);
            }
        }

        return response;
    }

    private String process_1_4_9_Charge_DirectChargeControl(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_9_Charge_DirectChargeControl");
        // The mode is set to 1 before reading, and the read waits 350 ms after the switch. It is
        // written back to 0 once the value has been read.
        if (Support.Kernel.isExistFile("DIRECT_CHARGER_THERMISTER_MODE")) {
            Support.Kernel.write("DIRECT_CHARGER_THERMISTER_MODE", "1");
            FtUtil.Sleep.sleep(350L);
            String result = (Support.Kernel.read("DIRECT_CHARGER_THERMISTER_TEMPERATURE"));
            FtUtil.log_i(CLASS_NAME, "DIRECT_CHARGER_THERMISTER_TEMPERATURE = ", "result =" + result);
            Support.Kernel.write("DIRECT_CHARGER_THERMISTER_MODE", "0");
            // Integer.valueOf throws NumberFormatException for a null or non-numeric string, so
            // both a failed read and a malformed value end as NG here.
            try {
                result = String.valueOf(Integer.valueOf(result).intValue() / 10);
                response = responseString(itemid, result);
            } catch (NumberFormatException e) {
                response = responseNG(itemid);
            }
        } else {
            response = responseNG(itemid);
        }

        return response;
    }

    private String process_1_4_7_CpOrPower_Nr5gPam(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_7_CpOrPower_Nr5gPam");
        // If the node is absent, the item is reported as not applicable rather than NG.
        if (Support.Kernel.isExistFile("NR_THERMISTER")) {
            String result = (Support.Kernel.read("NR_THERMISTER"));
            // get uint of degree Celsius with a division of 10
            if (null != result) {
                result = String.valueOf(Integer.valueOf(result).intValue() / 10);
            }
            // A null read is passed through unchanged to responseString; only a present value is
            // divided, for example "455" becomes 45.
            response = responseString(itemid, result); //uint : degree Celsius
        } else {
            response = process_Cp_CommandNotApplicable();
        }
        return response;
    }

    private String process_1_4_5_Charge_2ndChargeIC(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_5_Charge_2ndChargeIC");
        // This second charger thermistor follows the tenths-of-a-degree convention: null gives NG,
        // and "312" gives 31.
        String result = (Support.Kernel.read("CHARGER_2ND_THERMISTER_TEMPERATURE"));
        FtUtil.log_i(CLASS_NAME, "CHARGER_2ND_THERMISTER_TEMPERATURE = ", "result =" + result);
        if (result != null) {
            result = String.valueOf(Integer.valueOf(result).intValue() / 10);
            response = responseString(itemid, result);
        } else {
            response = responseNG(itemid);
        }
        return response;
    }

    private String process_1_4_4_Charge_AvoidDamageInsideOfBlanket(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_4_Charge_AvoidDamageInsideOfDamyo");
        // Same tenths convention as the other charge thermistors: null gives NG, and a value such
        // as "405" gives 40.
        String result = (Support.Kernel.read("BLANKET_THERMISTER_TEMPERATURE"));
        FtUtil.log_i(CLASS_NAME, "BLANKET_THERMISTER_TEMPERATURE = ", "result =" + result);
        if (result != null) {
            result = String.valueOf(Integer.valueOf(result).intValue() / 10);
            response = responseString(itemid, result);
        } else {
            response = responseNG(itemid);
        }

        return response;
    }

    private String process_1_4_3_Sensor_BigDataUsb(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_3_Sensor_BigDataUsb");
        // The raw node text is returned as is, with no numeric parsing or scaling, and a null read
        // is passed on to responseString.
        String res = (Support.Kernel.read("EXT_SUB_THM"));
        FtUtil.log_i(CLASS_NAME, "EXT_SUB_THM = ", "res =" + res);
        response = responseString(itemid, res);

        return response;
    }

    private String process_1_4_2_Sensor_BigDataPcm(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_2_Sensor_BigDataPcm");
        // Like the USB big-data item, the raw text is passed through without scaling.
        String res = (Support.Kernel.read("EXT_UP_THM"));
        FtUtil.log_i(CLASS_NAME, "EXT_UP_THM = ", "res =" + res);
        response = responseString(itemid, res);

        return response;
    }

    // MUST / MUST / MUST change string to integer and divide by 10 to return degree Celsius
    private String process_1_4_0_Charge_UsbThermistor(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_4_0_Charge_UsbThermistor");
        // A null read skips the division and is handed to responseString unchanged; "330" becomes
        // 33.
        String result = (Support.Kernel.read("USB_TEMP"));
        // get Integer of degree Celsius with a division of 10
        if (result != null) {
            result = String.valueOf(Integer.valueOf(result).intValue() / 10);
        }
        response = responseString(itemid, result);

        return response;
    }

    private String process_1_3_4_Camera_FlashCurrentControl_Adc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_3_4_Camera_FlashCurrentControl_Adc");
        // The helper's string is returned as produced, with no scaling in this class.
        response = responseString(itemid, mModulePower.readCamFlashTempAdc());

        return response;
    }

    private String process_1_3_3_Charge_WirelessChargingCurrentControl_Adc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_3_3_Charge_WirelessChargingCurrentControl_Adc");
        // ADC items report the raw converter count, so no division is applied, unlike the matching
        // Celsius item 1,2,3.
        String adc = Support.Kernel.read("BATTERY_WPC_TEMP_ADC");
        FtUtil.log_i(CLASS_NAME, "BATTERY_WPC_TEMP_ADC", "adc=" + adc);
        response = responseString(itemid, adc);

        return response;
    }

    private String process_1_3_2_Charge_AFChargingCurrentControl_Adc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_3_2_Charge_AFChargingCurrentControl_Adc");
        // This is the raw ADC counterpart of item 1,2,2, passed through as the helper returns it.
        response = responseString(itemid, mModulePower.readAFChargerTempAdc());

        return response;
    }

    private String process_1_3_0_Charge_TempHumidityPmicThermistor_Adc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_3_0_Charge_TempHumidityPmicThermistor_Adc");
        // This is the raw ADC counterpart of item 1,2,0, passed through unscaled.
        String adc = Support.Kernel.read("HUMITEMP_THERMISTER_BATT");
        FtUtil.log_i(CLASS_NAME, "HUMITEMP_THERMISTER_BATT", "adc=" + adc);
        response = responseString(itemid, adc);

        return response;
    }

    private String process_1_2_7_Wifi_Wifi2dot4G(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_2_7_Wifi_Wifi2dot4G");
        // The Wi-Fi temperature helper's result is used without conversion.
        response = responseString(itemid, mModulePower.readWifiTemp());

        return response;
    }

    private String process_1_2_4_Camera_FlashCurrentControl(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_2_4_Camera_FlashCurrentControl");
        response = responseString(itemid, mModulePower.readCamFlashTemp());

        return response;
    }

    private String process_1_2_3_Charge_WirelessChargingCurrentControl(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_2_2_Charge_WirelessChargingCurrentControl");
        // The node holds tenths of a degree, for example "315" becomes 31. A null read skips the
        // conversion.
        String temp = Support.Kernel.read("BATTERY_WPC_TEMP");

        // get uint of degree Celsius with a division of 10
        if (null != temp) {
            temp = String.valueOf(Integer.valueOf(temp).intValue() / 10);
        }

        FtUtil.log_i(CLASS_NAME, "BATTERY_WPC_TEMP", "temp=" + temp);
        response = responseString(itemid, temp); //uint : degree Celsius

        return response;
    }

    private String process_1_2_2_Charge_AFChargingCurrentControl(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_2_2_Charge_AFChargingCurrentControl");
        // The helper's value is returned without conversion.
        response = responseString(itemid, mModulePower.readAFChargerTemp());

        return response;
    }

    // MUST / MUST / MUST change string to integer and divide by 10 to return degree Celsius
    private String process_1_2_0_Charge_TempHumidityPmicThermistor(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_2_0_Charge_TempHumidityPmicThermistor");
        // A null read skips the division; otherwise tenths become whole degrees, for example "287"
        // becomes 28.
        String celcius = Support.Kernel.read("HUMITEMP_THERMISTER_BATT_CELCIUS");

        // get Integer of degree Celsius with a division of 10
        if (null != celcius) {
            celcius = String.valueOf(Integer.valueOf(celcius).intValue() / 10);
        }

        FtUtil.log_i(CLASS_NAME, "HUMITEMP_THERMISTER_BATT_CELCIUS", "celcius=" + celcius);
        response = responseString(itemid, celcius); //uint : degree Celsius

        return response;
    }

    private String process_1_1_5_Power_PA1TemperatureCompensation_Adc(String itemid) {
        // The initial "NOT_APPLICABLE" is what is returned when the reading succeeds but neither
        // chipset branch below matches.
        String response = "NOT_APPLICABLE";

        FtUtil.log_i(CLASS_NAME, "process_1_1_5_Power_PA1TemperatureCompensation_Adc");
        // Any MDM modem, and each chipset listed here, is answered as not applicable before any
        // node is read.
        if ((isEXYNOS_AP && isMDM_CP) ||
                isAPQ8064 ||
                isAPQ8074 ||
                isPegasus ||
                isPegasusPrime ||
                isPegaPrime ||
                isEXYNOS5410 ||
                isEXYNOS5420 ||
                isEXYNOS5422 ||
                isMDM_CP ||
                isSC5C210ABB || isAPQ8084) {
            response = process_Cp_CommandNotApplicable();
        } else {
            try {
                String adc = Support.Kernel.read("PA1_THERMISTER_ADC");
                FtUtil.log_i(CLASS_NAME, "PA1_THERMISTER_ADC", "adc=" + adc);

                // On these three chipsets the node holds labelled text, and only the part after
                // "Raw:" is returned. For example "Temp:30 Raw:1234" yields "1234".
                if (isMSM8960 || isMSM8930 || isMSM8230) {
                    if (adc != null) {
                        int start = adc.indexOf("Raw:");
                        String res = adc.substring(start + "Raw:".length());
                        FtUtil.log_i(CLASS_NAME, "PA1_THERMISTER_ADC", "start=" + start + ", res=" + res);
                        response = responseString(itemid, res);
                    } else {
                        response = responseNG(itemid);
                    }
                } else if (Support.TestCase.getEnabled("PA1_TEMP_ADC") && "RAW".equals(Support.TestCase.getString("PA_TEMP_ADC_VAL_TYPE")) ||
                        isMSM8974 ||
                        isMSM8674 ||
                        isMSM8026 ||
                        isMSM8226 ||
                        isMSM8926 ||
                        isMSM8928 ||
                        isMSM8228 ||
                        isMSM8626) {
                    response = responseString(itemid, adc);
                }
            } catch (NullPointerException e) {
                response = responseNG(itemid);
            } catch (Exception e) {
                response = responseNG(itemid);
            }
        }
        return response;
    }

    private String process_1_1_4_Power_PA0TemperatureCompensation_Adc(String itemid) {
        String response = "NOT_APPLICABLE";

        FtUtil.log_i(CLASS_NAME, "process_1_1_4_Power_PA0TemperatureCompensation_Adc");
        // Same chipset exclusion as the PA1 ADC reader.
        if ((isEXYNOS_AP && isMDM_CP) ||
                isAPQ8064 ||
                isAPQ8074 ||
                isPegasus ||
                isPegasusPrime ||
                isPegaPrime ||
                isEXYNOS5410 ||
                isEXYNOS5420 ||
                isEXYNOS5422 ||
                isMDM_CP ||
                isSC5C210ABB || isAPQ8084) {
            response = process_Cp_CommandNotApplicable();
        } else {
            try {
                String adc = Support.Kernel.read("PA0_THERMISTER_ADC");
                FtUtil.log_i(CLASS_NAME, "PA0_THERMISTER_ADC", "adc=" + adc);

                if (isMSM8960 || isMSM8930 || isMSM8230) {
                    // Unlike the PA1 reader, there is no null check here. A null read throws
                    // NullPointerException at indexOf, and the catch below turns it into NG.
                    int start = adc.indexOf("Raw:");
                    String res = adc.substring(start + "Raw:".length());
                    FtUtil.log_i(CLASS_NAME, "PA0_THERMISTER_ADC", "start=" + start + ", res=" + res);
                    response = responseString(itemid, res);
                } else if (Support.TestCase.getEnabled("PA0_TEMP_ADC") && "RAW".equals(Support.TestCase.getString("PA_TEMP_ADC_VAL_TYPE")) ||
                        isMSM8974 ||
                        isMSM8674 ||
                        isMSM8026 ||
                        isMSM8226 ||
                        isMSM8926 ||
                        isMSM8928 ||
                        isMSM8228 ||
                        isMSM8626) {
                    response = responseString(itemid, adc);
                }
            } catch (NullPointerException e) {
                response = responseNG(itemid);
            } catch (Exception e) {
                response = responseNG(itemid);
            }
        }
        return response;
    }

    /**
     * Returns the bare string without the item id, so callers get the same reply whatever item was
     * asked for.
     */
    private String process_Cp_CommandNotApplicable() {
        FtUtil.log_i(CLASS_NAME, "process_Cp_CommandNotApplicable");
        return "NOT_APPLICABLE";
    }

    private String process_1_1_0_Charge_chargeBlocking_Adc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_1_0_Charge_chargeBlocking_Adc");
        // The battery ADC value from the helper is passed through unscaled.
        response = responseString(itemid, mModulePower.readBatteryTempAdc());

        return response;
    }

    private String process_1_1_9_Sensor_TempHumidityBattery_Adc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_1_9_Sensor_TempHumidityBattery_Adc");
        // This is the raw ADC counterpart of item 1,0,9, passed through without conversion.
        String adc = Support.Kernel.read("HUMITEMP_THERMISTER_S_HUB_BATT");
        FtUtil.log_i(CLASS_NAME, "HUMITEMP_THERMISTER_S_HUB_BATT", "adc=" + adc);
        response = responseString(itemid, adc);

        return response;
    }

    // MUST / MUST / MUST change string to integer and divide by 10 to return degree Celsius
    private String process_1_0_9_Sensor_TempHumidityBattery(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_9_Sensor_TempHumidityBattery");
        String celcius = Support.Kernel.read("HUMITEMP_THERMISTER_S_HUB_BATT_CELCIUS");

        // get Integer of degree Celsius with a division of 10
        if (null != celcius) {
            // Tenths become whole degrees, for example "264" becomes 26. A null read is passed on
            // unchanged.
            celcius = String.valueOf(Integer.valueOf(celcius).intValue() / 10);
        }

        FtUtil.log_i(CLASS_NAME, "HUMITEMP_THERMISTER_S_HUB_BATT_CELCIUS", "celcius=" + celcius);
        response = responseString(itemid, celcius); //uint : degree Celsius
        return response;
    }

    // MUST / MUST / MUST change string to integer and divide by 10 to return degree Celsius
    private String process_1_0_8_Sensor_TempHumidityCpPAM(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_8_Sensor_TempHumidityCpPAM");
        // The value comes from the power module rather than a kernel key, but uses the same tenths
        // convention: "356" becomes 35.
        String readvalue = mModulePower.read_humitemp_thermistor_PAM();

        if (null != readvalue) {
            readvalue = String.valueOf(Integer.valueOf(readvalue).intValue() / 10);
        }

        response = responseString(itemid, readvalue); //uint : degree Celsius
        return response;
    }

    private String process_1_0_7_Power_XoOsc(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_7_Power_XoOsc");

        // The XO oscillator temperature is read only when the feature flag is on; otherwise the
        // item is not applicable.
        if (!Support.Feature.getBoolean("SUPPORT_XO_OSC_THERMISTOR")) {
            response = process_Cp_CommandNotApplicable();
        } else {
            response = responseString(itemid, mModulePower.readXoOscTemp());
        }
        return response;
    }


    private String process_1_0_6_Power_ApSiop(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_6_Power_ApSiop");
        // The item is not applicable only when the feature is off and the chipset is none of those
        // listed. Any listed chipset enables the read even without the feature.
        if (!Support.Feature.getBoolean("SUPPORT_AP_EX_THERM_ADC") &&
                !isPXA988 &&
                !isMSM8974 &&
                !isMSM8674 &&
                !isMSM8274 &&
                !isMSM8026 &&
                !isMSM8226 &&
                !isMSM8926 &&
                !isMSM8626 && !isMSM8960 && !isMSM8930 &&
                !isMSM8928 &&
                !isMSM8228 && !isMSM8230 && !isAPQ8064 && !isAPQ8074 &&
                !isPegasus && !isPegasusPrime && !isPegaPrime &&
                !isEXYNOS5410 && !isEXYNOS5420 && !isEXYNOS5422 && !isShannon222AP && !isEXYNOS5260 &&
                !isSC5C210ABB) {
            response = "NOT_APPLICABLE";
        } else {
            response = responseString(itemid, mModulePower.readExternalApChipTemp());
        }

        return response;
    }

    private String process_1_0_5_Power_PA1TemperatureCompensation(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_5_Power_PA1TemperatureCompensation");
        String celcius = Support.Kernel.read("PA1_THERMISTER_CELCIUS");

        // The divider comes from the test-case configuration. When it is 0 or negative, the node
        // text, including null, goes out unconverted. When it is positive, null gives NG and the
        // number is divided, for example divider 10 turns "387" into 38.
        int divider = Support.TestCase.getIntValue("PA1_THERMISTER_CELCIUS_DIVIDER");
        if (divider > 0) {
            if (celcius == null) {
                return responseNG(itemid);
            }
            celcius = String.valueOf(Integer.valueOf(celcius).intValue() / divider);
        }

        FtUtil.log_i(CLASS_NAME, "PA1_THERMISTER_CELCIUS", "celcius=" + celcius);
        response = responseString(itemid, celcius); //uint : degree Celsius

        return response;
    }

    private String process_1_0_4_Power_PA0TemperatureCompensation(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_4_Power_PA0TemperatureCompensation");
        // APQ8084 is excluded before any node is read.
        if (isAPQ8084) {
            response = process_Cp_CommandNotApplicable();
        } else {
            String celcius;
            // "#DEFAULT" selects the standard kernel key. Any other value is treated as a thermal
            // zone type and resolved through mHashMap, which needs the constructor's scan.
            String temp_name = Support.Feature.getString("NAME_PA0_THERMISTER_CELCIUS");
            if ("#DEFAULT".equals(temp_name)) {
                celcius = Support.Kernel.read("PA0_THERMISTER_CELCIUS");
            } else {
                celcius = Support.Kernel.readFromPath(mHashMap.get(temp_name), true);
            }

            // Only this divider scales the reading, including for zone paths that report
            // millidegrees. For example, a zone reading of 38700 needs a divider of 1000 to give
            // 38.
            int divider = Support.TestCase.getIntValue("PA0_THERMISTER_CELCIUS_DIVIDER");

            if (divider > 0) {
                if (celcius == null) {
                    return responseNG(itemid);
                }
                celcius = String.valueOf(Integer.valueOf(celcius).intValue() / divider);
            }

            FtUtil.log_i(CLASS_NAME, "PA0_THERMISTER_CELCIUS", "celcius=" + celcius);
            response = responseString(itemid, celcius); //uint : degree Celsius
        }
        return response;
    }

    private String process_1_0_3_Power_ApControl(String itemid) {
        String response;
        String readvalue;
        FtUtil.log_i(CLASS_NAME, "process_1_0_3_Power_ApControl");
        // With multiple thermistors the helper's string is returned as is, and none of the parsing
        // below applies.
        if (Support.Feature.getBoolean("SUPPORT_MULTI_THERMISTOR")) {
            readvalue = mModulePower.readApChipTemp_MultiThermistor();
            response = responseString(itemid, readvalue);
        } else {
            String temp = mModulePower.readApChipTemp();
            if (temp != null && temp.length() > 0) {
                // A comma-separated reading is rebuilt element by element. With CAL_AP_TEMP each
                // element is kept; otherwise each is divided by 10, so "352,410" becomes "35,41".
                if (temp.contains(",")) {
                    String[] ary = temp.split(",");
                    readvalue = "";

                    for (int i = 0; i < ary.length; i++) {
                        int value = Integer.valueOf(ary[i]);
                        if (Support.Feature.getBoolean("CAL_AP_TEMP")) {
                            readvalue += value;
                        } else {
                            readvalue += value / 10;
                        }

                        // The separator is added only between elements, so the rebuilt list has no
                        // trailing comma.
                        if (i < ary.length - 1) {
                            readvalue += ",";
                        }
                    }
                } else {
                    // For a single value, CAL_AP_TEMP divides by 10. Spreadtrum parts without LTE
                    // divide by 1000, for example 45000 becomes 45, and any other configuration
                    // reports the number unchanged.
                    int value = Integer.valueOf(temp);
                    if (Support.Feature.getBoolean("CAL_AP_TEMP")) {
                        value /= 10;
                    } else if ("Spreadtrum".equalsIgnoreCase(Support.Feature.getString("CHIPSET_MANUFACTURE"))
                            && !Support.Feature.getBoolean("SUPPORT_LTE", false)) {
                        value /= 1000;
                    }
                    readvalue = String.valueOf(value);
                }
            } else {
                // An empty or null reading is sent as the literal text "NG" through
                // responseString, not through responseNG.
                readvalue = "NG";
            }

            response = responseString(itemid, readvalue);
        }
        // readvalue is set on every branch above, so the log line always has a value.
        FtUtil.log_d(CLASS_NAME, "103", "result value=" + readvalue);
        return response;
    }

    private String process_1_0_0_Charge_chargeBlocking(String itemid) {
        String response;
        FtUtil.log_i(CLASS_NAME, "process_1_0_0_Charge_chargeBlocking");

        // The helper already returns degrees Celsius, so no conversion is done here.
        response = responseString(itemid, mModulePower.readBatteryTemp());//uint : degree Celsius

        return response;
    }

    // maps each thermal zone type to its temperature node
    private void mappingThermistor() {
        mHashMap = new HashMap<String, String>();
        int index = 0;
        while (index <= MAX_THERMISTOR) {
            String temp = "/sys/class/thermal/thermal_zone" + index + "/type";
            if (Support.Kernel.isExistFilePath(temp)) {
                String path = Support.Kernel.readFromPath(temp, false);
                if (path != null) {
                    mHashMap.put(path, "/sys/class/thermal/thermal_zone" + index + "/temp");
                }
            } else {
                break;
            }
            index++;
        }
    }

}
