/*
 * Opens mode 1 of FunctionFirstActivity, scans pallet P100 and then barcode A1001, and edits that
 * row: first through the long-press dialog, then through the scanned codes "1#", "2#" and "*",
 * which set diff1, diff2 and qty. A quantity the server refuses leaves both the row and the stored
 * AppLocalScanData unchanged, and the stored record is checked after the edits. Finally, turning
 * on beforeScanBarcodeAutoAlertDialog makes each new scan open the edit dialog.
 */
package com.cytera.barcode.activity;

import static com.cytera.barcode.activity.FunctionScreen.input;
import static com.cytera.barcode.activity.FunctionScreen.rows;
import static com.cytera.barcode.activity.FunctionScreen.scan;
import static com.cytera.barcode.activity.FunctionScreen.scanRefused;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalScanData;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mode 1 (menu IN01): editing qty, diff1 and diff2 of a scanned row, checked by spappCheckInputValid. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFirstActivityEditTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void rowIsEditedByLongPressAndHotkeysAsTheServerAllows() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        // The first scan fills the pallet number, and the barcode scans that follow are booked on
        // it.
        Ui.scan(input(screen), "P100");
        Ui.waitFor(() -> "P100".equals(((TextView) screen.findViewById(R.id.tvFunctionPalletNo)).getText().toString()));
        scan(screen, "A1001", 1);

        ListView list = screen.findViewById(R.id.lvFunction);
        // The long-click listener is called directly for row 0, which opens the edit dialog for
        // that row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A1001", ((TextView) edit.findViewById(R.id.tvBarcode)).getText().toString());
        // The dialog starts with the row's quantity of 10 from the scan.
        assertEquals("10", ((EditText) edit.findViewById(R.id.etInputQty)).getText().toString());
        ((EditText) edit.findViewById(R.id.etInputQty)).setText("7");
        ((EditText) edit.findViewById(R.id.etInputDiff1)).setText("Blue");
        ((EditText) edit.findViewById(R.id.etInputDiff2)).setText("XL");
        FunctionScreen.ok();
        // The row shows barcode, qty as a decimal, diff1 and diff2, joined by colons.
        Ui.waitFor(() -> rows(screen).get(0).equals("A1001:7.0:Blue:XL"));

        // "1#" followed by text replaces diff1 of the row and leaves the other fields as they
        // were.
        Ui.scan(input(screen), "1#Red");
        Ui.waitFor(() -> rows(screen).get(0).equals("A1001:7.0:Red:XL"));
        // "2#" sets diff2 in the same way.
        Ui.scan(input(screen), "2#L");
        Ui.waitFor(() -> rows(screen).get(0).equals("A1001:7.0:Red:L"));
        // "*" followed by a number sets the quantity.
        Ui.scan(input(screen), "*4");
        Ui.waitFor(() -> rows(screen).get(0).equals("A1001:4.0:Red:L"));
        // The server refuses a quantity of 0 with this message, and the row keeps 4.0.
        scanRefused(screen, "*0", "Qty must be a number above 0");
        assertEquals("A1001:4.0:Red:L", rows(screen).get(0));
        // The edits are saved to the local scan data, not only to the list.
        AppLocalScanData stored = DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(screen), screen).get(0);
        assertEquals(4.0, stored.nQty, 0);
        assertEquals("Red", stored.nDiff1);
        assertEquals("L", stored.nDiff2);

        // with beforeScanBarcodeAutoAlertDialog on, each new scan opens the edit dialog on its row
        DMLDBHelper.saveData("true", "beforeScanBarcodeAutoAlertDialog", screen);
        scan(screen, "A1002", 2);
        edit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A1002", ((TextView) edit.findViewById(R.id.tvBarcode)).getText().toString());
        assertEquals(true, edit.isShowing());
    }
}
