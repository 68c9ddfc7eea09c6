/*
 * Robolectric tests for pallet handling on the mode-1 screen (menu IN01), driven through the
 * business menu, hotkey inputs, and the pallet list and remarks screens. twoPallets builds the
 * shared start: it closes P100 holding A1001 with business item 4, then opens P200 holding A1002.
 * Each test checks both the visible rows and totals and the local tables read through DMLDBHelper.
 * Results between activities are passed by hand with receiveResult.
 */
package com.cytera.barcode.activity;

import static com.cytera.barcode.activity.FunctionScreen.input;
import static com.cytera.barcode.activity.FunctionScreen.pallet;
import static com.cytera.barcode.activity.FunctionScreen.newPallet;
import static com.cytera.barcode.activity.FunctionScreen.menu;
import static com.cytera.barcode.activity.FunctionScreen.rows;
import static com.cytera.barcode.activity.FunctionScreen.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Mode 1 (menu IN01): deleting barcodes, clearing, adding, listing, switching and deleting pallets, pallet remarks. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFirstActivityPalletTest {
    /**
     * JUnit applies this rule around every test method; the pallet checks and remark captions
     * asserted here depend on it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Opens mode 1 with pallet P100 holding A1001 and the current pallet P200 holding A1002. */
    private static FunctionFirstActivity twoPallets() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        newPallet(screen, "P100");
        scan(screen, "A1001", 1);
        // Business item 4 ends the current pallet; waiting for the empty pallet field makes sure
        // P200 starts a new pallet rather than adding to P100.
        menu(screen, R.id.btnFounctionBusiness, 4);
        Ui.waitFor(() -> pallet(screen).isEmpty());
        newPallet(screen, "P200");
        scan(screen, "A1002", 1);
        return screen;
    }

    /**
     * Rows read newest first, so A1002 sits at position 0 and A1001 at position 1.
     */
    @Test
    public void barcodeIsDeletedPalletClearedAnotherAddedAndDeleted() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        newPallet(screen, "P100");
        scan(screen, "A1001", 1);
        scan(screen, "A1002", 2);

        ListView list = screen.findViewById(R.id.lvFunction);
        list.performItemClick(null, 1, 1); // selects A1001
        // ..3 deletes the selected row after two confirmations, leaving A1002 with qty 12.
        Ui.scan(input(screen), "..3");
        FunctionScreen.ok(); // "delete the chosen barcode?"
        FunctionScreen.ok(); // "delete barcode?"
        Ui.waitFor(() -> rows(screen).equals(Collections.singletonList("A1002:12.0: : ")));

        // Business item 1 clears the current pallet's scans after one confirmation, both in the
        // rows and in the local scan table.
        menu(screen, R.id.btnFounctionBusiness, 1);
        FunctionScreen.ok();
        assertTrue(rows(screen).isEmpty());
        assertTrue(DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(screen), screen).isEmpty());

        // ..9 empties the pallet field, as business item 4 does, so P200 is added as a second
        // pallet.
        Ui.scan(input(screen), "..9");
        Ui.waitFor(() -> pallet(screen).isEmpty());
        newPallet(screen, "P200");
        // ..6 asks delete_confirm for the current pallet, P200.
        Ui.scan(input(screen), "..6");
        Ui.waitFor(() -> FunctionScreen.dialogMessage().startsWith(screen.getString(R.string.delete_confirm)));
        FunctionScreen.ok();
        // the pallet left becomes the current one
        Ui.waitFor(() -> pallet(screen).equals("P100"));
        // P100 stays in the local pallet list even though its scan was cleared.
        List<AppLocalPalletList> pallets = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(screen), screen);
        assertEquals(1, pallets.size());
        assertEquals("P100", pallets.get(0).getsPalletsNo());
    }

    @Test
    public void clearingAPalletKeepsTheOtherPalletsScansAndLeavesNoRowSelected() throws Exception {
        // Position 0 is A1002, P200's only row, so a row is selected before clearing.
        final FunctionFirstActivity screen = twoPallets();
        ((ListView) screen.findViewById(R.id.lvFunction)).performItemClick(null, 0, 0);

        // Clearing P200 must leave P100 alone. The all-pallet total reads 10.0/1, which is A1001's
        // qty 10 over one scan, and A1001 is still refused with P100 named.
        menu(screen, R.id.btnFounctionBusiness, 1);
        FunctionScreen.ok();
        // P100's scan still counts and is still taken
        assertEquals("10.0/1", ((TextView) screen.findViewById(R.id.tvFunctionAllPalletData)).getText().toString());
        FunctionScreen.scanRefused(screen, "A1001", "P100");
        // with no row selected, the hotkey edits the newest scan
        scan(screen, "A1003", 1);
        // 1#Red sets diff1; with the selection gone it lands on A1003, the newest scan, giving
        // A1003:8.0:Red: .
        Ui.scan(input(screen), "1#Red");
        Ui.waitFor(() -> rows(screen).equals(Collections.singletonList("A1003:8.0:Red: ")));
    }

    @Test
    public void palletsAreListedSwitchedAndTheirRemarksEdited() throws Exception {
        final FunctionFirstActivity screen = twoPallets();

        // Business item 2 starts PalletsActivity for a result; that activity is built here from
        // the same intent, and its result is fed back by hand.
        menu(screen, R.id.btnFounctionBusiness, 2);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PalletsActivity.class.getName(), started.intent.getComponent().getClassName());
        final PalletsActivity pallets = Robolectric.buildActivity(PalletsActivity.class, started.intent).setup().get();
        final ListView list = pallets.findViewById(R.id.lvPallets);
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The two entries may come in either order, so the one whose palletList text starts with
        // P100:1 (pallet number and scan count) is picked.
        int p100 = ((Map<?, ?>) list.getAdapter().getItem(0)).get("palletList").toString().startsWith("P100:1") ? 0 : 1;
        list.performItemClick(null, p100, p100);
        Ui.waitFor(pallets::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pallets).getResultCode());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pallets).getResultIntent());
        // Choosing P100 makes it current, both on screen and as the stored current pallet for
        // IN01, with its row A1001.
        Ui.waitFor(() -> pallet(screen).equals("P100") && rows(screen).equals(Collections.singletonList("A1001:10.0: : ")));
        assertEquals("P100", DMLDBHelper.getCurrentPalletNo(screen, "IN01"));

        // Business item 5 opens the remarks editor for the current pallet, P100.
        menu(screen, R.id.btnFounctionBusiness, 5);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        EditPalletRemarksActivity remarks = Robolectric.buildActivity(EditPalletRemarksActivity.class, edit).setup().get();
        // captions of IN01 from the server
        assertEquals("Supplier", ((TextView) remarks.findViewById(R.id.tvPalletRemark1)).getText().toString());
        assertEquals("Remark", ((TextView) remarks.findViewById(R.id.tvPalletRemark5)).getText().toString());
        ((EditText) remarks.findViewById(R.id.etPalletRemark1)).setText("North Mill");
        ((EditText) remarks.findViewById(R.id.etPalletRemark3)).setText("DN-77");
        // The save button is found as the last child of the layout three levels above the first
        // remark field.
        LinearLayout root = (LinearLayout) remarks.findViewById(R.id.etPalletRemark1).getParent().getParent().getParent();
        ((Button) root.getChildAt(root.getChildCount() - 1)).performClick();
        // Remarks are stored as the pallet number and five fields joined by @. P100, North Mill,
        // empty, DN-77, empty, empty gives P100@North Mill@@DN-77@@.
        assertEquals(remarks.getString(R.string.save_success), FunctionScreen.dialogMessage());
        // sent as sPalletRemarksData on submit
        assertTrue(DMLDBHelper.getAllPalletRemarks("IN01", screen).contains("P100@North Mill@@DN-77@@"));
    }
}
