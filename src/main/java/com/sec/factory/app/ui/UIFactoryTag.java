/*
 * Turns an NFC tag that carries a command script into factory commands run on the device. Tag
 * intents arrive through onCreate or onNewIntent and go to handleIntent, which accepts only
 * NDEF_DISCOVERED intents of this activity's MIME type on a factory binary and finishes the
 * activity for anything else. An accepted tag is read on a background AsyncTask, where each
 * slash-separated token becomes a delay, an NV write or a command for AtParser. Replies broadcast
 * back as DEVICE_CMD_RSP are shown as toasts, after which the handler closes the activity.
 * Foreground dispatch and the receiver are registered in onResume and removed in onPause, so tags
 * are only caught while the activity is in front.
 */
package com.sec.factory.app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sec.factory.R;
import com.sec.factory.aporiented.AtParser;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.NVAccessor;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class UIFactoryTag extends Activity {
    private static final String CLASS_NAME = "UIFactoryTag";
    /**
     * MIME type that tag records must carry, used both in the dispatch filter and in the check in
     * handleIntent.
     */
    private static final String MIME_TEXT_PLAIN = "application/com.aircmd.tag";

    private NfcAdapter mNfcAdapter;
    private AtParser parser;
    private ResponseWriter writer;

    private static final int MSG_ACTIVITY_CLOSE = 0;
    private static final int MSG_TOAST_MESSAGE = 1;

    private final FactoryTagHandler mHandler = new FactoryTagHandler(this);
    /**
     * Runs on the main thread and holds the activity only weakly, so a delayed close message does
     * not keep a finished activity reachable.
     */
    private static class FactoryTagHandler extends Handler {
        private final WeakReference<UIFactoryTag> mActivity;

        public FactoryTagHandler(UIFactoryTag activity) {
            mActivity = new WeakReference<UIFactoryTag>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null if the activity was already collected, in which case the close request
            // is dropped.
            UIFactoryTag activity = mActivity.get();

            switch (msg.what) {
                case MSG_ACTIVITY_CLOSE:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
            }
        }
    };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(CLASS_NAME, "BroadcaseReceiver onReceive", "Action :" + action);

            // The COMMAND extra carries the response text; it is shown, and the activity closes
            // 500 ms later so the toast has time to appear.
            if (action.equals("com.sec.factory.intent.action.DEVICE_CMD_RSP")) {
                String data = intent.getStringExtra("COMMAND");
                if (data != null) {
                    displayToast(data);
                    mHandler.sendEmptyMessageDelayed(MSG_ACTIVITY_CLOSE, 500);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_factory_tag);
        FtUtil.log_d(CLASS_NAME, "onCreate", "Init...");

        if (!XMLDataStorage.instance().parseXML(getApplicationContext())) {
            FtUtil.log_d(CLASS_NAME, "onCreate", "XML data parsing was failed.");
            finish();
        }
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // The writer is created first because registerAllHandler needs it to route command
        // responses.
        if (writer == null) {
            writer = new ResponseWriter(this, true);
        }

        if (parser == null) {
            parser = new AtParser();
            parser.registerAllHandler(this, writer);
        }

        if (mNfcAdapter == null) {
            finish();
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so responses are only
        // received while the activity is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.factory.intent.action.DEVICE_CMD_RSP");

        registerReceiver(mBroadcastReceiver, filter);
        FtUtil.log_d(CLASS_NAME, "onResume", "Success registerReceiver");

        setupForegroundDispatch(this, mNfcAdapter);
    }

    private void displayToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        toast.show();
    }

    private void handleIntent(Intent intent) {
        // Both conditions must hold; otherwise the activity closes without reading the tag.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && FtUtil.isFactoryBinary()) {
            FtUtil.log_d(CLASS_NAME, "handleIntent", "catch NDEF Intent");

            String type = intent.getType();
            if (MIME_TEXT_PLAIN.equals(type)) {
                displayToast("Pass - Find NDEF_DISCOVERED intent");
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // Reading happens off the main thread because the script may sleep for DELAY
                // tokens.
                new NdefReaderTask().execute(tag);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        FtUtil.log_d(CLASS_NAME, "onPause", "onPause");
        stopForegroundDispatch(this, mNfcAdapter);

        // Foreground dispatch must be disabled before onPause completes, which is why it comes
        // before super.onPause().
        unregisterReceiver(mBroadcastReceiver);
        finish();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // With SINGLE_TOP, a tag seen while this activity is on top goes to onNewIntent instead of
        // starting a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        IntentFilter[] filters = new IntentFilter[1];
        // The empty tech list means matching relies only on the NDEF MIME filter.
        String[][] techList = new String[][] {};

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType(MIME_TEXT_PLAIN);
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("Check your mime type.");
        }

        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }

    /**
     * Background task for reading the data. Do not block the UI thread while reading.
     *
     */
    private class NdefReaderTask extends AsyncTask<Tag, Void, String> {

        @Override
        protected String doInBackground(Tag... params) {
            Tag tag = params[0];

            // Ndef.get returns null for tags without NDEF support, which ends the task.
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                // NDEF is not supported by this Tag.
                FtUtil.log_d(CLASS_NAME, "NdefReaderTask", "Sorry, this tag was not supported ndef");
                return null;
            }

            // The cached message is the one read when the tag was discovered, so no further I/O
            // with the tag is needed.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            NdefRecord[] records = ndefMessage.getRecords();

            // Any exception caught below abandons the remaining tokens of the current record, and
            // the loop continues with the next record.
            for (NdefRecord ndefRecord : records) {
                try {
                    String[] str = readText(ndefRecord);
                    for (String output : str) {
                        if (output.contains("DELAY")) {
                            // The number after the first five characters is the pause in
                            // milliseconds; for example, "DELAY1500" sleeps for 1500 ms before the
                            // next token runs.
                            int delayTime = Integer.parseInt(output.substring(5));
                            FtUtil.log_d(CLASS_NAME, "NdefReaderTask", "existed delay : " + delayTime);
                            Thread.sleep(delayTime);
                        } else if (output.contains("SETTESTNV")) {
                            // The first 13 characters are dropped and the rest is split at commas
                            // into an NV index and a value.
                            String[] setTestNV = output.substring(13).split(",");
                            // The value is written only if it is a single letter N, E, P or F; any
                            // other value is ignored without logging.
                            if (setTestNV[1].length() == 1 && ("N".equals(setTestNV[1]) || "E".equals(setTestNV[1])
                                    || "P".equals(setTestNV[1]) || "F".equals(setTestNV[1]))) {
                                try {
                                    // For example, a remainder of "12,P" writes the byte of 'P' to
                                    // NV index 12; a non-numeric index only prints a stack trace.
                                    NVAccessor.setNV(Integer.parseInt(setTestNV[0]), setTestNV[1].getBytes()[0]);
                                    FtUtil.log_d(CLASS_NAME, "NdefReaderTask", "success  nv cmd : " + output);
                                    mHandler.sendEmptyMessageDelayed(MSG_ACTIVITY_CLOSE, 500);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            FtUtil.log_d(CLASS_NAME, "NdefReaderTask", "existed cmd : " + output);
                            // Tokens without a DELAY or SETTESTNV marker are passed unchanged to
                            // the parser, and any reply comes back through the broadcast receiver.
                            parser.process(output, writer);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        private String[] readText(NdefRecord record) throws UnsupportedEncodingException {
            byte[] payload = record.getPayload();
            // The whole payload is decoded as UTF-8 and split at "/", so "CMD_A/DELAY500/CMD_B"
            // yields three tokens that run in that order.
            String text = new String(payload, "UTF-8");

            return text.split("/");
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                displayToast(result);
            }

        }
    }
}
