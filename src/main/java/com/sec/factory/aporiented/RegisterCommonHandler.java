/*
 * Fills a shared map from AT command strings to the handler objects that serve factory test
 * commands. The constructor only stores the map, context and response writer. registerHandler()
 * then puts the fixed common entries, adds three more only when runtime checks pass, and finally
 * calls registerSpecificHandler(), which here only logs. Because HashMap.put replaces an existing
 * value, anything registered in registerSpecificHandler() under a key that is already used wins
 * over the common entry. Handlers that are built with a second argument receive the
 * ResponseWriter; the others receive only the Context.
 */
package com.sec.factory.aporiented;

import android.content.Context;
import android.os.SystemProperties;

import com.sec.factory.aporiented.athandler.AtAcsensor;
import com.sec.factory.aporiented.athandler.AtActtdata;
import com.sec.factory.aporiented.athandler.AtAirpmode;
import com.sec.factory.aporiented.athandler.AtAlertdis;
import com.sec.factory.aporiented.athandler.AtApchiptt;
import com.sec.factory.aporiented.athandler.AtArpcheck;
import com.sec.factory.aporiented.athandler.AtBaromete;
import com.sec.factory.aporiented.athandler.AtBatttest;
import com.sec.factory.aporiented.athandler.AtBiasenso;
import com.sec.factory.aporiented.athandler.AtBootmode;
import com.sec.factory.aporiented.athandler.AtBtidtest;
import com.sec.factory.aporiented.athandler.AtBtletest;
import com.sec.factory.aporiented.athandler.AtCalidate;
import com.sec.factory.aporiented.athandler.AtCametest;
import com.sec.factory.aporiented.athandler.AtChipIdtt;
import com.sec.factory.aporiented.athandler.AtCofpdata;
import com.sec.factory.aporiented.athandler.AtCommandHandler;
import com.sec.factory.aporiented.athandler.AtConntest;
import com.sec.factory.aporiented.athandler.AtControlN;
import com.sec.factory.aporiented.athandler.AtCountrst;
import com.sec.factory.aporiented.athandler.AtDebugLvC;
import com.sec.factory.aporiented.athandler.AtDisptest;
import com.sec.factory.aporiented.athandler.AtEmemtest;
import com.sec.factory.aporiented.athandler.AtFacmtest;
import com.sec.factory.aporiented.athandler.AtFactolog;
import com.sec.factory.aporiented.athandler.AtFactorst;
import com.sec.factory.aporiented.athandler.AtFaildump;
import com.sec.factory.aporiented.athandler.AtFailhist;
import com.sec.factory.aporiented.athandler.AtFcbttest;
import com.sec.factory.aporiented.athandler.AtFceptest;
import com.sec.factory.aporiented.athandler.AtFcfmtest;
import com.sec.factory.aporiented.athandler.AtFeliCaRfCal;
import com.sec.factory.aporiented.athandler.AtFirmvers;
import com.sec.factory.aporiented.athandler.AtFuelgaic;
import com.sec.factory.aporiented.athandler.AtFunctest;
import com.sec.factory.aporiented.athandler.AtGeomagss;
import com.sec.factory.aporiented.athandler.AtGpsstest;
import com.sec.factory.aporiented.athandler.AtGyroscop;
import com.sec.factory.aporiented.athandler.AtHaictest;
import com.sec.factory.aporiented.athandler.AtHeadinfo;
import com.sec.factory.aporiented.athandler.AtHmacmism;
import com.sec.factory.aporiented.athandler.AtHrmosens;
import com.sec.factory.aporiented.athandler.AtHwindick;
import com.sec.factory.aporiented.athandler.AtHwparamd;
import com.sec.factory.aporiented.athandler.AtIdChiptt;
import com.sec.factory.aporiented.athandler.AtIfpmiccn;
import com.sec.factory.aporiented.athandler.AtImemtest;
import com.sec.factory.aporiented.athandler.AtKey;
import com.sec.factory.aporiented.athandler.AtKeyhold;
import com.sec.factory.aporiented.athandler.AtKstringb;
import com.sec.factory.aporiented.athandler.AtLduccsum;
import com.sec.factory.aporiented.athandler.AtLedlampt;
import com.sec.factory.aporiented.athandler.AtLightest;
import com.sec.factory.aporiented.athandler.AtLooptest;
import com.sec.factory.aporiented.athandler.AtNcamtest;
import com.sec.factory.aporiented.athandler.AtNeedcmdt;
import com.sec.factory.aporiented.athandler.AtNfcmtest;
import com.sec.factory.aporiented.athandler.AtOqcsbftt;
import com.sec.factory.aporiented.athandler.AtPayments;
import com.sec.factory.aporiented.athandler.AtPdpbacku;
import com.sec.factory.aporiented.athandler.AtPowreset;
import com.sec.factory.aporiented.athandler.AtPreconfg;
import com.sec.factory.aporiented.athandler.AtProximit;
import com.sec.factory.aporiented.athandler.AtRamsizec;
import com.sec.factory.aporiented.athandler.AtRapplist;
import com.sec.factory.aporiented.athandler.AtReadRssi;
import com.sec.factory.aporiented.athandler.AtRgbpdisp;
import com.sec.factory.aporiented.athandler.AtRstcompc;
import com.sec.factory.aporiented.athandler.AtSWizSkip;
import com.sec.factory.aporiented.athandler.AtScampara;
import com.sec.factory.aporiented.athandler.AtSecurebt;
import com.sec.factory.aporiented.athandler.AtSelftest;
import com.sec.factory.aporiented.athandler.AtSensorHb;
import com.sec.factory.aporiented.athandler.AtSerialno;
import com.sec.factory.aporiented.athandler.AtSpkstest;
import com.sec.factory.aporiented.athandler.AtSvcainit;
import com.sec.factory.aporiented.athandler.AtSwdlmode;
import com.sec.factory.aporiented.athandler.AtSysscope;
import com.sec.factory.aporiented.athandler.AtSyssleep;
import com.sec.factory.aporiented.athandler.AtTemptest;
import com.sec.factory.aporiented.athandler.AtTestapku;
import com.sec.factory.aporiented.athandler.AtTjiginfo;
import com.sec.factory.aporiented.athandler.AtTouch;
import com.sec.factory.aporiented.athandler.AtTspptestStandard;
import com.sec.factory.aporiented.athandler.AtTssCheck;
import com.sec.factory.aporiented.athandler.AtUartswit;
import com.sec.factory.aporiented.athandler.AtUbcttest;
import com.sec.factory.aporiented.athandler.AtUencrypt;
import com.sec.factory.aporiented.athandler.AtUsbdebug;
import com.sec.factory.aporiented.athandler.AtUserdata;
import com.sec.factory.aporiented.athandler.AtUwbdtest;
import com.sec.factory.aporiented.athandler.AtVersname;
import com.sec.factory.aporiented.athandler.AtVibrtest;
import com.sec.factory.aporiented.athandler.AtWColorid;
import com.sec.factory.aporiented.athandler.AtWifiidrw;
import com.sec.factory.aporiented.athandler.AtWifitest;
import com.sec.factory.aporiented.athandler.AtWprotect;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.HashMap;
import java.util.Locale;

public class RegisterCommonHandler {
    /**
     * Public and static, so a subclass's own CLASS_NAME hides it rather than overriding it; the
     * log calls in this class keep using this value.
     */
    public static final String CLASS_NAME = "RegisterCommonHandler";

    /**
     * Stored by reference, not copied, so every put below changes the caller's map.
     */
    protected HashMap<String, AtCommandHandler> mAtHandlers;
    protected Context mContext;
    /**
     * Passed unchanged to each handler that is constructed with two arguments; this class never
     * writes to it itself.
     */
    protected ResponseWriter mWriter = null;

    /**
     * Read once when the instance is created, defaulting to "Unknown" when the property is unset,
     * and trimmed of surrounding spaces.
     */
    private String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();

    /**
     * Does no registration itself; registerHandler() must be called before the map holds any
     * handler.
     */
    public RegisterCommonHandler(HashMap<String, AtCommandHandler> ahandlers, Context context, ResponseWriter writer) {
        mContext = context;
        mAtHandlers = ahandlers;
        mWriter = writer;
    }

    /**
     * Runs after the common registration, so an override can add entries or replace common ones
     * under the same key; in this class it only logs.
     */
    public void registerSpecificHandler() {
        FtUtil.log_d(CLASS_NAME, "registerSpecificHandler", "Register AT command handler for COMMON specific!");
    }

    /**
     * Private, so it is reached only through registerHandler(). Each call builds new handler
     * instances and replaces any earlier ones under the same keys.
     */
    private void registerCommonHandler() {
        // If a handler constructor throws, registration stops at that point, leaving the earlier
        // entries in the map and the later ones missing.
        FtUtil.log_d(CLASS_NAME, "registerCommonHandler()", "Register AT command handler for COMMON");

        // Keys are the full uppercase command including "AT+", so lookups must use that same form.
        // The key for each entry is fixed here and need not match the handler class name.
        mAtHandlers.put("AT+BIASENSO", new AtBiasenso(mContext));
        mAtHandlers.put("AT+ACSENSOR", new AtAcsensor(mContext));
        mAtHandlers.put("AT+ACTTDATA", new AtActtdata(mContext));
        mAtHandlers.put("AT+AIRPMODE", new AtAirpmode(mContext));
        // Handlers given mWriter as a second argument all share the one writer passed to the
        // constructor.
        mAtHandlers.put("AT+ALERTDIS", new AtAlertdis(mContext, mWriter));
        mAtHandlers.put("AT+APCHIPTT", new AtApchiptt(mContext));
        mAtHandlers.put("AT+ARPCHECK", new AtArpcheck(mContext));
        mAtHandlers.put("AT+BAROMETE", new AtBaromete(mContext, mWriter));
        mAtHandlers.put("AT+BATTTEST", new AtBatttest(mContext));
        mAtHandlers.put("AT+BOOTMODE", new AtBootmode(mContext));
        mAtHandlers.put("AT+BTIDTEST", new AtBtidtest(mContext, mWriter));
        mAtHandlers.put("AT+BTLETEST", new AtBtletest(mContext, mWriter));
        mAtHandlers.put("AT+CAMETEST", new AtCametest(mContext, mWriter));
        mAtHandlers.put("AT+CHIPIDTT", new AtChipIdtt(mContext, mWriter));
        mAtHandlers.put("AT+COFPDATA", new AtCofpdata(mContext));
        mAtHandlers.put("AT+CONNTEST", new AtConntest(mContext));
        mAtHandlers.put("AT+CONTROLN", new AtControlN(mContext));
        mAtHandlers.put("AT+COUNTRST", new AtCountrst(mContext));
        mAtHandlers.put("AT+DEBUGLVC", new AtDebugLvC(mContext));
        mAtHandlers.put("AT+DISPTEST", new AtDisptest(mContext, mWriter));
        mAtHandlers.put("AT+EMEMTEST", new AtEmemtest(mContext));
        mAtHandlers.put("AT+FACMTEST", new AtFacmtest(mContext, mWriter));
        mAtHandlers.put("AT+FACTOLOG", new AtFactolog(mContext));
        mAtHandlers.put("AT+FACTORST", new AtFactorst(mContext));
        mAtHandlers.put("AT+FAILDUMP", new AtFaildump(mContext, mWriter));
        mAtHandlers.put("AT+FAILHIST", new AtFailhist(mContext, mWriter));
        mAtHandlers.put("AT+FCBTTEST", new AtFcbttest(mContext, mWriter));
        mAtHandlers.put("AT+FCEPTEST", new AtFceptest(mContext));
        mAtHandlers.put("AT+FIRMVERS", new AtFirmvers(mContext));
        // Here the key and the class name differ: AT+FLCRFCAL is served by AtFeliCaRfCal.
        mAtHandlers.put("AT+FLCRFCAL", new AtFeliCaRfCal(mContext, mWriter));
        mAtHandlers.put("AT+FUELGAIC", new AtFuelgaic(mContext));
        mAtHandlers.put("AT+FUNCTEST", new AtFunctest(mContext, mWriter));
        mAtHandlers.put("AT+GEOMAGSS", new AtGeomagss(mContext));
        mAtHandlers.put("AT+GYROSCOP", new AtGyroscop(mContext));
        mAtHandlers.put("AT+HAICTEST", new AtHaictest(mContext, mWriter));
        mAtHandlers.put("AT+HEADINFO", new AtHeadinfo(mContext));
        mAtHandlers.put("AT+HMACMISM", new AtHmacmism(mContext));
        mAtHandlers.put("AT+HRMOSENS", new AtHrmosens(mContext));
        mAtHandlers.put("AT+HWINDICK", new AtHwindick(mContext));
        mAtHandlers.put("AT+HWPARAMD", new AtHwparamd(mContext, mWriter));
        mAtHandlers.put("AT+IDCHIPTT", new AtIdChiptt(mContext, mWriter));
        mAtHandlers.put("AT+IFPMICCN", new AtIfpmiccn(mContext));
        mAtHandlers.put("AT+IMEMTEST", new AtImemtest(mContext));
        // Not every key has the same length: AT+KEY and AT+TOUCH are shorter than the
        // eleven-character keys around them.
        mAtHandlers.put("AT+KEY", new AtKey(mContext));
        mAtHandlers.put("AT+KEYHOLD", new AtKeyhold(mContext));
        mAtHandlers.put("AT+KSTRINGB", new AtKstringb(mContext));
        mAtHandlers.put("AT+LDUCCSUM", new AtLduccsum(mContext));
        mAtHandlers.put("AT+LEDLAMPT", new AtLedlampt(mContext));
        mAtHandlers.put("AT+LIGHTEST", new AtLightest(mContext, mWriter));
        mAtHandlers.put("AT+LOOPTEST", new AtLooptest(mContext));
        mAtHandlers.put("AT+NCAMTEST", new AtNcamtest(mContext, mWriter));
        mAtHandlers.put("AT+NEEDCMDT", new AtNeedcmdt(mContext));
        mAtHandlers.put("AT+NFCMTEST", new AtNfcmtest(mContext, mWriter));
        mAtHandlers.put("AT+OQCSBFTT", new AtOqcsbftt(mContext));
        mAtHandlers.put("AT+PAYMENTS", new AtPayments(mContext));
        mAtHandlers.put("AT+PDPBACKU", new AtPdpbacku(mContext));
        mAtHandlers.put("AT+POWRESET", new AtPowreset(mContext, mWriter));
        mAtHandlers.put("AT+PRECONFG", new AtPreconfg(mContext, mWriter));
        mAtHandlers.put("AT+PROXIMIT", new AtProximit(mContext));
        mAtHandlers.put("AT+RAMSIZEC", new AtRamsizec(mContext));
        mAtHandlers.put("AT+RAPPLIST", new AtRapplist(mContext));
        mAtHandlers.put("AT+READRSSI", new AtReadRssi(mContext));
        mAtHandlers.put("AT+RGBPDISP", new AtRgbpdisp(mContext, mWriter));
        mAtHandlers.put("AT+RSTCOMPC", new AtRstcompc(mContext));
        mAtHandlers.put("AT+SCAMPARA", new AtScampara(mContext, mWriter));
        mAtHandlers.put("AT+SECUREBT", new AtSecurebt(mContext));
        mAtHandlers.put("AT+SELFTEST", new AtSelftest(mContext));
        mAtHandlers.put("AT+SENSORHB", new AtSensorHb(mContext));
        mAtHandlers.put("AT+SERIALNO", new AtSerialno(mContext));
        mAtHandlers.put("AT+SPKSTEST", new AtSpkstest(mContext));
        mAtHandlers.put("AT+SVCAINIT", new AtSvcainit(mContext));
        mAtHandlers.put("AT+SWDLMODE", new AtSwdlmode(mContext));
        mAtHandlers.put("AT+SWIZSKIP", new AtSWizSkip(mContext));
        mAtHandlers.put("AT+SYSSCOPE", new AtSysscope(mContext, mWriter));
        mAtHandlers.put("AT+SYSSLEEP", new AtSyssleep(mContext));
        mAtHandlers.put("AT+TEMPTEST", new AtTemptest(mContext));
        mAtHandlers.put("AT+TESTAPKU", new AtTestapku(mContext));
        mAtHandlers.put("AT+TJIGINFO", new AtTjiginfo(mContext, mWriter));
        mAtHandlers.put("AT+TOUCH", new AtTouch(mContext));
        // AT+TSPPTEST is served by the AtTspptestStandard class.
        mAtHandlers.put("AT+TSPPTEST", new AtTspptestStandard(mContext, mWriter));
        mAtHandlers.put("AT+TSSCHECK", new AtTssCheck(mContext));
        mAtHandlers.put("AT+UARTSWIT", new AtUartswit(mContext, mWriter));
        mAtHandlers.put("AT+UBCTTEST", new AtUbcttest(mContext));
        mAtHandlers.put("AT+UENCRYPT", new AtUencrypt(mContext));
        mAtHandlers.put("AT+USBDEBUG", new AtUsbdebug(mContext));
        mAtHandlers.put("AT+USERDATA", new AtUserdata(mContext));
        mAtHandlers.put("AT+UWBDTEST", new AtUwbdtest(mContext, mWriter));
        mAtHandlers.put("AT+VERSNAME", new AtVersname(mContext));
        mAtHandlers.put("AT+VIBRTEST", new AtVibrtest(mContext, mWriter));
        mAtHandlers.put("AT+WCOLORID", new AtWColorid(mContext));
        mAtHandlers.put("AT+WIFIIDRW", new AtWifiidrw(mContext, mWriter));
        mAtHandlers.put("AT+WIFITEST", new AtWifitest(mContext, mWriter));
        // Up to here every entry is registered unconditionally; the three entries below depend on
        // runtime checks.
        mAtHandlers.put("AT+WPROTECT", new AtWprotect(mContext));

        // Both checks must pass: the connection mode must be none and the AT_CALIDATE test case
        // must be enabled. Otherwise this method adds no AT+CALIDATE entry.
        if (ModuleCommon.instance(mContext).isConnectionModeNone() && Support.TestCase.getEnabled("AT_CALIDATE")) {
            mAtHandlers.put("AT+CALIDATE", new AtCalidate(mContext));
		}

        // FM radio testing is registered only on a factory binary, or on an eng build not marked
        // product-ship, and then only when SUPPORT_FM_RADIO is set. When isFactoryBinary() is
        // true, short-circuit evaluation skips the property check.
        if(FtUtil.isFactoryBinary() || checkEngBinaryAndNoneProductShip())
        {
            if (Support.Feature.getBoolean("SUPPORT_FM_RADIO")) {
                mAtHandlers.put("AT+FCFMTEST", new AtFcfmtest(mContext, mWriter));
            }
        }

        // Unlike the FM entry, AT+GPSSTEST depends only on the AT_GPSSTEST test case, with no
        // binary or build check.
        if (Support.TestCase.getEnabled("AT_GPSSTEST"))
        {
            mAtHandlers.put("AT+GPSSTEST", new AtGpsstest(mContext, mWriter));
        }
    }

    /**
     * Public entry point. Common entries go in before the specific ones, so the specific step can
     * override them.
     */
    public void registerHandler() {
        registerCommonHandler();
        registerSpecificHandler();
    }

    /**
     * True only for an eng build that is not product-ship. With BUILD_TYPE "ENG" and
     * ro.product_ship unset, the default "FALSE" applies and the method returns true. With the
     * same build and ro.product_ship " true ", the value trims to "TRUE" and the method returns
     * false. Any other build type returns false whatever the property holds.
     */
    private boolean checkEngBinaryAndNoneProductShip() {
        String product_ship = SystemProperties.get("ro.product_ship", "FALSE");
        // A fixed English locale keeps the case conversion independent of the device's default
        // locale.
        product_ship = product_ship.trim().toUpperCase(Locale.ENGLISH);
        boolean isProductShip = product_ship.equalsIgnoreCase("TRUE");
        // Read through the Support properties helper rather than SystemProperties, unlike the
        // product-ship flag above.
        String buildtype = Support.Properties.get("BUILD_TYPE");

        // Calling equalsIgnoreCase on the literal means a null BUILD_TYPE yields false rather than
        // throwing.
        if ("eng".equalsIgnoreCase(buildtype) && !isProductShip) {
            return true;
        }
        return false;
    }

}
