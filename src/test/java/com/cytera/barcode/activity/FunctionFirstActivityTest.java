/*
 * Robolectric tests for the mode-1 screen (menu IN01) covering pallet entry, online barcode
 * checks, offline scanning and the submit flow. Each test opens the screen, enters a pallet
 * through the input and scans with the FunctionScreen helpers. It then checks the rows, pallet
 * totals, warning text, log file and the dialogs shown in turn. Pallet totals read as quantity
 * sum/scan count, and rows read as barcode:qty:diff1:diff2, newest first.
 */
package com.cytera.barcode.activity;

import static com.cytera.barcode.activity.FunctionScreen.input;
import static com.cytera.barcode.activity.FunctionScreen.pallet;
import static com.cytera.barcode.activity.FunctionScreen.menu;
import static com.cytera.barcode.activity.FunctionScreen.rows;
import static com.cytera.barcode.activity.FunctionScreen.scan;
import static com.cytera.barcode.activity.FunctionScreen.scanRefused;
import static com.cytera.barcode.activity.FunctionScreen.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.view.LoadProgressDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Mode 1 (FunctionFirstActivity, menu IN01 "Stock In"): pallets and barcode scans. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFirstActivityTest {
    /**
     * JUnit applies this rule around every test method; its server field also answers the print
     * query in the submit test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void palletNumberIsCheckedOnlineClosedRefusedSeveralChosenFrom() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        // The input hint asks for a pallet until one is set, then for a barcode.
        assertEquals("Please input Pallet", input(screen).getHint().toString());

        // A refused pallet leaves the pallet field empty.
        scanRefused(screen, "P002", "Pallet P002 is closed");
        assertEquals("", pallet(screen));

        // "P00" is part of the open pallets P001 and P004: the server offers both
        Ui.scan(input(screen), "P00");
        // A partial number that matches two open pallets brings up a choice list; item 1 is P004.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choose.getListView().getCount());
        shadowOf(choose).clickOnItem(1);
        Ui.waitFor(() -> pallet(screen).equals("P004"));
        assertEquals("Please input Barcode", input(screen).getHint().toString());
    }

    @Test
    public void scansAreCheckedOnlineStoredListedLoggedAndRefusedTwice() throws Exception {
        // External storage is marked mounted so that the scan log is written and can be read at
        // the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        Ui.scan(input(screen), "P100");
        Ui.waitFor(() -> pallet(screen).equals("P100"));

        scan(screen, "A1001", 1);
        scan(screen, "A1003", 2);
        // A1003 was scanned last, so it is listed first; the pallet total is 10 + 8 = 18.0 over 2
        // scans.
        assertEquals(Arrays.asList("A1003:8.0: : ", "A1001:10.0: : "), rows(screen));
        // The warning shows the message for A1003, the last scan.
        assertEquals("Fragile print, stack at most 5 high", warning());
        assertEquals("18.0/2", ((TextView) screen.findViewById(R.id.tvFunctionPalletData)).getText().toString());

        scanRefused(screen, "Z999", "Unknown barcode Z999");
        // The refused barcode adds no row.
        assertEquals(2, rows(screen).size());

        // a barcode is taken once per type code, whichever pallet holds it
        menu(screen, R.id.btnFounctionBusiness, 4);
        // Business item 4 ends P100; the empty pallet field shows that P200 will be a new pallet.
        Ui.waitFor(() -> pallet(screen).isEmpty());
        Ui.scan(input(screen), "P200");
        Ui.waitFor(() -> pallet(screen).equals("P200"));
        // A1001 is refused on P200 with a message naming P100, where it is held.
        scanRefused(screen, "A1001", "P100");
        assertEquals(0, rows(screen).size());

        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Hs_Barcode_Log/log.txt").toPath()), StandardCharsets.UTF_8);
        // Both accepted scans appear in the log as barcode-----IN01.
        assertTrue(log, log.contains("A1001-----IN01") && log.contains("A1003-----IN01"));
    }

    @Test
    public void offlinePalletsAndScansStayLocalWithTypedQtyAndDiffs() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        // With the default network inactive, the screen takes entries without the online checks,
        // so the closed pallet and the unknown barcode are accepted.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

        // the server would refuse the closed pallet P002 and the unknown barcode Z999
        Ui.scan(input(screen), "P002");
        Ui.waitFor(() -> pallet(screen).equals("P002"));
        scan(screen, "Z999", 1);
        // Pipe-separated input gives barcode, quantity and both diffs: A1002|3|Red|XL becomes the
        // row A1002:3.0:Red:XL, while Z999 with no quantity gets 0.0.
        scan(screen, "A1002|3|Red|XL", 2);
        assertEquals(Arrays.asList("A1002:3.0:Red:XL", "Z999:0.0: : "), rows(screen));
        // The pallet total is 3 + 0 = 3.0 over 2 rows.
        assertEquals("3.0/2", ((TextView) screen.findViewById(R.id.tvFunctionPalletData)).getText().toString());

        // with no network at all, submitting shows only a tip, without the loading dialog
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network info at all, data item 0 starts the submit after one
        // confirmation.
        menu(screen, R.id.btnFounctionData, 0);
        FunctionScreen.ok(); // "submit?"
        assertEquals(screen.getString(R.string.net_no_active), FunctionScreen.dialogMessage());
        // No loading dialog may be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof LoadProgressDialog && d.isShowing());
    }

    /**
     * Operators and a remark are chosen in one dialog before the upload; the print and clear
     * questions follow.
     */
    @Test
    public void submitAsksOperatorsRemarkByCameraAndOrderThenOffersClearAndPrint() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        Ui.scan(input(screen), "P100");
        Ui.waitFor(() -> pallet(screen).equals("P100"));
        scan(screen, "A1001", 1);

        menu(screen, R.id.btnFounctionData, 0);
        FunctionScreen.ok(); // "submit?" (showSureUploadData defaults to true)
        // IN01 needs the operators before the upload
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lineUploadSelectBillNo) != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lineUploadSelectBillNo).getVisibility() == View.VISIBLE);
        // The operator dialog lists 3 operators; position 1 is chosen.
        final AlertDialog operators = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, operators.getListView().getCount());
        operators.getListView().performItemClick(null, 1, 1); // Wang Fang

        // The camera icon starts a scan for a result with request code 109; that result is fed
        // back as a camera scan of Gate 7, which fills the remark field.
        operators.findViewById(R.id.imvRemarkUserAlum).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(109, camera.requestCode);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, FunctionScreen.cameraScan(camera.intent, "Gate 7"));
        assertEquals("Gate 7", ((EditText) operators.findViewById(R.id.etChoosePersonRemark)).getText().toString());
        FunctionScreen.ok(); // the remark's Enter asks "submit?"

        // The summary names bill BC0002, one barcode, qty 10 and the order.
        Ui.waitFor(() -> warning().startsWith("Bill BC0002 saved: 1 barcodes, qty 10 for order PO-2024-001"));
        // Asks the server for the print data of bill BC0002 under IN01; it must list Alice Chen
        // and Wang Fang together.
        String printed = server.server.getJsonData("spappPrintAfterSubmit", "str=IN01@BC0002,sUserNo=U01,sPhoneInfo=1,iCompanyId=1");
        assertTrue(printed, printed.contains("Alice Chen / Wang Fang"));
        // the bill number is handed on to printing (print now / later)
        assertEquals(screen.getString(R.string.confirm_print), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // BSHOWCLEARDIALOGAFTERUPLOADOK 1: asks before clearing everything
        String askClear = screen.getString(R.string.dialog_ok) + screen.getString(R.string.clear_local_data) + "？";
        // The clear question is not the latest dialog, so every shown dialog is searched for a
        // showing one whose message is dialog_ok, clear_local_data and a full-width question mark.
        // The last match wins, and clear stays null when none matches.
        AlertDialog clear = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && askClear.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) clear = (AlertDialog) d;
        }
        // Nothing is cleared until the question is answered, so the row is still there.
        assertEquals(1, rows(screen).size());
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming clears the rows and the pallet field.
        Ui.waitFor(() -> rows(screen).isEmpty() && pallet(screen).isEmpty());
    }
}
