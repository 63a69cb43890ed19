package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemProperties;

import com.sec.factory.aporiented.FtClient;
import com.sec.factory.dummy.FactoryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Host stand-in: starts the app as Android does on the stand-ins and plays the AT daemon. The
 * commands come from -Dat, separated by '|' (commands joined by ';' go in one line); each is
 * printed with its answer:
 *   mvn -q test -Dtest=FactoryLauncher -Dat='AT+VERSNAME=1,0,0|AT+BATTTEST=1,0'
 * -Dbinary=user starts a user binary instead of a factory binary.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryLauncher {
    public static final String USB_SOCKET_NAME = "/data/.socket_stream";

    /**
     * The host's state: the device copy, the system properties of a factory binary running the
     * factory app at debug level LOW, the cameras, the sensors, radios, power, audio, touch IC
     * and system services, and the other apps that the jobs ask.
     */
    public static Application setUpHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceRoot.create();
        SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, System.getProperty("binary", "factory"));
        SystemProperties.set(FactoryTest.PROP_RUNNING_FACTORY_APP, "true");
        SystemProperties.set("persist.sys.factory.debug_level", "LOW");
        CameraManager cameras = app.getSystemService(CameraManager.class);
        for (String id : new String[] { "0", "1" }) {
            shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        OtherAppsHost.setUp(app);
        SystemHost.setUp(app);
        SensorHost.setUp(app);
        RadioHost.setUp(app);
        PowerHost.setUp(app);
        AudioHost.setUp(app);
        TouchHost.setUp(app);
        VendorAppsHost.setUp(app);
        AccessoryHost.setUp(app);
        return app;
    }

    /**
     * Delivers the boot broadcasts to the manifest's receivers, then builds the services that the
     * app asked to start (those that it has).
     */
    public static void boot(Application app) throws Exception {
        for (String action : new String[] { Intent.ACTION_PRE_BOOT_COMPLETED, Intent.ACTION_BOOT_COMPLETED }) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
        startServices(app);
    }

    public static void startServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("no such service: " + intent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = setUpHost();
        try (AtDaemon daemon = new AtDaemon(FtClient.SOCKET_NAME)) {
            boot(app);
            daemon.accept();
            for (String command : System.getProperty("at", "AT+VERSNAME=1,0,0").split("\\|")) {
                String answer = daemon.send(command, () -> OtherAppsHost.poll(app));
                System.out.println(command + " -> " + answer.replace("\r\n", "\\r\\n"));
            }
        }
    }
}
