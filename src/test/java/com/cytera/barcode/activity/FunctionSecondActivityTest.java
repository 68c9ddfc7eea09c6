/*
 * Drives mode 2 through one long user flow on a Robolectric-run screen backed by the rule's
 * server. A scan is refused until a check bill is downloaded from the bill list dialog, and then
 * CB0001's three lines land in HsData.listDownData. A pallet and a default diff1 are set before a
 * barcode is scanned against the bill, and a barcode not on it is refused. The business menu lists
 * the lines still unchecked, and submitting from the data menu asks twice because not all lines
 * were scanned. After the upload the rows and the bill are cleared, and the server's open bills
 * are read back.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.HsData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Mode 2 (FunctionSecondActivity, menu CK01 "Check Goods"): scanning against a downloaded check bill. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSecondActivityTest {
    /**
     * Each test gets its own server, and the last step queries it directly through server.server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void downloadsABillChecksScansAgainstItListsTheRestAndWarnsBeforeSubmit() throws Exception {
        final FunctionSecondActivity screen = Ui.openFunction("2", FunctionSecondActivity.class);
        // Before any bill is downloaded the screen refuses every scan, even a pallet number, and
        // says why in the warning line.
        scanRefused(screen, "P300", screen.getString(R.string.not_down_check_barcode));

        menu(screen, R.id.btnFounctionData, 0);
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog bills = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog row joins source bill, bill number and line count; its 3 pcs matches the
        // three lines awaited next.
        assertEquals("SO-7788  CB0001  3 pcs", bills.getListView().getAdapter().getItem(0));
        shadowOf(bills).clickOnItem(0);
        Ui.waitFor(() -> HsData.listDownData.size() == 3);
        assertTrue(((TextView) screen.findViewById(R.id.tvFunTwoBillNoShow)).getText().toString().contains("CB0001"));
        // a second bill is refused while this one is held
        menu(screen, R.id.btnFounctionData, 0);
        // Data item 0 tapped again while a bill is held shows this message instead of the bill
        // list.
        Ui.waitFor(() -> screen.getString(R.string.already_down_validate_barcode_msg)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        Ui.scan(input(screen), "P300");
        Ui.waitFor(() -> pallet(screen).equals("P300"));
        // Item 7 of the data popup asks for a default diff1; the text typed into etInput becomes
        // the third field of each new row.
        menu(screen, R.id.btnFounctionData, 7); // default diff1
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etInput)).setText("Navy");
        FunctionScreen.ok();
        scan(screen, "A1001", 1);
        // With no default diff2 set, the fourth field is a single space; qty comes back as 10.0.
        assertEquals(Collections.singletonList("A1001:10.0:Navy: "), rows(screen));
        Ui.waitFor(() -> warning().equals("A1001: TS-100 Navy/M, qty 10 at A-01"));
        // A1004 is not among the bill's lines, so it is refused and no row is added.
        scanRefused(screen, "A1004", screen.getString(R.string.no_barcode_in_verification));

        menu(screen, R.id.btnFounctionBusiness, 5);
        Ui.waitFor(() -> screen.getString(R.string.no_validate_info).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog unchecked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Of the three bill lines, only A1001 was scanned, which leaves two unchecked, with A1002
        // listed first.
        assertEquals(2, unchecked.getListView().getCount());
        assertTrue(String.valueOf(unchecked.getListView().getAdapter().getItem(0)).contains("A1002"));

        menu(screen, R.id.btnFounctionData, 1);
        FunctionScreen.ok(); // submit?
        // The second prompt warns that not every line was scanned; its OK submits anyway.
        Ui.waitFor(() -> screen.getString(R.string.subimt_without_all_scan_msg)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        FunctionScreen.ok();
        // BSHOWCLEARDIALOGAFTERUPLOADOK 0: everything of CK01 is cleared, the bill too
        Ui.waitFor(() -> rows(screen).isEmpty() && HsData.listDownData.isEmpty() && warning().startsWith("Bill BC0002 saved"));
        String open = server.server.getJsonData("spceGetCheckBarcodeBillNoList", "sOperateType=CK01,sMacAddr=1,sUserNo=U01");
        // The server now reports CB0001 with an ICOUNT of 2, not the 3 pcs the bill list showed at
        // download.
        assertTrue(open, open.contains("\"SBILLNO\":\"CB0001\",\"SSOURCEBILLNO\":\"SO-7788\",\"ICOUNT\":\"2\""));
    }
}
