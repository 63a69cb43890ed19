package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemProperties;

import com.sec.factory.aporiented.UsbFtClient;
import com.sec.factory.dummy.FactoryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Host stand-in: starts the app on the stand-ins and plays the AT daemon. The commands come from
 * -Dat, separated by '|' (commands joined by ';' go in one line); each is printed with its answer:
 *   mvn -q test -Dtest=FactoryLauncher -Dat='AT+DEBUGLVC=0,0|AT+LEDLAMPT=1,1'
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryLauncher {
    public static final String USB_SOCKET_NAME = "/data/.socket_stream";

    /**
     * The host's state: the device copy, the system properties of a factory binary running the
     * factory app at debug level LOW, the cameras, and the other apps that the jobs ask.
     */
    public static Application setUpHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceRoot.create();
        SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, "factory");
        SystemProperties.set(FactoryTest.PROP_RUNNING_FACTORY_APP, "true");
        SystemProperties.set("persist.sys.factory.debug_level", "LOW");
        CameraManager cameras = app.getSystemService(CameraManager.class);
        for (String id : new String[] { "0", "1" }) {
            shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        OtherAppsHost.setUp(app);
        return app;
    }

    @Test
    public void run() throws Exception {
        Application app = setUpHost();
        try (AtDaemon daemon = new AtDaemon(USB_SOCKET_NAME)) {
            Robolectric.buildService(UsbFtClient.class).create().startCommand(0, 1);
            daemon.accept();
            for (String command : System.getProperty("at", "AT+DEBUGLVC=0,0").split("\\|")) {
                String answer = daemon.send(command, () -> OtherAppsHost.poll(app));
                System.out.println(command + " -> " + answer.replace("\r\n", "\\r\\n"));
            }
        }
    }
}
