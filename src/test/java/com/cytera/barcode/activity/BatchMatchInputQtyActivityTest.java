/*
 * Drives BatchMatchInputQtyActivity the way a user reaches it: open menu mode 5, scan a card on
 * BatchMatchMainActivity and tap its first lot. Each roll is scanned into the quantity field. The
 * row, the difference left on the card and the total are then read back as text, in the lot's own
 * unit first and the other unit second.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Mode 5 roll quantities: yards and metres converted by the lot's unit (1 yd = 0.9144 m). */
@RunWith(RobolectricTestRunner.class)
public class BatchMatchInputQtyActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Null until the first openLot call; JUnit makes a new test object for each test, so each test
     * starts from the menu.
     */
    private BatchMatchMainActivity main;

    private BatchMatchInputQtyActivity openLot(String card, int lots) throws Exception {
        // each card on the screen opened anew: a loaded card hides the card field until it is saved
        if (main == null) {
            main = Ui.openFunction("5", BatchMatchMainActivity.class);
        } else {
            // the screen left unregisters from the bus in its onDestroy
            EventBus.getDefault().unregister(main);
            // Rebuilt from the first screen's intent, so login and the menu are not walked again.
            main = Robolectric.buildActivity(BatchMatchMainActivity.class, main.getIntent()).setup().get();
        }
        Ui.scan((EditText) main.findViewById(R.id.etBatchMatchMain), card);
        final ListView list = (ListView) main.findViewById(R.id.lvBatchMatchMainSub);
        // lots is the number of lot rows the card should bring; the reply comes on a background
        // thread, so the looper runs until they show.
        Ui.waitFor(() -> list.getCount() == lots);
        list.performItemClick(null, 0, 0);
        // The quantity screen is built from the intent that the lot tap started.
        return Robolectric.buildActivity(BatchMatchInputQtyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String rowText(BatchMatchInputQtyActivity qty, int position) {
        ListView list = (ListView) qty.findViewById(R.id.lvBatchMatchQty);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvBatchQtyItem)).getText().toString();
    }

    private static String text(BatchMatchInputQtyActivity qty, int id) {
        return ((TextView) qty.findViewById(id)).getText().toString();
    }

    @Test
    public void metresAreShownInYards_yardsInMetres_removingARollTakesItBack() throws Exception {
        // lot in metres; the card's 120 is in metres too
        BatchMatchInputQtyActivity qty = openLot("CARD5002", 1);
        Ui.scan((EditText) qty.findViewById(R.id.etBatchMatchQty), "10");
        // 10 m / 0.9144 = 10.936 yd, shown to two places as 10.94.
        assertEquals("10.0米10.94码", rowText(qty, 0));
        // The card's 120 m less the 10 m entered leaves 110.0 m.
        assertEquals(qty.getString(R.string.batch_match_input_qty_differ) + "110.0米", text(qty, R.id.tvBatchMatchQtyDifference));
        // One roll has been entered, so the count reads 1.0 before the metres and yards.
        assertEquals(qty.getString(R.string.batch_match_input_qty_total_colon) + "1.0" + qty.getString(R.string.batch_match_input_qty_volume)
                + "10.0米10.94码", text(qty, R.id.tvBatchMatchQtyTotal));
        ((ListView) qty.findViewById(R.id.lvBatchMatchQty)).performItemClick(null, 0, 0);
        // The row is tapped first, so minus acts on that roll once the confirm dialog's OK is
        // pressed.
        qty.findViewById(R.id.btnBatchMatchQtyMinus).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) qty.findViewById(R.id.lvBatchMatchQty)).getCount());
        // With no rolls left, each figure of the total is back to zero.
        assertEquals(qty.getString(R.string.batch_match_input_qty_total_colon) + "0.0" + qty.getString(R.string.batch_match_input_qty_volume)
                + "0.0米0.0码", text(qty, R.id.tvBatchMatchQtyTotal));

        // lot in yards: the card's 300 m are 328.08 yd
        qty = openLot("CARD5001", 2);
        Ui.scan((EditText) qty.findViewById(R.id.etBatchMatchQty), "100");
        // 100 yd × 0.9144 = 91.44 m.
        assertEquals("100.0码91.44米", rowText(qty, 0));
        // 328.08 yd less the 100 yd entered.
        assertEquals(qty.getString(R.string.batch_match_input_qty_differ) + "228.08码", text(qty, R.id.tvBatchMatchQtyDifference));
    }
}
