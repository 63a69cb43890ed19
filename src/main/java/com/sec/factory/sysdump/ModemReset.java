/*
 * Carries out the modem side of a factory reset as a started service, then broadcasts the same
 * master-clear request that FactoryReset builds. onStart acts only when the start intent carries
 * FACTORY set to true. It then sends a raw OEM request through the FactoryPhone created in
 * onCreate, and the reply is routed to mHandler. The handler either sends one more request for a
 * single product model and waits for that reply, or calls runAndroidFactoryReset directly.
 * onDestroy disconnects the phone from the RIL service.
 */
package com.sec.factory.sysdump;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;

import com.samsung.android.sec_platform_library.FactoryPhone;
import com.samsung.android.sec_platform_library.PacketBuilder;
import com.sec.factory.support.FtUtil;

import java.util.Locale;

public class ModemReset extends Service {
    private static       String mSalesCode = "";
    private static final String CLASS_NAME 					= "ModemReset";
    private static final int QUERT_SERVM_DONE 	 			= 1008;
    private static final int QUERT_SERVM_CMC_DONE 	 		= 1009;
    private static final int QUERT_SERVM2_DONE  			= 1010;
    private FactoryPhone mPhone  = null;
    private FactoryPhone mPhone2 = null;
    /**
     * Read once when the service is constructed, and compared in the handler.
     */
    String productModel     = SystemProperties.get("ro.product.model", "Unknown");

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // QUERT_SERVM_DONE is the reply to the first request, and QUERT_SERVM_CMC_DONE is the
            // reply to the model-specific second request. Other codes are ignored.
            switch (msg.what) {
            case QUERT_SERVM_DONE:            	
                FtUtil.log_i(CLASS_NAME, "handleMessage","modem CP1 reset done");
                FtUtil.log_d(CLASS_NAME, "handleMessage", "productModel= " + productModel);
            
                // For this one model, the broadcast waits for the second request's reply; every
                // other model resets right away.
                if ("SHV-E210L".equals(productModel)) {
                	FtUtil.log_i(CLASS_NAME, "handleMessage", "modem VIA reset done");
                	PacketBuilder pb = new PacketBuilder((byte) 0x70, (byte) 0x01);
            		pb.addData((byte) 0x02);
            		mPhone.invokeOemRilRequestRaw(pb.getPacket(), mHandler.obtainMessage(QUERT_SERVM_CMC_DONE));
                } else {
                    runAndroidFactoryReset();
                }
                break;
            case QUERT_SERVM_CMC_DONE:                
                FtUtil.log_i(CLASS_NAME, "handleMessage", "modem CMC reset done");
                runAndroidFactoryReset();
                break;

            default:
                break;
            }
        }
    };
    
    //0x0c packet
    void SendResetCommandToRIL()
    {
        PacketBuilder pb = new PacketBuilder((byte)12, (byte)1);
        pb.addData((byte)0x02);
        // The reply comes back to mHandler as QUERT_SERVM_DONE and drives the rest of the reset.
        mPhone.invokeOemRilRequestRaw(pb.getPacket(), mHandler.obtainMessage(QUERT_SERVM_DONE));
    }
    
    private void runAndroidFactoryReset() {
        Intent resetIntent = new Intent("android.intent.action.MASTER_CLEAR");
        resetIntent.putExtra("FactoryResetByCommand", true);
        resetIntent.putExtra(Intent.EXTRA_REASON, "FactoryApp");
        resetIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        
    	// Both sources are trimmed and upper-cased. For example, " bst" becomes "BST", which
    	// matches the wipe list below.
    	mSalesCode = SystemProperties.get("persist.omc.sales_code", "NONE").trim().toUpperCase(Locale.ENGLISH);
        if ("".equals(mSalesCode) || "NONE".equals(mSalesCode)) {
            mSalesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase(Locale.ENGLISH);
        }
        FtUtil.log_i(CLASS_NAME, "runAndroidFactoryReset", "sales code : " + mSalesCode);
        // these sales codes also wipe the customer partition
        if ("/SPR/BST/VMU/XAS/".contains("/" + mSalesCode + "/")) {
        	FtUtil.log_i(CLASS_NAME, "runAndroidFactoryReset", "WipeCustomerPartiotion");
        	resetIntent.putExtra("WipeCustomerPartiotion", true);
        }
        
        sendBroadcast(resetIntent);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		mPhone = new FactoryPhone(this);
	}

	@Override
	public void onDestroy() {
		mPhone.disconnectFromRilService();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent or a missing FACTORY flag leaves the service idle, with no request sent.
		if (intent ==null)
			return;

		boolean bFactory = intent.getBooleanExtra("FACTORY", false);
		if(bFactory == false)
			return;

		FtUtil.log_i(CLASS_NAME, "onStart", "modem reset start");
		SendResetCommandToRIL();
	}
}
