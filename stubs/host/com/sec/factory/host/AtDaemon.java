package com.sec.factory.host;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Host stand-in: the AT daemon that feeds the app's client socket. It listens on the socket that
 * ShadowLocalSocket maps the app's socket name to, writes each command line and reads the answer.
 */
public class AtDaemon implements AutoCloseable {
    private static final long ANSWER_TIMEOUT_MS = 5000;

    private final ServerSocketChannel mServer;
    private SocketChannel mClient;
    private final StringBuilder mReceived = new StringBuilder();

    public AtDaemon(String socketName) throws IOException {
        Path path = ShadowLocalSocket.socketPath(socketName);
        Files.deleteIfExists(path);
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(path));
    }

    /**
     * Waits for the app to connect, then keeps reading what it writes.
     */
    public void accept() throws IOException {
        mClient = mServer.accept();
        Thread reader = new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            try {
                while (mClient.read(buffer) >= 0) {
                    synchronized (mReceived) {
                        mReceived.append(new String(buffer.array(), 0, buffer.position(),
                                StandardCharsets.ISO_8859_1));
                    }
                    buffer.clear();
                }
            } catch (IOException e) {
                // the app closed its socket
            }
        }, "AtDaemon-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends one command line and gives all that the app wrote back until the answer is complete
     * (it ends in "OK\r\n" or "NA") or the time is up. The main looper runs meanwhile, so that
     * broadcasts and replies from other apps reach the handlers; each of the pollers runs too.
     */
    public String send(String command, Runnable... pollers) throws IOException {
        synchronized (mReceived) {
            mReceived.setLength(0);
        }
        mClient.write(ByteBuffer.wrap((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1)));

        long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Runnable poller : pollers) {
                poller.run();
            }
            synchronized (mReceived) {
                String text = mReceived.toString();
                if (text.endsWith("OK\r\n") || text.endsWith("NA")) {
                    return text;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (mReceived) {
            return mReceived.toString();
        }
    }

    @Override
    public void close() throws IOException {
        if (mClient != null) {
            mClient.close();
        }
        mServer.close();
    }
}
