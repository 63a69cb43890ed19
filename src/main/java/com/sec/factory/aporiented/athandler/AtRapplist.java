/*
 * Answers RAPPLIST by listing the apps in the recent-task list. It takes the last segment of each
 * task's package name, joins the segments with commas and returns them upper-cased, or NONE when
 * nothing is collected.
 */
package com.sec.factory.aporiented.athandler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.sec.factory.support.FtUtil;

import java.util.List;
import java.util.Locale;

public class AtRapplist extends AtCommandHandler {

    public AtRapplist(Context context) {
        super(context);
        this.CMD_NAME = "RAPPLIST";
        this.CLASS_NAME = "AtRapplist";
        this.NUM_ARGS = 4;
    }

    public synchronized String handleCommand(String[] args) {
        int numArgs;
        String applistString = "";
        if (STAGE_PARALLEL) {
            numArgs = this.NUM_ARGS + 1;
        } else {
            numArgs = this.NUM_ARGS;
        }
        if (args.length != numArgs) {
            return responseNA();
        }
        if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            // Asks for up to 10000 recent tasks with no extra flags.
            List<ActivityManager.RecentTaskInfo> taskList = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(10000, 0);
            int listSize = taskList.size();
            for (int i = 0; i < listSize; i++) {
                Intent intent = new Intent(taskList.get(i).baseIntent);
                String filterString = intent.getComponent().getPackageName();
                // Keeps the text after the last dot, so "com.android.settings" gives "settings". A
                // name without a dot is kept whole, because lastIndexOf returns -1 and the
                // substring then starts at 0.
                String appName = filterString.substring(filterString.lastIndexOf(".") + 1, filterString.length());
                FtUtil.log_d(this.CLASS_NAME, "Recent Apps = " + filterString);
                FtUtil.log_d(this.CLASS_NAME, "Recent Apps = " + appName);
                if (appName != null) {
                    // A comma goes before every entry after the first, giving for example
                    // "settings,camera".
                    if (i > 0) {
                        applistString = applistString + ",";
                    }
                    applistString = applistString + appName;
                }
            }
            if (applistString == "") {
                applistString = "NONE";
            }
            // Upper-cases with the English locale so the result does not depend on the device
            // language, for example "SETTINGS,CAMERA".
            return responseString(args[0], applistString.toUpperCase(Locale.ENGLISH));
        }
        return responseNA();
    }
}
