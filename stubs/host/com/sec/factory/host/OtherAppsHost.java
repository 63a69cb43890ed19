package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Host stand-in: the other apps that the jobs ask by broadcast, answering from the request.
 * - The camera test app: a CAMETEST/NCAMTEST request is OK when the camera it names (arg2) is
 *   one of CameraManager's; a SCAMPARA set (arg1 0) keeps arg4 under its item (arg2), a read
 *   (1,0,0,item) gives back what was kept; a CHIPIDTT read (arg1 1) answers with the camera's
 *   chip id, from host/camera_chip_id under the device root (NG without it).
 * - The service mode app: its SysDump screen, once started, reports READY; a dump request writes
 *   a dump file under the device root's data/log, a delete request removes them.
 */
public final class OtherAppsHost {
    private static final String SERVICEMODE = "com.sec.android.app.servicemodeapp";
    private static final String SYSDUMP = SERVICEMODE + ".SysDump";
    private static final String KEYSTRING = SERVICEMODE + ".permission.KEYSTRING";
    private static final HashMap<String, String> sCameraSettings = new HashMap<>();

    private OtherAppsHost() {
    }

    public static void setUp(Application app) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                answerCamera(context, request);
            }
        }, new IntentFilter("com.sec.samsungtest.ACTION_CAMERATEST"),
                "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT", null);

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                answerSysDump(context, request.getStringExtra("what_item"));
            }
        }, new IntentFilter(SERVICEMODE + ".sysdump_run"), KEYSTRING, null);
    }

    /**
     * Takes the activities the app asked to start: the SysDump screen comes up and says READY.
     */
    public static void poll(Application app) {
        poll(app, started -> { });
    }

    /**
     * As poll(app), and hands each other activity started to the given opener, in the order that
     * they were started.
     */
    public static void poll(Application app, Consumer<Intent> opener) {
        List<Intent> starts = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Robolectric gives the last one started first.
            starts.add(0, next);
        }
        for (Intent started : starts) {
            if (started.getComponent() != null && SYSDUMP.equals(started.getComponent().getClassName())) {
                setTopActivity(app, new ComponentName(SERVICEMODE, SYSDUMP));
                app.sendBroadcast(new Intent(SERVICEMODE + ".READY"), KEYSTRING);
            } else {
                opener.accept(started);
            }
        }
    }

    private static void answerCamera(Context context, Intent request) {
        String type = request.getStringExtra("testtype");
        String item = request.getStringExtra("arg2");
        String result;
        String details = null;
        if ("SCAMPARA".equals(type)) {
            result = "OK";
            if ("1".equals(request.getStringExtra("arg1"))) {
                details = sCameraSettings.get(request.getStringExtra("arg4"));
                result = details == null ? "NG" : "OK";
            } else {
                sCameraSettings.put(item, request.getStringExtra("arg4"));
            }
        } else if ("CHIPIDTT".equals(type) && "1".equals(request.getStringExtra("arg1"))) {
            try {
                result = Files.readString(new File(System.getProperty("factory.device.root", ""),
                        "host/camera_chip_id").toPath()).trim();
            } catch (IOException e) {
                result = "NG";
            }
        } else {
            try {
                CameraManager cameras = context.getSystemService(CameraManager.class);
                result = Arrays.asList(cameras.getCameraIdList()).contains(item) ? "OK" : "NG";
            } catch (Exception e) {
                result = "NG";
            }
        }
        Intent reply = new Intent("com.sec.factory.camera.ACTION_TEST_STATUS");
        reply.putExtra("result", result);
        reply.putExtra("result_details", details);
        context.sendBroadcast(reply);
    }

    private static void answerSysDump(Context context, String item) {
        File log = new File(System.getProperty("factory.device.root", ""), "data/log");
        String result = "OK";
        try {
            switch (String.valueOf(item)) {
                case "run_apcp_dump":
                case "run_cp_dump":
                case "run_ap_dump":
                    Files.createDirectories(log.toPath());
                    Files.writeString(new File(log, "dumpState_" + item + ".log").toPath(), item);
                    break;
                case "run_delete":
                    File[] dumps = log.listFiles((dir, name) -> name.startsWith("dumpState_"));
                    for (File dump : dumps == null ? new File[0] : dumps) {
                        result = dump.delete() ? result : "NG";
                    }
                    break;
                case "kill":
                    setTopActivity(context, null);
                    break;
                case "run_sd_copy":
                case "run_silent_log_on":
                case "run_silent_log_off":
                    break;
                default:
                    result = "NG";
            }
        } catch (IOException e) {
            result = "NG";
        }
        Intent reply = new Intent(SERVICEMODE + ".sysdump_res");
        reply.putExtra("what_item", item);
        reply.putExtra("result", result);
        context.sendBroadcast(reply, KEYSTRING);
    }

    private static void setTopActivity(Context context, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(context.getSystemService(ActivityManager.class))
                .setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
    }
}
