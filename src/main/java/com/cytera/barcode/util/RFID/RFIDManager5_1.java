/*
 * Talks to a UHF reader through a separately installed Android service reached over AIDL.
 * bindService must come first: on connection the IUhfService proxy is stored and rfidListener is
 * registered, and after that startScan and stopScan write encoded Command frames to it. Bytes
 * coming back through onResponse are split by RespAndNotifyFactory into frames and dispatched to a
 * RespAndNotifyHandler. Only single polling results are acted on: the EPC is turned into a string
 * and passed to the OnRFIDInfoListener5_1 callback. release sends a stop and then unbinds.
 */
package com.cytera.barcode.util.RFID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.example.serialportuhf.aidl.IUhfListener;
import com.example.serialportuhf.aidl.IUhfService;
import com.cytera.barcode.util.uhf.protocol.Command;
import com.cytera.barcode.util.uhf.protocol.RespAndNotifyFactory;
import com.cytera.barcode.util.uhf.protocol.RespAndNotifyHandler;
import com.cytera.barcode.util.uhf.protocol.RespOrNotifyFrame;
import com.cytera.barcode.util.uhf.protocol.cmd.CmdPollingMulti;
import com.cytera.barcode.util.uhf.protocol.cmd.CmdPollingStop;
import com.cytera.barcode.util.uhf.protocol.resp.RespDeviceInfo;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingSingle;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingStop;
import com.cytera.barcode.util.uhf.protocol.utils.ConvertUtils;

public class RFIDManager5_1 {
    /**
     * Android calls these connection callbacks on the main thread.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            rfidService = IUhfService.Stub.asInterface(service);
            try {
                // Registering here is what lets onResponse receive data; without it, scan results
                // never arrive.
                rfidService.setListener(rfidListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // This runs after the hosting process has gone, so the call can fail; any
                // exception is printed, and the proxy is cleared regardless.
                rfidService.setListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rfidService = null;
        }
    };
    private IUhfService rfidService;
    private IUhfListener rfidListener = new IUhfListener.Stub() {
        @Override
        public void onPowerOn() throws RemoteException {

        }

        @Override
        public void onResponse(final byte[] response) throws RemoteException {
            // Each chunk of bytes goes to the one shared factory, which returns the frames it
            // recognises; the loop handles zero, one or many frames.
            for (RespOrNotifyFrame frame : rfidFactory.receive(response)) {
                frame.handleBy(new RespAndNotifyHandler() {
                    @Override
                    public void handle(RespPollingSingle respPollingSingle) {
                        // OBJECT is static, so this lock serialises EPC delivery across every
                        // RFIDManager5_1 instance.
                        synchronized (OBJECT) {
                            String rfid = ConvertUtils.integerToString(respPollingSingle.getEpc());
                            if (onRFIDInfoListener != null) {
                                onRFIDInfoListener.receiveRFIDInfo5_1(rfid);
                            }
                        }
                    }

                    // Stop and device-info replies are received but ignored.
                    @Override
                    public void handle(RespPollingStop respPollingStop) {

                    }

                    @Override
                    public void handle(RespDeviceInfo respDeviceInfo) {

                    }
                });
            }
        }

        @Override
        public void onPowerOff() throws RemoteException {

        }
    };
    private Context context;
    private RespAndNotifyFactory rfidFactory;
    private final static Object OBJECT = new Object();
    private OnRFIDInfoListener5_1 onRFIDInfoListener;

    /**
     * Only stores its arguments; nothing talks to the service until bindService is called.
     */
    public RFIDManager5_1(Context context, OnRFIDInfoListener5_1 onRFIDInfoListener) {
        this.context = context;
        rfidFactory = new RespAndNotifyFactory();
        this.onRFIDInfoListener = onRFIDInfoListener;
    }

    public void bindService() {
        Intent intent = new Intent();
        // The action and the package must both match the service app; setPackage makes the intent
        // explicit.
        intent.setAction("com.example.serialportuhf.aidl.IUhfService");
        intent.setPackage("com.example.serialportuhf");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Private, so callers end the session through release.
     */
    private void unBindService() {
        context.unbindService(connection);
    }

    public void startScan() {
        writeCmd(new CmdPollingMulti(10000));
    }

    public void stopScan() {
        writeCmd(new CmdPollingStop());
    }

    /**
     * The stop command is written before unbinding, so it still reaches the service while the
     * binding is live.
     */
    public void release() {
        stopScan();
        unBindService();
    }

    /**
     * Before onServiceConnected, or after a disconnect, rfidService is null; the resulting
     * NullPointerException is caught and printed, so the command is lost.
     */
    private void writeCmd(Command cmd) {
        if (cmd == null) {
            return;
        }
        try {
            rfidService.write(cmd.toBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnRFIDInfoListener5_1 {
        public void receiveRFIDInfo5_1(String info);
    }
}
