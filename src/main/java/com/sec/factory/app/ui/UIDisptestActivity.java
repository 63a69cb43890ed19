package com.sec.factory.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.sec.factory.R;
import com.sec.factory.support.FtUtil;

/**
 * Display test screen: fills the screen with the color that AT+RGBPDISP sends.
 */
public class UIDisptestActivity extends Activity {
	private static final String CLASS_NAME = "UIDisptestActivity";

	/**
	 * TEST_TYPE of a full screen color, whose opaque ARGB value comes in VALUE.
	 */
	private static final int TEST_RGB = 300;

	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_disptest);

		mImageView = (ImageView) findViewById(R.id.disptest_imageview);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		FtUtil.setRemoveSystemUI(getWindow(), true);

		Intent intent = getIntent();
		int testType = intent.getIntExtra("TEST_TYPE", (-1));
		FtUtil.log_d(CLASS_NAME, "onCreate", "testType: " + testType);

		if (testType == TEST_RGB) {
			mImageView.setBackgroundColor(intent.getIntExtra("VALUE", 0));
		}
	}
}
