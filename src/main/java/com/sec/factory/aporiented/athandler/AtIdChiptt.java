/*
 * Handles the IDCHIPTT factory command by matching its three argument fields to one of several
 * actions: cover-ID authentication through ModuleCoverID broadcasts, a two-stage accessory chip
 * test, kernel power node writes, and reading or writing an LED cover current file. The chip test
 * runs on its own thread. initStart sends a path test through AccCoverManager, mListener moves on
 * to a short test when the reply matches, and a TimeOutThread decides each stage if no reply comes
 * within mTimeOut ms. sendResult and setResult store the outcome in mResult, which handleCommand
 * polls before building its response.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.AccCoverManager;
import com.sec.factory.modules.ModuleCoverID;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;

public class AtIdChiptt extends AtCommandHandler {

	/**
	 * Milliseconds each TimeOutThread waits for a reply before deciding its stage.
	 */
	private final static long mTimeOut = 1000;
	
	enum TEST { PATH, SHORT };
	/**
	 * Tells mListener which stage an incoming reply belongs to; initStart resets it to PATH.
	 */
	private TEST CURRENT_TEST;	
	
	/**
	 * Result codes passed to sendResult; setResult maps each one to the text that handleCommand
	 * waits for.
	 */
	public static int NG = 0;
	public static int PASS_ = 1;
	public static int PATH_FAIL = 2;
	public static int SHORT_FAIL = 3;
	
	public ModuleCoverID mNfcCoverID;
	
	private NfcAdapter mNfcAdapter;
	private AccCoverManager acManager;

	/**
	 * Lets sendResult record only the first outcome of a run, whether it comes from a reply or
	 * from a timeout.
	 */
	private boolean isDone = false;
	/**
	 * Set true by the TimeOutThread constructor and cleared by a reply in mListener or by the
	 * thread itself; volatile because the listener, the timeout thread and the command thread all
	 * read them.
	 */
	public volatile boolean isPATHTimeout;
	public volatile boolean isSHORTTImeout;
	
	/**
	 * Empty while a chip test runs; handleCommand loops until setResult stores a non-empty value.
	 */
	volatile String mResult;
	
	public AtIdChiptt(Context context) {
		super(context);
		CMD_NAME = "IDCHIPTT";
		CLASS_NAME = "AtIdChiptt";
		NUM_ARGS = 3;
		
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context.getApplicationContext());
	}

	public AtIdChiptt(Context context, ResponseWriter aporientedWriter) {
		this(context);
		writer = aporientedWriter;
	}
	
	/**
	 * The listener is registered, reading is started and the PATH timer is armed before pathTest
	 * is sent, so an immediate reply is both received and timed.
	 */
	public void initStart(){
		isDone = false;
		isPATHTimeout = isSHORTTImeout = false;
		CURRENT_TEST = TEST.PATH;
		
		acManager = AccCoverManager.getInstance(context);
		acManager.initialize();
		acManager.registerListener(mListener);		
		acManager.startRead();
		new TimeOutThread(TEST.PATH).start();
		acManager.pathTest();		
	}	
	
	/**
	 * In PATH, a reply that matches moves on to SHORT and any other reply ends with PATH_FAIL. In
	 * SHORT the logic is inverted: a match gives SHORT_FAIL and a mismatch gives PASS_.
	 */
	private AccCoverManager.onReceiveListener mListener = new AccCoverManager.onReceiveListener(){
		public void onReceive(String data) {
			switch(CURRENT_TEST){
				case PATH:
					isPATHTimeout = false;
					if(isCorrectData(data)){
						// The stage is switched before shortTest is sent, so the reply to the
						// short test is routed to the SHORT case.
						CURRENT_TEST = TEST.SHORT;
						acManager.shortTest();
						new TimeOutThread(TEST.SHORT).start();
					}else
						sendResult(PATH_FAIL);
					break;
				case SHORT:
					isSHORTTImeout = false;
					if(isCorrectData(data))
						sendResult(SHORT_FAIL);
					else
						sendResult(PASS_);
					break;
			}
		}
	};
	
	/**
	 * Compares only the letters of TESTCMD and data, dropping digits, spaces and control
	 * characters. For example, "A B\r\n" and "AB" compare equal.
	 */
	private boolean isCorrectData(String data){
		FtUtil.log_d(CLASS_NAME, "isCorrectData", "TESTCMD = " + (new String(AccCoverManager.TESTCMD)).replaceAll("[^a-zA-Z]", "") + " / " + data.replaceAll("[^a-zA-Z]", ""));
		if((new String(AccCoverManager.TESTCMD)).replaceAll("[^a-zA-Z]", "").equals(data.replaceAll("[^a-zA-Z]", "")))
			return true;
		else
			return false;
	}
	
	/**
	 * Unregisters the listener on every call, but only the first call of a run logs and sets
	 * mResult; the accessory manager is terminated only on PASS_.
	 */
	public void sendResult(int result){
		acManager.unregisterListener(mListener);

		if(!isDone){
			isDone = true;
			FtUtil.log_d(CLASS_NAME, "sendResult", "result = " + result);
	
			if(result == PASS_)
				acManager.terminate();
			setResult(result);
		}
	}
	
	/**
	 * A code outside the four known values leaves mResult as it was.
	 */
	public void setResult(int result){
		if(result == PASS_)
			mResult = "PASS";
		else if(result == PATH_FAIL)
			mResult = "FAIL_PATH";
		else if(result == SHORT_FAIL)
			mResult = "FAIL_SHORT";
		else if(result == NG)
			mResult = "NG";
	}
	
	/**
	 * Adding 0x100 forces a three-digit hex string whose leading digit substring(1) drops, so
	 * every byte gives two digits. For example, 0x0A becomes "10a" and then "0a". A null array
	 * returns the text "null".
	 */
	public static String toHexString(byte[] bArray) {
		if (bArray == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bArray.length; i++) {
			sb.append(Integer.toHexString((bArray[i] & 0xFF) + 0x100).substring(
					1));
		}
		return sb.toString();
	}

	@Override
	public synchronized String handleCommand(String[] argu) {
		String dataToMSP = null;

		// When STAGE_PARALLEL is set, one extra argument is expected, so four arguments are
		// required instead of three.
		if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS))
			return responseNA();

		if (checkArgu(argu, new String[] { "0", "0", "0" })) { // Read ID

			if (FtUtil.isFactoryBinary()) {
				// The result arrives later in this listener, which writes OK or NG through writer
				// itself; handleCommand returns null for this case.
				mNfcCoverID = new ModuleCoverID(CLASS_NAME, context, new ModuleCoverID.CoverIDListener() {
					public void onAuthenticationResult(String result, String serialNumber, String id, String attachInfo, String detachInfo) {
						FtUtil.log_d(CLASS_NAME, "onAuthenticationResult", "result = " + result +", serialNumber = " + serialNumber +", ID = " + id +", AttachInfo = " + attachInfo +", DetachInfo = " + detachInfo);
						
						if(mNfcCoverID != null)
							mNfcCoverID.unRegisterReceiver();
	
						// Passes only when the result is OK and the fourth character of id is "7".
						if ("OK".equalsIgnoreCase(result) && "7".equalsIgnoreCase(id.substring(3, 4))) {
							FtUtil.log_i(CLASS_NAME, "handleCommand", "Detect Test PASS");
							writer.write(responseOK("0"));
						} else {
							FtUtil.log_i(CLASS_NAME, "handleCommand", "Detect Test FAIL");
							writer.write(responseNG("0"));
						}					
					}
				});
				// The receiver is registered before the request is sent, so the reply broadcast
				// can be caught.
				mNfcCoverID.registerReceiver("com.samsung.accessory.manager.action.AUTHENTICATION_RESULT");
				mNfcCoverID.sendRequest("com.samsung.accessory.manager.action.START_AUTHENTICATION");
			} else
				dataToMSP = responseNA();
			
		} else if (checkArgu(argu, new String[] { "0", "0", "1" })) { // CHIP TEST(ID)
			
			FtUtil.log_e(CLASS_NAME, "handleCommand", "Cannot use this function");

		} else if (checkArgu(argu, new String[] { "0", "0", "2" })) { // NFC POWER CTRL on(By HW)
			
			if (FtUtil.isFactoryBinary()) {
				FtUtil.log_e(CLASS_NAME, "handleCommand", "Cannot use this function");
			} else {
				dataToMSP = responseNA();
			}	

		} else if (checkArgu(argu, new String[] { "0", "1", "0" })) { // CHIP TEST(U1) : PATH, SHORT
			mResult = "";		
			// initStart runs on a separate thread while this thread checks mResult every 100 ms
			// until a listener reply or a timeout fills it.
			new Thread(){
				@Override
				public void run() {
					initStart();					
				}
			}.start();
			
			while(mResult == ""){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Maps PASS to OK, a path failure to NG_T1, a short failure to NG_T2, and anything
			// else to NG.
			if("PASS".equals(mResult)){
				dataToMSP = responseOK(argu[0]);
			}else if("FAIL_PATH".equals(mResult)){
				dataToMSP = responseString(argu[0], "NG_T1");
			}else if("FAIL_SHORT".equals(mResult)){
				dataToMSP = responseString(argu[0], "NG_T2");
			}else{
				dataToMSP = responseNG(argu[0]);
			}
	
		} else if (checkArgu(argu, new String[] { "0", "2", "0" })) { // NFC POWER CTRL OFF(By AP)
			Support.Kernel.write(AccCoverManager.PWR_PATH, AccCoverManager.VAL_OFF);
			dataToMSP = responseOK(argu[0]);
		} else if (checkArgu(argu, new String[] { "0", "2", "1" })) { // NFC POWER CTRL ON(By AP)
			Support.Kernel.write(AccCoverManager.PWR_PATH, AccCoverManager.VAL_ON);
			dataToMSP = responseOK(argu[0]);

		} else if (checkArgu(argu, new String[] { "1", "0", "0" })) { // COVER ATTACH STATE
			
			// The reply is written through writer: the serial number followed by the ID on OK, NG
			// when the result is null, otherwise the raw result text.
			mNfcCoverID = new ModuleCoverID(CLASS_NAME, context, new ModuleCoverID.CoverIDListener() {
				public void onAuthenticationResult(String result, String serialNumber, String id, String attachInfo, String detachInfo) {
					if(result == null)
						writer.write(responseString("1", "NG"));
					else if(result.equalsIgnoreCase("OK"))
						writer.write(responseString("1", serialNumber + id));
					else
						writer.write(responseString("1", result));
	
					if(mNfcCoverID != null)
						mNfcCoverID.unRegisterReceiver();
				}
			}, true);
			mNfcCoverID.registerReceiver("com.samsung.accessory.manager.action.AUTHENTICATION_STATE_REPLY");
			mNfcCoverID.sendRequest("com.samsung.accessory.manager.action.AUTHENTICATION_STATE_REQUEST");

		} else if (checkArgu(argu, new String[] { "1", "1", "0" })) { // LED COVER DP CURRENT

			if (FtUtil.isFactoryBinary()) {
				
				// The read path is prefixed with the DEVICE_ROOT system property, or nothing if
				// that property is unset; a missing file gives "NONE".
				File cur = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/LEDCoverCurrent");
				
				if(cur.exists())
					dataToMSP = responseString(argu[0], Support.Kernel.readFromPath(cur.getPath(), true));
				else
					dataToMSP = responseString(argu[0], "NONE");
			} else
				dataToMSP = responseNA();
			
		} else if (checkArgu(argu, new String[] { "2", "1" })) { // LED COVER DP CURRENT

			if (FtUtil.isFactoryBinary()) {
				
				// This write path is relative and takes no DEVICE_ROOT prefix.
				File cur = new File("data/log/LEDCoverCurrent");
				
				// argu[2] holds the current value to store.
				if(argu[2] != null){
					if(Support.Kernel.writeToPathNsync(cur.getPath(), argu[2]))
						dataToMSP = responseOK(argu[0]);
					else{
						FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - fail to write LED Cover Current Data"));
						dataToMSP = responseNG(argu[0]);
					}
				}else{
					FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - file or value was not exist, check validation of command first"));
					dataToMSP = responseNG(argu[0]);
				}
			} else
				dataToMSP = responseNA();

		} else {
			dataToMSP = responseNA();
		}

		return dataToMSP;
	}
	
	private class TimeOutThread extends Thread {
		TEST t;
		long startTime;
		
        public TimeOutThread(TEST t) {
            super();
            startTime = System.currentTimeMillis();
            this.t = t;
            // The flag is set in the constructor, before start, so the loop condition holds on its
            // first check.
            if(t == TEST.PATH)
                isPATHTimeout = true;
            else if(t == TEST.SHORT)
            	isSHORTTImeout = true;
        }

        @Override
        public void run() {
        	FtUtil.log_d(CLASS_NAME, "TimeoutThread", "Starting...");
        	// Leaves the loop once mTimeOut has elapsed or a reply has cleared this stage's flag.
        	while((System.currentTimeMillis() - startTime) < mTimeOut && 
        			((t == TEST.PATH) ? isPATHTimeout : isSHORTTImeout)){
            	try {
            		FtUtil.log_d(CLASS_NAME, "TimeoutThread", "Running... : " + (System.currentTimeMillis() - startTime));
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            try {				
				// A flag still set means no reply came: the PATH stage fails with PATH_FAIL, while
				// a silent SHORT stage counts as PASS_.
				if((t == TEST.PATH) ? isPATHTimeout : isSHORTTImeout){
					if(t == TEST.PATH){
						isPATHTimeout = false;
						sendResult(PATH_FAIL);							
					}else{
						isSHORTTImeout = false;
						sendResult(PASS_);
					}
				}
				FtUtil.log_d(CLASS_NAME, "TimeoutThread", "Joining...");
				if (Thread.currentThread() != this)
					this.join();
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
            super.run();
        }
    }
}
