/*
 * Runs one client thread per live service. The thread connects to the daemon's socket, builds a
 * ResponseWriter and an AtParser on it, then passes each line it reads to the parser until the
 * stream ends or the service is destroyed. onStartCommand starts the thread, and onDestroy stops
 * it through kill. The SEND_RESPONSE flag lives in a field that the thread reads only after it has
 * connected.
 */
package com.sec.factory.aporiented;

import android.app.Service;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.IBinder;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The factory client: connects to the AT daemon's socket, hands each command line to AtParser and
 * answers through ResponseWriter. With SEND_RESPONSE, the daemon that asked for the client is told
 * "OK" on the socket once it is connected.
 */
public class FtClient extends Service {
    public static final String CLASS_NAME = "FtClient";
    public static final String SOCKET_NAME = "factory";
    /**
     * The thread gives up when the connect that fails has a retry count of 80 or more. With the
     * one-second sleep between tries, that is 81 attempts over about 80 seconds.
     */
    private static final int CONNECT_RETRY = 80;

    /**
     * This is the only reference to the thread. A new thread is created only when this one is null
     * or has finished, so repeated starts share one connection.
     */
    private ClientThread mClientThread;
    private boolean mSendResponse;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        FtUtil.log_d(CLASS_NAME, "onCreate", "Create FtClient service");
        if (!XMLDataStorage.instance().parseXML(getApplicationContext())) {
            FtUtil.log_i(CLASS_NAME, "onCreate", "XML data parsing was failed.");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart may deliver a null intent, and that case counts as no SEND_RESPONSE.
        mSendResponse = intent != null && intent.getBooleanExtra("SEND_RESPONSE", false);
        FtUtil.log_d(CLASS_NAME, "onStartCommand", "SEND_RESPONSE : " + mSendResponse);
        if (mClientThread == null || !mClientThread.isAlive()) {
            mClientThread = new ClientThread();
            mClientThread.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed, which brings the
        // connection back.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FtUtil.log_d(CLASS_NAME, "onDestroy", "FtClient service");
        if (mClientThread != null) {
            // kill ends the read loop and closes the socket; the reference is then dropped so a
            // later start builds a fresh thread.
            mClientThread.kill();
            mClientThread = null;
        }
    }

    private class ClientThread extends Thread {
        private final LocalSocket mSocket = new LocalSocket(LocalSocket.SOCKET_STREAM);
        /**
         * This field is volatile because kill writes it from the main thread while run reads it in
         * both loops.
         */
        private volatile boolean mActive = true;

        @Override
        public void run() {
            // The socket name is looked up in the reserved namespace, where system daemons'
            // sockets live.
            LocalSocketAddress address = new LocalSocketAddress(SOCKET_NAME,
                    LocalSocketAddress.Namespace.RESERVED);
            for (int retry = 0; mActive && !mSocket.isConnected(); retry++) {
                try {
                    mSocket.connect(address);
                } catch (IOException e) {
                    if (retry >= CONNECT_RETRY) {
                        FtUtil.log_w(CLASS_NAME, "run", "Connection failed");
                        closeSocket();
                        return;
                    }
                    try {
                        // Waits a second before the next try. An interrupt during the wait ends
                        // the thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
            FtUtil.log_i(CLASS_NAME, "run", "Connected to AT Core");

            ResponseWriter writer = new ResponseWriter(mSocket);
            AtParser parser = new AtParser();
            // Handlers are registered before "OK" is written and before any line is read, so the
            // daemon's first command already finds its handler.
            parser.registerAllHandler(FtClient.this, writer);
            if (mSendResponse) {
                writer.write("OK\r\n");
            }

            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                String line;
                // readLine blocks, so kill has to close the input for this loop to see mActive go
                // false.
                while (mActive && (line = in.readLine()) != null) {
                    parser.process(line, writer);
                }
            } catch (IOException e) {
                FtUtil.log_e(e);
            }
            // The socket is closed on either path: end of stream or a read error.
            closeSocket();
            FtUtil.log_d(CLASS_NAME, "run", "ClientThread done");
        }

        private void closeSocket() {
            try {
                mSocket.close();
            } catch (IOException e) {
                FtUtil.log_e(e);
            }
        }

        void kill() {
            mActive = false;
            interrupt();
            try {
                // Shutting the input down first wakes the readLine blocked in run, and closing the
                // socket then frees it.
                mSocket.shutdownInput();
                mSocket.close();
            } catch (IOException e) {
                FtUtil.log_e(e);
            }
        }
    }
}
