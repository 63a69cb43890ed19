/*
 * Serves LIGHTEST along two paths. For readings, "0,0" starts SensorLight with this handler as the
 * listener for the lux and ADC ids. onSensorValueReceived then keeps the latest value of each in
 * volatile fields, which "1,x" polls. For calibration, "2,N" registers mReceiver, starts
 * UILightSensorCal and returns null. mReceiver later writes the answer through writer and
 * unregisters itself.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.app.ui.UILightSensorCal;
import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.sensors.SensorLight;
import com.sec.factory.sensors.SensorListener;
import com.sec.factory.support.FtUtil;

/**
 * Handles LIGHTEST through SensorLight: "0,0" starts the light sensor, "0,1" stops it, "1,0"
 * answers the lux and "1,1" the raw ADC of the last update. "2,N" calibrates light sensor N on
 * UILightSensorCal; its answer comes later through the writer.
 */
public class AtLightest extends AtCommandHandler implements SensorListener {
    private static final String ACTION_LIGHT_CAL_RESPONSE = "com.sec.factory.LIGHT_CAL_RESPONSE";
    /**
     * Non-null exactly while the sensor is started; a second "0,0" keeps the first instance rather
     * than starting another.
     */
    private SensorLight mSensorLight = null;
    /**
     * Volatile so that the wait loop in handleCommand sees values stored by the sensor callback.
     */
    private volatile String mLux = null;
    private volatile String mADC = null;
    /**
     * The first argument to echo in the calibration answer. It is saved by "2,N" because the
     * answer is written after handleCommand has returned.
     */
    private String mCalArgu = "2";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first, so one calibration yields exactly one answer.
            stopReceiver(mReceiver);
            // "result" is "OK,<v1>,<v2>" or "NG,<v1>,<v2>"; it comes only when "completed" is OK.
            if ("OK".equals(intent.getStringExtra("completed"))) {
                writer.write(responseString(mCalArgu, intent.getStringExtra("result")));
            } else {
                writer.write(responseNG(mCalArgu));
            }
        }
    };

    public AtLightest(Context context) {
        super(context);
        CMD_NAME = "LIGHTEST";
        CLASS_NAME = "AtLightest";
        NUM_ARGS = 2;
    }

    public AtLightest(Context context, ResponseWriter writer) {
        this(context);
        this.writer = writer;
    }

    @Override
    public void onSensorValueReceived(int sensorModuleID, String sensorValue) {
        // Values from any other sensor id are ignored.
        if (sensorModuleID == ModuleSensor.ID_MANAGER_LIGHT) {
            mLux = sensorValue;
        } else if (sensorModuleID == ModuleSensor.ID_FILE____LIGHT_ADC) {
            mADC = sensorValue;
        }
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        if (checkArgu(argu, new String[]{"0", "0"})) {
            if (mSensorLight == null) {
                mSensorLight = new SensorLight(context);
                mSensorLight.SensorOn(this, new int[]{ModuleSensor.ID_MANAGER_LIGHT, ModuleSensor.ID_FILE____LIGHT_ADC}, 100);
            }
            return responseOK(argu[0]);
        } else if (checkArgu(argu, new String[]{"0", "1"})) {
            if (mSensorLight != null) {
                mSensorLight.SensorOff();
                mSensorLight = null;
            }
            // Cleared so a later "0,0" cannot answer with readings from the previous run before
            // its first update.
            mLux = null;
            mADC = null;
            return responseOK(argu[0]);
        } else if (checkArgu(argu, new String[]{"1", "0"}) || checkArgu(argu, new String[]{"1", "1"})) {
            // The second argument picks the value: "1,0" answers lux and "1,1" answers ADC.
            boolean isLux = "0".equals(argu[1]);
            // SensorLight sends its first update 250 ms after starting: wait up to 1 s for it.
            for (int i = 0; mSensorLight != null && (isLux ? mLux : mADC) == null && i < 10; i++) {
                FtUtil.Sleep.sleep(100);
            }
            String value = isLux ? mLux : mADC;
            // SensorLight sends "null" while the sensor has given nothing.
            if (mSensorLight == null || value == null || "null".equals(value)) {
                return responseNG(argu[0]);
            }
            return responseString(argu[0], value);
        } else if (checkArgu(argu, new String[]{"2"})) {
            mCalArgu = argu[0];
            // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver.
            context.registerReceiver(mReceiver, new IntentFilter(ACTION_LIGHT_CAL_RESPONSE), Context.RECEIVER_NOT_EXPORTED);
            Intent intent = new Intent(context, UILightSensorCal.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sensorNum", argu[1]);
            context.startActivity(intent);
            // Null because mReceiver writes the answer when the calibration screen broadcasts its
            // result.
            return null;
        }
        return responseNA();
    }
}
