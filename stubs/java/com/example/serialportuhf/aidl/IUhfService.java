/*
 * Stand-in for the AIDL interface IUhfService of the device's UHF reader service app
 * (com.example.serialportuhf), which is not to be had: the calls a client makes to that service,
 * written as an in-process binder interface. setListener registers the client's callbacks (null
 * clears them); write hands the reader one command frame.
 */
package com.example.serialportuhf.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUhfService extends IInterface {

    void setListener(IUhfListener listener) throws RemoteException;

    void write(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IUhfService {
        private static final String DESCRIPTOR = "com.example.serialportuhf.aidl.IUhfService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder of this process; a binder of another process (which would
         * need a transacting proxy) gives null.
         */
        public static IUhfService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUhfService ? (IUhfService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
