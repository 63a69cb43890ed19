package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

/**
 * Handles WIFITEST: switches Wi-Fi off (0,0,0,0) or on (0,0,0,1), reads its state (1,0,0,0), the
 * RSSI of the connected access point (1,1,0,0) and the number of access points a scan finds
 * (1,2,0,0).
 */
public class AtWifitest extends AtCommandHandler {

    public AtWifitest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "WIFITEST";
        CLASS_NAME = "AtWifitest";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response;

        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            response = mModuleCommunication.setWifiEnabled(false) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "0", "1"})) {
            response = mModuleCommunication.setWifiEnabled(true) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            response = responseString(args[0], mModuleCommunication.isWifiEnabled() ? "ON" : "OFF");
        } else if (checkArgu(args, new String[]{"1", "1", "0", "0"})) {
            // -127 is WifiInfo's value when no access point is connected.
            int rssi = mModuleCommunication.getWifiRssi();
            FtUtil.log_d(CLASS_NAME, "handleCommand", "rssi : " + rssi);
            response = rssi == -127 ? responseNG(args[0]) : responseString(args[0], Integer.toString(rssi));
        } else if (checkArgu(args, new String[]{"1", "2", "0", "0"})) {
            // Scanning needs Wi-Fi on; -1 means the scan did not start.
            int count = mModuleCommunication.isWifiEnabled() ? mModuleCommunication.scanWifi() : -1;
            FtUtil.log_d(CLASS_NAME, "handleCommand", "scan count : " + count);
            response = count < 0 ? responseNG(args[0]) : responseString(args[0], Integer.toString(count));
        } else {
            response = responseNA();
        }
        return response;
    }
}
