/*
 * Runs one factory NFC check as a started service. On creation it registers for tag discovery and
 * SIM check replies, broadcasts a start intent and queues a timed series of handler messages that
 * broadcast discovery disable, a SIM check and discovery enable. The receiver sets the card (SWP)
 * and reader pass flags and, on a tag, moves the finish message earlier. The finish message
 * records a pass only when both flags are set, then stops the service; onDestroy clears queued
 * messages and broadcasts the end of the test and discovery disable.
 */
package com.sec.factory.modules;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.sec.factory.app.factorytest.FactoryTestManager;
import com.sec.factory.app.factorytest.FactoryTestPhone;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class NfcTestService extends Service {
    private final int NFC_TIMEOUT_DELAY = 10000;
    private final int NFC_FINISH_DELAY = 1000;
    private final int NFC_DISCOVERY_CHANGE_DELAY = 500;

    private final byte MSG_ENABLE_DISCOVERY = 1;
    private final byte MSG_DISABLE_DISCOVERY = 2;
    private final byte MSG_FINISH_TEST = 3;
    private final byte MSG_SIM_TEST = 4;

    private boolean mIsPassed_card = false;
    private boolean mIsPassed_reader = false;

    /**
     * Created without a Looper, so it runs on the thread that constructs the service, which for a
     * Service is the main thread where the receiver also runs; both share the two pass flags.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENABLE_DISCOVERY: {
                    Log.i("NfcTestService", "send Intent ENABLE_SEC_NFC_DISCOVERY");
                    Intent enable = new Intent("com.sec.android.app.nfctest.NFC_DISCOVERY_ENABLE");
                    sendBroadcast(enable);
                    break;
                }

                case MSG_DISABLE_DISCOVERY: {
                    Log.i("NfcTestService", "send Intent DISABLE_SEC_NFC_DISCOVERY");
                    Intent disable = new Intent("com.sec.android.app.nfctest.NFC_DISCOVERY_DISABLE");
                    sendBroadcast(disable);
                    break;
                }
                case MSG_FINISH_TEST: {
                    Log.i("NfcTestService", "MSG_FINISH_TEST");
                    // Reached either 1000 ms after a tag or at the 10000 ms timeout; without both
                    // flags no result is written, and the service stops either way.
                    if ((mIsPassed_card == true) && (mIsPassed_reader == true)) {
                        Log.i("NfcTestService", "SWP & Read Test all pass");
                        setTestResult((byte) 9, (byte) 80);
                        stopSelf();
                    } else {
                        Log.i("NfcTestService", "SWP or Read Test Fail");
                    }
                    stopSelf();
                    break;
                }
                case MSG_SIM_TEST: {
                    Log.i("NfcTestService", "send Intent CHECK_SEC_NFC_SIM");
                    Intent sim = new Intent("com.sec.android.app.nfctest.NFC_CHECK_SIM");
                    sendBroadcast(sim);
                    break;
                }
            }
        }
    };
    
    
    /**
     * BroadcastReceiver for handling ACTION_TAG_DISCOVERED and the SIM check response
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                Log.i("NfcTestService", "Received ACTION_TAG_DISCOVERED");
                
                // A discovered tag alone passes the reader part; the pending finish is replaced so
                // the result is taken 1000 ms later instead of at the timeout.
                mIsPassed_reader = true;
                mHandler.removeMessages(MSG_FINISH_TEST);
                mHandler.sendEmptyMessageDelayed(MSG_FINISH_TEST, NFC_FINISH_DELAY);
            } else if ("com.sec.android.app.nfctest.NFC_CHECK_SIM_RESPONSE".equals(action)) {
                Log.i("NfcTestService", "Received CHECK_SEC_NFC_SIM_RESP");
                // A missing extra gives -1, and only the value 1 passes, so a later failing reply
                // clears an earlier pass.
                int simTestResponse = intent.getIntExtra("SIM_DATA", -1);
                if (simTestResponse == 1) {
                    Log.i("NfcTestService", "SWP Test Pass");
                    mIsPassed_card = true;
                } else {
                    Log.i("NfcTestService", "SWP Test Fail");
                    mIsPassed_card = false;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        Log.i("NfcTestService", "onCreate");
        super.onCreate();  
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction("com.sec.android.app.nfctest.NFC_CHECK_SIM_RESPONSE");
        // The receiver is registered before the start broadcast and the message series, so replies
        // and tags that follow them reach it; it is unregistered in onDestroy.
        registerReceiver(mReceiver, filter);  
        
        Intent start = new Intent("com.sec.android.app.nfctest.NFC_TEST_START");
        sendBroadcast(start);
                
        nfctest();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("NfcTestService", "onDestroy");
        // Removing every message type keeps a pending finish or discovery message from running
        // after the service is gone.
        mHandler.removeMessages(MSG_DISABLE_DISCOVERY);
        mHandler.removeMessages(MSG_SIM_TEST);
        mHandler.removeMessages(MSG_ENABLE_DISCOVERY);
        mHandler.removeMessages(MSG_FINISH_TEST);
        
        super.onDestroy();
        
        Intent end = new Intent("com.sec.android.app.nfctest.NFC_TEST_END");
        sendBroadcast(end);
        
        // The short pause puts 100 ms between the end broadcast and the discovery disable
        // broadcast that follows.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        
        Intent disable = new Intent("com.sec.android.app.nfctest.NFC_DISCOVERY_DISABLE");
        sendBroadcast(disable);
        
        unregisterReceiver(mReceiver);
    }

    private void nfctest() {
        Log.i("NfcTestService", "*** Start nfctest ***");
        
        // Delays add up from zero: with SWP enabled the series is disable at 0 ms, SIM check at
        // 500 ms and enable at 1000 ms; without it the card flag is preset to pass and enable
        // comes at 500 ms.
        int MSG_DELAY = 0;
        
        // The timeout finish is queued first, so the test ends within 10000 ms even if no tag is
        // ever seen.
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_TEST, NFC_TIMEOUT_DELAY);
        
        mHandler.sendEmptyMessageDelayed(MSG_DISABLE_DISCOVERY, MSG_DELAY);
        
        if(true == Support.TestCase.getEnabled("NFC_SWP_TEST")) {
            MSG_DELAY += NFC_DISCOVERY_CHANGE_DELAY;
            mHandler.sendEmptyMessageDelayed(MSG_SIM_TEST, MSG_DELAY);
        } else {
            Log.i("NfcTestService", "SWP Test Not supported");
            mIsPassed_card = true;
        }
        
        MSG_DELAY += NFC_DISCOVERY_CHANGE_DELAY;
        mHandler.sendEmptyMessageDelayed(MSG_ENABLE_DISCOVERY, MSG_DELAY);
    }

    private void setTestResult(byte id, byte result) {
        Log.i("NfcTestService", "setTestResult, id: " + id+ " , result:" + result);
        int itemid = -1;
        // A negative position means the ID is not in the test list, and nothing is recorded.
        itemid = FactoryTestManager.getItemPosition_ID(id);
        if (itemid > -1) {
            Log.i("NfcTestService", "setTestResult itemid: " + itemid);
            FactoryTestManager.setItemResult(itemid, result);
            FactoryTestManager.notifyDataSetChanged();
            // When FtUtil.isFactoryAppAPO() is false, the result is also written through the phone
            // service to the NV item keyed for this test.
            if (FtUtil.isFactoryAppAPO() != true) {
                FactoryTestPhone factoryphone = new FactoryTestPhone(this);
                factoryphone.bindSecPhoneService();
                if(factoryphone != null){
                    factoryphone.updateNVItem(FactoryTestManager.getItemNVKey(itemid), result);
                }
            }
        }
    }
}
