package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.sec.xmldata.support.Support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Host stand-in: the vendor's services and apps beside the factory app, answering from the
 * request and the device root.
 * <ul>
 * <li>The phone service (com.sec.phone.SecPhoneService, bound by FailDumpService): a Messenger
 * that answers each message to its replyTo with the same what and an "error" of 0 when the
 * "request" is the modem log request (command 0x07 0x12, its length field the request's length),
 * else 1.</li>
 * <li>The PDP service, started as init does when sys.pdp.action is set ({@link PdpTrigger}, a
 * shadow of SystemProperties): at_backup_req copies data/pdp/data to data/pdp/backup and marks it
 * with a flag file, at_remove_bkup deletes the backup, at_check_bkup looks for its flag; each sets
 * sys.pdp.last_job to the job's result.</li>
 * <li>The ACT tool (com.salab.act): START_ACT runs the SCRIPT_FILE that exists (OK; NONE for no
 * such file), STOP_ACT stops a running script (OK; NG when none runs), STATUS_ACT gives RUNNING
 * or STOPPED; it answers ACT_RESPONSE when the request asks for a RESPONSE.</li>
 * </ul>
 */
public final class VendorAppsHost {
    private static final String PDP_ACTION = "sys.pdp.action";
    private static final String PDP_LAST_JOB = "sys.pdp.last_job";
    private static final String ACT = "com.salab.act.intent.";
    static final ComponentName PHONE_SERVICE = new ComponentName("com.sec.phone", "com.sec.phone.SecPhoneService");

    private static Application sApp;
    private static String sActScript;

    private VendorAppsHost() {
    }

    public static void setUp(Application app) {
        sApp = app;
        sActScript = null;

        Messenger phoneService = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message request) {
                byte[] ipc = request.getData().getByteArray("request");
                boolean modemLog = ipc != null && ipc.length >= 4 && ipc[0] == 0x07 && ipc[1] == 0x12
                        && ((ipc[2] & 0xff) << 8 | ipc[3] & 0xff) == ipc.length;
                Message reply = Message.obtain(null, request.what);
                Bundle data = new Bundle();
                data.putInt("error", modemLog ? 0 : 1);
                reply.setData(data);
                try {
                    request.replyTo.send(reply);
                } catch (RemoteException e) {
                    System.err.println("VendorAppsHost: " + e);
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(PHONE_SERVICE),
                PHONE_SERVICE, phoneService.getBinder());

        IntentFilter act = new IntentFilter();
        for (String action : new String[] {"START_ACT", "STOP_ACT", "STATUS_ACT"}) {
            act.addAction(ACT + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                String result;
                if ((ACT + "START_ACT").equals(request.getAction())) {
                    String script = request.getStringExtra("SCRIPT_FILE");
                    boolean exists = script != null && new File(script).isFile();
                    sActScript = exists ? script : sActScript;
                    result = exists ? "OK" : "NONE";
                } else if ((ACT + "STOP_ACT").equals(request.getAction())) {
                    result = sActScript != null ? "OK" : "NG";
                    sActScript = null;
                } else {
                    result = sActScript != null ? "RUNNING" : "STOPPED";
                }
                if (request.getBooleanExtra("RESPONSE", false)) {
                    context.sendBroadcast(new Intent("com.samsung.android.intent.action.ACT_RESPONSE")
                            .putExtra("result", result));
                }
            }
        }, act);
    }

    /** The PDP service's job for an action, and what it leaves in sys.pdp.last_job. */
    private static String pdpJob(String action) {
        Path pdp = Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT, ""), "data/pdp");
        Path backup = pdp.resolve("backup");
        Path flag = backup.resolve("flag");
        switch (action) {
            case "at_backup_req":
                try (Stream<Path> files = Files.walk(pdp.resolve("data"))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path copy = backup.resolve(pdp.resolve("data").relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(copy);
                        } else {
                            Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } catch (IOException e) {
                    return "at_bkup_file_err";
                }
                try {
                    Files.writeString(flag, String.valueOf(System.currentTimeMillis()));
                    return "backup_done";
                } catch (IOException e) {
                    return "at_bkup_mkflag_err";
                }
            case "at_remove_bkup":
                if (!Files.exists(flag)) {
                    return "at_rem_bkup_err";
                }
                try (Stream<Path> files = Files.walk(backup)) {
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                } catch (IOException e) {
                    return "at_rem_bkup_err";
                }
                return Files.exists(backup) ? "at_rem_bkup_err" : "remove-bkup";
            case "at_check_bkup":
                return Files.exists(flag) ? "detect-bkup" : "check_bkup_err";
            default:
                return null;
        }
    }

    /**
     * init's trigger for the PDP service: a new sys.pdp.action on the host that was set up starts
     * the job, which sets sys.pdp.last_job. Register as a shadow (robolectric.properties shadows=).
     */
    @Implements(value = SystemProperties.class, isInAndroidSdk = false)
    public static class PdpTrigger extends ShadowSystemProperties {
        @Implementation
        protected static void native_set(String key, String value) {
            ShadowSystemProperties.native_set(key, value);
            if (PDP_ACTION.equals(key) && sApp != null && sApp == RuntimeEnvironment.getApplication()) {
                String result = pdpJob(value);
                if (result != null) {
                    ShadowSystemProperties.native_set(PDP_LAST_JOB, result);
                }
            }
        }
    }
}
