/*
 * Runs the app's web-service call path under Robolectric, with the server rule set up around every
 * test. Each test fetches JSON with NewWsUtil.getJsonDataAsync, parses it with
 * JSONEntity.GetWsData into a WsData, and checks what NewWsUtil.getErrorFromWs reports.
 * companies() is the shared success path. The Python test first saves "Python" under the wsType
 * key through DMLDBHelper.
 */
package com.cytera.barcode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cytera.barcode.Entity.Company;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's web-service path (WebServices, JSONEntity, NewWsUtil) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Checks getErrorFromWs twice, once on the raw JSON and once on the parsed WsData. An empty
     * string from it is what these tests take as success. It then checks that the first row came
     * back as a Company with a name.
     */
    private WsData companies() {
        String json = NewWsUtil.getJsonDataAsync(app, "spappCompanyList", "sUserNo=U01", null);
        assertEquals("", NewWsUtil.getErrorFromWs(app, json, null));
        WsData data = JSONEntity.GetWsData(json, Company.class.getName());
        assertEquals("", NewWsUtil.getErrorFromWs(data, app, true, null));
        assertNotNull(((Company) data.LISTWSDATA.get(0)).SCOMPANYNAME);
        return data;
    }

    @Test
    public void soapTransportParsesRowsIntoEntities() {
        companies();
    }

    @Test
    public void pythonTransportParsesRowsIntoEntities() {
        DMLDBHelper.saveData("Python", "wsType", app);
        assertFalse(companies().LISTWSDATA.isEmpty());
    }

    @Test
    public void failingStatusGivesTheServersMessage() {
        String json = NewWsUtil.getJsonDataAsync(app, "spappUserLogin", "sUserNo=U01,sPassword=wrong", null);
        WsData data = JSONEntity.GetWsData(json, WsData.class.getName());
        // For a failed login, the error reported should be exactly the server's SMESSAGE.
        assertEquals(data.SMESSAGE, NewWsUtil.getErrorFromWs(data, app, false, null));
        // Without this check, an empty message on both sides would pass the equality above.
        assertFalse(data.SMESSAGE.isEmpty());
    }
}
