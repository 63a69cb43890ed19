/*
 * Runs a vendor-dependent list of force-touch self-test items, each sending a command through
 * ModuleForceTouch, reading back a comma-separated per-channel result and checking every enabled
 * channel against that item's min and max spec. The constructor builds the item list from the
 * vendor and reads which channels are enabled from test-case settings. runSelfTest, or
 * runSelfTestWithoutJitter, must run before the result getters return data. The item list and the
 * enabled-channel array are shared by every getter, and after a run one pressure result is written
 * to shared preferences.
 */
package com.sec.factory.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.ArrayList;
import java.util.Arrays;

public class ForceTouchSelfTestHandler {
    private static final String CLASS_NAME = ForceTouchSelfTestHandler.class.getSimpleName();

    public static final String ITEM_RAW_CAP = "Raw Cap";
    public static final String ITEM_IX = "Ix";
    public static final String ITEM_FORCE_OFFSET = "Force Offset";
    public static final String ITEM_FORCE_PRE_DELTA = "Force Pre Delta";
    public static final String ITEM_RAW_DATA_JITTER = "Raw Data Jitter";

    public Context mContext;
    private ModuleForceTouch mModuleForceTouch;

    /**
     * Filled by initTestItem; order here is the order items run and the order results are joined
     * in getSelfTestResultAll.
     */
    private ArrayList<SelfTestItem> mListTestItem = new ArrayList<>();
    private String mVendor;

    // true:left, center, right
    private boolean[] mArrIsEnabledChannel = {true, true, true};

    /**
     * Spec strings hold either one value used for every channel or a comma-separated value per
     * channel; the result string stays null until the item is run.
     */
    class SelfTestItem {
        private String mItemName;
        private String mResultData;
        private String mSpecMin;
        private String mSpecMax;
        private String mCommand;
        private boolean mIsPass;

        SelfTestItem(String mItemName, String mSpecMin, String mSpecMax, String mCommand) {
            this.mItemName = mItemName;
            this.mSpecMin = mSpecMin;
            this.mSpecMax = mSpecMax;
            this.mCommand = mCommand;
            // Items start as passing, and runSelfTest sets the flag to passing again at the start
            // of each run on the same handler.
            this.mIsPass = true;
        }

        public String getStringItemName() {
            return mItemName;
        }

        public String getStringResult() {
            return mResultData;
        }

        public void setStringResult(String data) {
            this.mResultData = data;
        }

        public boolean getIsPass() {
            return mIsPass;
        }

        public void setIsPass(boolean isPass) {
            mIsPass = isPass;
        }

        public String getStringSpecMin() {
            return mSpecMin;
        }

        public String getStringSpecMax() {
            return mSpecMax;
        }

        public String getCommand() {
            return mCommand;
        }
    }

    public ForceTouchSelfTestHandler(Context context) {
        mContext = context;
        mModuleForceTouch = ModuleForceTouch.instance(context);
        mVendor = mModuleForceTouch.getVendor();

        initTestItem();

        // Substring checks overwrite all three defaults, so "left,right" enables left and right
        // and disables center.
        String enableChannel = Support.TestCase.getString("FORCE_TOUCH_SELF_TEST_CHANNEL");
        // enabled channel
        mArrIsEnabledChannel[ModuleForceTouch.CHANNEL.LEFT.ordinal()] = enableChannel.contains("left");
        mArrIsEnabledChannel[ModuleForceTouch.CHANNEL.CENTER.ordinal()] = enableChannel.contains("center");
        mArrIsEnabledChannel[ModuleForceTouch.CHANNEL.RIGHT.ordinal()] = enableChannel.contains("right");
    }

    private void initTestItem() {
        mListTestItem.clear();

        // Comparing on the literal means a null vendor matches neither branch and leaves only the
        // jitter item.
        if ("STM".equalsIgnoreCase(mVendor)) {
            mListTestItem.add(new SelfTestItem(ITEM_RAW_CAP,
                    Support.Spec.getString("FORCE_TOUCH_RAW_CAP_MIN_STM"),
                    Support.Spec.getString("FORCE_TOUCH_RAW_CAP_MAX_STM"),
                    "run_pressure_rawdata_read_all"));
            mListTestItem.add(new SelfTestItem(ITEM_IX,
                    Support.Spec.getString("FORCE_TOUCH_IX_MIN_STM"),
                    Support.Spec.getString("FORCE_TOUCH_IX_MAX_STM"),
                    "run_pressure_ix_data_read_all"));
        } else if ("SEC".equalsIgnoreCase(mVendor)) {
            mListTestItem.add(new SelfTestItem(ITEM_FORCE_OFFSET,
                    Support.Spec.getString("FORCE_TOUCH_OFFSET_MIN_SEC"),
                    Support.Spec.getString("FORCE_TOUCH_OFFSET_MAX_SEC"),
                    "run_pressure_offset_read_all"));
            mListTestItem.add(new SelfTestItem(ITEM_FORCE_PRE_DELTA,
                    Support.Spec.getString("FORCE_TOUCH_PRE_DELTA_MIN_SEC"),
                    Support.Spec.getString("FORCE_TOUCH_PRE_DELTA_MAX_SEC"),
                    "run_pressure_rawdata_read_all"));
        }

        // Every vendor gets the jitter item, with a fixed lower bound of 0.
        mListTestItem.add(new SelfTestItem(ITEM_RAW_DATA_JITTER,
                "0",
                Support.Spec.getString("FORCE_TOUCH_JITTER_MAX"),
                "run_pressure_jitter_p2p_read"));

    }

    public void runSelfTest() {
        // Test mode stays on for all the result reads and is turned off only after the loop ends.
        mModuleForceTouch.setTestMode(true);

        // The bound arrays are indexed by channel ordinal, so their size follows the channel enum.
        int maxCh = ModuleForceTouch.CHANNEL.values().length;

        for (SelfTestItem item : mListTestItem) {
            FtUtil.log_d(CLASS_NAME, "runSelfTest", "Test item : " + item.getStringItemName());
            // Resetting here keeps a failure from an earlier run from carrying over.
            item.setIsPass(true);

            int arrMin[] = new int[maxCh];
            int arrMax[] = new int[maxCh];

            FtUtil.log_d(CLASS_NAME, "runSelfTest", "(spec min : " + item.getStringSpecMin() + ", max : " + item.getStringSpecMax() + ")");

            // A reply such as "150,260,90" splits into one string per channel.
            String arrResult[] = mModuleForceTouch.getStringForceResult(item.getCommand()).split(",");
            String arrSpecMin[] = item.getStringSpecMin().split(",");
            String arrSpecMax[] = item.getStringSpecMax().split(",");

            for (int i = 0; i < maxCh; i++) {
                // A single spec value applies to every channel; with a per-channel list, disabled
                // channels are skipped, so their bounds stay 0 and go unused.
                if (arrSpecMin.length == 1) {
                    arrMin[i] = Integer.parseInt(arrSpecMin[0]);
                } else {
                    if (!mArrIsEnabledChannel[i]) {
                        continue;
                    }
                    arrMin[i] = Integer.parseInt(arrSpecMin[i]);
                }

                if (arrSpecMax.length == 1) {
                    arrMax[i] = Integer.parseInt(arrSpecMax[0]);
                } else {
                    if (mArrIsEnabledChannel[i]) {
                        arrMax[i] = Integer.parseInt(arrSpecMax[i]);
                    }
                }
            }

            try {
                // More results than channels throws AIOOBE, and a non-number throws
                // NumberFormatException; either marks the item failed and stops the loop, leaving
                // later disabled channels unmasked.
                for (int i = 0; i < arrResult.length; i++) {
                    if (!mArrIsEnabledChannel[i]) {
                        arrResult[i] = "NONE";
                        continue;
                    }

                    // Example: min "100", max "200", reply "150,260,90", center disabled gives
                    // center "NONE" and right 90 below 100, so the item fails.
                    int data = Integer.parseInt(arrResult[i]);
                    if (data < arrMin[i] || data > arrMax[i]) {
                        FtUtil.log_d(CLASS_NAME, "runSelfTest", "Spec Out[" + item.getStringItemName() + "] :" + data);
                        item.setIsPass(false);
                    }
                }
            } catch (NumberFormatException e) {
                FtUtil.log_e(e);
                item.setIsPass(false);
            } catch (ArrayIndexOutOfBoundsException e) {
                FtUtil.log_e(e);
                item.setIsPass(false);
            }

            // Arrays.toString yields "[150, NONE, 90]"; removing spaces and the brackets gives
            // "150,NONE,90".
            String test = Arrays.toString(arrResult).replaceAll(" ", "");
            test = test.substring(1, test.length() - 1);
            item.setStringResult(test);

            FtUtil.log_d(CLASS_NAME, "runSelfTest", "[" + item.getStringItemName() + "] :" + item.getIsPass());
        }

        // savePreference runs after test mode is off and reads the results just stored.
        mModuleForceTouch.setTestMode(false);
        savePreference();
    }

    public void runSelfTestWithoutJitter() {
        // Only the first jitter item is removed, and the removal lasts for the life of this
        // handler, so later runSelfTest calls skip it too.
        for (int i = 0; i < mListTestItem.size(); i++) {
            if (ITEM_RAW_DATA_JITTER.equals(mListTestItem.get(i).getStringItemName())) {
                mListTestItem.remove(i);
                break;
            }
        }

        runSelfTest();
    }

    public String getVendor() {
        return mVendor;
    }

    /**
     * get force touch test item result
     *
     * @param itemName
     * @return comma-separated channel results or NA
     */
    public String getStringItemResult(String itemName) {
        // Matching ignores case and takes the first hit; a known item that has not been run
        // returns null rather than "NA".
        for (SelfTestItem item : mListTestItem) {
            if (item.getStringItemName().equalsIgnoreCase(itemName)) {
                return item.getStringResult();
            }
        }
        return "NA";
    }

    /**
     * get force touch test item result
     *
     * @param itemName
     * @return true or false
     */
    public boolean getIsPassItem(String itemName) {
        for (SelfTestItem item : mListTestItem) {
            if (item.getStringItemName().equalsIgnoreCase(itemName)) {
                return item.getIsPass();
            }
        }
        return false;
    }

    /**
     * Every item is logged even after a failure is found, since the loop does not stop early.
     */
    public boolean getIsSelfTestPass() {
        boolean isPass = true;

        for (SelfTestItem item : mListTestItem) {
            FtUtil.log_d(CLASS_NAME, "getIsSelfTestPass", "[" + item.getStringItemName() + "] :" + item.getIsPass());
            if (!item.getIsPass()) {
                isPass = false;
            }
        }

        // An empty item list counts as a failure rather than a pass.
        if (mListTestItem.size() == 0) {
            FtUtil.log_d(CLASS_NAME, "getIsSelfTestPass", "There is no test item");
            isPass = false;
        }

        return isPass;
    }

    /**
     * Each name keeps a trailing comma, for example "Ix,Raw Data Jitter,"; with no items the
     * result is an empty string.
     */
    public String getStringSelfTestItems() {
        String stringItems = "";
        for (SelfTestItem item : mListTestItem) {
            stringItems += item.getStringItemName() + ",";
        }
        return stringItems;
    }

    /**
     * Returns null when no item matches the name.
     */
    public String getSpecString(String itemName) {
        for (SelfTestItem item : mListTestItem) {
            if (item.getStringItemName().equalsIgnoreCase(itemName)) {
                return "SPEC : Min[" + item.getStringSpecMin() + "], Max[" + item.getStringSpecMax() + "]";
            }
        }
        return null;
    }

    /**
     * Returns the handler's own array, so writes by the caller change the channel masking of later
     * runs.
     */
    public boolean[] getArrEnabledChannel() {
        return mArrIsEnabledChannel;
    }

    private void savePreference() {
        for (SelfTestItem item : mListTestItem) {
            // Only the first Raw Cap or Force Pre Delta item is saved, because of the break below.
            if (item.getStringItemName().equalsIgnoreCase(ITEM_RAW_CAP) || item.getStringItemName().equalsIgnoreCase(ITEM_FORCE_PRE_DELTA)) {
                SharedPreferences prefs = mContext.getSharedPreferences("FORCE_TOUCH_SELF_TEST_RESULT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                String splitResults[];

                splitResults = item.getStringResult().split(",");

                try {
                    // Disabled channels are masked again here, because a run that threw part way
                    // can leave raw values in place.
                    for (int i = 0; i < splitResults.length; i++) {
                        if (!mArrIsEnabledChannel[i]) {
                            splitResults[i] = "NONE";
                        }
                    }

                    // Exactly three fields are written; fewer than three results, or more results
                    // than channels, throws and stores "NONE,NONE,NONE" instead.
                    editor.putString("RAWDATA_VALUES", splitResults[0] + "," + splitResults[1] + "," + splitResults[2]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    FtUtil.log_e(e);
                    editor.putString("RAWDATA_VALUES", "NONE,NONE,NONE");
                }

                // apply writes the preferences in the background and does not report failure.
                editor.apply();
                FtUtil.log_d(CLASS_NAME, "savePreference", "result : " + item.getStringResult());
                break;
            }
        }
    }

    /**
     * Each item result is already comma-separated, so joining gives one flat list, such as
     * "150,NONE,90,3,4,5" for two items.
     */
    public String getSelfTestResultAll() {
        String selfTestInfo = "";
        for (SelfTestItem item : mListTestItem) {
            selfTestInfo += item.getStringResult() + ",";
        }
        // Drops the comma added after the last item.
        selfTestInfo = selfTestInfo.substring(0, selfTestInfo.length() - 1);

        return selfTestInfo;
    }
}
