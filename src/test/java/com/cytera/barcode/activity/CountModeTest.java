/*
 * Opens counting mode 3 of FunctionFirstActivity through Ui.openFunction and drives it with the
 * FunctionScreen helpers: scanning, repeated scans that add to the quantity, a barcode length
 * check, submitting from the data menu, and clearing the pallet from the business menu. Results
 * are read from the list rows, formatted as "barcode:qty:diff1:diff2", from the warning text, and
 * from the scan data stored on the device.
 */
package com.cytera.barcode.activity;

import static com.cytera.barcode.activity.FunctionScreen.input;
import static com.cytera.barcode.activity.FunctionScreen.menu;
import static com.cytera.barcode.activity.FunctionScreen.rows;
import static com.cytera.barcode.activity.FunctionScreen.scan;
import static com.cytera.barcode.activity.FunctionScreen.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Mode 3 (FunctionFirstActivity counting, menu CT01 "Stock Count": pallet caption "hidden", barcode length 5). */
@RunWith(RobolectricTestRunner.class)
public class CountModeTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void countsRepeatsKeepsTheLengthRuleAndSubmitsWithoutConfirmThenClears() throws Exception {
        // The pallet caption of this menu is hidden, so the screen fills the pallet in by itself
        // and the test must wait for it before scanning.
        final FunctionFirstActivity screen = Ui.openFunction("3", FunctionFirstActivity.class);
        // the hidden caption takes the pallet "hidden" by itself
        Ui.waitFor(() -> "hidden".equals(((TextView) screen.findViewById(R.id.tvFunctionPalletNo)).getText().toString()));

        scan(screen, "A1001", 1);
        // The server's description of the barcode arrives asynchronously in the warning line.
        Ui.waitFor(() -> warning().equals("A1001: TS-100 Navy/M, qty 10 at A-01"));
        // A repeated barcode adds to its row instead of adding a row: 1.0 after the first scan,
        // 2.0 after the second.
        Ui.scan(input(screen), "A1001");
        Ui.waitFor(() -> rows(screen).get(0).equals("A1001:2.0: : "));
        assertEquals(1, rows(screen).size());

        // "A10011" has six characters where the length rule allows five, so a tip dialog refuses
        // it and the list keeps its single row.
        Ui.scan(input(screen), "A10011");
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(screen.getString(R.string.barcode_length_error), shadowOf(tip).getMessage().toString());
        assertEquals(1, rows(screen).size());

        // no confirm asked with showSureUploadData off; no operator for CT01; BSHOWCLEARDIALOGAFTERUPLOADOK 0 clears all
        DMLDBHelper.saveData("false", "showSureUploadData", screen);
        // Reset so the waits below do not see the length tip dialog.
        ShadowAlertDialog.reset();
        menu(screen, R.id.btnFounctionData, 0);
        // Submitting clears both the visible list and the shared HsData.listScanData.
        Ui.waitFor(() -> rows(screen).isEmpty() && HsData.listScanData.isEmpty());
        // The server's reply counts the one row and its quantity of 2.
        Ui.waitFor(() -> warning().startsWith("Bill BC0002 saved: 1 barcodes, qty 2"));
    }

    @Test
    public void clearingThePalletDeletesItsScansSoTheyAreNotSubmittedAgainAndCountAnew() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("3", FunctionFirstActivity.class);
        Ui.waitFor(() -> "hidden".equals(FunctionScreen.pallet(screen)));
        scan(screen, "A1001", 1);
        // Item 1 of the business menu clears the pallet once the confirmation is accepted.
        menu(screen, R.id.btnFounctionBusiness, 1);
        FunctionScreen.ok();
        assertTrue(rows(screen).isEmpty());
        // The stored scans are deleted too, not only the visible rows.
        assertTrue(DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(screen), screen).isEmpty());

        DMLDBHelper.saveData("false", "showSureUploadData", screen);
        menu(screen, R.id.btnFounctionData, 0);
        // A submit after the clear finds no barcodes and shows the empty warning, so nothing is
        // sent again.
        Ui.waitFor(() -> warning().equals(screen.getString(R.string.function_four_empty_barcode)));

        scan(screen, "A1001", 1);
        // A new scan of the same barcode starts again at 1.0.
        Ui.waitFor(() -> rows(screen).equals(Collections.singletonList("A1001:1.0: : ")));
    }
}
