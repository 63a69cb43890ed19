/*
 * Shows a failure message in a popup screen. It takes the text from the launching intent's "data"
 * extra, logs it and puts it into the fail_string view of the ui_failpopup layout.
 */
package com.sec.factory.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sec.factory.R;
import com.sec.factory.support.FtUtil;

public class UIFailPopup extends Activity {
    protected static String CLASS_NAME = "UIFailPopup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_failpopup);
        TextView text = (TextView) this.findViewById(R.id.fail_string);

        Intent intent = getIntent();
        // Whatever text the caller sent is shown as it is, without a default value.
        String failMessage = intent.getStringExtra("data");
        FtUtil.log_d(CLASS_NAME, "onCreate", failMessage);
        text.setText(failMessage);
    }
}
