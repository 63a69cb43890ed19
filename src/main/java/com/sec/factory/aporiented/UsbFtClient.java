/*
 * An Android service that connects as a client to a filesystem-namespace local socket, reads AT
 * command lines from it and answers through a ResponseWriter on the same socket. Each start
 * broadcasts "OK" if a thread is already active, and creates a ConnectionThread if the service
 * holds none. The thread retries the connection once a second and broadcasts "NG" if it gives up.
 * Once connected, it builds a fresh writer and parser, broadcasts "OK", and feeds each line to the
 * parser until the stream ends or fails. kill closes the socket and clears the service's thread
 * reference so a later start can create a new thread.
 */
package com.sec.factory.aporiented;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.IBinder;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UsbFtClient extends Service {
    public static final String CLASS_NAME = "UsbFtClient";
    /**
     * The only thread reference: kill sets it to null, and onStartCommand creates a thread only
     * when it is null.
     */
    private ConnectionThread connectionThread;

    public static final String ACTION_REQUEST_USB_CMD_CLIENT_START = "com.samsung.datadistributor.request_reconnect";
    public static final String ACTION_RESPONSE_USB_CMD_CLIENT_DONE = "com.samsung.datadistributor.response_reconnect";
    public static final String ACTION_DISCONNECT_USB_CMD_CLIENT = "com.samsung.datadistributor.disconnect";

    /**
     * Replaced, together with writer, each time a ConnectionThread connects.
     */
    public UsbAtParser parser;
    public ResponseWriter writer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FtUtil.log_d(CLASS_NAME, "onStartCommand", "...");

        // A finished thread is released so that a new one can connect.
        if (connectionThread != null && !connectionThread.isAlive()) {
            // kill clears connectionThread, so the null check below then starts a fresh thread.
            connectionThread.kill();
        }

        // A thread that is still running reports here; a new thread broadcasts its own "OK" or
        // "NG" once it connects or gives up.
        if (isRunningService()) {
            sendStartResponse("OK");
        }

        // One connection thread at a time, and later starts reuse it while it runs.
        if (connectionThread == null) {
            connectionThread = new ConnectionThread(this);
            connectionThread.start();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        FtUtil.log_d(CLASS_NAME, "onCreate", "Create UsbFtClient service");
        // A parse failure is only logged; the service still runs.
        if (!XMLDataStorage.instance().parseXML(this.getApplicationContext())) {
            FtUtil.log_i(CLASS_NAME, "onCreate", "UsbFtClient => XML data parsing was failed.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FtUtil.log_d(CLASS_NAME, "onDestroy", "UsbFtClient service");
        connectionThread.kill();
    }

    private boolean isRunningService() {
        // active is set true in the ConnectionThread constructor, so a thread still retrying its
        // connection also counts as running.
        return (connectionThread != null && !connectionThread.isInterrupted() && connectionThread.active);
    }

    private void sendStartResponse(String result) {
        FtUtil.log_w(CLASS_NAME, "sendStartResponse", "result = " + result);

        Intent respIntent = new Intent(ACTION_RESPONSE_USB_CMD_CLIENT_DONE);
        respIntent.putExtra("result", result);

        sendBroadcast(respIntent);
    }

    private class ConnectionThread extends Thread {
        public static final String USB_SOCKET_NAME = "/data/.socket_stream";

        private LocalSocket mLocalSocket;
        private LocalSocketAddress mLocalSocketAddress;
        public boolean active;
        private final Context mContext;
        private BufferedReader in;
        /**
         * Post-decrement with "< 0" lets values 80 down to 0 pass, so the thread gives up on the
         * 82nd failed attempt, after 81 one-second sleeps.
         */
        private int MAX_TIMEOUT = 80;

        public ConnectionThread(Context context) {
            mContext = context;
            active = true;

            mLocalSocket = new LocalSocket(LocalSocket.SOCKET_STREAM);
            mLocalSocketAddress = new LocalSocketAddress(USB_SOCKET_NAME,
                    LocalSocketAddress.Namespace.FILESYSTEM);
        }

        @Override
        public void run() {
            FtUtil.log_d(CLASS_NAME, "run", "ConnectionThread start");
            final LocalSocket socket = mLocalSocket;
            boolean result = false;

            while (!result) {
                try {
                    if (!socket.isConnected()) {
                        socket.connect(mLocalSocketAddress);
                        FtUtil.log_i(CLASS_NAME, "run", "Connect client socket");
                    }
                } catch (IOException e) {
                    // Connect errors are logged only when FtUtil.isFactoryBinary() is true;
                    // otherwise the retries are silent.
                    if (FtUtil.isFactoryBinary()) {
                        FtUtil.log_e(e);
                    }
                }

                if (socket.isConnected()) {
                    FtUtil.log_i(CLASS_NAME, "run", "Client socket connect success");
                    result = true;
                } else if (MAX_TIMEOUT-- < 0) {
                    FtUtil.log_w(CLASS_NAME, "run", "Connection accept failed");
                    sendStartResponse("NG");
                    return;
                }
                if (result == false) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        FtUtil.log_e(e);
                        return;
                    }
                } else {
                    break;
                }

            }

            if (result) {
                FtUtil.log_i(CLASS_NAME, "run", "Connected to AT Core");
                active = true;

                // Each connection gets a writer on this socket, and a parser whose handlers
                // answer through it.
                writer = new ResponseWriter(socket);
                parser = new UsbAtParser();
                parser.registerAllHandler(mContext, writer);

                String line;
                int cnt = 0;

                try {
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                } catch (IOException e) {
                    FtUtil.log_e(e);
                    result = false;
                    // Clearing active here makes the read loop below skip entirely.
                    active = false;
                }

                sendStartResponse("OK");

                while (active) {
                    try {
                        // readLine blocks until a full line arrives and returns null at end of
                        // stream.
                        line = in.readLine();
                        if (line != null) {
                            // The result is not used; unknown commands were already answered with
                            // "NA" by runCmd.
                            parser.process(line, writer);
                        } else {
                            cnt++;
                            FtUtil.log_i(CLASS_NAME, "run", "Garbage data incoming...");
                            // cnt is never reset, so the eleventh null over the connection's life
                            // ends the loop, not eleven in a row.
                            if (cnt > 10) {
                                FtUtil.log_i(CLASS_NAME, "run", "Stop UsbFtClient(Garbage data count=" + cnt + ")");
                                active = false;
                            }
                        }
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                        result = false;
                        active = false;
                    }
                }
            }

            FtUtil.log_d(CLASS_NAME, "killed thread", "connected value : " + result);
        }

        /**
         * Acts on the service's connectionThread field rather than on this object. Clearing active
         * ends the read loop after the current read returns.
         */
        public void kill() {
            active = false;
            connectionThread.interrupt();

            if (mLocalSocket != null) {
                try {
                    // mLocalSocket becomes null only if all three calls succeed; an IOException
                    // leaves the reference in place.
                    mLocalSocket.shutdownInput();
                    mLocalSocket.shutdownOutput();
                    mLocalSocket.close();
                    mLocalSocket = null;
                    FtUtil.log_i(CLASS_NAME, "kill", "Close client socket(sender)");
                } catch (IOException e) {
                    FtUtil.log_e(e);
                }
            }
            connectionThread = null;
            FtUtil.log_d(CLASS_NAME, "run", "Kill ConnectionThread done");
        }
    }
}
