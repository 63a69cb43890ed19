/*
 * Starts UsbFtClient as a Robolectric service while an AtDaemon listens on the USB socket name,
 * then checks that commands go out and answers come back over the socket. The second test closes
 * the first daemon and opens a new one under the same name. It then keeps starting the client
 * again while it waits, until the client connects to the new daemon and answers.
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sec.factory.host.AtDaemon;
import com.sec.factory.host.FactoryLauncher;
import com.sec.factory.host.OtherAppsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UsbFtClientTest {

    @Test
    public void commandsAndAnswersCrossTheSocket() throws Exception {
        Application app = FactoryLauncher.setUpHost();
        try (AtDaemon daemon = new AtDaemon(FactoryLauncher.USB_SOCKET_NAME)) {
            ServiceController<UsbFtClient> client =
                    Robolectric.buildService(UsbFtClient.class).create().startCommand(0, 1);
            daemon.accept();
            assertEquals("\r\n+LEDLAMPT:1,OK\r\n\r\nOK\r\n",
                    daemon.send("AT+LEDLAMPT=1,2", () -> OtherAppsHost.poll(app)));
            assertEquals("NA", daemon.send("AT+NOSUCH"));
            // Destroyed while the daemon is still open, before try-with-resources closes it.
            client.destroy();
        }
    }

    @Test
    public void aStartAfterTheDaemonClosedConnectsAgainAndAnswers() throws Exception {
        FactoryLauncher.setUpHost();
        // Created before any daemon exists, and only started once the first daemon is listening.
        ServiceController<UsbFtClient> client =
                Robolectric.buildService(UsbFtClient.class).create();
        try (AtDaemon daemon = new AtDaemon(FactoryLauncher.USB_SOCKET_NAME)) {
            client.startCommand(0, 1);
            daemon.accept();
            assertEquals("NA", daemon.send("AT+NOSUCH"));
        }
        // Opened after the first daemon has closed, under the same name, so the client must
        // connect again.
        try (AtDaemon daemon = new AtDaemon(FactoryLauncher.USB_SOCKET_NAME)) {
            daemon.accept();
            // started again until the client, once its old thread has ended, connects
            assertEquals("NA", daemon.send("AT+NOSUCH", () -> client.startCommand(0, 2)));
            client.destroy();
        }
    }
}
