/*
 * Stand-in for the AIDL interface IUhfListener of the device's UHF reader service app
 * (com.example.serialportuhf), which is not to be had: the callbacks that service makes to its
 * client, written as an in-process binder interface. The client's Stub gets the module's power
 * changes and the bytes it sends (reader frames, possibly several or part of one per call).
 */
package com.example.serialportuhf.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUhfListener extends IInterface {

    void onPowerOn() throws RemoteException;

    void onResponse(byte[] response) throws RemoteException;

    void onPowerOff() throws RemoteException;

    abstract class Stub extends Binder implements IUhfListener {
        private static final String DESCRIPTOR = "com.example.serialportuhf.aidl.IUhfListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The listener behind a binder of this process; a binder of another process (which would
         * need a transacting proxy) gives null.
         */
        public static IUhfListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUhfListener ? (IUhfListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
