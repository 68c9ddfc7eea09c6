/*
 * Tests BatchMatchMainActivity, reached through the menu as mode 5, against the BarcodeServer that
 * ServerRule starts for each test. Scanning a card loads a header and lot rows. Rolls are entered
 * through BatchMatchInputQtyActivity, and its result is handed back by hand. Saving walks through
 * a chain of server message dialogs, each confirmed before the next appears. Query and the search
 * icon open other screens with the card number. Server calls run on background threads, so each
 * step waits on the main looper for their effect.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.BatchMainCardSubData;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.BarcodeServer;

/** Mode 5: store-out batch matching by card, from the menu, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BatchMatchMainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Null until the first scanCard call; JUnit builds a new test object, and so a new screen, for
     * each test.
     */
    private BatchMatchMainActivity main;

    private ListView lots() {
        return (ListView) main.findViewById(R.id.lvBatchMatchMainSub);
    }

    private void scanCard(String barcode) throws Exception {
        // Only the first scan goes through login and the menu; later scans reuse the open screen.
        main = main != null ? main : Ui.openFunction("5", BatchMatchMainActivity.class);
        Ui.scan((EditText) main.findViewById(R.id.etBatchMatchMain), barcode);
    }

    private String lotText(int position) {
        // A null convertView makes the adapter inflate a fresh row, so this reads the data whether
        // or not the list has laid out its children.
        View row = lots().getAdapter().getView(position, null, lots());
        return ((TextView) row.findViewById(R.id.tvListViewItem)).getText().toString();
    }

    /** Taps a lot, enters the rolls on the quantity screen, confirms and hands the result back. */
    private void enterRolls(int position, String... rolls) throws Exception {
        lots().performItemClick(null, position, position);
        // Peeked, not taken, so the same intent is still queued when the result is handed back
        // below.
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        BatchMatchInputQtyActivity qty = Robolectric.buildActivity(BatchMatchInputQtyActivity.class, open).setup().get();
        for (String roll : rolls) {
            ((EditText) qty.findViewById(R.id.etBatchMatchQty)).setText(roll);
            qty.findViewById(R.id.btnBatchMatchQtyPlus).performClick();
        }
        qty.findViewById(R.id.btnBatchMatchQtyOk).performClick();
        // Presses OK on the confirm dialog that the OK button raises.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(qty.isFinishing());
        // Robolectric delivers no result on its own: the started-for-result intent is taken, and
        // the quantity screen's result code and data are passed to the main screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(qty).getResultCode(), shadowOf(qty).getResultIntent());
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a server message dialog that is not the given one, and returns it. */
    private static AlertDialog nextMessage(final AlertDialog after) throws Exception {
        // Compared by identity, so any newer dialog means the next reply has arrived.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != after);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a call from the app waits at the stand-in, which the test holds (its calls are synchronized). */
    private static boolean waitingAtServer() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A request thread waiting for the monitor the test holds is BLOCKED, with a
            // BarcodeServer frame on its stack.
            if (thread.getKey().getState() != Thread.State.BLOCKED) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(BarcodeServer.class.getName())) return true;
            }
        }
        return false;
    }

    private static String warning() {
        // Warnings are read from the tvWarning view of the latest dialog, not from an AlertDialog
        // message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvWarning)).getText().toString();
    }

    @Test
    public void scanningACardShowsItsHeaderAndLots_anUnknownCardTheServersMessage() throws Exception {
        scanCard("CARD5001");
        // The lookup answers on a background thread, so the looper runs until both lots show.
        Ui.waitFor(() -> lots().getCount() == 2);
        TextView header = (TextView) main.findViewById(R.id.tvBatchMainCard);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Denim 12oz indigo for order SO-7788", header.getText().toString());
        // Once a card is loaded, the card input row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.batchMatchMainCardFirstLayout).getVisibility());
        // The first lot's row holds its lot number, 180 in yards and its location.
        assertTrue(lotText(0), lotText(0).startsWith("L2405-01") && lotText(0).contains("180码") && lotText(0).contains("F-01-02"));

        // the input row is hidden now; the scanner still types into the field. While the lookup
        // waits at the held stand-in, with the main thread not run since, the user touches the
        // screen (back to touch mode, the list lays out its rows): the list was told of any change
        assertEquals(2, lots().getChildCount());
        // Holding the server's monitor keeps the NOCARD lookup from answering until the touch-mode
        // change has run.
        synchronized (server.server) {
            EditText field = (EditText) main.findViewById(R.id.etBatchMatchMain);
            field.setText("NOCARD");
            // Unlike Ui.scan, only key-down is sent here and the main looper is not run.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            long end = System.currentTimeMillis() + 30000;
            // Polls for up to 30 s until the request thread is blocked inside the server.
            while (!waitingAtServer()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            lots().onTouchModeChanged(true);
        }
        // Leaving the synchronized block lets the reply through, and the unknown card empties the
        // list.
        Ui.waitFor(() -> lots().getCount() == 0);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvWarning) != null);
        assertEquals("Unknown card NOCARD", warning());
        // The card input row is shown again so that another card can be scanned.
        assertEquals(View.VISIBLE, main.findViewById(R.id.batchMatchMainCardFirstLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void lotRowsAre15dpOnADenseScreen() throws Exception {
        scanCard("CARD5001");
        Ui.waitFor(() -> lots().getCount() == 2);
        TextView row = (TextView) lots().getAdapter().getView(0, null, lots()).findViewById(R.id.tvListViewItem);
        assertEquals(2f, main.getResources().getDisplayMetrics().density, 0f);
        // xhdpi gives density 2, and 15 dp × 2 = 30 px of text size.
        assertEquals(30f, row.getTextSize(), 0.01f);
    }

    @Test
    public void rollsEnteredForALotComeBackIntoItsRow() throws Exception {
        scanCard("CARD5001");
        Ui.waitFor(() -> lots().getCount() == 2);
        enterRolls(1, "10", "20");
        BatchMainCardSubData lot = (BatchMainCardSubData) lots().getAdapter().getItem(1);
        // 10 + 20 = 30 in the lot's yards; 30 × 0.9144 = 27.432, kept as 27.43.
        assertEquals("30.0", lot.NOUTQTYM);
        assertEquals("27.43", lot.NOUTQTYYDS);
        // Two rolls were entered, stored as 2.0.
        assertEquals("2.0", lot.IOUTROLL);
        assertTrue(lotText(1), lotText(1).endsWith("30.0码\t\t27.43米"));
    }

    @Test
    public void savingAuditsAndPostsTheBill_eachMessageConfirmed_theServerReadsTheRollsOfEachLot() throws Exception {
        scanCard("CARD5001");
        Ui.waitFor(() -> lots().getCount() == 2);
        enterRolls(0, "10", "20");
        enterRolls(1, "12.5");

        // Save first asks for confirmation, and OK on that dialog sends the bill.
        main.findViewById(R.id.btnBatchMatchMainSave).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        clickOk(confirm);
        AlertDialog saved = nextMessage(confirm);
        // 3 rolls are 2 on lot 0 plus 1 on lot 1; 42.5 is 10 + 20 + 12.5.
        assertEquals("Store-out bill SO0002 saved: 3 rolls, 42.5码", shadowOf(saved).getMessage().toString());
        clickOk(saved);
        // By the time the saved message is confirmed, the lot list is already empty.
        assertEquals(0, lots().getCount());
        AlertDialog audited = nextMessage(saved);
        assertEquals("Store-out bill SO0002 audited, stock updated", shadowOf(audited).getMessage().toString());
        clickOk(audited);
        AlertDialog done = nextMessage(audited);
        // Of the card's 300 yd, 42.5 have now gone out.
        assertEquals("Card WO-5001: 42.5 of 300码 issued", shadowOf(done).getMessage().toString());
        clickOk(done);

        // sInputInfo "guid@2@30.0@10.0_20.0_@guid@1@12.5@12.5_" (last '@' dropped): the server
        // parsed it into one line per lot and took them out of stock
        String stock = server.server.getJsonData("spappmmStoreOutGetCardStockInfo", "iCompanyID=1,sCardNo=WO-5001,sUserID=U01");
        // Lot 0 showed 180 yd, and 180 − 30 = 150.
        assertTrue(stock, stock.contains("\"NSTOCKQTY\":\"150\"") && stock.contains("\"NSTOCKQTY\":\"137.5\""));
        String bills = server.server.getJsonData("spappmmStoreOutGetStoreBillInfo", "iCompanyID=1,sCardNo=WO-5001");
        // The card's store-out bills now include SO0002, marked as done.
        assertTrue(bills, bills.contains("SO0002") && bills.contains("done  3 rolls  42.5码"));
    }

    @Test
    public void savingWithoutRollsIsRefusedBeforeTheServer() throws Exception {
        scanCard("CARD5001");
        Ui.waitFor(() -> lots().getCount() == 2);
        main.findViewById(R.id.btnBatchMatchMainSave).performClick();
        // Presses OK on the save confirm; the warning below follows with no roll entered on either
        // lot.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        Ui.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvWarning) != null);
        assertEquals(main.getString(R.string.batch_match_main_save_after_input_fine_code), warning());
        // Both lots stay on the screen.
        assertEquals(2, lots().getCount());
    }

    @Test
    public void queryShowsTheCardsStoreOutBills() throws Exception {
        scanCard("CARD5002");
        Ui.waitFor(() -> lots().getCount() == 1);
        main.findViewById(R.id.btnBatchMatchMainQuery).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The query screen gets the card number WO-5002, not the scanned barcode.
        assertEquals("WO-5002", open.getStringExtra("batch_match_search_card"));
        final BatchMatchSearchActivity search = Robolectric.buildActivity(BatchMatchSearchActivity.class, open).setup().get();
        final TextView content = (TextView) search.findViewById(R.id.tvBatchMatchSearchContent);
        Ui.waitFor(() -> content.getText().length() > 0);
        // CARD5002's lot is in metres: one bill of one 25 m roll, so 25 of 120 m have been issued.
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("SO0001  2024-06-02 14:05:00  done  1 rolls  25米"));
        assertTrue(content.getText().toString().endsWith("Issued 25 of 120米"));

        // Enter on a field of spaces: nothing to search, and no loading dialog is left up
        Ui.scan((EditText) search.findViewById(R.id.etBatchMatchSearch), "  ");
        assertEquals(search.getString(R.string.batch_match_search_input_empty_msg), ShadowToast.getTextOfLatestToast());
        // Whichever dialog was created last is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSearchIconSearchesTheCardInModeSix() throws Exception {
        scanCard("CARD5001");
        Ui.waitFor(() -> lots().getCount() == 2);
        main.findViewById(R.id.imvBatvhMatchMainSixSearch).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FunctionSixActivity.class.getName(), open.getComponent().getClassName());
        // Mode six receives the card number WO-5001 under last_activity_intent.
        assertEquals("WO-5001", open.getStringExtra("last_activity_intent"));
        FunctionSixActivity six = Robolectric.buildActivity(FunctionSixActivity.class, open).setup().get();
        FunctionSixActivityTest.assertGrid(six, "Search", "No barcode matches 'WO-5001'");
    }
}
