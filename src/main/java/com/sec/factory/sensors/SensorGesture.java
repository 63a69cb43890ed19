/*
 * Passes values from the "sensorhub" system service to a SensorListener. The listener form of
 * SensorOn registers a hub callback for ID 12 and starts a Timer, whose thread calls
 * returnSensorValues every interval milliseconds. The callback thread overwrites
 * mBuffer_SensorValue_Gesture while the timer thread reads it, so the two threads share that
 * field. The two-argument SensorOn only registers the callback, and values are then pulled through
 * returnGesture. SensorOff stops the timer, unregisters the callback and resets every field to its
 * starting value.
 */
package com.sec.factory.sensors;

import android.content.Context;

import com.sec.factory.dummy.SensorHub;
import com.sec.factory.dummy.SensorHubEvent;
import com.sec.factory.dummy.SensorHubEventListener;
import com.sec.factory.dummy.SensorHubManager;
import com.sec.factory.support.FtUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SensorGesture extends SensorBase
{
    @SuppressWarnings("unused")
    private final boolean DEBUG = true;
    private final String CLASS_NAME = "SensorGesture";

    private Context mContext;

    private Timer mTimer = null;

    /* On|Off vars */
    private boolean isGestureMGROn = false;

    private SensorHubManager mSensorHubManager = null;
    private SensorHub mSensorHub = null;
    /**
     * Holds the result of the latest registerListener call. isSensorOn combines it with
     * mSensorHub.
     */
    private boolean mResult = false;

    /* Sensor values */
    private float[] mBuffer_SensorValue_Gesture = null;

    /* Sensor Listener */
    private SensorListener mSensorListener;

    /* MGR Sensor Listener */
    private SensorHubEventListener mSensorHubEventListener = new SensorHubEventListener()
    {
        @Override
        public void onGetSensorHubData(SensorHubEvent event)
        {
            // Stores the event's array reference, not a copy. The latest event overwrites the
            // earlier ones.
            mBuffer_SensorValue_Gesture = event.values;
        }
    };

    // Constructor
    // ==========================================================
    public SensorGesture(Context context)
    {
        FtUtil.log_d(CLASS_NAME, "SensorGesture", "Constructor");
        mContext = context;
    }

    // SensorOn
    // ==========================================================
    /**
     * 데이터 수신을 on으로 하고, 주기적으로 리스너에 값을 전달한다.
     */
    public void SensorOn(SensorListener listener, int[] sensorID, int interval)
    {
        mSensorListener = listener;

        mSensorHubManager = (SensorHubManager) mContext.getSystemService("sensorhub");

        if (mSensorHubManager != null)
        {
            // The hub is fetched even when no ID equals 12, which is why isSensorOn also requires
            // mResult to be true.
            mSensorHub = mSensorHubManager.getDefaultSensorHub(2);

            for (int i = 0; i < sensorID.length; i++)
            {
                // Only ID 12 registers; any other ID is only logged. If 12 appears twice,
                // registerListener runs twice and mResult keeps the second result.
                if (sensorID[i] == 12)
                {
                    mResult = mSensorHubManager.registerListener(mSensorHubEventListener, mSensorHub, 1);
                    isGestureMGROn = true;
                    FtUtil.log_d(CLASS_NAME, "SensorOn", "register-GestureSensor , mResult: " + mResult);
                }
                else
                {
                    FtUtil.log_d(CLASS_NAME, "SensorOn", "unregistered: " + sensorID[i]);
                }
            }
        }
        else
        {
            FtUtil.log_e(CLASS_NAME, "SensorOn", "SensorManager null !!!");
        }

        // The timer starts even when the service is missing or nothing registered; each tick then
        // reports only ID 0. The schedule call repeats with a fixed delay and starts immediately.
        // interval must be positive, or Timer throws IllegalArgumentException.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                returnSensorValues();
            }
        }, 0L, interval);
    }

    /**
     * Registers in the same way but sets no listener and starts no timer, and isGestureMGROn stays
     * false.
     */
    public void SensorOn(int[] sensorID, int interval)
    {
        mSensorHubManager = (SensorHubManager) mContext.getSystemService("sensorhub");

        if (mSensorHubManager != null)
        {
            mSensorHub = mSensorHubManager.getDefaultSensorHub(2);

            for (int i = 0; i < sensorID.length; i++)
            {
                if (sensorID[i] == 12)
                {
                    mResult = mSensorHubManager.registerListener(mSensorHubEventListener, mSensorHub, 1);
                    FtUtil.log_d(CLASS_NAME, "SensorOn", "register-GestureSensor , mResult: " + mResult);
                }
                else
                {
                    FtUtil.log_d(CLASS_NAME, "SensorOn", "unregistered: " + sensorID[i]);
                }
            }
        }
        else
        {
            FtUtil.log_e(CLASS_NAME, "SensorOn", "SensorManager null !!!");
        }
    }

    /**
     * 수신된 데이터 값을 콜백 함수로 return 하는 함수
     */

    public void returnSensorValues()
    {
        if (isGestureMGROn)
        {
            if (mBuffer_SensorValue_Gesture != null)
            {
                // Sends the first two values joined by a comma, e.g. {1.5, -2.0, 3.0} gives
                // "1.5,-2.0". Values past index 1 are not sent.
                mSensorListener.onSensorValueReceived(12, mBuffer_SensorValue_Gesture[0] + "," + mBuffer_SensorValue_Gesture[1]);
            }
            else
            {
                mSensorListener.onSensorValueReceived(12, "null");
            }
        }

        // ID 0 with an empty string is sent on every tick, after any ID 12 report.
        mSensorListener.onSensorValueReceived(0, "");
    }

    /**
     * 쓰레드로 동작되는 타이머를 취소시키고 리소스 해제.
     */
    @Override
    public void SensorOff()
    {
        FtUtil.log_i("SensorGesture", "sensorOff", "Sensor Off");

        if (mTimer != null)
        {
            // Cancelling stops further ticks, but a tick that is already running may finish.
            mTimer.cancel();
            mTimer = null;
            FtUtil.log_d("SensorGesture", "mTimer canceled", "...");
        }

        if (mSensorHubManager != null)
        {
            mSensorHubManager.unregisterListener(mSensorHubEventListener, mSensorHub);
        }

        FtUtil.log_d(CLASS_NAME, "isSensorOn", "mSensorHub : " + mSensorHub + " , mResult: " + mResult);

        // Clearing these makes isSensorOn(12) return false, and the next SensorOn starts from
        // scratch.
        mSensorHubManager = null;
        mSensorHub = null;
        mResult = false;
        isGestureMGROn = false;
        mBuffer_SensorValue_Gesture = null;
    }

    @Override
    public boolean isSensorOn(int sensorID)
    {
        boolean result = false;

        switch (sensorID)
        {
            case 12:
                // The result is true only for ID 12, when a hub was obtained and the registration
                // returned true. Any other ID gives false.
                result = (mSensorHub != null) ? true : false;
                result &= mResult ? true : false;
                break;
        }

        return result;
    }

    /**
     * 제스처 모션 값을 리턴하는 함수
     */
    public float[] returnGesture()
    {
        // Returns the live buffer reference. It is null before any event arrives and after
        // SensorOff.
        FtUtil.log_d(CLASS_NAME, "returnGesture", dataCheck(mBuffer_SensorValue_Gesture));
        return mBuffer_SensorValue_Gesture;
    }

    private String dataCheck(float[] data)
    {
        // Joins values with " , ", e.g. {1.0, 2.0} gives "1.0 , 2.0". An empty array gives "" and
        // null gives "Data : null".
        String result = "";

        if (data != null)
        {
            for (int i = 0; i < data.length; i++)
            {
                result += data[i];

                if (data.length - 1 > i)
                    result += " , ";
            }
        }
        else
            result = "Data : null";

        return result;
    }
}
