/*
 * Fills a command table shared with its caller, mapping each AT command string, such as "AT+KEY",
 * to a newly built handler for the user binary. The caller owns the map and passes it in along
 * with the context and a ResponseWriter. registerHandler then puts entries into the map, giving
 * the writer only to handlers whose constructors take one. Most commands are registered
 * unconditionally. Six depend on a system property, feature flags, test-case switches, the
 * connection mode or the fingerprint hardware reported by the kernel. Because HashMap.put replaces
 * an existing value, any entry the caller already holds under one of these keys is overwritten.
 */
package com.sec.factory.aporiented;

import android.content.Context;
import android.os.SystemProperties;

import com.sec.factory.aporiented.athandler.AtAcsensor;
import com.sec.factory.aporiented.athandler.AtBaromete;
import com.sec.factory.aporiented.athandler.AtBatttest;
import com.sec.factory.aporiented.athandler.AtBtidtest;
import com.sec.factory.aporiented.athandler.AtCalidate;
import com.sec.factory.aporiented.athandler.AtCommandHandler;
import com.sec.factory.aporiented.athandler.AtControlN;
import com.sec.factory.aporiented.athandler.AtDebugLvC;
import com.sec.factory.aporiented.athandler.AtDisptest;
import com.sec.factory.aporiented.athandler.AtEmemtest;
import com.sec.factory.aporiented.athandler.AtEwriteck;
import com.sec.factory.aporiented.athandler.AtFactolog;
import com.sec.factory.aporiented.athandler.AtFactorst;
import com.sec.factory.aporiented.athandler.AtFaildump;
import com.sec.factory.aporiented.athandler.AtFailhist;
import com.sec.factory.aporiented.athandler.AtFcbttest;
import com.sec.factory.aporiented.athandler.AtFeliCaRfCal;
import com.sec.factory.aporiented.athandler.AtFirmvers;
import com.sec.factory.aporiented.athandler.AtFpsensor_comb;
import com.sec.factory.aporiented.athandler.AtFpsensor_swipe;
import com.sec.factory.aporiented.athandler.AtFpsensor_touch;
import com.sec.factory.aporiented.athandler.AtFuelgaic;
import com.sec.factory.aporiented.athandler.AtGeomagss;
import com.sec.factory.aporiented.athandler.AtGpsstest;
import com.sec.factory.aporiented.athandler.AtGripsens;
import com.sec.factory.aporiented.athandler.AtGyroscop;
import com.sec.factory.aporiented.athandler.AtHaictest;
import com.sec.factory.aporiented.athandler.AtHmacmism;
import com.sec.factory.aporiented.athandler.AtHrmosens;
import com.sec.factory.aporiented.athandler.AtHwindick;
import com.sec.factory.aporiented.athandler.AtIdChiptt;
import com.sec.factory.aporiented.athandler.AtImemtest;
import com.sec.factory.aporiented.athandler.AtKey;
import com.sec.factory.aporiented.athandler.AtKeyhold;
import com.sec.factory.aporiented.athandler.AtKstringb;
import com.sec.factory.aporiented.athandler.AtLockCode;
import com.sec.factory.aporiented.athandler.AtMicsd;
import com.sec.factory.aporiented.athandler.AtNfcmtest;
import com.sec.factory.aporiented.athandler.AtPayments;
import com.sec.factory.aporiented.athandler.AtPowreset;
import com.sec.factory.aporiented.athandler.AtPreconfg;
import com.sec.factory.aporiented.athandler.AtRamsizec;
import com.sec.factory.aporiented.athandler.AtRapplist;
import com.sec.factory.aporiented.athandler.AtSecurebt;
import com.sec.factory.aporiented.athandler.AtSensorHb;
import com.sec.factory.aporiented.athandler.AtSerialno;
import com.sec.factory.aporiented.athandler.AtSms;
import com.sec.factory.aporiented.athandler.AtSpkstest;
import com.sec.factory.aporiented.athandler.AtSwdlmode;
import com.sec.factory.aporiented.athandler.AtSysscope;
import com.sec.factory.aporiented.athandler.AtSyssleep;
import com.sec.factory.aporiented.athandler.AtTemptest;
import com.sec.factory.aporiented.athandler.AtTouch;
import com.sec.factory.aporiented.athandler.AtTspptestStandard;
import com.sec.factory.aporiented.athandler.AtUartswit;
import com.sec.factory.aporiented.athandler.AtUencrypt;
import com.sec.factory.aporiented.athandler.AtUvsensor;
import com.sec.factory.aporiented.athandler.AtVersname;
import com.sec.factory.aporiented.athandler.AtWifiidrw;
import com.sec.factory.aporiented.athandler.AtWifitest;
import com.sec.factory.aporiented.athandler.AtWprotect;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.HashMap;

/**
 * @brief This class is used for registering AT command for USER_BIN
 */

public class RegisterUserBinHandler {
    public final static String CLASS_NAME = RegisterUserBinHandler.class.getSimpleName();
    /**
     * Holds the caller's map itself, so every entry added here is visible to the caller.
     */
    private HashMap<String, AtCommandHandler> mAtHandlers = null;
    private Context mContext;
    /**
     * Read once, when the class loads. The value is trimmed and compared ignoring case, so "true",
     * "True" or " TRUE " all count. An absent property falls back to "FALSE", which leaves AT+SMS
     * registered.
     */
    private final static boolean IS_PRODUCT_SHIP = SystemProperties.get("ro.product_ship", "FALSE").trim()
            .toUpperCase().equalsIgnoreCase("TRUE");
    /**
     * Read per instance at construction. The default "Unknown" never matches "KOREA", so without
     * the property the lock-code command stays out.
     */
    private String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();

    /**
     * Given only to handler constructors that take a writer.
     */
    ResponseWriter mWriter;

    public RegisterUserBinHandler(HashMap<String, AtCommandHandler> atHandlers, Context context, ResponseWriter writer) {
        mContext = context;
        mAtHandlers = atHandlers;
        mWriter = writer;
    }

    /**
     * Entries exist in the map only after this runs. A second call builds new handler objects that
     * replace the earlier ones under the same keys. A conditional entry added by an earlier call
     * stays in the map even if its condition is now false, because nothing is removed.
     */
    public void registerHandler() {
        FtUtil.log_d(CLASS_NAME, "registerHandler", "Register AT command handler for USER BIN");

        mAtHandlers.put("AT+KEY", new AtKey(mContext));
        mAtHandlers.put("AT+KEYHOLD", new AtKeyhold(mContext));
        mAtHandlers.put("AT+TOUCH", new AtTouch(mContext));
        mAtHandlers.put("AT+MICSD", new AtMicsd(mContext));
        mAtHandlers.put("AT+IMEMTEST", new AtImemtest(mContext));
        mAtHandlers.put("AT+BATTTEST", new AtBatttest(mContext));
        mAtHandlers.put("AT+BTIDTEST", new AtBtidtest(mContext, mWriter));
        mAtHandlers.put("AT+WIFIIDRW", new AtWifiidrw(mContext, mWriter));
        mAtHandlers.put("AT+FUELGAIC", new AtFuelgaic(mContext));
        mAtHandlers.put("AT+SERIALNO", new AtSerialno(mContext));
        mAtHandlers.put("AT+SPKSTEST", new AtSpkstest(mContext));
        mAtHandlers.put("AT+EMEMTEST", new AtEmemtest(mContext));
        mAtHandlers.put("AT+HWINDICK", new AtHwindick(mContext));
        mAtHandlers.put("AT+HMACMISM", new AtHmacmism(mContext));
        mAtHandlers.put("AT+VERSNAME", new AtVersname(mContext));
        mAtHandlers.put("AT+FACTOLOG", new AtFactolog(mContext));
        mAtHandlers.put("AT+UARTSWIT", new AtUartswit(mContext, mWriter));
        mAtHandlers.put("AT+FCBTTEST", new AtFcbttest(mContext, mWriter));

        // LOCK CMD
        if ("KOREA".equalsIgnoreCase(mCountryCode) && Support.Feature.getBoolean("SUPPORT_LOCK_CMD", false)) {
            // Both conditions are required: the country code must match "KOREA" ignoring case, and
            // SUPPORT_LOCK_CMD must be set, since it defaults to false when absent.
            mAtHandlers.put("AT+LOCKCODE", new AtLockCode(mContext));
        }

        // Either condition is enough. When LIVE_DEMO_MODEL is absent, getString yields null, and
        // "true".equalsIgnoreCase(null) is false, so only the connection-mode test then decides.
        if (ModuleCommon.instance(mContext).isConnectionModeNone()
                || "true".equalsIgnoreCase(Support.Feature.getString("LIVE_DEMO_MODEL"))) {
            mAtHandlers.put("AT+PRECONFG", new AtPreconfg(mContext, mWriter));
        }

        // Unlike the preconfig command, the calibration-date command needs both the connection
        // mode to be none and the AT_CALIDATE test case to be enabled.
        if (ModuleCommon.instance(mContext).isConnectionModeNone() && Support.TestCase.getEnabled("AT_CALIDATE")) {
            mAtHandlers.put("AT+CALIDATE", new AtCalidate(mContext));
        }

        mAtHandlers.put("AT+FACTORST", new AtFactorst(mContext));
        mAtHandlers.put("AT+FAILDUMP", new AtFaildump(mContext, mWriter));
        mAtHandlers.put("AT+FAILHIST", new AtFailhist(mContext, mWriter));
        mAtHandlers.put("AT+RAPPLIST", new AtRapplist(mContext));
        mAtHandlers.put("AT+RAMSIZEC", new AtRamsizec(mContext));
        mAtHandlers.put("AT+SECUREBT", new AtSecurebt(mContext));
        mAtHandlers.put("AT+WPROTECT", new AtWprotect(mContext));
        mAtHandlers.put("AT+POWRESET", new AtPowreset(mContext, mWriter));

        mAtHandlers.put("AT+WIFITEST", new AtWifitest(mContext, mWriter)); // WiFi Test

        mAtHandlers.put("AT+PAYMENTS", new AtPayments(mContext));
        mAtHandlers.put("AT+FIRMVERS", new AtFirmvers(mContext));
        mAtHandlers.put("AT+EWRITECK", new AtEwriteck(mContext, mWriter));
        mAtHandlers.put("AT+SYSSCOPE", new AtSysscope(mContext, mWriter));
        mAtHandlers.put("AT+SYSSLEEP", new AtSyssleep(mContext));

        mAtHandlers.put("AT+FLCRFCAL", new AtFeliCaRfCal(mContext, mWriter));

        // fingerprint sensor test
        String finger_enabled = Support.FactoryTestMenu.getEnable("67");
        String mFingerPrint_Vendor = Support.Kernel.read("FINGERPRINT_VENDOR");
        String mFingerPrint_Name = Support.Kernel.read("FINGERPRINT_CHIP_NAME");
        // TZ_ENABLED defaults to true, so when the flag is absent, a VELLAVIO sensor whose chip is
        // not RAPTOR gets the combined handler rather than the touch one.
        boolean tz_enabled = Support.Feature.getBoolean("TZ_ENABLED", true);
        // The menu value must be exactly the string "true"; any other value, or null, leaves
        // AT+FPSENSOR unregistered.
        if ("true".equals(finger_enabled)) {
            // The vendor match is case-sensitive but the chip-name match is not. For example,
            // vendor "VELLAVIO" with chip "raptor" gets the swipe handler whatever the TZ flag,
            // while vendor "vellavio" falls through to the combined handler.
            if (("VELLAVIO".equals(mFingerPrint_Vendor)) && ("RAPTOR".equalsIgnoreCase(mFingerPrint_Name))) {
                mAtHandlers.put("AT+FPSENSOR", new AtFpsensor_swipe(mContext));
            } else if (("VELLAVIO".equals(mFingerPrint_Vendor)) && (!tz_enabled)) {
                mAtHandlers.put("AT+FPSENSOR", new AtFpsensor_touch(mContext));
            } else {
                mAtHandlers.put("AT+FPSENSOR", new AtFpsensor_comb(mContext));
            }
        }
        mAtHandlers.put("AT+BAROMETE", new AtBaromete(mContext, mWriter)); // Atmosphere
        mAtHandlers.put("AT+SWDLMODE", new AtSwdlmode(mContext));
        // Only builds that do not report product_ship as true expose the SMS command.
        if (!IS_PRODUCT_SHIP) {
            mAtHandlers.put("AT+SMS", new AtSms(mContext));
        }

        mAtHandlers.put("AT+KSTRINGB", new AtKstringb(mContext));
        mAtHandlers.put("AT+IDCHIPTT", new AtIdChiptt(mContext, mWriter));

        mAtHandlers.put("AT+UENCRYPT", new AtUencrypt(mContext));

        mAtHandlers.put("AT+TEMPTEST", new AtTemptest(mContext));

        // GPS testing is registered only when the AT_GPSSTEST test case is enabled; otherwise the
        // key is absent from the map.
        if (Support.TestCase.getEnabled("AT_GPSSTEST")) {
            mAtHandlers.put("AT+GPSSTEST", new AtGpsstest(mContext, mWriter));
        }

        mAtHandlers.put("AT+NFCMTEST", new AtNfcmtest(mContext, mWriter));

        /* Sensor AT commands */
        mAtHandlers.put("AT+SENSORHB", new AtSensorHb(mContext));
        mAtHandlers.put("AT+ACSENSOR", new AtAcsensor(mContext));
        mAtHandlers.put("AT+GYROSCOP", new AtGyroscop(mContext));
        mAtHandlers.put("AT+GEOMAGSS", new AtGeomagss(mContext));

        mAtHandlers.put("AT+HRMOSENS", new AtHrmosens(mContext));

        mAtHandlers.put("AT+UVSENSOR", new AtUvsensor(mContext));
        mAtHandlers.put("AT+HAICTEST", new AtHaictest(mContext));

        mAtHandlers.put("AT+DEBUGLVC", new AtDebugLvC(mContext, mWriter, 0));

        mAtHandlers.put("AT+GRIPSENS", new AtGripsens(mContext)); // GripSensor

        mAtHandlers.put("AT+CONTROLN", new AtControlN(mContext)); // ControlN

        mAtHandlers.put("AT+TSPPTEST", new AtTspptestStandard(mContext, mWriter));

        mAtHandlers.put("AT+DISPTEST", new AtDisptest(mContext));
    }
}
