/*
 * Runs a light sensor calibration on a gray full-screen view and reports the outcome by broadcast.
 * onResume saves the current brightness, turns the light sensor on, raises brightness to maximum
 * and posts a delayed start message. The handler then runs startTest, which drives the kernel
 * calibration node, broadcasts the result and finishes the activity. onPause cancels a pending
 * start, restores the saved brightness and turns off the sensor in the array built by onResume, so
 * those two fields are shared between the callbacks.
 */
package com.sec.factory.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.sec.factory.R;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;
import com.sec.xmldata.support.XMLDataStorage;

public class UILightSensorCal extends Activity {

    private static final String CLASS_NAME = "UILightSensorCal";
    /**
     * A receiver of this action gets "completed" as OK or NG and, only on OK, "result" as three
     * comma-separated fields.
     */
    private final String INTENT_LIGHT_CAL_RESPONSE = "com.sec.factory.LIGHT_CAL_RESPONSE";
    /**
     * Written back to the flip-state node after calibration, whatever sensor number was selected
     * before.
     */
    private final String FLIP_STATE_NORMAL = "0";
    private int prevBrightness;
    private int[] sensorID;
    private String sensorNum;
    /**
     * Set only when the calibration node returns text; while it stays null, the length check in
     * startTest reports a failure.
     */
    String[] resultArray = null;
    private ModulePower mModulePower;
    private ModuleSensor mModuleSensor;
    private final int MAX_BRIGHTNESS = 255;
    private final byte MSG_START_TEST = 1;
    /**
     * Created on the main thread, so startTest and its two 300 ms sleeps run there; onResume posts
     * the start 1000 ms after the sensor is turned on and brightness is raised.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == MSG_START_TEST) {
                startTest();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the XML data here when earlier parsing did not complete, before the feature
        // lookups that follow.
        if (!XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(CLASS_NAME, "onCreate", "XML data parsing was failed.");
            XMLDataStorage.instance().parseXML(this);
        }

        if (Support.Feature.getBoolean("FORCE_LANDSCAPE_MODE", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The end-call key is blocked only when the SUPPORT_3X4_KEY feature is set.
        FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_APP_SWITCH);
        FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_ENVELOPE);
        FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_EXPLORER);
        FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_HOME);
        FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_POWER);
        FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_SEARCH);
        FtUtil.setSystemKeyBlock(getComponentName(), 0x0000043a);
        FtUtil.setRemoveStatusBar(getWindow());
        if (Support.Feature.getBoolean("SUPPORT_3X4_KEY")) {
            FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_ENDCALL);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FtUtil.log_i(CLASS_NAME, "onCreate", "Create UILightSensorCal");
        FtUtil.disableDisplayCutOutMode(getWindow(), true);

        Drawable mGrayScreen = this.getResources().getDrawable(R.drawable.gray230);
        View content = new View(this);
        content.setBackground(mGrayScreen);
        setContentView(content);
        Intent intent = getIntent();
        // Used both in the log and as the value written to the flip-state node, exactly as
        // received.
        sensorNum = intent.getStringExtra("sensorNum");

        mModuleSensor = ModuleSensor.instance(this);
        mModulePower = ModulePower.instance(this);
    }

    @Override
    protected void onPause() {
        // Removing the pending start first keeps startTest from running after the sensor is off
        // and brightness is restored.
        mHandler.removeMessages(MSG_START_TEST);
        mModulePower.setBrightness(prevBrightness);
        mModuleSensor.SensorOff(sensorID);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        prevBrightness = mModulePower.getBrightness();
        sensorID = new int[]{ ModuleSensor.ID_MANAGER_LIGHT };
        mModuleSensor.SensorOn(sensorID);
        mModulePower.setBrightness(MAX_BRIGHTNESS);
        mHandler.sendEmptyMessageDelayed(MSG_START_TEST, 1000);
    }

    /**
     * Selects the sensor through the flip-state node when it exists, writes 0 then 1 to the
     * calibration node with 300 ms pauses, reads the node back, then resets the flip state.
     * Success needs both writes and exactly three fields: "1,120,35" becomes result "OK,120,35"
     * with completed OK, while "1,120" gives completed NG and no result.
     */
    private void startTest() {
        FtUtil.log_d(CLASS_NAME, "startTest", "Light sensor " + sensorNum);

        if (Support.Kernel.isExistFile("PROXI_LIGHT_SELECT_FLIP_STATE")) {
            Support.Kernel.write("PROXI_LIGHT_SELECT_FLIP_STATE", sensorNum);
        }

        boolean resultInit = Support.Kernel.write("LIGHT_SENSOR_CAL", "0");
        FtUtil.Sleep.sleep(300);
        boolean resultOffset = Support.Kernel.write("LIGHT_SENSOR_CAL", "1");
        FtUtil.Sleep.sleep(300);
        String content = Support.Kernel.read("LIGHT_SENSOR_CAL");

        if (content != null) {
            resultArray = content.split(",");
        }

        boolean isValidArray = false;
        if (resultArray != null && resultArray.length == 3) {
            isValidArray = true;
        }

        // The reset runs before the result is judged, so the flip state returns to normal on
        // success and on failure.
        if (Support.Kernel.isExistFile("PROXI_LIGHT_SELECT_FLIP_STATE")) {
            Support.Kernel.write("PROXI_LIGHT_SELECT_FLIP_STATE", FLIP_STATE_NORMAL);
        }

        Intent intent = new Intent(INTENT_LIGHT_CAL_RESPONSE);
        if (resultInit && resultOffset && isValidArray) {
            // Only the first field is mapped: "1" becomes OK and any other value NG; the other two
            // pass through unchanged.
            if ("1".equals(resultArray[0])) {
                resultArray[0] = "OK";
            } else {
                resultArray[0] = "NG";
            }

            content = resultArray[0] + "," + resultArray[1] + "," + resultArray[2];
            intent.putExtra("completed", "OK");
            intent.putExtra("result", content);
        } else {
            intent.putExtra("completed", "NG");
        }

        sendBroadcast(intent);
        // Finishing leads to onPause, which restores brightness and turns the sensor off.
        finish();
    }
}
