/*
 * Measures charging current as five timed kernel samples taken while the screen is off, then shows
 * each sample and a trimmed average. Pressing Start posts a message that waits 1 s and then polls
 * every 200 ms until the screen is on. It then takes a partial wake lock, turns the screen off
 * and, 1.5 s later, starts a worker thread. The thread reads the samples, passes each one to the
 * handler for display and finally posts the averaging step, which runs on the main thread and
 * re-enables the buttons. Meanwhile a battery receiver labels the charger type, and key presses
 * are consumed, so leaving needs Finish or a double Back.
 */
package com.sec.factory.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.factory.R;
import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

@SuppressWarnings("deprecation")
public class UIAdapterChargeCurrent extends Activity {
	private final String CLASS_NAME = "UIAdapterChargeCurrent";
	private final static int MSG_TEST_START = 1;
	private final static int MSG_SELFTEST_START = 2;
	private final static int MSG_TEST_END = 3;
	private final static int WHAT_CHECK_LCD_ON = 4;
	/**
	 * Carries the sample index in arg1 and its value in arg2, so the worker thread updates the
	 * views only through the handler.
	 */
	private final static int MSG_WRITE_CURRENT = 5;
	private final static int MSG_FINISH = 6;

	private final static int SLEEPDELAY = 200;
	private final static int COUNT = 5;

	/**
	 * Set by a first Back press and cleared 2 s later by MSG_FINISH, so only a second Back within
	 * that window closes the screen.
	 */
	private boolean finishFlag = false;

	private TextView mHVChargeCheck;
	private TextView[] mHVChargeRawdata;
	private TextView mHVChargeRawavg;
	private LinearLayout mHVCurrentTable;

	private Button btnStart;
	private Button btnFinish;

	private int[] mHvcList;
	/**
	 * These are indexes into mHvcList, not current values; the first sample resets both to 0.
	 */
	private int mHvcMin, mHvcMax;
	private int mAverAfc = 0;

	private ModuleDevice mModuleDevice;
	private ModulePower mModulePower;

	private ReadCurrent	readCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_adapter_charge_current);

		FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_APP_SWITCH);
		FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_ENVELOPE);
		FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_EXPLORER);
		FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_HOME);
		FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_POWER);
		FtUtil.setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_SEARCH);

		mModuleDevice = ModuleDevice.instance(this);
		mModulePower = ModulePower.instance(this);

		mHvcList = new int[COUNT];
		mHVChargeRawdata = new TextView[COUNT];

		IntentFilter batteryIntent = new IntentFilter();
		batteryIntent.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBroadcastReceiver, batteryIntent);

		mHVChargeCheck = (TextView) findViewById(R.id.adapter_charge_conn_status);
		mHVCurrentTable = (LinearLayout) findViewById(R.id.table);
		mHVCurrentTable.setVisibility(View.GONE);
		mHVChargeRawdata[0] = (TextView) findViewById(R.id.rawdata1);
		mHVChargeRawdata[1] = (TextView) findViewById(R.id.rawdata2);
		mHVChargeRawdata[2] = (TextView) findViewById(R.id.rawdata3);
		mHVChargeRawdata[3] = (TextView) findViewById(R.id.rawdata4);
		mHVChargeRawdata[4] = (TextView) findViewById(R.id.rawdata5);
		mHVChargeRawavg = (TextView) findViewById(R.id.rawdataavg);

		btnStart = (Button) findViewById(R.id.btn_start);
		btnFinish = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the start and end messages are dropped here; a sampling thread that is already
		// running keeps going.
		mHandler.removeMessages(MSG_TEST_START);
		mHandler.removeMessages(MSG_TEST_END);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, long or short, is reported as handled, so default key handling never runs
		// here.
		if (event.isLongPress()) {
			return true;
		}

		if (!event.isLongPress()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (finishFlag) {
					finish();
				} else {
					finishFlag = true;
					mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
				}
				return true;
			}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mHandler.removeMessages(MSG_TEST_START);
		mHandler.removeMessages(MSG_TEST_END);
		mHandler.removeMessages(WHAT_CHECK_LCD_ON);
		mHandler.removeMessages(MSG_SELFTEST_START);

		unregisterReceiver(mBroadcastReceiver);

		// If NFC is still enabled, a broadcast asks for RF discovery to be turned off: above API
		// 28 it uses the request action with ID 3, otherwise the older disable action.
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(getApplicationContext());
		if (nfc != null) {
			if (nfc.isEnabled()) {
				if (Build.VERSION.SDK_INT > 28) {
					Intent rf_intent = new Intent("com.samsung.android.nfc.test.action.REQUEST");
					rf_intent.putExtra("com.samsung.android.nfc.test.extra.ID", 3);
					sendBroadcast(rf_intent);
				} else {
					sendBroadcast(new Intent("com.sec.android.app.nfctest.NFC_DISCOVERY_DISABLE"));
				}
				FtUtil.log_d(CLASS_NAME, "when screen off / on. NFC RF discovery was enabled. so must be disabled before exit here");
			}
		}

		// Releases both wake locks the sequence may hold: the partial one from the screen-off step
		// and the full one from averageAfc.
		mModulePower.doPartialWakeLock(false);
		mModulePower.doWakeLock(false);
	}

	private void readChargeData() {
		// The first screen check waits 1000 ms (5 x SLEEPDELAY).
		mHandler.sendEmptyMessageDelayed(WHAT_CHECK_LCD_ON, SLEEPDELAY * 5);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			FtUtil.log_i(CLASS_NAME, "mHandler", "msg.what: " + msg.what);
			if (msg.what == WHAT_CHECK_LCD_ON) {
				// Sampling waits for the screen to be on. A partial wake lock then keeps the CPU
				// running, the full lock is dropped and the device is sent to sleep, and sampling
				// starts 1.5 s later. While the screen is off, the check repeats every 200 ms.
				if (mModulePower.isScreenOn()) {
					mModulePower.doPartialWakeLock(true);
					mModulePower.doWakeLock(false);
					if (Support.Feature.getBoolean("NEED_LPA_MODE_SET", true)) {
						mModuleDevice.setLPAmode(ModuleDevice.LPA_MODE_DISABLE);
					}
					mModulePower.gotosleep();
					mHandler.sendEmptyMessageDelayed(MSG_SELFTEST_START, 1500);
				} else {
					mHandler.sendEmptyMessageDelayed(WHAT_CHECK_LCD_ON, SLEEPDELAY);
				}
			} else if (msg.what == MSG_TEST_START) {
				readChargeData();
			} else if (msg.what == MSG_SELFTEST_START) {
				// Sampling runs off the main thread because getCurrent sleeps between reads, 2000
				// ms in total: 400 + 200 before and after the first read, 200 + 200 for each of
				// reads 2 to 4, and 200 before the last.
				readCurrent = new ReadCurrent();
				readCurrent.start();
			} else if (msg.what == MSG_TEST_END) {
				averageAfc();
			} else if (msg.what == MSG_WRITE_CURRENT) {
				mHVChargeRawdata[msg.arg1].setText(Integer.toString(msg.arg2));
			} else if (msg.what == MSG_FINISH) {
				finishFlag = false;
			}
		};
	};

	private class ReadCurrent extends Thread {
		public void run() {
			super.run();
			for (int i = 0; i < COUNT; i++) {
				getCurrent(i);
			}
		}
	}

	/**
	 * Synchronized with averageAfc on the activity, so the average cannot read the list while a
	 * sample is being stored.
	 */
	private synchronized void getCurrent(int i) {

		// The first sample waits 400 ms and restarts min/max tracking at index 0; later samples
		// wait 200 ms.
		if (i == 0) {
			FtUtil.Sleep.sleep(SLEEPDELAY * 2);
			mHvcMin = 0;
			mHvcMax = 0;
		} else {
			FtUtil.Sleep.sleep(SLEEPDELAY);
		}

		// Integer.parseInt throws NumberFormatException if the node text is not a plain integer.
		// The exception leaves run() uncaught, so MSG_TEST_END is never posted.
		int hvc_current = Integer.parseInt(Support.Kernel.read("HV_CHARGE_CURRENT"));

		// Magnitudes below 10000 are taken as mA, and anything larger as µA scaled by integer
		// division: 1500 stays 1500, 1500000 becomes 1500 and -2500000 becomes -2500.
		if ((hvc_current < 10000) && (hvc_current > -10000)) {	// if value is mA level.
			mHvcList[i] = hvc_current;
		} else {	// if value is uA level.
			mHvcList[i] = hvc_current / 1000;
		}
		Message msg = new Message();
		msg.arg1 = i;
		msg.arg2 = mHvcList[i];
		msg.what = MSG_WRITE_CURRENT;
		mHandler.sendMessage(msg);

		// The strict comparisons keep the earliest index on ties, so if all samples are equal both
		// stay at 0.
		if (mHvcList[i] < mHvcList[mHvcMin])
			mHvcMin = i;
		if (mHvcList[i] > mHvcList[mHvcMax])
			mHvcMax = i;

		// After the fifth sample (index 4), averaging is scheduled 100 ms later instead of
		// sleeping.
		if (i < 4) {
			FtUtil.Sleep.sleep(SLEEPDELAY);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_TEST_END, SLEEPDELAY / 2);
		}
	}

	private synchronized void averageAfc() {
		// Sums only the samples that are neither min nor max and divides by how many remain. For
		// samples 1000, 1200, 900, 1100, 1050, indexes 2 and 1 are dropped, giving 3150 / 3 =
		// 1050. When min and max share an index, only one sample is dropped and the divisor is 4.
		// The int cast truncates toward zero.
		int sumAdc = 0, exceptcount = 0;

		FtUtil.log_d(CLASS_NAME, "averageAdc", "");

		// the minimum and maximum samples are left out of the average
		for (int i = 0; i < COUNT; i++) {
			if ((i == mHvcMin) || (i == mHvcMax)) {
				exceptcount++;
			} else {
				sumAdc += mHvcList[i];
			}
		}

		mAverAfc = (int) ((float) sumAdc / (COUNT - exceptcount));

		mHVChargeRawavg.setText( "" + mAverAfc);

		FtUtil.log_i(CLASS_NAME, "average", "Averege Current: " + mAverAfc);
		mHVCurrentTable.setVisibility(View.VISIBLE);

		// Takes the full wake lock again; the 1 s sleep runs on the main thread, so the buttons
		// are re-enabled only after it.
		mModulePower.doWakeLock(true);
		FtUtil.Sleep.sleep(1000);

		btnStart.setEnabled(true);
		btnFinish.setEnabled(true);
	}

	/**
	 * Start disables both buttons until averageAfc re-enables them; Finish closes the screen at
	 * once.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start:
				mHandler.sendEmptyMessage(MSG_TEST_START);
				btnStart.setEnabled(false);
				btnFinish.setEnabled(false);
				break;
			case R.id.btn_finish:
				finish();
				break;

			default:
				break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			FtUtil.log_d(CLASS_NAME, "mBroadcastReceiver.onReceive", "action=" + action);

			// ACTION_BATTERY_CHANGED is sticky, so registering in onCreate delivers the current
			// state at once and the label is set before any change occurs.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int plugged = intent.getIntExtra("plugged", 0);
				int online = intent.getIntExtra("online", 0);
				final int TIMEOUT = 2000;			// wait up to 2 s for the charge status.
				String status = null;
				boolean startEnabled = btnStart.isEnabled();

				// For AC, the status node is polled up to 10 times (2000 / 200 ms) on the main
				// thread. Start is disabled during polling and then restored to its earlier state.
				// A "1" within that window labels the charger "AF Charging"; otherwise it is
				// labelled "TA Charging".
				if ((plugged == BatteryManager.BATTERY_PLUGGED_AC) && (online == 3)) {
					btnStart.setEnabled(false);
					for (int timeout = 0; timeout < (TIMEOUT / SLEEPDELAY); timeout++) {
						status = Support.Kernel.read("HV_CHARGE_STATUS");
						if ("1".equals(Support.Kernel.read("HV_CHARGE_STATUS"))) {
							break;
						}
						FtUtil.Sleep.sleep(SLEEPDELAY);
					}
					btnStart.setEnabled(startEnabled);

					if ("1".equals(status)) {
						mHVChargeCheck.setText("AF Charging");
						FtUtil.log_d(CLASS_NAME, "AF Charging");
					} else {
						mHVChargeCheck.setText("TA Charging");
						FtUtil.log_d(CLASS_NAME, "TA Charging");
					}
				} else if ((plugged == BatteryManager.BATTERY_PLUGGED_USB) && (online == 4)) {
					mHVChargeCheck.setText("USB Charging");
					FtUtil.log_d(CLASS_NAME, "USB Charging");
				} else if ((plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) && (online == 10)) {
					btnStart.setEnabled(false);
					for (int timeout = 0; timeout < (TIMEOUT / SLEEPDELAY); timeout++) {
						status = Support.Kernel.read("BATT_HV_WIRELESS_STATUS");
						if ("3".equals(Support.Kernel.read("BATT_HV_WIRELESS_STATUS"))) {
							break;
						}
						FtUtil.Sleep.sleep(SLEEPDELAY);
					}
					btnStart.setEnabled(startEnabled);
					if ("3".equals(status)) {
						mHVChargeCheck.setText("Wireless Fast Charging");
						FtUtil.log_d(CLASS_NAME, "Wireless Fast Charging");
					} else {
						mHVChargeCheck.setText("Wireless Charging");
						FtUtil.log_d(CLASS_NAME, "Wireless Charging");
					}
				} else if ((plugged == 0) && (online == 1)) {
					mHVChargeCheck.setText("Discharging");
					FtUtil.log_d(CLASS_NAME, "Discharging");
				}
			}
		}
	};
}
