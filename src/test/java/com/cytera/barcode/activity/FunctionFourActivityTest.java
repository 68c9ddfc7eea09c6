/*
 * Robolectric tests for the mode-4 picking screen (type PK01), driven as a user would: through the
 * order input, the more menu, list and table taps, and the screens it starts. Loading an order by
 * number fills the task list and the local functionFourTable. Barcodes then mark lines as picked,
 * hotkeys edit the selected line, and the more menu submits, clears, switches or deletes orders.
 * Most work completes later, so the helpers wait with Ui.waitFor on visible text or on the stored
 * rows. The four field holds the screen under test.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.FunctionFourBarcode;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.view.WarningDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Mode 4: pick orders against their task lists, from the menu as the user does. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFourActivityTest {
    /**
     * JUnit applies this rule around every test method; the orders, task lines and server messages
     * asserted here depend on it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The screen under test; open sets it, and reopen swaps in a new instance built from the same
     * intent.
     */
    private FunctionFourActivity four;

    private void open() throws Exception {
        four = Ui.openFunction("4", FunctionFourActivity.class);
        // Each test acts only after the restore, so that it does not run into it.
        restored();
    }

    /** Waits until the screen has restored the current order from the local tables (it then shows the counts). */
    private void restored() throws Exception {
        // The scanned-count caption stays empty until the screen has loaded its state, so any text
        // there marks the restore as done.
        Ui.waitFor(() -> !text(R.id.tvHasSacnQty).isEmpty());
    }

    private void scan(String text) {
        // Order numbers, barcodes and hotkey commands all go through this one input; what the
        // screen does with the text depends on its state.
        Ui.scan((EditText) four.findViewById(R.id.etFunctionFour), text);
    }

    private ListView list() {
        return (ListView) four.findViewById(R.id.lvFunctionFour);
    }

    private FunctionFourBarcode row(int i) {
        // The adapter holds the visible rows, so under a filter the index counts only the lines
        // shown.
        return (FunctionFourBarcode) list().getAdapter().getItem(i);
    }

    private String text(int id) {
        return ((TextView) four.findViewById(id)).getText().toString();
    }

    /** Types an order number and waits until its task list shows the given number of lines. */
    private void loadOrder(final String order, final int lines) throws Exception {
        scan(order);
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:" + order) && list().getAdapter().getCount() == lines);
    }

    /** Scans a barcode and waits until its local write has been made. */
    private void scanBarcode(final String barcode) throws Exception {
        scan(barcode);
        // Waiting on the stored BCHECKED flag means the call returns only once the database holds
        // the pick, not just the screen.
        Ui.waitFor(() -> checked(barcode));
    }

    private boolean checked(String barcode) {
        // The first stored row with that barcode decides; a barcode that is not stored counts as
        // not checked.
        for (FunctionFourBarcode b : stored()) {
            if (b.SBARCODE.equals(barcode)) return "true".equals(b.BCHECKED);
        }
        return false;
    }

    /** The local rows of mode 4 (type PK01) in functionFourTable, in the order they were stored. */
    private List<FunctionFourBarcode> stored() {
        // Indexes here follow storage order, which can differ from row(i) while a filter is on.
        return DMLDBHelper.queryFunctionFourBarcodeAll(OtherUtil.getDb(four), "PK01", four);
    }

    /** The message of the warning dialog shown last, or "" when the last dialog is another one. */
    private static String warning() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Other dialogs give "", so a comparison with an expected message fails until the warning
        // is the latest dialog.
        return d instanceof WarningDialog ? ((TextView) d.findViewById(R.id.tvWarning)).getText().toString() : "";
    }

    /** Leaves the screen (its onDestroy unregisters it from the bus) and opens it again from the same menu intent. */
    private void reopen() throws Exception {
        // The old screen is never destroyed here, so it is taken off the bus by hand; otherwise
        // two instances would get the same events.
        EventBus.getDefault().unregister(four);
        // The new instance restores the order from the local tables, as after a restart.
        four = Robolectric.buildActivity(FunctionFourActivity.class, four.getIntent()).setup().get();
        restored();
    }

    /** Taps the "more" icon and the menu item at that position. */
    private void more(int item) {
        // More menu positions as used here: 0 submit, 1 clear all, 2 help, 3 enter another order,
        // 4 order list, 5 delete the current order, 6 search, 7 set the first default diff.
        four.findViewById(R.id.imvFunctionFourMore).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, item, item);
        // Runs the work the item posted before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static void press(int button) {
        // Which button does what differs between dialogs, as the tests show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void setting(String key, String value) {
        // Settings are written with the application context, so they hold for whichever instance
        // of the screen is open.
        DMLDBHelper.saveData(value, key, RuntimeEnvironment.getApplication());
    }

    /**
     * The condition panel's values narrow which of several matching orders is loaded.
     */
    @Test
    public void conditionPanelValuesChooseTheOrders() throws Exception {
        open();
        final ListView conditions = (ListView) four.findViewById(R.id.lvMenuCondition);
        // The panel has three conditions: warehouse, ship-by date and customer.
        Ui.waitFor(() -> conditions.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, four.findViewById(R.id.lineMenuCondition).getVisibility());
        four.findViewById(R.id.tvSpread).performClick();
        // After tvSpread is tapped, the three condition rows are awaited as children before they
        // are read.
        Ui.waitFor(() -> conditions.getChildCount() == 3);
        // warehouse: a spinner starting on W1; ship by: today's date; customer: text
        assertEquals("Warehouse", ((TextView) conditions.getChildAt(0).findViewById(R.id.tvMenuCdCaption)).getText().toString());
        assertEquals(View.VISIBLE, conditions.getChildAt(1).findViewById(R.id.tvCondition).getVisibility());
        ((EditText) conditions.getChildAt(2).findViewById(R.id.etMenuCd)).setText("C2");
        // "SO100" matches three open orders; only SO1003 is in W1 for customer C2
        scan("SO100");
        // Only SO1003 passes the filters, so it is loaded at once with its 1 line and no choice
        // dialog.
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:SO1003") && list().getAdapter().getCount() == 1);

        // Item 3 readies the input for another order; the second warehouse then yields SO1002 with
        // 2 lines.
        more(3);
        ((Spinner) conditions.getChildAt(0).findViewById(R.id.spMenuCd)).setSelection(1);
        // Runs the posted work so that the spinner's choice takes effect before the next scan.
        ShadowLooper.idleMainLooper();
        scan("SO100");
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:SO1002") && list().getAdapter().getCount() == 2);
    }

    /**
     * A loaded order survives a reopen because its lines are held in the local table.
     */
    @Test
    public void orderNumberLoadsTaskListThatComesBackOnReopen() throws Exception {
        open();
        loadOrder("SO1001", 3);
        assertEquals("A1001", row(0).SBARCODE);
        // Lines come in not picked: BCHECKED holds the string false.
        assertEquals("false", row(0).BCHECKED);
        assertEquals(3, stored().size());
        // The not-scanned caption counts all 3 lines.
        assertTrue(text(R.id.tvNotSacnQty).contains(":3"));

        reopen();
        Ui.waitFor(() -> list().getAdapter().getCount() == 3);
        assertEquals("Order:SO1001", text(R.id.tvCurrentBilltNo));
        // tvSumPallet counts the orders held, here 1.
        assertTrue(text(R.id.tvSumPallet).endsWith(":1"));
        // the input now takes barcodes
        scanBarcode("A1002");
    }

    /**
     * Several matching orders are multi-selected, an unknown number is refused, and an order
     * already held is refused again.
     */
    @Test
    public void orderNumberSeveralMatchesRefusalAndDuplicate() throws Exception {
        open();
        scan("SO100");
        // SO100 matches three orders, so a list dialog with 3 entries appears.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);
        ListView choice = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Positions 0 and 2 are ticked (SO1001 and SO1003); after the positive button both load
        // together as Order:SO1001#SO1003, with 3 + 1 = 4 lines.
        choice.performItemClick(null, 0, 0);
        choice.performItemClick(null, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:SO1001#SO1003") && list().getAdapter().getCount() == 4);

        // Item 3 lets the input take an order number again.
        more(3);
        scan("SO9999");
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        // The refusal text names the number typed.
        assertEquals("No open order matches SO9999", warning());

        // The lower-case form of the held orders is still caught as a duplicate; the warning
        // echoes the text as typed after the word Order.
        scan("so1001#so1003");
        Ui.waitFor(() -> warning().equals("Orderso1001#so1003" + four.getString(R.string.function_four_exist_msg)));
    }

    /**
     * With is_function_four_msg_show on, a pick shows a message for the barcode, and the default
     * diff is filled into the picked line.
     */
    @Test
    public void scanMarksTaskWithDefaultDiffsAndShowsServerMessage() throws Exception {
        setting("is_function_four_msg_show", "true");
        open();
        loadOrder("SO1001", 3);
        // Item 7 asks for the first default diff; setting Gift makes the default caption visible.
        more(7);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etInput)).setText("Gift");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, four.findViewById(R.id.tvNowDefaultDiff1).getVisibility());

        scanBarcode("A1002");
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        // The message starts with the barcode and its item, and gives the order's remaining count.
        assertTrue(warning(), warning().startsWith("A1002: TS-100"));
        assertTrue(warning(), warning().contains("Order SO1001: 3 of 3 barcodes left to pick"));
        Ui.waitFor(() -> "Gift".equals(stored().get(1).SDIFF1));
        assertEquals("true", row(1).BCHECKED);
        assertEquals("Gift", row(1).SDIFF1);
        // A scan time is stored with the pick.
        assertFalse(stored().get(1).scanTime.isEmpty());
        assertTrue(text(R.id.tvHasSacnQty).contains(":1"));
        // The counts move to 1 picked and 2 left.
        assertTrue(text(R.id.tvNotSacnQty).contains(":2"));

        scan("A1002");
        // A second scan of a picked line is refused.
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_already_scan_msg)));
    }

    /**
     * After a pick, hotkeys change the selected line: 1#Red sets diff1, 2#XL sets diff2 and *4
     * sets the quantity.
     */
    @Test
    public void hotkeysEditTheSelectedTask() throws Exception {
        open();
        loadOrder("SO1001", 3);
        scanBarcode("A1001");
        scan("1#Red");
        scan("2#XL");
        scan("*4");
        // each edit is stored off the main thread, then shown on the row
        Ui.waitFor(() -> "Red".equals(row(0).SDIFF1) && "XL".equals(row(0).SDIFF2) && "4".equals(row(0).NQTY));
        // The row shows the quantity as typed (4), while the table stores it as 4.0.
        assertEquals("Red", stored().get(0).SDIFF1);
        assertEquals("XL", stored().get(0).SDIFF2);
        assertEquals("4.0", stored().get(0).NQTY);

        // tap the third line, then "*0": quantity 0 marks it scanned
        list().performItemClick(null, 2, 2);
        // *0 on the tapped line A1003 sets quantity 0 and still counts the line as picked, making
        // 2 picked.
        scan("*0");
        Ui.waitFor(() -> checked("A1003"));
        assertEquals("0.0", stored().get(2).NQTY);
        assertTrue(text(R.id.tvHasSacnQty).contains(":2"));

        // "..1" submits: A1002 is still to pick
        scan("..1");
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_barcode_not_all_scan)));
    }

    /**
     * tableMode swaps the list for a scrolling table, and beforeScanBarcodeAutoAlertDialog opens a
     * quantity dialog after each pick.
     */
    @Test
    public void filterAndTableMode() throws Exception {
        setting("tableMode", "true");
        setting("beforeScanBarcodeAutoAlertDialog", "true");
        open();
        final TableLayout table = (TableLayout) four.findViewById(R.id.tlFunctionFour);
        assertEquals(View.VISIBLE, four.findViewById(R.id.svFunctionFour).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        scan("SO1001");
        Ui.waitFor(() -> table.getChildCount() == 3);
        // Each table row is a TableRow whose child 1 shows the barcode.
        assertEquals("A1001", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
        scanBarcode("A1003");
        // the quantity dialog comes up after the scan
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A1003", ((TextView) edit.findViewById(R.id.tvBarcode)).getText().toString());
        // The negative button closes the dialog; the pick itself is already stored.
        press(DialogInterface.BUTTON_NEGATIVE);
        // Child 0 of a row is a layout that holds the picked checkbox; A1003 is the third row.
        assertTrue(((CheckBox) ((ViewGroup) ((TableRow) table.getChildAt(2)).getChildAt(0)).getChildAt(0)).isChecked());

        four.findViewById(R.id.rdFunctionFourHasScan).performClick();
        // The three radio buttons filter the table: picked only gives 1 row (A1003), not picked
        // gives 2, and all gives 3.
        assertEquals(1, table.getChildCount());
        assertEquals("A1003", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
        four.findViewById(R.id.rdFunctionFourNotScan).performClick();
        assertEquals(2, table.getChildCount());
        four.findViewById(R.id.rdFunctionFourAll).performClick();
        assertEquals(3, table.getChildCount());
        // showing scanned lines only, the dialog still comes up on the line just scanned
        four.findViewById(R.id.rdFunctionFourHasScan).performClick();
        scanBarcode("A1002");
        // With the picked-only filter on, the dialog still names A1002, the line just scanned,
        // which was hidden until then.
        assertEquals("A1002", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvBarcode)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        four.findViewById(R.id.rdFunctionFourAll).performClick();

        // the table of the restored order
        reopen();
        final TableLayout again = (TableLayout) four.findViewById(R.id.tlFunctionFour);
        // The reopened screen rebuilds the 3-row table from the local table.
        Ui.waitFor(() -> again.getChildCount() == 3);
    }

    /**
     * The same three filters work in list mode, where row(i) follows the filtered adapter.
     */
    @Test
    public void listFilter() throws Exception {
        open();
        loadOrder("SO1001", 3);
        scanBarcode("A1001");
        four.findViewById(R.id.rdFunctionFourHasScan).performClick();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("A1001", row(0).SBARCODE);
        four.findViewById(R.id.rdFunctionFourNotScan).performClick();
        assertEquals(2, list().getAdapter().getCount());
        // With A1001 picked, the first unpicked line is A1002.
        assertEquals("A1002", row(0).SBARCODE);
        four.findViewById(R.id.rdFunctionFourAll).performClick();
        assertEquals(3, list().getAdapter().getCount());
    }

    /**
     * A long press offers a menu: item 0 edits the line and item 1 opens its details.
     */
    @Test
    public void longPressEditsTaskOrOpensDetails() throws Exception {
        open();
        loadOrder("SO1001", 3);
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.etInputQty)).setText("7");
        ((EditText) edit.findViewById(R.id.etInputDiff1)).setText("Tee");
        press(DialogInterface.BUTTON_POSITIVE);
        // Quantity 7 shows as typed and is stored as 7.0; diff1 Tee is the same in both.
        Ui.waitFor(() -> "7".equals(row(1).NQTY) && "Tee".equals(row(1).SDIFF1));
        assertEquals("7.0", stored().get(1).NQTY);
        assertEquals("Tee", stored().get(1).SDIFF1);

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent dtl = Ui.nextStarted(four);
        assertEquals(FunctionFourDtlActivity.class.getName(), dtl.getComponent().getClassName());
        FunctionFourDtlActivity detail = Robolectric.buildActivity(FunctionFourDtlActivity.class, dtl).setup().get();
        final TableLayout table = (TableLayout) detail.findViewById(R.id.tlFunctionFourDtl);
        // The detail table has one line, for A1001.
        Ui.waitFor(() -> table.getChildCount() == 1);
        // columns by name: BARCODE, BILL, DESCRIPTION, ORDER, PICKED, QTY
        TableRow line = (TableRow) table.getChildAt(0);
        assertEquals("A1001", ((TextView) line.getChildAt(0)).getText().toString());
        assertEquals("SO1001", ((TextView) line.getChildAt(3)).getText().toString());
        // Column 3 holds the order and column 4 the picked flag, which is no for A1001.
        assertEquals("no", ((TextView) line.getChildAt(4)).getText().toString());
    }

    /**
     * A complete order is submitted with an operator and then removed from the screen and from the
     * local table.
     */
    @Test
    public void submitWithOperatorClearsTheOrder() throws Exception {
        open();
        loadOrder("SO1003", 1);
        scanBarcode("A1007");
        more(0);
        // Item 0 on a fully picked order shows the operator chooser with 3 entries.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // After operator 1 is chosen, the negative button of this dialog is the one that goes on
        // to the upload.
        press(DialogInterface.BUTTON_NEGATIVE);
        // A successful upload empties the local rows and leaves the caption as Order: with no
        // number.
        Ui.waitFor(() -> stored().isEmpty() && text(R.id.tvCurrentBilltNo).equals("Order:"));
        assertEquals(0, list().getAdapter().getCount());

        // the server has the order picked now
        scan("SO1003");
        // Loading SO1003 again now brings the already-picked refusal.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && warning().equals("Order SO1003 is already picked"));
    }

    /**
     * Submit rules: nothing picked, incomplete orders, and extra barcodes counting toward
     * completeness.
     */
    @Test
    public void completenessRules() throws Exception {
        open();
        loadOrder("SO1001", 3);
        more(0);
        // With no picks at all, submit gives the empty-barcode warning.
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_empty_barcode)));

        scanBarcode("A1001");
        scanBarcode("A1002");
        // not allowed to upload an incomplete order
        setting("modeFourNotCompleteScanCanUpload", "false");
        more(0);
        // With two of three lines picked, submit is refused while incomplete uploads are off.
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_barcode_not_all_scan)));

        // an extra barcode counts for a missing one only when extras are counted
        setting("modeFourAddOtherBarcode", "true");
        // modeFourAddOtherBarcode lets X9, which is not on the order, be added; that alone is not
        // enough.
        scanBarcode("X9");
        more(0);
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_barcode_not_all_scan)));
        setting("modeFourBeCountOtherBarcode", "true");
        // With modeFourBeCountOtherBarcode on, X9 stands in for the missing line: 3 picks for 3
        // lines, so the operator chooser appears.
        more(0);
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);

        // incomplete orders allowed: the operator chooser comes up at once
        setting("modeFourBeCountOtherBarcode", "false");
        setting("modeFourNotCompleteScanCanUpload", "true");
        // The recorded dialogs are reset so that the wait below cannot match the chooser already
        // opened.
        ShadowAlertDialog.reset();
        more(0);
        // With incomplete uploads allowed, the chooser appears even though only two of the three
        // order lines are picked.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);
    }

    /**
     * An unknown barcode is refused by default and appended as an extra line when
     * modeFourAddOtherBarcode is on.
     */
    @Test
    public void unknownBarcodeIsRefusedOrAddedBySetting() throws Exception {
        open();
        loadOrder("SO1001", 3);
        scan("ZZ1");
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_barcode_not_exist_msg)));
        assertEquals(3, list().getAdapter().getCount());

        setting("modeFourAddOtherBarcode", "true");
        scanBarcode("ZZ1");
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("ZZ1", row(3).SBARCODE);
        assertTrue(row(3).bOtherBarcode);
        assertEquals("0.0", row(3).NQTY);
        assertTrue(text(R.id.tvHasSacnQty).contains(":1"));
        // The extra counts as picked (1) but leaves the 3 order lines not picked (3).
        assertTrue(text(R.id.tvNotSacnQty).contains(":3"));

        // its details: the server knows it on no order
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Robolectric.buildActivity(FunctionFourDtlActivity.class, Ui.nextStarted(four)).setup();
        // The detail screen for ZZ1 reports through an alert that it is on no order.
        Ui.waitFor(() -> "Barcode ZZ1 is on no order".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /**
     * With two orders held, the order list switches between them, and deleting the current one
     * moves to the other.
     */
    @Test
    public void palletListPicksAnOrderAndDeleteMovesToTheNext() throws Exception {
        open();
        loadOrder("SO1001", 3);
        more(3);
        loadOrder("SO1002", 2);
        // Two orders are now held.
        assertTrue(text(R.id.tvSumPallet).endsWith(":2"));

        more(4);
        Intent intent = Ui.nextStarted(four);
        assertEquals(FunctionFourPalletActivity.class.getName(), intent.getComponent().getClassName());
        FunctionFourPalletActivity pallets = Robolectric.buildActivity(FunctionFourPalletActivity.class, intent).setup().get();
        final ListView lv = (ListView) pallets.findViewById(R.id.lvFunctionFourPalletList);
        Ui.waitFor(() -> lv.getAdapter().getCount() == 2);
        // Position 0 picks SO1001; the list screen finishes, and its result is passed back by
        // hand.
        lv.performItemClick(null, 0, 0);
        assertTrue(pallets.isFinishing());
        shadowOf(four).receiveResult(intent, shadowOf(pallets).getResultCode(), shadowOf(pallets).getResultIntent());
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:SO1001") && list().getAdapter().getCount() == 3);
        // a barcode of the order left is not on this one
        scan("A1004");
        // A1004 belongs to SO1002, so it is refused on SO1001, and A1001 stays unpicked.
        Ui.waitFor(() -> warning().equals(four.getString(R.string.function_four_barcode_not_exist_msg)));
        assertFalse(checked("A1001"));
        scanBarcode("A1003");

        more(5);
        // Item 5 with the positive button deletes SO1001. SO1002 becomes current with 2 lines, 2
        // stored rows and 1 order held.
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:SO1002") && list().getAdapter().getCount() == 2);
        assertEquals(2, stored().size());
        assertTrue(text(R.id.tvSumPallet).endsWith(":1"));
        // the line scanned on the deleted order is not the selected one here
        scan("1#Red");
        // 1#Red must not add a line, so the list still has 2.
        assertEquals(2, list().getAdapter().getCount());
    }

    /**
     * Clear all, help, search, and the camera scan of an order number.
     */
    @Test
    public void clearHelpSearchAndCamera() throws Exception {
        open();
        loadOrder("SO1001", 3);
        more(1);
        // Item 1 clears everything after the positive button: no stored rows, no order, and 0
        // orders held.
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor(() -> stored().isEmpty() && text(R.id.tvCurrentBilltNo).equals("Order:"));
        assertEquals(0, list().getAdapter().getCount());
        assertTrue(text(R.id.tvSumPallet).endsWith(":0"));

        more(2);
        assertEquals(four.getString(R.string.function_fouor_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The help dialog is closed with its negative button.
        press(DialogInterface.BUTTON_NEGATIVE);

        more(6);
        Intent search = Ui.nextStarted(four);
        assertEquals(FunctionSixActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the menu record with type code PK01.
        assertEquals("PK01", ((AppLocalMenu) search.getSerializableExtra("appLocalMenu")).STYPECODE);

        // camera scan of the order number
        View camera = four.findViewById(R.id.imvScanBarcodeUserAlum);
        assertEquals(View.VISIBLE, camera.getVisibility());
        // The camera icon starts ScanActivity; the barcode extra of its result is handled like a
        // typed order number, which loads SO1002.
        camera.performClick();
        Intent scan = Ui.nextStarted(four);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(four).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", "SO1002"));
        Ui.waitFor(() -> text(R.id.tvCurrentBilltNo).equals("Order:SO1002") && list().getAdapter().getCount() == 2);
    }
}
