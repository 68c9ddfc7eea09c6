/*
 * Robolectric tests for the mode-1 screen (menu IN01). They drive it through its widgets, keys and
 * menus, mostly with the FunctionScreen and Ui helpers. They then read the result back from the
 * visible rows, dialogs, started intents and the local tables. The first test walks the data
 * menu's items by position on one screen, so each step starts from the state the step before left.
 * The second covers row taps, clipboard copy and paste, title sorting, the F1/F2 hotkeys and the
 * search icon. Rows read as barcode:qty:diff1:diff2, with the newest scan first.
 */
package com.cytera.barcode.activity;

import static com.cytera.barcode.activity.FunctionScreen.input;
import static com.cytera.barcode.activity.FunctionScreen.pallet;
import static com.cytera.barcode.activity.FunctionScreen.newPallet;
import static com.cytera.barcode.activity.FunctionScreen.menu;
import static com.cytera.barcode.activity.FunctionScreen.rows;
import static com.cytera.barcode.activity.FunctionScreen.scan;
import static com.cytera.barcode.activity.FunctionScreen.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Mode 1 (menu IN01): the data menu's other items, F1/F2, search, and the rows' taps. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFirstActivityMenuTest {
    /**
     * JUnit applies this rule around every test method; the pallets, barcodes and server messages
     * that the assertions expect depend on it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Works only on the dialog opened last, so it must follow the menu item that asks for text; it
     * fills that dialog's etInput and confirms it.
     */
    private static void typeIntoDialog(String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etInput)).setText(text);
        FunctionScreen.ok();
    }

    /** The popup list with this id, if one is showing. */
    private static ListView popup(int listId) {
        // Checks every window root and keeps the last attached one that holds the list; returns
        // null when none does, which is how the F1 close is asserted.
        ListView list = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isAttachedToWindow() && root.findViewById(listId) != null) list = root.findViewById(listId);
        }
        return list;
    }

    /**
     * Data menu items by position: 1 help, 3 settings, 7 and 8 the default diffs, 4 clear local
     * data, 6 message display off, 5 close.
     */
    @Test
    public void dataMenuHelpsConfiguresSetsDefaultsClearsAllTogglesMessagesAndCloses() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        newPallet(screen, "P100");
        scan(screen, "A1001", 1);

        menu(screen, R.id.btnFounctionData, 1);
        // The help text takes the word Pallet for both of its format slots.
        assertEquals(String.format(screen.getString(R.string.function_one_help), "Pallet", "Pallet"), FunctionScreen.dialogMessage());
        menu(screen, R.id.btnFounctionData, 3);
        assertEquals(ConfigActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        final TextView default1 = screen.findViewById(R.id.tvFunctionDefaultSdiff1);
        // Item 7 asks for the first default diff; once it is set, the default label turns visible
        // and ends with Colour:Navy.
        menu(screen, R.id.btnFounctionData, 7);
        typeIntoDialog("Navy");
        Ui.waitFor(() -> default1.getVisibility() == View.VISIBLE && default1.getText().toString().endsWith("Colour:Navy"));
        menu(screen, R.id.btnFounctionData, 8);
        // With Navy and M as defaults, the next scan A1002 gets both diffs: its row reads
        // A1002:12.0:Navy:M, at position 0 as the newest row.
        typeIntoDialog("M");
        scan(screen, "A1002", 2);
        assertEquals("A1002:12.0:Navy:M", rows(screen).get(0));

        menu(screen, R.id.btnFounctionData, 4);
        FunctionScreen.ok(); // clear local data?
        // Clearing empties the rows, the pallet field and both local tables, and also hides the
        // default label set above.
        Ui.waitFor(() -> rows(screen).isEmpty() && pallet(screen).isEmpty());
        assertTrue(DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(screen), screen).isEmpty());
        assertTrue(DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(screen), screen).isEmpty());
        assertEquals(View.GONE, default1.getVisibility());

        // without the message display the scans are not sent to the server
        menu(screen, R.id.btnFounctionData, 6);
        assertFalse(HsData.isShowMsg);
        // The screen takes both entries here: the pallet opens and Z999 is scanned like a known
        // barcode.
        newPallet(screen, "P002"); // closed on the server
        scan(screen, "Z999", 1);

        menu(screen, R.id.btnFounctionData, 5);
        // Item 5 finishes the activity.
        assertTrue(screen.isFinishing());
    }

    /**
     * Rows start as A1001 then A1003, since A1001 was scanned last.
     */
    @Test
    public void rowsAreSelectedCopiedPastedAndSortedKeysOpenMenusSearchOpens() throws Exception {
        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        newPallet(screen, "P100");
        scan(screen, "A1003", 1);
        scan(screen, "A1001", 2);
        // The fragment keeps isSelectedList, one flag per row in display order.
        FunctionFragment fragment = (FunctionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.founctionLayout);

        // a tap selects the row and, with modeOneClickShowMsg on, shows its stored server message
        DMLDBHelper.saveData("true", "modeOneClickShowMsg", screen);
        // The warning is cleared first so that the next assertion can only pass from the tap's
        // message, which belongs to A1003 at position 1.
        FunctionFragment.tvShowWarning.setText("");
        ListView list = screen.findViewById(R.id.lvFunction);
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(false, true), fragment.isSelectedList);
        assertEquals("Fragile print, stack at most 5 high", warning());
        // a double tap copies the row's barcode; a double tap on the input pastes it
        list.performItemClick(null, 0, 0);
        // Two taps in a row on position 0 copy A1001 and also move the selection to it, as the
        // later check of isSelectedList shows.
        list.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        input(screen).performClick();
        input(screen).performClick();
        assertEquals("A1001", input(screen).getText().toString());
        // The pasted text is cleared so that the input is empty before the hotkey below.
        input(screen).setText("");

        // a tap on the title sorts by barcode
        assertEquals(Arrays.asList("A1001:10.0: : ", "A1003:8.0: : "), rows(screen));
        screen.findViewById(R.id.tvFunction).performClick();
        // The title tap reverses the two rows here: A1003 now comes before A1001.
        assertEquals(Arrays.asList("A1003:8.0: : ", "A1001:10.0: : "), rows(screen));
        // the selection moved with A1001; deleting it leaves A1003, also after sorting back
        assertEquals(Arrays.asList(false, true), fragment.isSelectedList);
        // ..3 asks twice before deleting the selected row; A1001 goes and only A1003 is left.
        Ui.scan(input(screen), "..3");
        FunctionScreen.ok(); // "delete the chosen barcode?"
        FunctionScreen.ok(); // "delete barcode?"
        Ui.waitFor(() -> rows(screen).equals(Arrays.asList("A1003:8.0: : ")));
        // Sorting a single row leaves it where it is.
        screen.findViewById(R.id.tvFunction).performClick();
        assertEquals(Arrays.asList("A1003:8.0: : "), rows(screen));

        // F1 opens the data menu, F1 on it closes it, then F2 opens the business menu
        input(screen).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1));
        // Runs the posted work so that the popup window exists before popup() scans the roots.
        ShadowLooper.idleMainLooper();
        ListView data = popup(R.id.lvPopupFounctionData);
        assertNotNull(data);
        // The data popup lists 9 items; the business popup below lists 6.
        assertEquals(9, data.getCount());
        ((View) data.getParent()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        // F1 sent as a key press to the popup's root closes it, so popup() then returns null.
        ShadowLooper.idleMainLooper();
        assertEquals(null, popup(R.id.lvPopupFounctionData));
        Thread.sleep(350);
        input(screen).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2));
        ShadowLooper.idleMainLooper();
        assertEquals(6, popup(R.id.lvPopupFounctionBusiness).getCount());

        screen.findViewById(R.id.imvSearch).performClick();
        // The search screen gets the current pallet number as last_activity_intent and the menu
        // record, whose STYPECODE is IN01.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(FunctionSixActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("P100", search.getStringExtra("last_activity_intent"));
        assertEquals("IN01", ((AppLocalMenu) search.getSerializableExtra("appLocalMenu")).STYPECODE);
    }
}
