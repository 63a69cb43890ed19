/*
 * Sends cover-authentication request broadcasts and turns the matching reply broadcasts into a
 * listener callback, with both directions guarded by the same permission. A caller registers the
 * receiver for a reply action, then sends a request action. The receiver reads the result, serial,
 * ID and attach/detach extras. When hall-IC checking is on, it changes an OK result to
 * NG_COVEROPEN if the hall sensor reads open. The one receiver object is kept until
 * unRegisterReceiver clears it.
 */
package com.sec.factory.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.sec.factory.aporiented.athandler.AtHaictest;
import com.sec.factory.support.FtUtil;

public class ModuleCoverID{
	private final String CLASS_NAME;

	public static final String ACTION_START_AUTHENTICATION_REQUEST = "com.samsung.accessory.manager.action.START_AUTHENTICATION";
	public static final String ACTION_START_AUTHENTICATION_RESULT = "com.samsung.accessory.manager.action.AUTHENTICATION_RESULT";
	public static final String ACTION_READ_STATE_RESULT = "com.samsung.accessory.manager.action.AUTHENTICATION_STATE_REPLY";
	public static final String ACTION_READ_STATE_REQUEST = "com.samsung.accessory.manager.action.AUTHENTICATION_STATE_REQUEST";

	private final static String VALUE_TYPE_NFC = "nfc";
	private final static String ACCESS_PERMISSION = "com.samsung.accessory.manager.permission.AUTHENTICATION_CONTROL";
	private final static String EXTRA_PACKAGE_NAME = "package_name";
	private final static String EXTRA_CONNECTIVITY_TYPE = "connectivity_type";
	private final static String EXTRA_RESULT = "result_factory";
	private final static String EXTRA_SERIAL_NO = "serial_factory";
	private final static String EXTRA_ID = "id_factory";
	private final static String EXTRA_ATTACH_INFO = "attachInfo";
	private final static String EXTRA_DETACH_INFO = "detachInfo";

	private Context mContext;
	private CoverIDListener mCoverIDListener;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Defaults to false; only the four-argument constructor can turn on the hall-IC check.
	 */
	private boolean mCheckHallIC = false;

	public ModuleCoverID(String className, Context context, CoverIDListener coverIDListener) {
		// Log tag built from the caller's prefix, e.g. "Foo" gives "FooModuleCoverID".
		this.CLASS_NAME = className + "ModuleCoverID";
		this.mContext = context;
		this.mCoverIDListener = coverIDListener;
	}

	public ModuleCoverID(String className, Context context, CoverIDListener coverIDListener, boolean shouldCheckHallIC) {
		this(className, context, coverIDListener);
		this.mCheckHallIC = shouldCheckHallIC;
	}

	public void registerReceiver(final String action) {
		FtUtil.log_d(CLASS_NAME, "registerReceiver = " + action);
		// The receiver is built only once, so a later call reuses the same object for the new
		// filter.
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					FtUtil.log_d(CLASS_NAME, "onReceive = " + action);
					String result = intent.getStringExtra(EXTRA_RESULT);
					String serialNumber = intent.getStringExtra(EXTRA_SERIAL_NO);
					String id = intent.getStringExtra(EXTRA_ID);
					String attachInfo = intent.getStringExtra(EXTRA_ATTACH_INFO);
					String detachInfo = intent.getStringExtra(EXTRA_DETACH_INFO);
					FtUtil.log_d(CLASS_NAME, "result = "+result, ", serialNumber = "+serialNumber+", ID = "+id+", AttachInfo = "+attachInfo+", DetachInfo = "+detachInfo);
					FtUtil.log_d(CLASS_NAME, "mCheckHallIC : " + mCheckHallIC);
					// Calling equalsIgnoreCase on the literal lets a missing result extra pass as
					// null without throwing; a null result skips the hall check.
					if (mCheckHallIC && "OK".equalsIgnoreCase(result)) {
						AtHaictest haictest = new AtHaictest(mContext);
						// Picks the sensor path by API level: SDK 30 or higher reads
						// PATH_HALLIC_DETECT_STATE, SDK 29 or lower reads PATH_HALLIC_STATE.
						String path = Build.VERSION.SDK_INT > 29 ? "PATH_HALLIC_DETECT_STATE" : "PATH_HALLIC_STATE";
						// Only an OPEN reading overrides the result; any other reading leaves OK
						// unchanged.
						if (AtHaictest.HALL_IC_STATE.OPEN.toString().equals(haictest.getResult(path))) {
							FtUtil.log_d(CLASS_NAME, "mCheckHallIC result = " + "NG_COVEROPEN");
							result = "NG_COVEROPEN";
						}
					}
					// With no listener, the reply is logged and dropped.
					if (mCoverIDListener == null)
						FtUtil.log_w(CLASS_NAME, "onReceive = mCoverIDListener is null");
					else
						mCoverIDListener.onAuthenticationResult(result, serialNumber, id, attachInfo, detachInfo);
				}
			};
		}
		// Passing the permission means only senders holding ACCESS_PERMISSION can deliver to this
		// receiver.
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(action), ACCESS_PERMISSION, null);
	}

	public void unRegisterReceiver() {
		FtUtil.log_d(CLASS_NAME, "unRegisterReceiver");
		if(mBroadcastReceiver == null) {
			FtUtil.log_w(CLASS_NAME, "unRegisterReceiver = mBroadcastReceiver is null");
			return;
		}
		// Clearing the field after unregistering lets the next registerReceiver build a fresh
		// receiver, and a repeat call only logs a warning.
		mContext.unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
	}

	public void sendRequest(String action) {
		FtUtil.log_d(CLASS_NAME, "sendRequest = "+action);
		Intent intent = new Intent(action);
		// Tells the handler which package asked and selects the NFC connectivity type.
		intent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
		intent.putExtra(EXTRA_CONNECTIVITY_TYPE, VALUE_TYPE_NFC);
		mContext.sendBroadcast(intent, ACCESS_PERMISSION);
	}

	public void setListener(CoverIDListener coverIDListener) {
		// The listener must be non-null, because toString is called on it before it is stored.
		FtUtil.log_w(CLASS_NAME, "setListener", coverIDListener.toString());
		mCoverIDListener = coverIDListener;
	}

	public interface CoverIDListener {
		void onAuthenticationResult(String result, String serialNumber, String id, String attachInfo, String DetachInfo);
	}
}
