package com.cytera.barcode;

import android.content.Context;

import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BarcodeServer;

/** Starts the stand-in server on a free port of this machine and points the app's ip setting at it. */
public class ServerRule extends ExternalResource {
    public BarcodeServer server;
    private final String wsType;

    public ServerRule() {
        this("IIS");
    }

    public ServerRule(String wsType) {
        this.wsType = wsType;
    }

    @Override
    protected void before() throws Throwable {
        server = new BarcodeServer(0).start();
        Context app = RuntimeEnvironment.getApplication();
        DMLDBHelper.saveData("127.0.0.1:" + server.port(), "ip", app);
        DMLDBHelper.saveData(wsType, "wsType", app);
        HsApplication.sCustomerProjectServerIP = "";
    }

    @Override
    protected void after() {
        server.stop();
    }
}
