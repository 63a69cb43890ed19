/*
 * Connects the app's LocalSocket to a Unix domain socket file through one SocketChannel, whose
 * streams read and write that channel.
 */
package com.sec.factory.host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Android's LocalSocket under Robolectric, which can't create one. A socket name
 * maps to a Unix domain socket file in the folder that the system property factory.socket.dir
 * names, so no run touches /data or /dev; the AT daemon stand-in listens there.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    public static final String SOCKET_DIR = "factory.socket.dir";

    private SocketChannel mChannel;

    public static Path socketPath(String name) throws IOException {
        String dir = System.getProperty(SOCKET_DIR);
        if (dir == null) {
            dir = Files.createTempDirectory("at").toString();
            System.setProperty(SOCKET_DIR, dir);
        }
        return Paths.get(dir, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // Only the address's name is used, with each character outside letters, digits, dot,
        // underscore and hyphen made an underscore; Android's LocalSocket also goes by the
        // address's namespace.
        mChannel = SocketChannel.open(UnixDomainSocketAddress.of(socketPath(endpoint.getName())));
    }

    @Implementation
    protected boolean isConnected() {
        return mChannel != null && mChannel.isConnected();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return mChannel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    mChannel.write(buffer);
                }
            }
        };
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        if (mChannel != null) {
            mChannel.shutdownInput();
        }
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        if (mChannel != null) {
            mChannel.shutdownOutput();
        }
    }

    @Implementation
    protected void close() throws IOException {
        if (mChannel != null) {
            mChannel.close();
        }
    }
}
