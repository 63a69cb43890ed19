/*
 * Runs a motor check for a factory test: it drives the vibrator while sampling the accelerometer,
 * and passes if the measured shaking is strong enough. onStartCommand registers the sensor
 * listener and fetches the vibrator, derives the 1 g count from the configured bit width and full
 * scale, then starts the test. The listener keeps per-axis min and max raw values, and a timer
 * thread turns them into deltas every 500 ms and resets them; both hold a lock on the service.
 * After two ticks the deltas are judged and the vibrator and sensor are released, then a handler
 * writes the log line, may broadcast completion and stops the service.
 */
package com.sec.factory.modules;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MotorService extends Service {
    private static final String CLASS_NAME = "MotorService";
    private Context mContext;

    private Vibrator mVibrator;
    private SensorManager mSensorManager;
    private Sensor mAcceSensor;
    private AccelSensorListener mSensorListener;

    private Timer mTimer;
    private TimerTask mDeltaCheck;

    private int mTestID = 0;

    private double mXDeltaAvgData;
    private double mYDeltaAvgData;
    private double mZDeltaAvgData;

    private double mGX;
    private double mGY;
    private double mGZ;

    private boolean mIsAutoResponse = false;
    private boolean mIsPass;

    private float mAcceSensorValues[] = new float[3];
    private final int mRawData[] = new int[3];

    /**
     * Running extremes of each raw axis since the last timer tick; the timer zeroes them, and
     * while the Z maximum is zero each sensor event reseeds all six.
     */
    private int mXMax;
    private int mYMax;
    private int mZMax;
    private int mXMin;
    private int mYMin;
    private int mZMin;

    /**
     * Number of timer ticks sampled; it sizes the delta arrays and ends the test when count
     * reaches it, so with 500 ms ticks the vibration is sampled for about one second.
     */
    private final int MAX_DATA = 2;
    /**
     * Pass threshold in g: the averaged delta of at least one axis must exceed it.
     */
    private final double MOTOR_SPEC = 0.5;
    private final long TIMER_TIME = 500;
    private int count;

    private int mXDeltaData[];
    private int mYDeltaData[];
    private int mZDeltaData[];

    private int mAccelerometerBitCount;
    private int mAccelerometerFullScale;
    private int mAccelerometer1GValue;

    /**
     * Waveform of 0 ms at amplitude 0, then 5000 ms at the default amplitude (-1); with repeat
     * index 0 it loops until the timer task cancels the vibrator.
     */
    private final long[] FEED_BACK_PATTERN = new long[] { 0, 5000 };
    private final int[] FEED_BACK_AMPLITUDE = new int[] {0, -1};

    public MotorService() {
        mSensorListener = new AccelSensorListener();
        FtUtil.log_d(CLASS_NAME, "MotorService", "MotorService");
    }

    private void startTest() {
        FtUtil.log_d(CLASS_NAME, "startTest", "Test Start!");

        // Fresh arrays and count for each run; the timer task indexes the arrays with count, so
        // they must exist before it is scheduled.
        mXDeltaData = new int[MAX_DATA];
        mYDeltaData = new int[MAX_DATA];
        mZDeltaData = new int[MAX_DATA];

        count = 0;

        //clear MOTOR_DATA.log file to guarantee the file right after test
        Support.Kernel.writeToPathNsync(new File("data/log/MOTOR_Data.log").getPath(), "");

        long[] timings = FEED_BACK_PATTERN;
        int[] amplitudes = FEED_BACK_AMPLITUDE;
        int repeat = 0;
        VibrationEffect effect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
        mVibrator.vibrate(effect);
        mDeltaCheck = new TimerTask() {
            @Override
            public void run() {
                FtUtil.log_d(CLASS_NAME, "Timer_RUN", ( count + 1 ) + " times running..");
                FtUtil.log_d(CLASS_NAME, "startTest", "X = " + mXMax + " / " + mXMin);
                FtUtil.log_d(CLASS_NAME, "startTest", "Y = " + mYMax + " / " + mYMin);
                FtUtil.log_d(CLASS_NAME, "startTest", "Z = " + mZMax + " / " + mZMin);

                // Copies and resets min/max under the same lock the sensor listener takes, so an
                // event cannot update one axis while another is being zeroed; count advances on
                // the Z line.
                synchronized (MotorService.this) {
                mXDeltaData[count] = mXMax - mXMin;
                mXMax = 0;
                mXMin = 0;

                mYDeltaData[count] =  mYMax - mYMin;
                mYMax = 0;
                mYMin = 0;

                mZDeltaData[count++] = mZMax - mZMin;
                mZMax = 0;
                mZMin = 0;
                }

                // On the second tick, about 1000 ms after start, the result is computed on this
                // timer thread, then handed to UIUpdateHandler so the log write and stopSelf run
                // on the handler's thread.
                if ( count == MAX_DATA ) {
                    checkDeltaData();
                    UIUpdateHandler.sendEmptyMessage(0);
                    mTimer.cancel();
                    mVibrator.cancel();
                    sensorUnregister();
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule( mDeltaCheck, TIMER_TIME, TIMER_TIME);
    }

    /**
     * Averages each axis's stored deltas, converts them to g by dividing by the 1 g count, and
     * sets mIsPass when any axis exceeds MOTOR_SPEC. Example: X deltas 1200 and 900 average 1050;
     * with a 1 g value of 1024 that is about 1.03 g, a pass whatever Y and Z are.
     */
    private void checkDeltaData() {
        FtUtil.log_d(CLASS_NAME, "checkDeltaData", "Start Delta Check");
        mXDeltaAvgData = 0;
        mYDeltaAvgData = 0;
        mZDeltaAvgData = 0;

        for (int i = 0; i < MAX_DATA; ++i) {
            mXDeltaAvgData += mXDeltaData[i];
            mYDeltaAvgData += mYDeltaData[i];
            mZDeltaAvgData += mZDeltaData[i];
        }

        mXDeltaAvgData = Math.abs(mXDeltaAvgData / MAX_DATA);
        mYDeltaAvgData = Math.abs(mYDeltaAvgData / MAX_DATA);
        mZDeltaAvgData = Math.abs(mZDeltaAvgData / MAX_DATA);

        mGX = mXDeltaAvgData / mAccelerometer1GValue;
        mGY = mYDeltaAvgData / mAccelerometer1GValue;
        mGZ = mZDeltaAvgData / mAccelerometer1GValue;

        FtUtil.log_d(CLASS_NAME, "checkDeltaData", "mGX: " + mGX +  "mGY: " + mGY + "mGZ: " + mGZ);

        if ( mGX > MOTOR_SPEC ||  mGY > MOTOR_SPEC || mGZ > MOTOR_SPEC) {
            FtUtil.log_d(CLASS_NAME, "checkDeltaData", "Spec In: PASS");
            mIsPass = true;
        } else {
            FtUtil.log_d(CLASS_NAME, "checkDeltaData", "Spec Out: FAIL");
            mIsPass = false;
        }
    }

    /**
     * Fetches the vibrator and accelerometer, registers the listener at UI rate, and writes 0 to
     * MOTOR_LPF; sensorUnregister writes 1 back.
     */
    private void sensorRegister() {
        FtUtil.log_d(CLASS_NAME, "sensorRegister", "Sensor Registering now...");

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAcceSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener( mSensorListener, mAcceSensor, SensorManager.SENSOR_DELAY_UI );

        turnLPFOnOff( false );
    }

    private void sensorUnregister() {
        FtUtil.log_d(CLASS_NAME, "sensorUnregister", "Sensor Unregistering now...");

        turnLPFOnOff( true );

        if( mSensorManager != null )
            mSensorManager.unregisterListener( mSensorListener );

        mSensorManager = null;
        mSensorListener = null;
        mAcceSensor = null;
    }

    /**
     * Writes 1 to MOTOR_LPF for true and 0 for false; exactly one write happens for either
     * argument.
     */
    private void turnLPFOnOff( boolean onoff ) {
        if( onoff )
            Support.Kernel.write("MOTOR_LPF", "1");
        if( !onoff )
            Support.Kernel.write("MOTOR_LPF", "0");

        FtUtil.log_d(CLASS_NAME, "turnLPFOnOff", "Turn motor LPF to " + (onoff? "On" : "Off"));
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service.
     */
    private final Handler UIUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setTestResult();
        }
    };

    /**
     * Writes one CSV line to the log cleared at test start: integer averaged deltas, g values to
     * one decimal, then P or F, e.g. 1050,300,80,1.0,0.3,0.1,P. The service then stops itself.
     */
    private void setTestResult(){
        FtUtil.log_d(CLASS_NAME, "setTestResult", "mIsPass: " + mIsPass);

        //write MOTOR_DATA.log for each X, Y, Z's delta value
        Support.Kernel.writeToPathNsync(new File("data/log/MOTOR_Data.log").getPath(),
        String.format(Locale.US, "%d,%d,%d,%.01f,%.01f,%.01f,%s",(int)mXDeltaAvgData, (int)mYDeltaAvgData, (int)mZDeltaAvgData, mGX, mGY, mGZ, mIsPass?"P":"F"));

        // The completion broadcast goes out only when the start intent set isAutoResponse.
        if (mIsAutoResponse) {
            if (mContext != null) {
                mContext.sendBroadcast(new Intent("com.sec.factory.MotorService.DONE"));
            }
        }
        stopSelf();
    }

    // Tracks min/max raw accelerometer values between timer ticks
    private class AccelSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Copied so the fallback below uses this event's readings.
            mAcceSensorValues = event.values.clone();

            try {
                // Prefers the comma-separated raw counts from ACCEL_SENSOR_RAW; if a field fails
                // to parse, the fallback scales m/s² to counts at 1024 per 9.81, so 9.81 becomes
                // 1024.
                String sensorRawData = Support.Kernel.read("ACCEL_SENSOR_RAW", true);
                String[] parseRawData = sensorRawData.trim().split(",");

                mRawData[0] = Integer.parseInt(parseRawData[0].trim());
                mRawData[1] = Integer.parseInt(parseRawData[1].trim());
                mRawData[2] = Integer.parseInt(parseRawData[2].trim());
            } catch(NumberFormatException e) {
                mRawData[0] = (int)( ( (mAcceSensorValues[0]) * 1024.0 ) / 9.81);
                mRawData[1] = (int)( ( (mAcceSensorValues[1]) * 1024.0 ) / 9.81);
                mRawData[2] = (int)( ( (mAcceSensorValues[2]) * 1024.0 ) / 9.81);
            }

            synchronized (MotorService.this) {
            // A zero Z maximum marks state the timer just reset, so this reading seeds min and max
            // for all axes; otherwise the deltas would include the zeroes.
            if(mZMax == 0) {
                mXMax = mRawData[0];
                mXMin = mRawData[0];
                mYMax = mRawData[1];
                mYMin = mRawData[1];
                mZMax = mRawData[2];
                mZMin = mRawData[2];
            }

            if(mXMax < mRawData[0]) {
                mXMax = mRawData[0];
            }

            if(mXMin > mRawData[0]) {
                mXMin = mRawData[0];
            }

            if(mYMax < mRawData[1]) {
                mYMax = mRawData[1];
            }

            if(mYMin > mRawData[1]) {
                mYMin = mRawData[1];
            }

            if(mZMax < mRawData[2]) {
                mZMax = mRawData[2];
            }

            if(mZMin > mRawData[2]) {
                mZMin = mRawData[2];
            }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;

        sensorRegister();

        // A null intent leaves auto-response off.
        mIsAutoResponse= intent != null && intent.getBooleanExtra("isAutoResponse", false);

        // The bit count comes from the test-case config as a string; the 1 g count derived from it
        // and the full scale is the divisor in checkDeltaData.
        mAccelerometerBitCount = Integer.parseInt(Support.TestCase.getString("SENSOR_TEST_ACC_BIT"));
        mAccelerometerFullScale = SensorCalculator.getAccelerometerFullScale(mContext);
        mAccelerometer1GValue = SensorCalculator.getAccelerometer1GValue(mAccelerometerBitCount, mAccelerometerFullScale);

        FtUtil.log_d(CLASS_NAME, "onStartCommand", "mAccelerometerBitCount : " + mAccelerometerBitCount + ", mAccelerometerFullScale : " + mAccelerometerFullScale + ", mAccelerometer1GValue : " + mAccelerometer1GValue);

        // Must follow sensorRegister, which sets mVibrator before startTest vibrates.
        startTest();

        return super.onStartCommand(intent, flags, startId);
    }
}
