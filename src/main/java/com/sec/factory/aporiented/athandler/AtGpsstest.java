/*
 * Answers each GPSSTEST request at once with one LocationManager call. Two requests change the
 * user's location setting, and two read the GPS provider's state or its last fix.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

import java.util.Locale;

/**
 * Handles GPSSTEST: switches location off (0,0,0,0) or on (0,0,0,1), reads whether the GPS
 * provider is on (1,0,0,0) and the last GPS fix as "latitude,longitude" (1,1,0,0).
 */
public class AtGpsstest extends AtCommandHandler {

    public AtGpsstest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "GPSSTEST";
        CLASS_NAME = "AtGpsstest";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response;
        // Fetched before the argument count is checked, so it is looked up even for requests that
        // answer NA.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            // Acts on the process's own user; OK is answered once the call returns, without
            // reading the setting back.
            locationManager.setLocationEnabledForUser(false, Process.myUserHandle());
            response = responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "0", "1"})) {
            locationManager.setLocationEnabledForUser(true, Process.myUserHandle());
            response = responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            // This checks the GPS provider only, not the location setting that the 0,0,0,x
            // requests change.
            boolean on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            response = responseString(args[0], on ? "ON" : "OFF");
        } else if (checkArgu(args, new String[]{"1", "1", "0", "0"})) {
            // No fix yet answers NG.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "location : " + location);
            // Locale.US keeps a dot as the decimal mark; for example 37.5665 and 126.978 answer
            // "37.566500,126.978000".
            response = location == null ? responseNG(args[0]) : responseString(args[0],
                    String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude()));
        } else {
            response = responseNA();
        }
        return response;
    }
}
