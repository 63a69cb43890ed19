/*
 * Boots the app while an AtDaemon listens on FtClient's socket name, waits for the client to
 * connect, and then sends two lines. The registered BATTTEST command needs OtherAppsHost polled
 * while its answer is awaited. The unknown command comes back as a bare NA.
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sec.factory.host.AtDaemon;
import com.sec.factory.host.FactoryLauncher;
import com.sec.factory.host.OtherAppsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtClientTest {

    @Test
    public void theBootedAppAnswersThroughFtClient() throws Exception {
        Application app = FactoryLauncher.setUpHost();
        // The daemon is opened before boot so the socket exists when the client connects, and
        // try-with-resources closes it even if an assertion fails.
        try (AtDaemon daemon = new AtDaemon(FtClient.SOCKET_NAME)) {
            FactoryLauncher.boot(app);
            daemon.accept();
            assertTrue(daemon.send("AT+BATTTEST=1,2", () -> OtherAppsHost.poll(app))
                    .startsWith("\r\n+BATTTEST:1,"));
            assertEquals("NA", daemon.send("AT+NOSUCH=0,0"));
        }
    }
}
