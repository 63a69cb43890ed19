/*
 * Shows a full-screen test background chosen by the TEST_TYPE extra: solid white, solid black, or,
 * for types 3 and 4, the image at the FILE_PATH extra stretched to fit. While it is in front,
 * brightness is forced to manual and a stop-monitoring broadcast is sent. On pause, the saved
 * brightness mode is restored, the start broadcast is sent and the activity finishes, so it does
 * not outlive being paused.
 */
package com.sec.factory.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import com.sec.factory.R;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.support.FtUtil;

import java.io.File;

/**
 * Display Background Activity
 */
public class UIDisplayBG extends Activity {
	private static final String CLASS_NAME = "UIDisplayBG";

	private static final int DISPLAY_WHITE = 1;
	private static final int DISPLAY_BLACK = 2;
	private static final int DISPLAY_LCD_1 = 3;
	private static final int DISPLAY_LCD_2 = 4;

	private ImageView mImageView;
	private File file;
	private String filePath;
	private int mode = 0;

	/**
	 * Set in onCreate to the newest instance and returned by getInstance; nothing here clears it
	 * when the activity finishes.
	 */
	private static Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		setContentView(R.layout.ui_displaybg);

		mImageView = (ImageView) findViewById(R.id.disptest_imageview);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		FtUtil.setRemoveSystemUI(getWindow(), true);

		Intent intent = getIntent();
		// A missing or unknown type (default -1) leaves the view unpainted.
		int testType = intent.getIntExtra("TEST_TYPE", (-1));
		filePath = intent.getStringExtra("FILE_PATH");
		FtUtil.log_d(CLASS_NAME, "onCreate", "testType: " + testType);

		performRequest(testType);

		FtUtil.disableDisplayCutOutMode(getWindow(),true);
	}

	public static Activity getInstance(){

		return mActivity;
	}

	@SuppressWarnings("deprecation")
	private void performRequest(int testType) {
		switch (testType) {
		case DISPLAY_WHITE:
			mImageView.setBackgroundColor(Color.WHITE);
			break;
		case DISPLAY_BLACK:
			mImageView.setBackgroundColor(Color.BLACK);
			break;
		case DISPLAY_LCD_1:
			// Types 3 and 4 need FILE_PATH: a null path makes new File throw NullPointerException,
			// and a path that does not exist leaves the view blank.
			file = new File(filePath);
			if (file.exists()) {
				mImageView.setImageURI(Uri.fromFile(file));
			}
			break;
		case DISPLAY_LCD_2:
			file = new File(filePath);
			if (file.exists()) {
				mImageView.setImageURI(Uri.fromFile(file));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		FtUtil.log_d(CLASS_NAME, "onPause", null);
		super.onPause();

		sendBroadcast(new Intent("com.samsung.android.aircommandmanager.START_MONITORING"));

		// mode holds the brightness mode saved in onResume, which runs before every onPause.
		ModulePower.instance(this).setScreenBrightnessMode(mode);

		finish();
	}

	@Override
	protected void onResume() {
		FtUtil.log_d(CLASS_NAME, "onResume", null);
		super.onResume();

		sendBroadcast(new Intent("com.samsung.android.aircommandmanager.STOP_MONITORING"));

		mode = ModulePower.instance(this).getScreenBrightnessMode();

		ModulePower.instance(this).setScreenBrightnessMode(
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
}
