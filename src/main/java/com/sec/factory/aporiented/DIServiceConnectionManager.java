/*
 * Links this factory app to an AT-command service in another package through a pair of Messengers:
 * requests go out through one, and replies come back on the main thread through the other.
 * connectToDIAtCommandService binds to an explicit component. Once bound, the connection callback
 * wraps the binder as the outgoing Messenger and sends an init message. Every outgoing message
 * carries the incoming Messenger as replyTo. The incoming handler writes command responses to the
 * ResponseWriter and serves the peer's NV get and set requests. Before the binding completes, and
 * after it drops, each send overload logs a warning and returns false.
 */
package com.sec.factory.aporiented;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.NVAccessor;

public class DIServiceConnectionManager {
    public final static String CLASS_NAME = DIServiceConnectionManager.class.getSimpleName();

    // Message codes exchanged with DIAtCommandService
    public static final int WHAT_INIT_CMD = 1001;
    /**
     * send(String) uses this code for outbound requests; if the peer sends it inbound, the handler
     * only logs it as unsupported.
     */
    public static final int WHAT_REQUEST_CMD = 1002;

    /**
     * The peer sends these NV request codes, and the handler answers each with the matching
     * response code below, echoing the index and value.
     */
    public static final int WHAT_REQUEST_SET_NV = 1003;
    public static final int WHAT_REQUEST_GET_NV = 1004;

    /**
     * An inbound command result; its "command" string is passed to the ResponseWriter.
     */
    public static final int WHAT_RESPONSE_CMD = 1005;

    public static final int WHAT_RESPONSE_SET_NV = 1006;
    public static final int WHAT_RESPONSE_GET_NV = 1007;

    // FT Command
    public static final String KEY_STRING_COMMAND = "command";
    /**
     * The string send overload always sets this key to "uart".
     */
    public static final String KEY_STRING_TYPE = "type";

    // NV Command
    public static final String KEY_STRING_NV_INDEX = "nv_index";
    /**
     * The index and value travel as single bytes under these keys, so each is limited to the byte
     * range -128 to 127.
     */
    public static final String KEY_STRING_NV_VALUE = "nv_value";

    private Context mContext = null;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; both send overloads
     * test it to decide whether a message can go out.
     */
    private Messenger mOutgoingMessenger = null;
    /**
     * Set as replyTo on every outgoing message so the peer's answers reach mIncommingHandler.
     */
    private Messenger mIncomingMessenger;
    private Handler mIncommingHandler;
    private ResponseWriter mWriter = null;

    private static final int CMD_INDEX_BASE = 1000;

    public DIServiceConnectionManager(Context context, ResponseWriter writer) {
        mContext = context;
        mWriter = writer;

        // Bound to the main looper, so handleMessage runs on the main thread, including the NV
        // reads and writes.
        mIncommingHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                FtUtil.log_d(CLASS_NAME, "handleMessage", "get message from FtClient");
                Bundle bundle = msg.getData();
                int what = msg.what;

                // Both key pairs are read for every message, whatever its code. Bundle returns
                // null for an absent string and 0 for an absent byte, so an NV request without an
                // index works on index 0.
                String cmd = bundle.getString(KEY_STRING_COMMAND);
                String type = bundle.getString(KEY_STRING_TYPE);

                byte nvIndex = bundle.getByte(KEY_STRING_NV_INDEX);
                byte nvValue = bundle.getByte(KEY_STRING_NV_VALUE);

                FtUtil.log_i(CLASS_NAME, "handleMessage", "whar:" + what + ",  cmd: " + cmd + ", type: " + type);

                switch (what) {
                    case WHAT_REQUEST_CMD:
                        FtUtil.log_w(CLASS_NAME, "WHAT_REQUEST_CMD", "Not support request");
                        break;
                    case WHAT_RESPONSE_CMD:
                        if (mWriter.write(cmd)) {
                            FtUtil.log_i(CLASS_NAME, "WHAT_RESPONSE_CMD", "Success");
                        }
                        break;
                    case WHAT_REQUEST_SET_NV:
                        FtUtil.log_i(CLASS_NAME, "handleMessage", "WHAT_REQUEST_SET_NV,  nvIndex: " + nvIndex
                                + ", nvValue: " + nvValue);
                        // The write happens before the reply. The echo goes through send, which
                        // needs mOutgoingMessenger, so if the binding has dropped, the NV is still
                        // changed but no confirmation goes back.
                        NVAccessor.setNV(nvIndex, nvValue);
                        send(WHAT_RESPONSE_SET_NV, nvIndex, nvValue);
                        break;
                    case WHAT_REQUEST_GET_NV:
                        FtUtil.log_i(CLASS_NAME, "handleMessage", "WHAT_REQUEST_GET_NV,  nvIndex: " + nvIndex
                                + ", nvValue: " + nvValue);
                        // For a read, the incoming nvValue is only logged; the value from
                        // NVAccessor replaces it before the reply.
                        nvValue = NVAccessor.getNV(nvIndex);
                        send(WHAT_RESPONSE_GET_NV, nvIndex, nvValue);
                        break;
                    default:
                        FtUtil.log_w(CLASS_NAME, "get", "wrong message");
                        break;
                }
            }
        };

        mIncomingMessenger = new Messenger(mIncommingHandler);
    }

    public void connectToDIAtCommandService() {
        FtUtil.log_i(CLASS_NAME, "connectToDIAtCommandService");
        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the explicit intent reach the target package even
        // when it is in the stopped state, and BIND_AUTO_CREATE starts the service if it is not
        // running.
        intent.setClassName("com.samsung.dizoom", "com.samsung.dizoom.atservice.DIAtCommandService");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.bindService(intent, mDIAtCommandConnection, Context.BIND_AUTO_CREATE);
    }

    protected ServiceConnection mDIAtCommandConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            FtUtil.log_d(CLASS_NAME, "onServiceConnected", "* onServiceConnected()");
            // Request init cmd to DIAtCommandService
            mOutgoingMessenger = new Messenger(service);
            // The init message carries its own code as text, "1001", under the command key.
            send(WHAT_INIT_CMD, String.valueOf(WHAT_INIT_CMD));
        }

        public void onServiceDisconnected(ComponentName className) {
            FtUtil.log_d(CLASS_NAME, "onServiceDisconnected", "* onServiceDisconnected()");
            mOutgoingMessenger = null;
        }
    };

    /**
     * Sends a plain command string as a WHAT_REQUEST_CMD request.
     */
    public boolean send(String str) {
        return send(WHAT_REQUEST_CMD, str);
    }

    public boolean send(int what, String cmd) {
        FtUtil.log_d(CLASS_NAME, "send", "what:" + what + ", cmd:" + cmd);
        boolean result = false;

        // Messages can only go out while a binding exists; otherwise nothing is queued for later.
        if (mOutgoingMessenger != null) {
            Bundle req = new Bundle();
            req.putString(KEY_STRING_COMMAND, cmd);
            req.putString(KEY_STRING_TYPE, "uart");

            Message msg = new Message();
            msg.what = what;
            msg.setData(req);
            // Lets the peer reply to mIncomingMessenger instead of needing its own reference to
            // this client.
            msg.replyTo = mIncomingMessenger;

            try {
                mOutgoingMessenger.send(msg);
            } catch (RemoteException e) {
                FtUtil.log_e(e);
            }
            result = true;
        } else {
            FtUtil.log_w(CLASS_NAME, "send", "No connection with DIAtCommandService");
            result = false;
        }
        return result;
    }

    /**
     * The NV variant carries only the index and value keys, with no command or type, and is used
     * for the replies to the peer's NV requests.
     */
    public boolean send(int what, byte nvIndex, byte nvValue) {
        FtUtil.log_d(CLASS_NAME, "send", "what:" + what + ", nvIndex:" + nvIndex + ", nvValue:" + nvValue);
        boolean result = false;

        if (mOutgoingMessenger != null) {
            Bundle req = new Bundle();
            req.putByte(KEY_STRING_NV_INDEX, nvIndex);
            req.putByte(KEY_STRING_NV_VALUE, nvValue);

            Message msg = new Message();
            msg.what = what;
            msg.setData(req);
            msg.replyTo = mIncomingMessenger;

            try {
                mOutgoingMessenger.send(msg);
            } catch (RemoteException e) {
                FtUtil.log_e(e);
            }
            result = true;
        } else {
            FtUtil.log_w(CLASS_NAME, "send", "No connection with DIAtCommandService");
            result = false;
        }
        return result;
    }
}
