/*
 * Binder interface through which FingerprintManager delivers FingerprintEvent objects. Stub is the
 * in-process side: it attaches itself under DESCRIPTOR, so asInterface finds it locally and hands
 * back the object itself. Any other binder is wrapped in Proxy, whose event delivery throws
 * RemoteException, which FingerprintManager.send treats as a failed send.
 */
package com.sec.factory.dummy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFingerprintClient extends IInterface {
    void onFingerprintEvent(FingerprintEvent evt) throws RemoteException;

    public static abstract class Stub extends Binder implements IFingerprintClient {
        private static final String DESCRIPTOR = "com.sec.factory.dummy.IFingerprintClient";

        /**
         * Wraps a remote binder. Events reach only clients in this process (Stub), so one for a
         * remote binder fails.
         */
        private static class Proxy implements IFingerprintClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onFingerprintEvent(FingerprintEvent evt) throws RemoteException {
                throw new RemoteException("no remote fingerprint client");
            }
        }

        public Stub() {
            // Without this, queryLocalInterface would return null and even clients in this process
            // would get a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFingerprintClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or a local one whose interface under this descriptor
            // is not an IFingerprintClient, gets a Proxy.
            if (iin == null || !(iin instanceof IFingerprintClient)) {
                return new Proxy(obj);
            }
            return (IFingerprintClient) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code goes to Binder's default handling; this one is answered by writing
            // DESCRIPTOR into reply.
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }
}
