/*
 * Delivers text responses either as broadcast intents or as bytes on a local socket. The context
 * constructor sets up broadcast delivery, and the socket constructor wraps a connected socket's
 * output in an 8192-byte buffered data stream. While the writable flag is off, socket-bound
 * responses wait in a concurrent queue. When the flag turns on, or on the next write, they are
 * sent oldest first, ahead of the new response. A registered listener hears about every write call
 * that is not answered by broadcast.
 */
package com.sec.factory.aporiented;

import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;

import com.sec.factory.support.FtUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ResponseWriter {
    public static final String CLASS_NAME = "ResponseWriter";
    private ConcurrentLinkedQueue<String> mStringQueue;
    /**
     * Static, so it is shared by every ResponseWriter in the process: setWritable on one instance
     * changes queueing for all of them. It starts true.
     */
    private static boolean mWritable = true;
    /**
     * Stays null when the context constructor is used, when the socket was not connected, or when
     * getOutputStream failed; writeToSocket then logs and returns false.
     */
    private DataOutputStream out;
    private ResponseListener mResponseListener = null;
    private boolean mcalledDeviceCmd;
    private Context mContext;
    /**
     * When true and a context is present, write broadcasts the response instead of using the
     * socket, unless the device-command branch already took it.
     */
    public boolean mcalledBottomLayerCmd = false;

    public ResponseWriter(Context context, boolean isCalledDeviceCmd) {
        FtUtil.log_d(CLASS_NAME, "ResponseWriter", "Create ResponseWriter");
        mStringQueue = new ConcurrentLinkedQueue<>();
        mContext = context;
        mcalledDeviceCmd = isCalledDeviceCmd;
    }

    public ResponseWriter(LocalSocket sender) {
        FtUtil.log_d(CLASS_NAME, "ResponseWriter", "Create ResponseWriter");

        mStringQueue = new ConcurrentLinkedQueue<>();
        if (sender.isConnected()) {
            try {
                out = new DataOutputStream(new BufferedOutputStream(sender.getOutputStream(),
                        8192));
            } catch (IOException e) {
                FtUtil.log_e(e);
            }
        } else {
            FtUtil.log_i(CLASS_NAME, "ResponseWriter", "Socket is closed");
        }
    }

    public synchronized void setWritable(boolean writable) {
        FtUtil.log_d(CLASS_NAME, "ResponseWriter", "setWritable = " + writable);

        mWritable = writable;
        // A null response adds nothing, so this call only flushes what was queued while writing
        // was off.
        if (writable) {
            // Try to write queued response
            write(null);
        }
    }

    public synchronized boolean getWritable() {
        return mWritable;
    }

    public boolean getCalledBottomCmd() {
        return mcalledBottomLayerCmd;
    }

    public void setCalledBottomCmd(boolean the_by_taping) {
        mcalledBottomLayerCmd = the_by_taping;
    }

    /**
     * Routing order: device-command broadcast first, then bottom-layer broadcast if a context
     * exists, otherwise the socket or the queue. It returns true for a broadcast, the socket or
     * queue result for text, and false for null.
     */
    public synchronized boolean write(String resp) {
        if (mStringQueue == null) {
            FtUtil.log_e(CLASS_NAME, "ResponseWriter", "write - Queue is null");
            return false;
        }
        boolean bResult = false;

        if (resp != null) {
            if (mcalledDeviceCmd) {
                Intent cmd;
                cmd = new Intent("com.sec.factory.intent.action.DEVICE_CMD_RSP");
                cmd.putExtra("COMMAND", resp);
                mContext.sendBroadcast(cmd);
                return true;
            } else if (getCalledBottomCmd() && (null != mContext)) {
                Intent cmd;
                cmd = new Intent("com.sec.factory.intent.action.BOTTOM_LAYER_CMD_RSP");
                cmd.putExtra("COMMAND", resp);
                mContext.sendBroadcast(cmd);
                return true;
            } else if (resp.contains("NFCMTEST") || resp.contains("RESOFREQ")) {
                // CRLF is shown as ";" so a multi-line response stays on one log line; the text
                // actually sent is unchanged.
                FtUtil.log_d(CLASS_NAME, "write", FtUtil.setMspSeqMessage(3, "TX", resp.replace("\r\n", ";") + " (NFC_FT)"));
            } else {
                FtUtil.log_d(CLASS_NAME, "write", FtUtil.setMspSeqMessage(3, "TX", resp.replace("\r\n", ";")));
            }

            if (getWritable()) {
                // Older queued responses go out first so the socket receives them in the order
                // write was called.
                writeQueued();

                bResult = writeToSocket(resp);

            } else {
                // Add response to queue
                FtUtil.log_d(CLASS_NAME, "ResponseWriter", "write - need to queueing");
                bResult = mStringQueue.add(resp);
            }
        } else if (getWritable()) {
            writeQueued();
        }

        // The listener receives null for flush-only calls; the broadcast branches return before
        // this point and never notify it.
        if (mResponseListener != null) {
            mResponseListener.onResponse(resp);
        }

        return bResult;
    }

    /** Writes the queued responses, oldest first. */
    private void writeQueued() {
        while (!mStringQueue.isEmpty()) {
            FtUtil.log_d(CLASS_NAME, "ResponseWriter", "write - poll queue");
            // A polled entry whose socket write fails is dropped, not requeued.
            writeToSocket(mStringQueue.poll());
        }
    }

    /**
     * writeBytes sends only the low eight bits of each char, and the flush pushes every response
     * through the buffer at once.
     */
    public boolean writeToSocket(String resp) {
        try {
            if (out != null && resp != null) {
                out.writeBytes(resp);
                out.flush();
                return true;
            }
            FtUtil.log_i(CLASS_NAME, "write", "out is null");
        } catch (IOException e) {
            FtUtil.log_e(e);
        }
        return false;
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                FtUtil.log_e(e);
            }
            // After close, later writes log "out is null" and return false instead of touching the
            // closed stream.
            out = null;
        }
    }

    public void setResponseListener(ResponseListener lis) {
        mResponseListener = lis;
    }

    public interface ResponseListener {
        boolean onResponse(String resp);
    }
}
