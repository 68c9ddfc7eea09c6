package com.cytera.barcode;

import android.content.Context;

import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsApplication;
import com.cytera.barcode.util.HsData;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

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
        HsApplication.sHsServerIP = "http://127.0.0.1:" + server.port() + "/HSBarcodeAPPWS/AppWS.asmx";
        // what WelcomeActivity leaves for the screens behind it
        HsData.db = null;
        HsData.listPallets = new ArrayList<>();
        HsData.listScanData = new ArrayList<>();
        HsData.listDownData = new ArrayList<>();
        // the app's sounds (res/raw) play through MediaPlayer, which needs to know the media here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Override
    protected void after() {
        server.stop();
        // activities of this test stay subscribed to the default bus; the next test gets a new one
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
