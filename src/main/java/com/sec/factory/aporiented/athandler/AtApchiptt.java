/*
 * Answers the APCHIPTT command by reading chipset data from kernel sysfs nodes, feature flags and
 * system properties, and turning it into a response string. The constructor stores the chipset
 * maker and name once. For Qualcomm parts it also builds the IDDQ threshold table. handleCommand
 * uses these fields to choose a read path for each sub-command. It first checks the argument count
 * and refuses a fixed set of sub-commands on non-factory binaries, then dispatches on the three
 * arguments. getApChipDataExynosPath chooses the Exynos source file for the 1,0,0, 1,0,1 and 1,4,0
 * branches.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.ArrayList;

/**
 * Handler with CMD_NAME APCHIPTT; handleCommand is synchronized, so calls on one instance run one
 * at a time.
 */
public class AtApchiptt extends AtCommandHandler {
    /**
     * Set once in the constructor; it selects the Qualcomm PSV/IDDQ grading path of sub-command
     * 1,0,0.
     */
    private boolean isQualcomm;

    /**
     * Rows of {first, second} IDDQ thresholds. It stays null unless the chip is Qualcomm, and only
     * the Qualcomm grading branch reads it.
     */
    public int[][] IDDQ_TABLE;

    /**
     * Chipset name from the feature set, compared case-insensitively against fixed chip names to
     * choose branches.
     */
    private String mAPName;

    /**
     * The LSI node serves chips that are neither Qualcomm nor Exynos. The PVS and IDDQ pair is the
     * Qualcomm fallback when the AVS info node is missing or reports NOT SUPPORTED.
     */
    private final String PATH_APCHIP_DATA_LSI = "/sys/power/asv_group_info";
    private final String PATH_APCHIP_DATA_QCOMM_PVS = "/sys/devices/system/soc/soc0/soc_pvs";
    private final String PATH_APCHIP_DATA_QCOMM_IDDQ = "/sys/devices/system/soc/soc0/soc_iddq";
    private final String PATH_APCHIP_DATA_QCOMM = "/sys/class/sec/sec_misc/msm_apc_avs_info";
    private final int APCHIP_CPU_INFO = 1;
    private final int APCHIP_GPU_INFO = 2;
    private final int APCHIP_DVS_INFO = 5;
    /**
     * A node whose content contains this text, in any letter case, is treated as unavailable.
     */
    private final String NOT_SUPPORTED = "NOT SUPPORTED";

    public AtApchiptt(Context context) {
        super(context);
        // A missing or different CHIPSET_MANUFACTURE value leaves isQualcomm false, so IDDQ_TABLE
        // is never built.
        isQualcomm = "qualcomm".equalsIgnoreCase(Support.Feature.getString("CHIPSET_MANUFACTURE"));
        mAPName = Support.Feature.getString("CHIPSET_NAME");

        CMD_NAME = "APCHIPTT";
        CLASS_NAME = "AtApchiptt";
        NUM_ARGS = 3;

        if (isQualcomm) {   // QC IDDQ table
            // For these two chips the table is indexed directly by PSV 0 to 6, and rows 4 and 5
            // use only their first value. Other Qualcomm chips index by PSV minus one, so PSV 1 to
            // 5 map to rows 0 to 4.
            if (("MSM8974".equalsIgnoreCase(mAPName) || "MSM8674".equalsIgnoreCase(mAPName))) {
                IDDQ_TABLE = new int[][]{{43, 51}, {53, 61}, {65, 74}, {79, 89}, {106, 106}, {100, 100}, {0, 0}}; // For 8974, 8674
            } else {
                IDDQ_TABLE = new int[][]{{35, 70}, {55, 90}, {65, 105}, {80, 105}, {90, 105}};
            }
        }
    }

    @Override
    public synchronized String handleCommand(String[] arg) {
        String result = null;
        String resultValue = null;

        // Expects exactly three arguments, or four when STAGE_PARALLEL is set. Any other count
        // answers responseNA before any lookup.
        if (arg.length != NUM_ARGS + ((STAGE_PARALLEL) ? 1 : 0)) {
            return responseNA();
        }

        // On non-factory binaries these commands are not applicable
        if (!FtUtil.isFactoryBinary()
                && (checkArgu(arg, new String[]{"0", "1", "0"})
                || checkArgu(arg, new String[]{"1", "0", "0"})
                || checkArgu(arg, new String[]{"1", "0", "1"})
                || checkArgu(arg, new String[]{"1", "0", "2"})
                || checkArgu(arg, new String[]{"1", "0", "3"})
                || checkArgu(arg, new String[]{"1", "0", "4"})
                || checkArgu(arg, new String[]{"1", "0", "5"})
                || checkArgu(arg, new String[]{"1", "0", "6"})
                || checkArgu(arg, new String[]{"1", "0", "7"})
                || checkArgu(arg, new String[]{"1", "1", "0"})
                || checkArgu(arg, new String[]{"1", "1", "1"})
                || checkArgu(arg, new String[]{"1", "1", "2"})
                || checkArgu(arg, new String[]{"1", "1", "4"})
                || checkArgu(arg, new String[]{"1", "3", "0"})
                )) {
            // Sub-commands not in this list, such as 1,2,0 or 1,4,0, still run on non-factory
            // binaries.
            return "NOT_APPLICABLE";
        }

        // A kernel value of OK answers success with that text and NG answers responseNG. Anything
        // else, including null, answers responseNA.
        if (checkArgu(arg, new String[]{"0", "1", "0"})) {   // __ IS ASV DATA AVAILABLE __
            String resultStr = Support.Kernel.read("AP_CHIP_CHECK");

            if ("OK".equalsIgnoreCase(resultStr)) {
                result = responseString(arg[0], resultStr);
            } else if ("NG".equalsIgnoreCase(resultStr)) {
                result = responseNG(arg[0]);
            } else {
                result = responseNA();
            }
        } else if (checkArgu(arg, new String[]{"1", "0", "0"})) {
            if (isQualcomm) { // Get ASV for Qualcomm Chipset
                // The AVS info node is used only when it exists and its content lacks NOT
                // SUPPORTED; it is read a second time just below for parsing.
                if (Support.Kernel.isExistFilePath(PATH_APCHIP_DATA_QCOMM)
                        && !FtUtil.containsIgnoreCase(Support.Kernel.readFromPath(PATH_APCHIP_DATA_QCOMM, true), NOT_SUPPORTED)) {
                    String data = Support.Kernel.readFromPath(PATH_APCHIP_DATA_QCOMM, true);
                    if (data != null) {
                        String[] values = data.split(",");

                        // Exactly three comma-separated fields are required, and the first is
                        // divided by 1000 as a float, so 1050000,3,7 becomes 1050.0,3,7. Any other
                        // field count leaves resultValue null, which becomes responseNG at the
                        // shared exit.
                        if (values.length == 3) {
                            resultValue = Float.parseFloat(values[0]) / 1000 + "," + values[1] + "," + values[2];
                        }
                    }
                } else {
                    // -1 marks a PSV or IDDQ that was missing or failed to parse, and the grading
                    // below turns it into F.
                    int PSV = -1;
                    int IDDQ = -1;
                    String grade = "F";
                    String psvRawData = null;
                    String iddqRawData = null;

                    psvRawData = Support.Kernel.readFromPath(PATH_APCHIP_DATA_QCOMM_PVS, true);
                    iddqRawData = Support.Kernel.readFromPath(PATH_APCHIP_DATA_QCOMM_IDDQ, true);
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "QCOMM : Raw data PSV=" + psvRawData + ", IDDQ=," + iddqRawData);

                    if (psvRawData != null) {
                        try {
                            // A non-numeric PSV is logged and keeps -1.
                            PSV = Integer.valueOf(psvRawData);
                        } catch (NumberFormatException e) {
                            FtUtil.log_e(e);
                        }
                    }

                    if (iddqRawData != null) {
                        try {
                            // IDDQ is hexadecimal. With eight or more characters only characters 6
                            // and 7 are used, so 000000A3 gives 0xA3 = 163; a shorter string is
                            // parsed whole, so 2B gives 43.
                            IDDQ = (iddqRawData.length() >= 8) ? Integer.parseInt(iddqRawData.substring(6, 8), 16) : Integer.parseInt(iddqRawData, 16);
                        } catch (NumberFormatException e) {
                            FtUtil.log_e(e);
                        }
                    }

                    FtUtil.log_d(CLASS_NAME, "handleCommand", "QCOMM : PSV=" + psvRawData + ", IDDQ=," + iddqRawData);

                    // On this chip pair, PSV 6 is always C. PSV 4 and 5 give B below the first
                    // threshold, otherwise C. PSV 0 to 3 give A, B or C against both thresholds
                    // with strict "<". Any other PSV, including -1, or an unread IDDQ with PSV 0
                    // to 5, stays F. For example, PSV 2
                    // with IDDQ 60 uses row {65,74} and grades A.
                    if (("MSM8974".equalsIgnoreCase(mAPName) || "MSM8674".equalsIgnoreCase(mAPName))) {
                        switch (PSV) {
                            case 6:
                                grade = "C";
                                break;
                            case 4:
                            case 5:
                                grade = (IDDQ == -1) ? "F" : ((IDDQ < IDDQ_TABLE[PSV][0]) ? "B" : "C");
                                break;
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                grade = (IDDQ == -1) ? "F" : ((IDDQ < IDDQ_TABLE[PSV][0]) ? "A" : ((IDDQ < IDDQ_TABLE[PSV][1]) ? "B" : "C"));
                                break;
                        }
                    } else {
                        // PSV 1 to 5 select row PSV-1 and compare with inclusive <=. For PSV 3
                        // with IDDQ 80 the row is {65,105}; 80 is above 65 and not above 105, so
                        // the grade is B. Any other PSV, or IDDQ -1, gives F.
                        grade = (PSV == 1 || PSV == 2 || PSV == 3 || PSV == 4 || PSV == 5) ?
                                (IDDQ == -1) ? "F" : ((IDDQ <= IDDQ_TABLE[PSV - 1][0]) ? "A" : ((IDDQ <= IDDQ_TABLE[PSV - 1][1]) ? "B" : "C"))
                                : "F";
                    }

                    // Grade, PSV and IDDQ are reported together, so failed reads show as -1, for
                    // example F,-1,-1.
                    resultValue = grade + "," + String.valueOf(PSV) + "," + String.valueOf(IDDQ);
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Sysfs File Not Found");
                }
            } else {
                // Taken when the feature flag is set or the chip is EXYNOS7420 or EXYNOS8890. This
                // path returns directly instead of using the shared exit.
                if (Support.Feature.getBoolean("SUPPORT_APCHIP_DATA_EXYNOS") || "EXYNOS7420".equalsIgnoreCase(mAPName) || "EXYNOS8890".equalsIgnoreCase(mAPName)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "AtChiptt=1,0,0 Exynos");

                    String value = Support.Kernel.readFromPath(getApChipDataExynosPath(), true);
                    if (value == null || value.isEmpty()) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: sysfs read failed");
                        return responseNG(arg[0]);
                    }
                    // The text is split on single spaces, and field 1 must have at least three
                    // characters, each read as one hex digit. Fields 5 A3C 2 7 give 10,3,12,5,7,
                    // and only 5 A3C gives 10,3,12,5,0.
                    String[] cpudata = value.split(" ");
                    if (cpudata.length < 2 || cpudata[1].length() < 3) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: not found CPU data");
                        return responseNG(arg[0]);
                    }

                    resultValue = "" + Integer.parseInt(cpudata[1].substring(0, 1), 16);
                    resultValue += "," + Integer.parseInt(cpudata[1].substring(1, 2), 16);
                    resultValue += "," + Integer.parseInt(cpudata[1].substring(2, 3), 16);
                    resultValue += "," + cpudata[0];
                    // Field 3 is appended when present. Field 2 is skipped here because
                    // sub-command 1,0,1 reads it.
                    if (cpudata.length > 3) {
                        resultValue += "," + cpudata[3];
                    } else {
                        resultValue += ",0";
                    }

                    FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + resultValue);

                    return responseString(arg[0], resultValue);
                } else {
                    // The output puts the space-separated fields in the order 6, 0, 4, 2. An empty
                    // or unreadable node leaves resultValue null.
                    String lsiA15Data = Support.Kernel.readFromPath(PATH_APCHIP_DATA_LSI, true);
                    if (lsiA15Data == null || lsiA15Data.equals("")) {
                        FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: Sysfs File Not Found");
                    } else {
                        String[] dataArray = lsiA15Data.split(" ");
                        resultValue = dataArray[6] + "," + dataArray[0] + "," + dataArray[4] + "," + dataArray[2];
                        FtUtil.log_d(CLASS_NAME, "handleCommand_LSI", "LSI : data=" + lsiA15Data + " resultValue=" + resultValue);
                    }
                }
            }
            // Shared exit for the Qualcomm and LSI paths; a null resultValue means a read or
            // format step did not produce data.
            result = (resultValue == null) ? responseNG(arg[0]) : responseString(arg[0], resultValue);
        } else if (checkArgu(arg, new String[]{"1", "0", "1"})) {
            if (Support.Feature.getBoolean("SUPPORT_APCHIP_DATA_EXYNOS") || "EXYNOS7420".equalsIgnoreCase(mAPName) || "EXYNOS8890".equalsIgnoreCase(mAPName)) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "AtChiptt=1,0,1 Exynos");

                String value = Support.Kernel.readFromPath(getApChipDataExynosPath(), true);
                if (value == null || value.isEmpty()) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: sysfs read failed");
                    return responseNG(arg[0]);
                }
                // Same node and layout as 1,0,0, but field 2 supplies the three hex digits and
                // field 4 is appended when present, otherwise 0. Fields 5 A3C 1F2 7 9 give
                // 1,15,2,9.
                String[] chipdata = value.split(" ");
                if (chipdata.length < 3 || chipdata[2].length() < 3) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: not found GPU data");
                    return responseNG(arg[0]);
                }

                resultValue = "" + Integer.parseInt(chipdata[2].substring(0, 1), 16);
                resultValue += "," + Integer.parseInt(chipdata[2].substring(1, 2), 16);
                resultValue += "," + Integer.parseInt(chipdata[2].substring(2, 3), 16);
                if (chipdata.length > 4) {
                    resultValue += "," + chipdata[4];
                } else {
                    resultValue += ",0";
                }

                FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + resultValue);

                return responseString(arg[0], resultValue);
            } else {
                // Chips outside the Exynos condition answer NG for this sub-command.
                FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: cmd not used");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "0", "2"})) {   // revision
            resultValue = Support.Kernel.read("AP_CHIP_EVT_REVISION");
            // Only null counts as failure here, so an empty string is passed through as a success
            // value.
            if (resultValue != null) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + resultValue);
                result = responseString(arg[0], resultValue);
            } else {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: value is wrong");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "0", "3"})) {   // reserved
            result = "NOT_APPLICABLE";
        } else if (checkArgu(arg, new String[]{"1", "0", "4"})) {   // fusing
            resultValue = Support.Properties.get("AP_FUSING_VALUE");
            if (resultValue != null && !resultValue.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "fusing value: " + resultValue);
                // Values 0 to 3 become two-bit binary strings and 4, 8 and 12 become four-bit
                // ones, so 4 gives 0100. Any other value answers NG.
                if ("0".equals(resultValue)) {
                    result = responseString(arg[0], "00");
                } else if ("1".equals(resultValue)) {
                    result = responseString(arg[0], "01");
                } else if ("2".equals(resultValue)) {
                    result = responseString(arg[0], "10");
                } else if ("3".equals(resultValue)) {
                    result = responseString(arg[0], "11");
                } else if ("4".equals(resultValue)) {
                    result = responseString(arg[0], "0100");
                } else if ("8".equals(resultValue)) {
                    result = responseString(arg[0], "1000");
                } else if ("12".equals(resultValue)) {
                    result = responseString(arg[0], "1100");
                } else {
                    result = responseNG(arg[0]);
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "fusing value is empty");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "0", "5"})) {   // __ AP CHIP QUALITY __
            result = "NOT_APPLICABLE";
        } else if (checkArgu(arg, new String[]{"1", "0", "6"})) {   // __ AP CHIP PACKAGE TYPE __
            result = "NOT_APPLICABLE";
        } else if (checkArgu(arg, new String[]{"1", "0", "7"})) {   // __PMIC REVISION__
            resultValue = Support.Kernel.read("PMIC_EVT_REVISION");
            if (resultValue != null) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + resultValue);
                result = responseString(arg[0], resultValue);
            } else {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: value is wrong");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "0", "8"})) {   // __ USER BINARY SIZE __
            result = "NOT_APPLICABLE";
        } else if (checkArgu(arg, new String[]{"1", "0", "9"})) {   // __ ELF BINARY SIZE __
            result = "NOT_APPLICABLE";
        } else if (checkArgu(arg, new String[]{"1", "1", "0"})) {   // __ DRAM VENDOR ID __
            // Only EXYNOS8890 reads the dram_rev property, and an empty value answers NG.
            if ("EXYNOS8890".equalsIgnoreCase(mAPName)) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "AtChiptt=1,1,0 Exynos");

                String value = SystemProperties.get("ro.boot.dram_rev");
                if (value == null || value.isEmpty()) {
                    FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: property read failed");
                    return responseNG(arg[0]);
                }
                // Only these two values produce a response. Any other non-empty value leaves
                // result null, and the method then returns that null.
                if ("00000000".equals(value) || "00010001".equals(value)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + value);
                    result = responseString(arg[0], value);
                }
            } else {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: cmd not used");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "1", "1"})) {   // __ AP CHIP FUSING BIT __
            FtUtil.log_d(CLASS_NAME, "handleCommand", "AtChiptt=1,1,1 for JAVA chipset");
            // Unlike the revision reads above, an empty value here also answers NG.
            String value = Support.Kernel.read("AP_CHIP_FUSING_BIT");
            if (value != null && !value.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + value);
                result = responseString(arg[0], value);
            } else {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: fusing bit read failed");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "1", "2"})) {   // __ ASV VOLTAGE DATA __
            FtUtil.log_d(CLASS_NAME, "handleCommand", "AT+APCHIPTT=1,1,2 Exynos");
            int data;
            int i;
            // pass stays true only while every read parses and every fused voltage is at or below
            // its group voltage.
            boolean pass = true;
            ArrayList<Integer> grpVolt = new ArrayList<Integer>();
            ArrayList<Integer> lockedVolt = new ArrayList<Integer>();
            StringBuilder sb = new StringBuilder();

            try {
                // EXYNOS990 and EXYNOS2100 read the CPU cluster 0 to 2 and G3D pairs, and
                // EXYNOS2100 adds MIF, DSU, INTSCI and modem pairs, eight in all. Each grpVolt
                // entry is added with its lockedVolt entry, so both lists share length and index.
                if ("EXYNOS990".equalsIgnoreCase(mAPName) || "EXYNOS2100".equalsIgnoreCase(mAPName)) {
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/cpucl0_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/cpucl0_fused_volt", true));
                    lockedVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/cpucl1_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/cpucl1_fused_volt", true));
                    lockedVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/cpucl2_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/cpucl2_fused_volt", true));
                    lockedVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/g3d_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/g3d_fused_volt", true));
                    lockedVolt.add(data);
                }
                if ("EXYNOS2100".equalsIgnoreCase(mAPName)) {
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/mif_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/mif_fused_volt", true));
                    lockedVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/dsu_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/dsu_fused_volt", true));
                    lockedVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/intsci_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/intsci_fused_volt", true));
                    lockedVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/modem_grp_volt", true));
                    grpVolt.add(data);
                    data = Integer.valueOf(Support.Kernel.readFromPath("/sys/kernel/asv-g/modem_fused_volt", true));
                    lockedVolt.add(data);
                }

            } catch (NumberFormatException e) {
                // Integer.valueOf throws NumberFormatException for a null or non-numeric read, so
                // a missing node ends here with NG.
                FtUtil.log_e(e);
                FtUtil.log_d(CLASS_NAME, "handleCommand", "AT+APCHIPTT=1,1,2 Exynos, handle sysfs error");
                result = responseNG(arg[0]);
                pass = false;
            }

            // Any other chip reads nothing, and the empty list answers NG instead of a bare OK_.
            if (pass && lockedVolt.isEmpty()) {
                result = responseNG(arg[0]);
                pass = false;
            }

            if (pass) {
                // Every fused voltage is listed even after a mismatch, and one value above its
                // group voltage turns the prefix to NG_. With group 800,700 and fused 790,710 the
                // answer is NG_790,710.
                for (i = 0; i < lockedVolt.size(); i++) {
                    if (lockedVolt.get(i) > grpVolt.get(i)) {
                        pass = false;
                    }
                    sb.append(lockedVolt.get(i));
                    sb.append(",");
                }
                // Removes the trailing comma; the list is non-empty here, so the builder holds at
                // least one character.
                sb.deleteCharAt(sb.length() - 1);

                if (pass) {
                    sb.insert(0, "OK_");
                } else {
                    sb.insert(0, "NG_");
                }
                FtUtil.log_d(CLASS_NAME, "handleCommand", "AT+APCHIPTT=1,1,2 Exynos result:" + sb.toString());
                result = responseString(arg[0], sb.toString());
            }
        } else if (checkArgu(arg, new String[]{"1", "1", "3"})) {   // reserved
            result = "NOT_APPLICABLE";
        } else if (checkArgu(arg, new String[]{"1", "1", "4"})) {   // __ AP FUSING DATA __
            // The property is returned verbatim; only null or empty answers NG.
            resultValue = Support.Properties.get("AP_FUSING_DATA");
            if (resultValue != null && !resultValue.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "fusing value: " + resultValue);
                result = responseString(arg[0], resultValue);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "fusing value is empty");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "1", "5"})) {   // __ ASB VERSION __
            resultValue = Support.Properties.get("ASB_VERSION");
            if (resultValue != null && !resultValue.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "asb version: " + resultValue);
                result = responseString(arg[0], resultValue);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "asb version is empty");
                result = responseNG(arg[0]);
            }
        } else if (checkArgu(arg, new String[]{"1", "2", "0"})) {   // __ DRAM DIE DENSITY __
            // The dram_info property is sent with a 1, prefix, and an empty value answers NG.
            resultValue = SystemProperties.get("ro.boot.dram_info");
            FtUtil.log_d(CLASS_NAME, "handleCommand", "data : " + resultValue);
            if (resultValue == null || resultValue.isEmpty()) {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "NG: property read failed");
                return responseNG(arg[0]);
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", "OK: cmd result=" + resultValue);
            return responseString(arg[0], "1," + resultValue);
        } else if (checkArgu(arg, new String[]{"1", "3", "0"})) {   // __ DoU FUSING REV __
            boolean state = true;
            String bins = null;

            // Bins are reported only when the revision node exists, lacks NOT SUPPORTED and parses
            // as a non-zero decimal. Otherwise the answer is the success text NONE, not NG.
            state = Support.Kernel.isExistFile("AP_CHIP_DOU_FUSING_REV");

            if (state) {
                String name = "";
                name = Support.Kernel.read("AP_CHIP_DOU_FUSING_REV");
                state = (FtUtil.containsIgnoreCase(name, NOT_SUPPORTED)) ? false : ((Integer.parseInt(name, 10) == 0) ? false : true);
            }
            if (state) {
                // Bins are read as decimal, shown in binary and padded to at least two digits: 1
                // gives OK_01, 2 gives OK_10 and 5 gives OK_101.
                bins = Integer.toBinaryString(Integer.parseInt(Support.Kernel.read("AP_CHIP_DOU_FUSING_BINS"), 10));
                if (bins.length() < 2) bins = "0" + bins;
                FtUtil.log_e(CLASS_NAME, "handleCommand", "Read DoU fusing bins : " + bins);
                return responseString(arg[0], "OK_" + bins);
            } else {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "DoU fusing bit does not set");
                return responseString(arg[0], "NONE");
            }
        } else if (checkArgu(arg, new String[]{"1", "4", "0"})) {   // __ AP CHIP DVFS __
            String ap_type = Support.Kernel.read("AP_TYPE");
            String ap_idsmax = Support.Kernel.read("AP_CHIP_IDS_MAX");
            String ap_dvsinfo = Support.Kernel.readFromPath(getApChipDataExynosPath(), true);

            if (ap_type != null && ap_idsmax != null && ap_dvsinfo != null
                    && !"".equals(ap_type) && !"".equals(ap_idsmax) && !"".equals(ap_dvsinfo)) {
                String resultStr = "";

                FtUtil.log_d(CLASS_NAME, "handleCommand", "ap_type - " + ap_type);
                FtUtil.log_d(CLASS_NAME, "handleCommand", "ids_max - " + ap_idsmax);

                try {
                    // Takes the text after the first = and field 5 of the asv_info text, so
                    // type=3, ids=120 and a sixth field of 7 give 3,120,7. A missing = or fewer
                    // than six fields throws and falls through to NG.
                    ap_type = ap_type.split("=")[1].trim();
                    ap_idsmax = ap_idsmax.split("=")[1].trim();
                    ap_dvsinfo = ap_dvsinfo.split(" ")[5].trim();
                    resultStr = ap_type + "," + ap_idsmax + "," + ap_dvsinfo;

                    return responseString(arg[0], resultStr);
                } catch (ArrayIndexOutOfBoundsException e) {
                    FtUtil.log_e(e);
                }
            }

            // These checks only log which input was empty; every fall-through here answers NG.
            if ("".equals(ap_type)) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "ap_type is null");
            }

            if ("".equals(ap_idsmax)) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "ids_max is null");
            }

            if ("".equals(ap_dvsinfo)) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "dvs_info is null");
            }

            return responseNG(arg[0]);
        } else {    // UNKNOWN
            // Any argument triple not matched above answers responseNA.
            result = responseNA();
        }
        return result;
    }

    private String getApChipDataExynosPath() {
        // Probes /sys/power/asv_info by reading it, and a null read switches to the sysfs class
        // path. The caller reads the chosen file again.
        String value = Support.Kernel.readFromPath("/sys/power/asv_info", true);
        FtUtil.log_i(CLASS_NAME, "getApChipDataExynosPath, ", "value : " + value);

        return (value == null) ? "/sys/class/sec/asv/asv_info" : "/sys/power/asv_info";
    }
}
