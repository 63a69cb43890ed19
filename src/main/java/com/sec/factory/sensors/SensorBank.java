/*
 * Takes a snapshot of whether each of a set of sensor IDs is on, using the ModuleSensor passed in,
 * and later plays that snapshot back by switching each sensor on or off again. saveStatus fills
 * the SensorAccount that restoreStatus reads, so saveStatus must succeed first or restoreStatus
 * returns false. The auto-rotate pair stores the value read from ModuleCommon in a field, which
 * stays -1 until it is saved.
 */
package com.sec.factory.sensors;

import android.content.Context;

import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.support.FtUtil;

import java.util.Arrays;

public class SensorBank
{
    private static final String CLASS_NAME = "SensorBank";

    public static final int ID_BASE = -1;
    public static final int ID_GYRO = 0;
    public static final int ID_ACCELEROMETER = 1;
    public static final int ID_MAGNETIC = 2;

    private ModuleSensor mModuleSensor = null;
    private SensorAccount mSensorAccount = null;
    private int mAutoRotateState = -1;
    private Context mContext = null;

    
    // A container for Sensor ID and on/off status.
    public static class SensorAccount
    {
        public int[] ID = null;
        public boolean[] on = null;

        public SensorAccount(int a_nLength)
        {
            ID = new int[a_nLength];
            on = new boolean[a_nLength];
        }

        public int length()
        {
            return ID == null ? 0 : ID.length;
        }

        @Override
        public String toString()
        {
            // Entries are joined with no separator, so IDs {0, 2} with states {true, false} give
            // "ID=0->trueID=2->false". Null arrays, or arrays of different lengths, give null
            // instead of a string.
            if (ID != null && on != null && ID.length == on.length)
            {
                String val = "";

                for (int i = 0; i < ID.length; i++)
                {
                    val += "ID=" + ID[i] + "->" + on[i];
                }

                return val;
            }
            return null;
        }
    }

    // Constructor
    // ==========================================================
    public SensorBank(Context a_context, ModuleSensor a_moduleSensor)
    {
        FtUtil.log_i(CLASS_NAME, "SensorBank");
        mContext = a_context;
        mModuleSensor = a_moduleSensor;
    }



    // Public Methods
    // ==========================================================
    public boolean saveStatus(int[] a_sensorID)
    {
        FtUtil.log_d(CLASS_NAME, "saveStatus", "sensorID = " + (a_sensorID != null ? Arrays.toString(a_sensorID) : null));

        // Returns true only when a snapshot was taken. Each call replaces the previous snapshot.
        // An empty ID array gives an empty snapshot that still counts as success.
        boolean bReturn = false;

        if (mModuleSensor == null)
        {
            FtUtil.log_e(CLASS_NAME, "saveStatus", "mModuleSensor = null");
        }
        else if (a_sensorID == null)
        {
            FtUtil.log_e(CLASS_NAME, "saveStatus", "sensorID = null");
        }
        else
        {
            mSensorAccount = new SensorAccount(a_sensorID.length);

            for (int i = 0; i < a_sensorID.length; i++)
            {
                mSensorAccount.ID[i] = a_sensorID[i];
                // Each ID is queried once, at save time, in array order. A duplicated ID is
                // recorded twice.
                mSensorAccount.on[i] = mModuleSensor.isSensorOn(a_sensorID[i]);
            }

            bReturn = true;
        }

        return bReturn;
    }

    /**
     * Plays back the last snapshot in saved order, with one single-element call per entry, so a
     * duplicated ID ends in its last recorded state. The snapshot is kept afterwards, so a second
     * restore repeats the same calls.
     */
    public boolean restoreStatus()
    {
        FtUtil.log_d(CLASS_NAME, "restoreStatus", "mSensorAccount = " + (mSensorAccount != null ? mSensorAccount : null));

        boolean bReturn = false;

        if (mModuleSensor == null)
        {
            FtUtil.log_e(CLASS_NAME, "restoreStatus", "mModuleSensor = null");
        }
        else if (mSensorAccount == null)
        {
            FtUtil.log_e(CLASS_NAME, "restoreStatus", "mSensorAccount = null");
        }
        else
        {
            for (int i = 0; i < mSensorAccount.length(); i++)
            {
                if (mSensorAccount.on[i])
                {
                    mModuleSensor.SensorOn(new int[] { mSensorAccount.ID[i] });
                }
                else
                {
                    mModuleSensor.SensorOff(new int[] { mSensorAccount.ID[i] });
                }
            }

            bReturn = true;
        }

        return bReturn;
    }


    // Auto Rotate Settings
    // ==========================================================
    public void saveAutoRotateSetting()
    {
        mAutoRotateState = ModuleCommon.instance(mContext).getAutoRotateState();
        FtUtil.log_d(CLASS_NAME, "saveAutoRotateSetting", "mAutoRotateState = " + mAutoRotateState);
    }

    public void restoreAutoRotateSetting()
    {
        FtUtil.log_d(CLASS_NAME, "restoreAutoRotateSetting", "Do nothing");
    }
}
