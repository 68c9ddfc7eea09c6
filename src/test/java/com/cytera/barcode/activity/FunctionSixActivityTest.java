/*
 * Drives the mode 6 barcode search screen against the ServerRule's server and checks the grid it
 * builds from each answer. A typed scan or a camera result starts a search. The grid helper waits
 * until the table has a child, then walks the nested views down to the row containers. The texts
 * and assertGrid helpers turn cell views into strings. assertGrid checks the single-cell case
 * shown for a refusal or an empty result, where tapping the cell opens an alert with the full
 * message.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Mode 6: barcode search into the fixed-header grid, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSixActivityTest {
    /**
     * JUnit applies this rule around each test method, and the searches below are answered through
     * it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Waits for the grid and returns its cells, row by row (header row first). */
    static List<List<TextView>> grid(FunctionSixActivity six) throws Exception {
        final ViewGroup table = (ViewGroup) six.findViewById(R.id.functinSixTableLayout);
        // The table is only filled once the server answers, so this polls until it has a child
        // before the nested layers below are walked.
        Ui.waitFor(() -> table.getChildCount() > 0);
        // TableFixHeaders > HorizontalScrollView > rows
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Row 0 is the header, and each later row becomes a list of its cell views in column
        // order, so cells.get(r).get(c) is row r, column c.
        List<List<TextView>> cells = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            List<TextView> line = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) line.add((TextView) row.getChildAt(c));
            cells.add(line);
        }
        return cells;
    }

    /**
     * Keeps the order of the cells so a row can be compared directly with Arrays.asList of the
     * expected strings.
     */
    static List<String> texts(List<TextView> cells) {
        List<String> texts = new ArrayList<>();
        for (TextView cell : cells) texts.add(cell.getText().toString());
        return texts;
    }

    /** The grid holds one cell under the given caption; tapping it shows the full text. */
    static void assertGrid(FunctionSixActivity six, String caption, String message) throws Exception {
        List<List<TextView>> cells = grid(six);
        // Two rows: the caption header and one data row holding the message cell.
        assertEquals(2, cells.size());
        assertEquals(Arrays.asList(caption), texts(cells.get(0)));
        // The cell itself may not show the whole text, so the check reads the message of the alert
        // the click opens.
        cells.get(1).get(0).performClick();
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void typedSearchFillsTheGridUnderTheServersCaptions_nothingFoundShowsItsMessage() throws Exception {
        // Opened through the mode "6" menu entry, so the title is the menu's name; the second
        // test, with no menu, gets the string resource instead.
        FunctionSixActivity six = Ui.openFunction("6", FunctionSixActivity.class);
        assertEquals("Barcode Search", ((TextView) six.findViewById(R.id.tvTitleText)).getText().toString());
        EditText field = (EditText) six.findViewById(R.id.etFunctionSix);
        Ui.scan(field, "TS-200");
        List<List<TextView>> cells = grid(six);
        // Header plus the two barcodes the server returns for product TS-200, each row carrying
        // the eight captions' values.
        assertEquals(3, cells.size());
        assertEquals(Arrays.asList("Barcode", "Product", "Qty", "Colour", "Size", "Location", "Pallet", "Bill"), texts(cells.get(0)));
        // no pallet, no bill: their cells come as "Pallet||" and "Bill||"
        assertEquals(Arrays.asList("A1003", "TS-200", "8", "White", "M", "A-02", "", ""), texts(cells.get(1)));
        assertEquals("A1004", texts(cells.get(2)).get(0));
        // The field is emptied after each search so the next scan starts blank.
        assertEquals("", field.getText().toString());

        Ui.scan(field, "ZZ-999");
        // With no match, the server's single caption becomes the header and its message the only
        // cell.
        assertGrid(six, "Search", "No barcode matches 'ZZ-999'");

        // a comma in a value stays in the value
        Ui.scan(field, "ZZ,999");
        // The message echoes the whole input, so a split on the comma would show up as a shorter
        // barcode here.
        assertGrid(six, "Search", "No barcode matches 'ZZ,999'");
    }

    @Test
    public void opensWithoutAMenu_itsSearchGetsTheServersAnswer() throws Exception {
        // Built with no intent extras from a menu, so the title falls back to the search string
        // resource.
        FunctionSixActivity six = Robolectric.buildActivity(FunctionSixActivity.class).setup().get();
        assertEquals(six.getString(R.string.search), ((TextView) six.findViewById(R.id.tvTitleText)).getText().toString());
        Ui.scan((EditText) six.findViewById(R.id.etFunctionSix), "TS-200");
        // Without a menu entry the request carries an empty type code, which the server answers
        // with this refusal.
        assertGrid(six, "Search", "Unknown type code ''");
    }

    @Test
    public void cameraScanSearchesTheBarcode() throws Exception {
        FunctionSixActivity six = Ui.openFunction("6", FunctionSixActivity.class);
        // The scan icon starts the camera screen for a result instead of searching at once.
        six.findViewById(R.id.imvScanBarcodeUserAlum).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(six).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result below is delivered against this request code, so the screen must start the
        // scan with 107.
        assertEquals(107, scan.requestCode);
        // Hands back RESULT_OK with a barcode extra, as the scan screen would, and the activity
        // searches that barcode.
        shadowOf(six).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "A1005"));
        List<List<TextView>> cells = grid(six);
        // One matching barcode gives the header plus one row; the two empty cells at the end are
        // the missing pallet and bill.
        assertEquals(2, cells.size());
        assertEquals(Arrays.asList("A1005", "TS-300", "6", "Red", "S", "B-01", "", ""), texts(cells.get(1)));
    }
}
