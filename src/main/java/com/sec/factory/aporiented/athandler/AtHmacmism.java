/*
 * Reports whether the device flagged an HMAC mismatch for the HMACMISM command with arguments
 * "0,0,0": NG when the result contains "mac mismatch", OK otherwise, and NA for unsupported
 * chipsets or rejected input. Where the result comes from depends on the CHIPSET_MANUFACTURE
 * feature: Qualcomm reads the ro.hmac_mismatch property or the HMAC_RESULT kernel entry, while
 * S.LSI and MediaTek read the property only when the AT_HMACMISM test case is enabled.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtHmacmism extends AtCommandHandler {
    public AtHmacmism(Context context) {
        super(context);

        CMD_NAME = "HMACMISM";
        CLASS_NAME = "AtHmacmism";

        NUM_ARGS = 3;
    }

    @Override
    public synchronized String handleCommand(String[] argv) {
        // Factory binaries get NA, as does any argument count other than three, or four when
        // STAGE_PARALLEL adds one.
        if (FtUtil.isFactoryBinary() || argv.length != NUM_ARGS + (STAGE_PARALLEL ? 1 : 0)) {
            return responseNA();
        }

        String sRet = responseNA();

        if (checkArgu(argv, new String[]{"0", "0", "0"})) {
            String res = "";
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME, "Read HMAC"));

            if ("qualcomm".equalsIgnoreCase(Support.Feature.getString("CHIPSET_MANUFACTURE"))) {
                if (Support.Feature.getBoolean("SUPPORT_QC_HMAC_PROP")) {
                    String result = SystemProperties.get("ro.hmac_mismatch", "0");
                    // A property value of "1" becomes the marker text that later selects NG; any
                    // other value, including the default "0", passes through unchanged and yields
                    // OK.
                    if ("1".equals(result)) {
                        res = "mac mismatch";
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - HMAC value Mismatch"));
                    } else {
                        res = result;
                    }
                } else {
                    res = Support.Kernel.readAllLine("HMAC_RESULT", true);
                }
            } else if ("S.LSI".equalsIgnoreCase(Support.Feature.getString("CHIPSET_MANUFACTURE"))
                    || "MediaTek".equalsIgnoreCase(Support.Feature.getString("CHIPSET_MANUFACTURE"))) {
                if (Support.TestCase.getEnabled("AT_HMACMISM")) {
                    String result = SystemProperties.get("ro.hmac_mismatch", "0");
                    if ("1".equals(result)) {
                        res = "mac mismatch";
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - HMAC value Mismatch"));
                    } else {
                        res = result;
                    }
                } else {
                    return responseNA();
                }
            } else {
                return responseNA();
            }

            FtUtil.log_i(CLASS_NAME, "handleCommand", "result = " + res);

            // This is a substring match, so a kernel line that merely contains the marker also
            // yields NG.
            if (res.contains("mac mismatch")) {
                sRet = responseNG(argv[0]);
            } else {
                sRet = responseOK(argv[0]);
            }
        }

        return sRet;
    }
}
