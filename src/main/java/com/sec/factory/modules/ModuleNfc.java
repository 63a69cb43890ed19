/*
 * Builds the intents that carry NFC and embedded secure element test commands, and turns the
 * device's NFC adapter on or off. Command intents come from two places: the NfcFunctions
 * constants, each with a fixed numeric ID extra, and the getNfcTestCommand builders, which pack an
 * indicator ID, a command number and its data. All power control goes through
 * getNfcAdapterInstance, which returns null when the HCE feature is absent, so each enable,
 * disable and polling method stops early on that null. The polling methods block the calling
 * thread with one-second sleeps.
 */
package com.sec.factory.modules;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class ModuleNfc {
    /**
     * Tag passed first to every FtUtil.log_d call in this class, including the calls made from the
     * enum.
     */
    private static String CLASS_NAME = "ModuleNfc";

    public static final String ACTION_NFC_TEST_REQUEST = "com.samsung.android.nfc.test.action.REQUEST";
    public static final String ACTION_NFC_TEST_RESPONSE = "com.samsung.android.nfc.test.action.RESPONSE";
    public static final String EXTRA_CMD = "com.samsung.android.nfc.test.extra.CMD";
    public static final String EXTRA_DATA = "com.samsung.android.nfc.test.extra.DATA";
    public static final String EXTRA_DATA_INTEGER = "com.samsung.android.nfc.test.extra.DATA_INTEGER";
    public static final String EXTRA_DATA_STRING = "com.samsung.android.nfc.test.extra.DATA_STRING";
    public static final String EXTRA_ID = "com.samsung.android.nfc.test.extra.ID";

    public static final String CHECK_SEC_NFC_ESE_RESP = "com.sec.android.app.nfctest.NFC_CHECK_ESE_RESPONSE";
    public static final String CHECK_SEC_NFC_SIM_RESP = "com.sec.android.app.nfctest.NFC_CHECK_SIM_RESPONSE";
    public static final String ACTION_NFC_RESPONSE = "com.sec.android.app.nfcntest.NFC_TEST_RESPONSE";
    public static final String ACTION_NFC_RESPONSE_V3 = "com.sec.android.app.nfctest.NFC_TEST_RESPONSE_V3";

    public static final String ACTION_ESE_TEST_REQUEST = "com.samsung.android.ese.test.action.REQUEST";
    public static final String ACTION_ESE_TEST_RESPONSE = "com.samsung.android.ese.test.action.RESPONSE";
    public static final String ESE_EXTRA_CMD = "com.samsung.android.ese.test.extra.CMD";
    public static final String ESE_EXTRA_DATA = "com.samsung.android.ese.test.extra.DATA";
    public static final String ESE_EXTRA_DATA_INTEGER = "com.samsung.android.ese.test.extra.DATA_INTEGER";
    public static final String ESE_EXTRA_DATA_STRING = "com.samsung.android.ese.test.extra.DATA_STRING";
    public static final String ESE_EXTRA_ID = "com.samsung.android.ese.test.extra.ID";

    public static final String NFC_BL_VERSION = "nfc.bl.version";
    /**
     * Values written under the ID extra: getNfcTestCommand writes 21, getNfcTestCommandV2 writes
     * 22 and getNfcTestCommandV3 writes 23, so the receiver can tell the three request shapes
     * apart.
     */
    public static final int INDICATION_V1_INTEGER = 21;
    public static final int INDICATION_V2_INTEGER = 22;
    public static final int INDICATION_V3_INTEGER = 23;

    private static final String START_SEC_NFC_TEST_CMD = "com.sec.android.app.nfctest.NFC_TEST_START";
    private static final String END_SEC_NFC_TEST_CMD = "com.sec.android.app.nfctest.NFC_TEST_END";
    private static final String ENABLE_SEC_NFC_CARD_MODE = "com.sec.android.app.nfctest.CHECK_SEC_NFC_CARDMODE";
    private static final String ENABLE_SEC_NFC_DISCOVERY = "com.sec.android.app.nfctest.NFC_DISCOVERY_ENABLE";
    private static final String DISABLE_SEC_NFC_DISCOVERY = "com.sec.android.app.nfctest.NFC_DISCOVERY_DISABLE";
    private static final String CHECK_SEC_NFC_ESE = "com.sec.android.app.nfctest.NFC_CHECK_ESE";
    private static final String CHECK_SEC_NFC_SIM = "com.sec.android.app.nfctest.NFC_CHECK_SIM";

    private static final String EXTRA_DATA_INTEGER_OLD = "I_DATA";
    private static final String EXTRA_DATA_STRING_OLD = "S_DATA";
    private static final String EXTRA_ID_OLD = "CMDID";

    public static final String NFC_GLOBAL_FELICA_FEATURE = "com.samsung.android.nfc.gpfelica";
    public static final String NFC_INIT_PROP = "nfc.initialized";
    public static final String NFC_TECH_TYPE_A = "android.nfc.tech.NfcA";

    public static final String NFC_TECH_TYPE_F = "android.nfc.tech.NfcF";
    // Phone NV
    public static final int NV_NFC_CAL = 69;
    public static final int NV_NFC_2 = 72;
    public static final int NV_NFC = 30;
    public static final int NV_NFC_CARD_MODE = 117;

    /**
     * Each constant holds two intents, but only the second, built on ACTION_NFC_TEST_REQUEST, is
     * ever handed out. The IDs used are 0 (start), 1 (end), 2 (discovery on), 3 (discovery off), 5
     * (SIM check), 6 (eSE check) and 7 (card mode).
     */
    public enum NfcFunctions {	// return intent action, extra value
		NFC_ENABLE_DISCOVERY(new Intent(ENABLE_SEC_NFC_DISCOVERY), new Intent(ACTION_NFC_TEST_REQUEST) {
			// An anonymous Intent subclass with a private initialize() lets the ID extra be set
			// and the intent returned inside a single constructor-argument expression.
			private Intent initialize() {
				putExtra(EXTRA_ID, 2);
				return this;
			}
		}.initialize()),
		NFC_DISABLE_DISCOVERY(new Intent(DISABLE_SEC_NFC_DISCOVERY), new Intent(ACTION_NFC_TEST_REQUEST) {
			private Intent initialize() {
				putExtra(EXTRA_ID, 3);
				return this;
			}
		}.initialize()),

		NFC_ENABLE_CARD_MODE(new Intent(ENABLE_SEC_NFC_CARD_MODE), new Intent(ACTION_NFC_TEST_REQUEST) {
			private Intent initialize() {
				putExtra(EXTRA_ID, 7);
				return this;
			}
		}.initialize()),

		NFC_START_SEC_NFC_TEST(new Intent(START_SEC_NFC_TEST_CMD), new Intent(ACTION_NFC_TEST_REQUEST) {
			private Intent initialize() {
				putExtra(EXTRA_ID, 0);
				return this;
			}
		}.initialize()),
		NFC_END_SEC_NFC_TEST(new Intent(END_SEC_NFC_TEST_CMD), new Intent(ACTION_NFC_TEST_REQUEST) {
			private Intent initialize() {
				putExtra(EXTRA_ID, 1);
				return this;
			}
		}.initialize()),
		NFC_CHECK_SIM_TEST(new Intent(CHECK_SEC_NFC_SIM), new Intent(ACTION_NFC_TEST_REQUEST) {
			private Intent initialize() {
				putExtra(EXTRA_ID, 5);
				return this;
			}
		}.initialize()),
		NFC_CHECK_ESE_TEST(new Intent(CHECK_SEC_NFC_ESE), new Intent(ACTION_NFC_TEST_REQUEST) {
			private Intent initialize() {
				putExtra(EXTRA_ID, 6);
				return this;
			}
		}.initialize());

		/**
		 * Set once when the enum loads, so each constant keeps one Intent instance for the life of
		 * the process.
		 */
		private Intent oldNfcIntent = null;
		private Intent newNfcIntent = null;

		NfcFunctions(Intent oldNfcIntent, Intent newNfcIntent) {
			this.oldNfcIntent = oldNfcIntent;
			this.newNfcIntent = newNfcIntent;
		}

		/**
		 * Returns the stored instance itself, not a copy, so any extra a caller adds stays on the
		 * intent for every later caller.
		 */
		public Intent getNfcIntent() {
            FtUtil.log_d(CLASS_NAME, "getNfcIntent" , "new Intent : " + newNfcIntent.getAction());
            return newNfcIntent;
		}


	}

    /**
     * Unlike V2 and V3, this uses the eSE request action and the ESE_-prefixed extra keys, with
     * indicator 21.
     */
    public static Intent getNfcTestCommand(int cmdId, int data) {
        FtUtil.log_d(CLASS_NAME, "getNfcTestCommand", "Start : " + cmdId + " , " + data);
        Intent intent = new Intent(ACTION_ESE_TEST_REQUEST);
        intent.putExtra(ESE_EXTRA_ID, INDICATION_V1_INTEGER);
        intent.putExtra(ESE_EXTRA_CMD, cmdId);
        intent.putExtra(ESE_EXTRA_DATA_INTEGER, data);
        // Limits delivery to one fixed package; the V2 and V3 intents set no package.
        intent.setPackage("com.sem.factoryapp");
        return intent;
    }

    /**
     * Same layout as getNfcTestCommand, but on the NFC request action, with NFC extra keys and
     * indicator 22.
     */
    public static Intent getNfcTestCommandV2(int cmdId, int data) {
        FtUtil.log_d(CLASS_NAME, "getNfcTestCommandV2", "Start : " + cmdId + " , " + data);
        Intent intent = new Intent(ACTION_NFC_TEST_REQUEST);
        intent.putExtra(EXTRA_ID, INDICATION_V2_INTEGER);
        intent.putExtra(EXTRA_CMD, cmdId);
        intent.putExtra(EXTRA_DATA_INTEGER, data);
        return intent;
    }

    /**
     * Adds a string payload beside the integer one, under indicator 23.
     */
    public static Intent getNfcTestCommandV3(int cmdId, int data, String stringData) {
        FtUtil.log_d(CLASS_NAME, "getNfcTestCommandV3", "Start : " + cmdId + " , " + data + " , " + stringData);
        Intent intent = new Intent(ACTION_NFC_TEST_REQUEST);
        intent.putExtra(EXTRA_ID, INDICATION_V3_INTEGER);
        intent.putExtra(EXTRA_CMD, cmdId);
        intent.putExtra(EXTRA_DATA_INTEGER, data);
        intent.putExtra(EXTRA_DATA_STRING, stringData);

        return intent;
    }

    /**
     * Returns false when NFC is unsupported or enable() reports failure. Returns true at once if
     * the adapter is already on.
     */
    public static Boolean enableNfc(Context context) {
        NfcAdapter nfcAdapter = getNfcAdapterInstance(context);

        if(nfcAdapter == null) {
            return false;
        } else {
            if(nfcAdapter.isEnabled()) {
                FtUtil.log_d(CLASS_NAME, "enableNfc", "already turned on nfc");
                return true;
            } else {
                // The result reflects whether the enable request was accepted, not a finished
                // state change. pollingUntilNfcIsOn waits for the actual state.
                boolean nfcResult = nfcAdapter.enable();
                if(nfcResult) {
                    FtUtil.log_d(CLASS_NAME, "enableNfc", "Success nfc on");
                    return true;
                } else {
                    FtUtil.log_d(CLASS_NAME, "enableNfc", "FAIL nfc on");
                    return false;
                }
            }
        }
    }

    /**
     * Sends no disable request when the adapter is already off. It does not wait;
     * pollingUntilNfcIsOff does.
     */
    public static void disableNfc(Context context) {
        NfcAdapter nfcAdapter = getNfcAdapterInstance(context);

        if(nfcAdapter == null) {
            return;
        } else {
            if(nfcAdapter.isEnabled()) {
                FtUtil.log_d(CLASS_NAME, "disableNfc", "Request nfc to disable");
                nfcAdapter.disable();
            } else {
                FtUtil.log_d(CLASS_NAME, "disableNfc", "NFC was disabled.");
            }
        }
    }

    /**
     * Blocks for up to about 12 seconds: one initial second, then up to 11 checks, each followed
     * by a one-second sleep.
     */
    public static boolean  pollingUntilNfcIsOn(Context context) {
        boolean rtnFunction = false;
        NfcAdapter nfcAdapter = getNfcAdapterInstance(context);
        if(nfcAdapter == null) {
            FtUtil.log_d(CLASS_NAME, "pollingUntilNfcIsOn" , "NfcAdapter is null");
            return false;
        } else {
            if(nfcAdapter.isEnabled()) {
                rtnFunction = true;
            } else {
                // The return value of enable() is ignored. Success is judged only by isEnabled()
                // in the loop below.
                nfcAdapter.enable();
                FtUtil.Sleep.sleep(1000);

                // The loop checks with count at 0 through 10. If the adapter turns on at any
                // check, the break leaves count at 10 or less and the result true. Otherwise the
                // final ++count makes it 11, the loop exits and the failure log below fires.
                int count = 0;
                do {
                    if(nfcAdapter.isEnabled()) {
                        rtnFunction = true;
                        break;
                    }
                    FtUtil.Sleep.sleep(1000);
                } while(++count <= 10);

                // Only reached with count 11 when every check failed, because a successful break
                // leaves count at 10 or less.
                if(count > 10) {
                    FtUtil.log_d(CLASS_NAME, "pollingUntilNfcIsOn" , "Enabling nfc is fail.");
                }
            }
        }

        FtUtil.log_d(CLASS_NAME, "pollingUntilNfcIsOn" , "result : " + rtnFunction);
        return rtnFunction;
    }

    /**
     * Returns false without waiting when NFC is unsupported.
     */
    public static boolean  pollingUntilNfcIsOff(Context context) {
        int count = 0;
        boolean rtnFunction = false;

        NfcAdapter nfcAdapter = getNfcAdapterInstance(context);
        if(nfcAdapter != null) {
            // Issued even if the adapter is already off. In that case the state is already 1, the
            // loop never runs and the method returns true at once.
            nfcAdapter.disable();
            // Wait until the adapter reports the off state (1)
            while(nfcAdapter.getAdapterState() != 1) {
                FtUtil.Sleep.sleep(1000);
                // Gives up after the 11th one-second sleep, about 11 seconds in all, and returns
                // false directly, so the result log below is skipped.
                if(++count > 10) {
                    FtUtil.log_d(CLASS_NAME, "pollingUntilNfcIsOff" , "Disabling nfc is fail.");
                    return false;
                }
            }
            rtnFunction = true;
        }


        FtUtil.log_d(CLASS_NAME, "pollingUntilNfcIsOff" , "Result : " + rtnFunction);
        return rtnFunction;
    }

    /**
     * Returns null when the HCE feature is missing, without asking NfcAdapter. Every caller treats
     * null as "no NFC".
     */
    private static NfcAdapter getNfcAdapterInstance(Context context) {
        NfcAdapter nfcAdapter = null;
        if(!isSupportNfc(context)) {
            return nfcAdapter;
        } else {
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        }
        return nfcAdapter;
    }

    /**
     * Support is judged by the HCE system feature, not by the plain NFC feature.
     */
    public static boolean isSupportNfc(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.nfc.hce");
    }

    /**
     * Checks only the UICC system feature flag. Unlike isSupportUICC2, it does not read a
     * property.
     */
    public static boolean isSupportUICC1(Context context) {
        boolean result = context.getPackageManager().hasSystemFeature("android.hardware.nfc.uicc");
        FtUtil.log_d(CLASS_NAME, "isSupportSWP" , "SystemFeature is existed ? : " + result);
        return result;
    }

    public static boolean isSupportUICC2() {
        FtUtil.log_d(CLASS_NAME, "isSupportSWP" , "FactoryApp will refer to prop");
        // True only when the property value is exactly "1". A missing value or any other string
        // gives false.
        return "1".equals(Support.Properties.get("NFC_SWP2_SUPPORT")) ? true :false;
    }

    /**
     * Reports whether the platform declares the embedded secure element feature. No adapter is
     * involved.
     */
    public static boolean isSupportEse(Context context) {
        final boolean result  = context.getPackageManager().hasSystemFeature("android.hardware.nfc.ese");
        FtUtil.log_d(CLASS_NAME, "isSupportEse", "SystemFeature is existed ? : " + result);
        return result;
    }

}
