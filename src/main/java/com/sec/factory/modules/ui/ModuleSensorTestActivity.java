/*
 * Reads factory sensor values through two paths, a sensor-manager path and a file path, and shows
 * each set in its own pair of text views. The mInfo table built by init() pairs a display label
 * with a ModuleSensor ID: entries before TEST_ITEM_COUNT_MANAGER belong to the manager pane, and
 * the rest up to TEST_ITEM_COUNT_TOTAL belong to the file pane. onResume turns all sensors on for
 * a single read and posts WHAT_ONCE_TEST 500 ms later. The handler then fills the "once" views,
 * turns the sensors off and on again in loop mode, and fills the "loop" views on each message
 * whose what is 0. onPause drops the pending once message and turns the sensors off.
 */
package com.sec.factory.modules.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sec.factory.R;
import com.sec.factory.modules.ModuleSensor;

public class ModuleSensorTestActivity extends Activity
{
	private final String TAG = "FactoryTestApp";
	
	private ModuleSensor mModuleSensor = null;
	
    private TextView  mTextManager    = null;
    private TextView  mTextFile       = null;    
    
    private TextView  mTextManagerOnceTest = null;
    private TextView  mTextManagerLoopTest = null;    
    private TextView  mTextFileOnceTest    = null;
    private TextView  mTextFileLoopTest    = null;
    
	/**
	 * Must differ from 0, because the handler treats what 0 as a loop refresh.
	 */
	private int WHAT_ONCE_TEST = 1;
	
	/**
	 * Pairs the label text printed before a sensor's values with the ModuleSensor ID used to
	 * enable and read that sensor.
	 */
	private class Info
	{
		public String mName = null;
		public int mID      = -1;
		public Info(String name, int id) 
		{
			mName = name;	
			mID   = id;
		}
	}	
	
	/**
	 * Has a fixed capacity of 64 slots, of which init() fills 28 (15 manager plus 13 file), so
	 * adding entries past 64 would throw.
	 */
	private Info[] mInfo = new Info[64];
	/**
	 * Splits mInfo into ranges: manager entries are 0..TEST_ITEM_COUNT_MANAGER-1 and file entries
	 * run from there up to TEST_ITEM_COUNT_TOTAL-1; both stay 0 until init() runs.
	 */
	private int TEST_ITEM_COUNT_MANAGER = 0;
	private int TEST_ITEM_COUNT_TOTAL   = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modulesensortest);

        mModuleSensor = ModuleSensor.instance(this);
        
        mTextManager    = (TextView)findViewById(R.id.manager);      
        mTextManagerOnceTest = (TextView)findViewById(R.id.manager_once_test);
        mTextManagerLoopTest = (TextView)findViewById(R.id.manager_loop_test);  
        mTextFile       = (TextView)findViewById(R.id.file);  
        mTextFileOnceTest    = (TextView)findViewById(R.id.file_once_test);
        mTextFileLoopTest    = (TextView)findViewById(R.id.file_loop_test);

        mTextManager.setText("\n= SensorManager Read =");
        mTextFile.setText("\n= File Read =");
        
        // Must run here, since onResume follows onCreate and sensorOn sizes its ID array from
        // TEST_ITEM_COUNT_TOTAL; run too late, that array is empty.
        init();
    }
    
    public void onResume()
    {
    	super.onResume();
    	    	
    	/*********************************************************
    	 * Once Test - First
    	 *********************************************************/  
    	sensorOn(false);  	
    	Log.e(TAG, "[Class] ModuleSensorTestActivity, [Method] onResume, [Message] ==========Once Test First==========");
        // The first read happens in handleMessage 500 ms after the sensors are switched on in
        // single mode.
        mHandler.sendEmptyMessageDelayed(WHAT_ONCE_TEST, 500);
    }
    
    public void onPause()
    {
    	super.onPause();
    	    	    	
		/*********************************************************
		 * Stop Loop Test
		 *********************************************************/  
    	mHandler.removeMessages(WHAT_ONCE_TEST);
    	sensorOff();
    	Log.e(TAG, "[Class] ModuleSensorTestActivity, [Method] onResume, [Message] Loop Test - Stop");
    }
    
  //////////////////////////////////////////////////////////////////////////////
  // onKeyDown
  //////////////////////////////////////////////////////////////////////////////
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Every key is consumed because true is returned for all codes, but only Back acts, by closing
    // the activity.
    switch(keyCode)
    {
      // Back
      case KeyEvent.KEYCODE_BACK:
        finish();
        break;

      default:
        break;
    }

    return true;
  } 
  
  private void init()
  {
	  int index = 0;
	  
	  { // Manager
		  
		  mInfo[index++] = new Info("[ Accelermeter ]\n\tXYZ>\n\t\t"        , ModuleSensor.ID_MANAGER_ACCELEROMETER         ); 
		  mInfo[index++] = new Info("\n\n\tXYZ&Angle>\n\t\t"                , ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE );
		  mInfo[index++] = new Info("\n\n\tSelf>\n\t\t"                     , ModuleSensor.ID_MANAGER_ACCELEROMETER_SELF    ); 
		  mInfo[index++] = new Info("\n\n\n\n[ Barometer ]\n\t>\n\t\t"       , ModuleSensor.ID_MANAGER_BAROMETER             ); 
		  mInfo[index++] = new Info("\n\n\n\n[ Gyro ]\n\tXYZ>\n\t\t"          , ModuleSensor.ID_MANAGER_GYRO                  ); 
		  mInfo[index++] = new Info("\n\tSelf>\n\t\t"                       , ModuleSensor.ID_MANAGER_GYRO_SELF             ); 
		  mInfo[index++] = new Info("\n\tTemp>\n\t\t"                       , ModuleSensor.ID_MANAGER_GYRO_TEMPERATURE      ); 
		  mInfo[index++] = new Info("\n\n\n\n[ Light ]\n\t>\n\t\t"           , ModuleSensor.ID_MANAGER_LIGHT                 ); 
		  mInfo[index++] = new Info("\n\n\n\n[ Magnetic ]\n\tXYZ>\n\t\t"       , ModuleSensor.ID_MANAGER_MAGNETIC              ); 
		  mInfo[index++] = new Info("\n\n\tPowerOn>\n\t\t"                  , ModuleSensor.ID_MANAGER_MAGNETIC_POWER_ON     ); 		  
		  mInfo[index++] = new Info("\n\n\tStatus>\n\t\t"                   , ModuleSensor.ID_MANAGER_MAGNETIC_STATUS       );
		  mInfo[index++] = new Info("\n\n\tDAC>\n\t\t"                      , ModuleSensor.ID_MANAGER_MAGNETIC_DAC          );		  
		  mInfo[index++] = new Info("\n\n\tADC>\n\t\t"                      , ModuleSensor.ID_MANAGER_MAGNETIC_ADC          );
		  mInfo[index++] = new Info("\n\n\tSelf>\n\t\t"                     , ModuleSensor.ID_MANAGER_MAGNETIC_SELF         ); 		  
		  mInfo[index++] = new Info("\n\n\n\n[ Proximity ]\n\t>\n\t\t"       , ModuleSensor.ID_MANAGER_PROXIMITY             );
		  
		  // With 15 manager entries this is 15, so the file entries below take slots 15 through 27
		  // and the total becomes 28.
		  TEST_ITEM_COUNT_MANAGER = index;		  
	  }
	  
	  { // File
		  mInfo[index++] = new Info("\n[ Accelermeter ]\n\tXYZ>\n\t\t"    , ModuleSensor.ID_FILE____ACCELEROMETER         );
		  mInfo[index++] = new Info("\n\n\tXYZ&Angle>\n\t\t"               , ModuleSensor.ID_FILE____ACCELEROMETER_N_ANGLE );
		  mInfo[index++] = new Info("\n\n\tSelf>\n\t\t"                    , ModuleSensor.ID_FILE____ACCELEROMETER_SELF    );
		  mInfo[index++] = new Info("\n\n\n\n[ Barometer ]\n\tEEPROM>\n\t\t"  , ModuleSensor.ID_FILE____BAROMETER_EEPROM        );
		  mInfo[index++] = new Info("\n\n\n\n[ Gyro ]\n\tPower>\n\t\t"       , ModuleSensor.ID_FILE____GYRO_POWER             );
		  mInfo[index++] = new Info("\n\n\tTemp>\n\t\t"                      , ModuleSensor.ID_FILE____GYRO_TEMPERATURE      );
		  mInfo[index++] = new Info("\n\n\n\n[ Light ]\n\t>\n\t\t"            , ModuleSensor.ID_FILE____LIGHT                 );
		  mInfo[index++] = new Info("\n\n\tADC>\n\t\t"                       , ModuleSensor.ID_FILE____LIGHT_ADC             );
		  mInfo[index++] = new Info("\n\n\n\n[ Magnetic ]\n\tDAC>\n\t\t"      , ModuleSensor.ID_FILE____MAGNETIC_DAC          );
		  mInfo[index++] = new Info("\n\n\tADC>\n\t\t"                       , ModuleSensor.ID_FILE____MAGNETIC_ADC          );
		  mInfo[index++] = new Info("\n\n\tSelf>\n\t\t"                      , ModuleSensor.ID_FILE____MAGNETIC_SELF         );
		  mInfo[index++] = new Info("\n\n\n\n[ Proximity ]\n\tADC>\n\t\t"    , ModuleSensor.ID_FILE____PROXIMITY_ADC          );
		  mInfo[index++] = new Info("\n\n\tAVG>\n\t\t"                       , ModuleSensor.ID_FILE____PROXIMITY_AVG          );
		  
		  TEST_ITEM_COUNT_TOTAL = index;
	  }
  }
  
  private void sensorOn(boolean isLoop)
  {		
	  // Passes IDs in mInfo order, so the manager and file sensors are all enabled in one call.
	  int[] SensorID = new int[TEST_ITEM_COUNT_TOTAL];
	  
	  for(int i=0; i<TEST_ITEM_COUNT_TOTAL; ++i)
	  {
		  SensorID[i] = mInfo[i].mID ;
	  }
	  
	  // Loop mode also hands over mHandler and a 3000 ms period. Single mode passes only the IDs.
	  if(isLoop)
		  mModuleSensor.SensorOn(SensorID, mHandler, 3000 /* 3 Seconds */);			  
	  else
		  mModuleSensor.SensorOn(SensorID);
  }
  
  private void sensorOff()
  {
	  mModuleSensor.SensorOff();
  }
  
  private void startTest(TextView viewManager, TextView viewFile)
  {
	  Log.e(TAG, "[Class] ModuleSensorTestActivity, [Method] startTest, [Message] ");
	  
	  String OutputString = "";
  
	  for(int i=0; i<TEST_ITEM_COUNT_MANAGER; ++i)
	  {
		  OutputString += mInfo[i].mName;
		  
		  // The returned array carries its own length as text: data[0] is trimmed and parsed as
		  // the last index to show, data[1] is skipped, and data[2] through data[that index] are
		  // printed. For example, "3" prints data[2] and data[3]; a null result prints NONE.
		  String[] data = mModuleSensor.getData(mInfo[i].mID);
		  
		  if(data != null)
		  {
			  String temp = "";
			  
			  // If data[0] parses below 2 (for example "1"), nothing is appended after the label.
			  // A non-numeric data[0] throws NumberFormatException.
			  for(int j=2; j<=Integer.parseInt(data[0].trim()); ++j)
			  {
				  temp += data[j] + "\n\t\t";
			  }
			  OutputString += temp;
		  }
		  else
			  OutputString += "NONE";
	  }
	  OutputString += "\n";
	  viewManager.setText(OutputString);
	  
	  OutputString = "";	  	  
	  // Uses the same data format as the manager pass, this time over the file entries that follow
	  // the manager range.
	  for(int i=TEST_ITEM_COUNT_MANAGER; i<TEST_ITEM_COUNT_TOTAL; ++i)
	  {
		  OutputString += mInfo[i].mName;
		  
		  String[] data = mModuleSensor.getData(mInfo[i].mID);
		  
		  if(data != null)
		  {
			  String temp = "";
			  
			  for(int j=2; j<=Integer.parseInt(data[0].trim()); ++j)
			  {
				  temp += data[j] + "\n\t\t";
			  }
			  OutputString += temp;
		  }
		  else
			  OutputString += "NONE";
	  }
	  OutputString += "\n";
	  viewFile.setText(OutputString);
  }

  /**
   * Created with the no-argument constructor while the activity is being built, so it runs on the
   * thread that constructs the activity.
   */
  private Handler mHandler = new Handler()
  {
	  public void handleMessage(Message msg) 
	  {
		  if(msg.what == WHAT_ONCE_TEST)
		  {
			  /*********************************************************
			   * Once Test - Second
			   *********************************************************/
			  Log.e(TAG, "[Class] ModuleSensorTestActivity, [Method] mHandler-handleMessage, [Message] ==========Once Test Second==========");			  
			  // Reads the values from the single-mode enable. The sensors are then switched off
			  // before being re-enabled in loop mode, so the two modes are never requested
			  // together.
			  startTest(mTextManagerOnceTest, mTextFileOnceTest);	
			  
			  // Turn OFF sensor
			  sensorOff();		
			  
			  /*********************************************************
			   * Loop Test
			   *********************************************************/
			  Log.e(TAG, "[Class] ModuleSensorTestActivity, [Method] mHandler-handleMessage, [Message] ==========Loop Test==========");
			  sensorOn(true);
		  }
		  else if(msg.what == 0)
		  {
			  /*********************************************************
			   * Loop Test
			   *********************************************************/
			  startTest(mTextManagerLoopTest, mTextFileLoopTest);    		  
		  }
	  }
	};
}
