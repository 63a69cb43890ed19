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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: the AT daemon that feeds the app's client socket. It listens on the socket that
 * ShadowLocalSocket maps the app's socket name to (a client that reconnects is taken anew), writes
 * each command line and reads what the app writes back. Each answer goes to the command that it
 * names ("+NAME:", or an echo "AT+NAME"), the oldest of that name still waiting, so a late answer
 * stays with its own command; an answer that names none (NA) goes to the last command sent.
 */
public class AtDaemon implements AutoCloseable {
    private static final long ANSWER_TIMEOUT_MS = 5000;
    private static final long STEP_MS = 20;

    private final ServerSocketChannel mServer;
    private volatile SocketChannel mClient;
    private final List<Command> mCommands = new ArrayList<>();
    private String mBlankLines = "";
    private Command mAnswering;
    private long mLastHeard;

    /**
     * A command line sent, with what the app wrote for it and what the host noted meanwhile.
     */
    private static class Command {
        final String mLine;
        final List<String> mNames = new ArrayList<>();
        final StringBuilder mAnswer = new StringBuilder();
        final List<String> mNotes = new ArrayList<>();
        int mAnswers;

        Command(String line) {
            mLine = line;
            for (String command : line.split(";")) {
                mNames.add(nameOf(command));
            }
        }
    }

    public AtDaemon(String socketName) throws IOException {
        Path path = ShadowLocalSocket.socketPath(socketName);
        Files.deleteIfExists(path);
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(path));
    }

    /**
     * Takes the app's connections from now on, and keeps reading what the last one writes.
     */
    public void accept() {
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    read(mClient = mServer.accept());
                }
            } catch (IOException e) {
                // the daemon closed
            }
        }, "AtDaemon-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(SocketChannel client) {
        Thread reader = new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            try {
                while (client.read(buffer) >= 0) {
                    received(new String(buffer.array(), 0, buffer.position(), StandardCharsets.ISO_8859_1));
                    buffer.clear();
                }
            } catch (IOException e) {
                // the app closed its socket
            }
            if (mClient == client) {
                mClient = null;
            }
        }, "AtDaemon-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends one command line and gives all that the app wrote for it once each of its commands is
     * answered (an answer ends in "OK\r\n", or is "NA" or a bare "NOT_APPLICABLE") or the time is
     * up. The main looper runs meanwhile, its clock going with the real one, so that broadcasts,
     * delayed messages and replies from other apps reach the handlers; each of the pollers runs too.
     */
    public String send(String command, Runnable... pollers) {
        Command sent = new Command(command);
        long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
        while (mClient == null && System.currentTimeMillis() < end) {
            step(pollers);
        }
        synchronized (mCommands) {
            mCommands.add(sent);
            mLastHeard = System.currentTimeMillis();
        }
        SocketChannel client = mClient;
        try {
            if (client == null) {
                throw new IOException("nothing is connected to the daemon's socket");
            }
            client.write(ByteBuffer.wrap((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (IOException e) {
            note("not sent: " + e.getMessage());
            return "";
        }

        // One step more after the answer, so that what the command did shows under it.
        boolean answered = false;
        end = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
        while (!answered && System.currentTimeMillis() < end) {
            synchronized (mCommands) {
                answered = sent.mAnswers >= sent.mNames.size();
            }
            step(pollers);
        }
        synchronized (mCommands) {
            return sent.mAnswer.toString();
        }
    }

    /**
     * Waits for answers still to come, until each command has its answers or the app has written
     * nothing for quietMs.
     */
    public void waitForLateAnswers(long quietMs, Runnable... pollers) {
        while (true) {
            synchronized (mCommands) {
                if (mCommands.stream().allMatch(command -> command.mAnswers >= command.mNames.size())
                        || System.currentTimeMillis() - mLastHeard >= quietMs) {
                    return;
                }
            }
            step(pollers);
        }
    }

    /**
     * Notes what the host did under the last command sent (printed at once before any).
     */
    public void note(String text) {
        synchronized (mCommands) {
            if (mCommands.isEmpty()) {
                System.out.println(text);
            } else {
                mCommands.get(mCommands.size() - 1).mNotes.add(text);
            }
        }
    }

    /**
     * Prints each command line sent with all that the app wrote for it, and the host's notes.
     */
    public void print() {
        synchronized (mCommands) {
            for (Command command : mCommands) {
                System.out.println(command.mLine + " -> " + command.mAnswer.toString().replace("\r\n", "\\r\\n"));
                for (String note : command.mNotes) {
                    System.out.println("    " + note);
                }
            }
        }
    }

    /**
     * Runs the main looper for one step, its clock going with the real one, then each poller.
     */
    void step(Runnable... pollers) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        for (Runnable poller : pollers) {
            poller.run();
        }
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Splits what the app wrote into lines and gives each line to its command (what a read ends
     * with is a line too: "NA", and some answers, end without a line end). Blank lines go with the
     * line after them; a line that names no command, and an echo inside an answer (a dump's
     * command history), stays in the answer that it is part of (up to its "OK"), else goes to the
     * last command sent.
     */
    private void received(String text) {
        synchronized (mCommands) {
            mLastHeard = System.currentTimeMillis();
            String unread = text;
            while (!unread.isEmpty()) {
                if (unread.startsWith("NA")) {
                    mAnswering = answering(null);
                    credit("NA", true);
                    mAnswering = null;
                    unread = unread.substring(2);
                    continue;
                }
                int end = unread.indexOf("\r\n");
                String line = end < 0 ? unread : unread.substring(0, end);
                String lineEnd = end < 0 ? "" : "\r\n";
                unread = end < 0 ? "" : unread.substring(end + 2);
                if (line.isEmpty()) {
                    mBlankLines += lineEnd;
                    continue;
                }
                String name = line.startsWith("+") && line.contains(":") ? line.substring(1, line.indexOf(':'))
                        : line.startsWith("AT+") && mAnswering == null ? nameOf(line) : null;
                if (name == null && mAnswering == null && "OK".equals(line) && (mCommands.isEmpty()
                        || mCommands.get(mCommands.size() - 1).mAnswers >= mCommands.get(mCommands.size() - 1).mNames.size())) {
                    // An OK in no answer, with no command waiting (a bare OK answers KEY and
                    // TOUCH): the client tells that it is connected, as it was asked.
                    note("client ready -> OK");
                    mBlankLines = "";
                    continue;
                }
                if (name != null || mAnswering == null) {
                    mAnswering = answering(name);
                }
                // A bare NOT_APPLICABLE is the whole answer of a command that has no modem to go to.
                boolean last = "OK".equals(line) || "NOT_APPLICABLE".equals(line);
                credit(mBlankLines + line + lineEnd, last);
                mBlankLines = "";
                mAnswering = last ? null : mAnswering;
            }
        }
    }

    private void credit(String text, boolean answered) {
        if (mAnswering == null) {
            System.out.println("(before any command) -> " + text.replace("\r\n", "\\r\\n"));
            return;
        }
        mAnswering.mAnswer.append(text);
        if (answered) {
            mAnswering.mAnswers++;
        }
    }

    /**
     * The oldest command of that name still waiting for its answer, else the last of that name,
     * else the last command sent.
     */
    private Command answering(String name) {
        Command last = null;
        for (Command command : mCommands) {
            if (command.mNames.contains(name)) {
                if (command.mAnswers < command.mNames.size()) {
                    return command;
                }
                last = command;
            }
        }
        return last != null ? last : mCommands.isEmpty() ? null : mCommands.get(mCommands.size() - 1);
    }

    private static String nameOf(String command) {
        String name = command.trim().toUpperCase();
        name = name.startsWith("AT+") ? name.substring(3) : name;
        return name.split("[=?]")[0];
    }

    @Override
    public void close() throws IOException {
        SocketChannel client = mClient;
        if (client != null) {
            client.close();
        }
        mServer.close();
    }
}
