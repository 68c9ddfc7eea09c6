/*
 * Robolectric tests drive the app's printing paths: a bill saved after a submit and later printed
 * from the print screen, a bill printed straight after a submit, a bill found by the online
 * search, picking a printer from Bluetooth discovery, and the dialogs shown when no bill is
 * selected, no printer is chosen, Bluetooth is off or the printer cannot be reached. Tests either
 * build screens directly or go through the helpers at the end, which open the menu, submit a bill
 * in mode 1, tap the print item of the "More" dialog and wait for dialogs by their text. What the
 * printer received is read back from BTCommunication's recorded sent data. Static printer state is
 * reset before every test, so no printer chosen in one test leaks into the next.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.gen.PrintInSQLiteDao;
import com.cytera.barcode.sqlitebean.PrintInSQLite;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PrintController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;

import sdk.nf.com.BTCommunication;
import sdk.nf.com.DeviceInfo;
import sdk.nf.com.M30_YT_CPCL;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The print item of the menu screen's config popup. */
    private static final int PRINT = 7;

    /**
     * Shared by all tests to look up strings, open the greenDAO session and send discovery
     * broadcasts.
     */
    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noPrinterYet() throws Exception {
        // the printer chosen, the controller built from it and what the printer got last only live
        // in static fields
        HsData.connectDeviceInfo = null;
        // The field is private, so it is cleared through reflection; passing null as the target
        // works only because it is static.
        java.lang.reflect.Field controller = PrintController.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, null);
        // After this, getSentData counts only what the current test sent, which the size
        // assertions depend on.
        BTCommunication.clearSentData();
        // Device shadow state, such as the socket closed in printerThatCannotBeReachedIsReported,
        // would otherwise carry into later tests.
        ShadowBluetoothDevice.reset();
    }

    @Test
    public void billSavedAfterSubmitIsListedAndPrinted() throws Exception {
        AlertDialog ask = submitBill();
        // Choosing "later" stores the bill in the local print table instead of printing it, which
        // the wait below sees as one row.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // later
        Ui.waitFor(() -> OtherUtil.getGreenDaoSession(app).getPrintInSQLiteDao().count() == 1);

        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, fromMenuConfig(PRINT)).setup().get();
        ListView list = (ListView) print.findViewById(R.id.lvPrint);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        // Selecting the row is required; with nothing selected, printing only shows
        // print_no_bill_error, as printingSavedBillsNeedsASelectionAndAPrinter checks.
        list.performItemClick(null, 0, 0);
        TextView bill = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvPrintItem);
        assertEquals("BC0002", bill.getText().toString());
        // The printer is chosen only now, just before printing; without it the print request ends
        // in printer_connect_error.
        HsData.connectDeviceInfo = new DeviceInfo("M30", "00:11:22:33:44:55", 1);
        printFromMore(print);
    }

    @Test
    public void billPrintedRightAfterSubmit() throws Exception {
        // Setting the printer before the submit lets the "now" answer print at once.
        HsData.connectDeviceInfo = new DeviceInfo("M30", "00:11:22:33:44:55", 1);
        submitBill().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // now
        Ui.waitFor(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one send is recorded, and the zero count below shows that a bill printed at once
        // is not also stored for later.
        assertEquals(1, BTCommunication.getSentData().size());
        assertEquals(0, OtherUtil.getGreenDaoSession(app).getPrintInSQLiteDao().count());
    }

    @Test
    public void billFoundOnlineIsPrinted() throws Exception {
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, fromMenuConfig(PRINT)).setup().get();
        // The title's extra button opens the "More" dialog; its item 2 starts the online search
        // screen, built below from that intent.
        print.findViewById(R.id.tvTitleExtra).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        PrintSearchOnlineActivity search = Robolectric.buildActivity(PrintSearchOnlineActivity.class,
                shadowOf(print).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.etPrintSearchOnlineSearch)).setText("bc0001");
        search.findViewById(R.id.btnPrintSearchOnlineSearch).performClick();
        ListView list = (ListView) search.findViewById(R.id.lvPrintSearchOnline);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        // The lower-case query "bc0001" still finds the bill, which is listed as "BC0001".
        assertEquals("BC0001", ((TextView) row.findViewById(R.id.tvPrintOnlineSearchItem)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.cbPrintOnlineSearchItem)).isChecked());
        HsData.connectDeviceInfo = new DeviceInfo("M30", "00:11:22:33:44:55", 1);
        printFromMore(search);
    }

    @Test
    public void printerPickedFromBondedDevicesFound() throws Exception {
        MenuAcitivity menu = Robolectric.buildActivity(MenuAcitivity.class, Ui.login("U01", "1234")).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.gvMeun);
        // The last grid item is the system config; item 1 of its dialog starts the printer setup
        // screen.
        grid.performItemClick(null, grid.getCount() - 1, 0); // system config
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent open = shadowOf(menu).getNextStartedActivity();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth has to be on before the screen is created, or it shows
        // bluetooth_not_open_error instead of starting discovery.
        shadowOf(bluetooth).setEnabled(true);
        PrinterConfigActivity config = Robolectric.buildActivity(PrinterConfigActivity.class, open).setup().get();
        assertTrue(bluetooth.isDiscovering());

        found(bluetooth, "00:11:22:33:44:55", "M30", true);
        found(bluetooth, "00:11:22:33:44:55", "M30", true);
        found(bluetooth, "66:77:88:99:AA:BB", "Phone", false);
        ListView list = (ListView) config.findViewById(R.id.lvPrinterConfig);
        // Two reports of the same bonded address and one of an unbonded phone leave a single row,
        // so duplicates are merged and unbonded devices are left out.
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row makes it the chosen printer, stored in HsData.connectDeviceInfo.
        list.performItemClick(null, 0, 0);
        assertEquals("00:11:22:33:44:55", HsData.connectDeviceInfo.GetAddress());

        // found again on the next visit, it is shown as the chosen one
        config = Robolectric.buildActivity(PrinterConfigActivity.class, open).setup().get();
        found(bluetooth, "00:11:22:33:44:55", "M30", true);
        list = (ListView) config.findViewById(R.id.lvPrinterConfig);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("M30", ((TextView) row.findViewById(R.id.tvPrinterConfigItemName)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.cbPrinterConfigItem)).isChecked());
    }

    @Test
    public void printingSavedBillsNeedsASelectionAndAPrinter() throws Exception {
        PrintInSQLiteDao saved = OtherUtil.getGreenDaoSession(app).getPrintInSQLiteDao();
        // Two saved rows for the same bill, one per user; fromMenuConfig logs in as U01, so only
        // the first should be listed.
        saved.insert(new PrintInSQLite(null, "IN01", "BC0001", "U01", new Date()));
        saved.insert(new PrintInSQLite(null, "IN01", "BC0001", "U02", new Date()));
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, fromMenuConfig(PRINT)).setup().get();
        ListView list = (ListView) print.findViewById(R.id.lvPrint);
        Ui.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount()); // only the user's own

        // Asked with no row selected, the screen refuses with print_no_bill_error.
        askToPrint(print);
        dialogSaying(app.getString(R.string.print_no_bill_error));
        list.performItemClick(null, 0, 0);
        // With a row selected but no printer chosen (cleared in noPrinterYet), the confirm leads
        // to printer_connect_error, and its positive button opens the printer setup.
        askToPrint(print);
        dialogSaying(app.getString(R.string.printer_connect_error)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent setup = shadowOf(print).getNextStartedActivity();
        assertEquals(PrinterConfigActivity.class.getName(), setup.getComponent().getClassName());

        // with Bluetooth off the printer setup only says so
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        Robolectric.buildActivity(PrinterConfigActivity.class, setup).setup();
        dialogSaying(app.getString(R.string.bluetooth_not_open_error));
        assertFalse(bluetooth.isDiscovering());
        // Neither error path sent anything to a printer.
        assertTrue(BTCommunication.getSentData().isEmpty());
    }

    @Test
    public void onlineSearchNeedsTextAndReplacesItsResults() throws Exception {
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, fromMenuConfig(PRINT)).setup().get();
        print.findViewById(R.id.tvTitleExtra).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        PrintSearchOnlineActivity search = Robolectric.buildActivity(PrintSearchOnlineActivity.class,
                shadowOf(print).getNextStartedActivity()).setup().get();
        EditText text = (EditText) search.findViewById(R.id.etPrintSearchOnlineSearch);
        ListView list = (ListView) search.findViewById(R.id.lvPrintSearchOnline);

        // Whitespace-only input counts as empty and is refused with no_content_input.
        text.setText("  ");
        search.findViewById(R.id.btnPrintSearchOnlineSearch).performClick();
        assertEquals(app.getString(R.string.no_content_input), ShadowToast.getTextOfLatestToast());
        // the parameters go as "k=v,k=v": after a comma, "BC=0001" would be sent as a parameter of its own
        text.setText("IN01,BC=0001");
        search.findViewById(R.id.btnPrintSearchOnlineSearch).performClick();
        assertEquals(app.getString(R.string.search_text_separator_error), ShadowToast.getTextOfLatestToast());
        // A plain bill number passes both checks and returns one row.
        text.setText("IN01");
        search.findViewById(R.id.btnPrintSearchOnlineSearch).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        // Measuring and laying out at a fixed 480 by 800 gives the list real rows, so the relayout
        // below exercises the adapter's row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        text.setText("nothing");
        search.findViewById(R.id.btnPrintSearchOnlineSearch).performClick();
        // moved before the reply (same size, so not measured again), the list is laid out anew and
        // must already know that its row is gone
        list.layout(0, 100, 480, 900);
        // The reply's toast includes the query text, which tells that the "nothing" search has
        // come back.
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("nothing"));
        assertEquals(0, list.getAdapter().getCount());

        // After the empty result no row is selected, so printing is refused.
        askToPrint(search);
        dialogSaying(app.getString(R.string.print_no_bill_error));
    }

    @Test
    public void printerThatCannotBeReachedIsReported() throws Exception {
        HsData.connectDeviceInfo = new DeviceInfo("M30", "00:11:22:33:44:55", 1);
        // Robolectric hands out one Bluetooth socket; closed, it refuses to connect, as a printer out of reach
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        submitBill().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // now
        // The failed connection ends in printer_connect_error, and nothing is recorded as sent.
        dialogSaying(app.getString(R.string.printer_connect_error));
        assertTrue(BTCommunication.getSentData().isEmpty());
    }

    @Test
    public void printerStatusWithoutALinkSaysDisconnected() throws Exception {
        M30_YT_CPCL printer = new M30_YT_CPCL();
        String[] status = new String[1]; // asked on a thread of its own, so a caller left waiting fails the test
        Thread asking = new Thread(() -> status[0] = printer.GetPrinterStatus(200, 50));
        // A daemon thread, so a call that never returns does not keep the test JVM alive.
        asking.setDaemon(true);
        asking.start();
        Ui.waitFor(() -> !asking.isAlive());
        assertEquals("printer is disconnect", status[0]);
    }

    @Test
    public void printerStatusWithoutAReplySaysDisconnected() throws Exception {
        // A link is selected and connected first, so the first status request gets a reply.
        BTCommunication link = new BTCommunication();
        link.SelectBtDevice("00:11:22:33:44:55");
        M30_YT_CPCL printer = new M30_YT_CPCL();
        printer.SetICommunication(link);
        assertTrue(link.Connect());
        // An empty string is what a ready printer reports.
        assertEquals("", printer.GetPrinterStatus(200, 50)); // ready
        link.Disconnect(); // no more replies
        assertEquals("printer is disconnect", printer.GetPrinterStatus(200, 50));
    }

    @Test
    public void graphicChunksDeclareTheRowsTheyHold() throws Exception {
        M30_YT_CPCL printer = new M30_YT_CPCL();
        // An empty 400 by 100 bitmap; with at most 40 rows a chunk, its 100 rows split into 40, 40
        // and 20.
        printer.DrawGraphic(0, 0, 400, 100, Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        // mCpclData is private, so the built command text is read through reflection.
        java.lang.reflect.Field data = M30_YT_CPCL.class.getDeclaredField("mCpclData");
        data.setAccessible(true);
        // 50 bytes a row, at most 40 rows a chunk: rows 0-39, 40-79 and the last 20 (command and pixel
        // strings are blank in this SDK copy)
        assertEquals("50 40 0 0 \r\n50 40 0 40 \r\n50 20 0 80 \r\n", data.get(printer));
    }

    /** Discovery reports a device, as the system broadcasts it. */
    private void found(BluetoothAdapter bluetooth, String address, String name, boolean bonded) {
        // getRemoteDevice returns a device whose shadow is changed here.
        BluetoothDevice device = bluetooth.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The name and bond state are set before the broadcast, because the setup screen reads
        // them when the device is reported.
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Delivers the broadcast to the screen's receiver before the caller checks the list.
        ShadowLooper.idleMainLooper();
    }

    /** Logs in, scans a pallet and a barcode in mode 1, submits with an operator; returns the print question. */
    private AlertDialog submitBill() throws Exception {
        // Mode 1's screen; its EditText takes every scan below.
        FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        EditText input = (EditText) screen.findViewById(R.id.etFunction);
        // Each scan is awaited before the next: first the pallet in HsData.listPallets, then the
        // barcode in HsData.listScanData.
        Ui.scan(input, "P001");
        Ui.waitFor(() -> HsData.listPallets.size() == 1);
        Ui.scan(input, "A1001");
        Ui.waitFor(() -> HsData.listScanData.size() == 1);
        // This scan brings up the operator dialog, found below by its title.
        Ui.scan(input, "..1");
        AlertDialog operators = dialogTitled(app.getString(R.string.choose_scaner));
        // The first operator is ticked and the dialog closed with its negative button, after which
        // the confirm_print question appears.
        shadowOf(operators).clickOnItem(0);
        operators.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return dialogSaying(app.getString(R.string.confirm_print));
    }

    /** Opens the menu screen and taps an item of its config popup; returns the intent it starts. */
    private Intent fromMenuConfig(int item) throws Exception {
        // Logged in as U01, the user whose saved rows the print screen lists.
        MenuAcitivity menu = Robolectric.buildActivity(MenuAcitivity.class, Ui.login("U01", "1234")).setup().get();
        menu.findViewById(R.id.btnMenuConfig).performClick();
        // The config popup is a PopupWindow, not a dialog, so its ListView is found through the
        // latest popup window.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lvPopupConfig);
        popup.performItemClick(null, item, item);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** "More" → print → OK, then waits until the printer was asked its status and the print is reported done. */
    private void printFromMore(Activity screen) throws Exception {
        // The printer must already be set in HsData.connectDeviceInfo, or the wait for the success
        // toast below never ends.
        askToPrint(screen);
        Ui.waitFor(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        // the page data never reaches the printer (M30_YT_CPCL's blank charset); the status request does
        assertEquals(1, BTCommunication.getSentData().size());
        assertEquals(0, BTCommunication.getSentData().get(0).length);
    }

    /** "More" → print → OK. */
    private void askToPrint(Activity screen) throws Exception {
        // Item 0 of the "More" dialog is print, which asks confirm_print before printing.
        screen.findViewById(R.id.tvTitleExtra).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        dialogSaying(app.getString(R.string.confirm_print)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog dialogSaying(String message) throws Exception {
        // String.valueOf turns a missing message into "null", so a dialog without a message never
        // matches; the check is repeated until the newest dialog shows the text.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog dialogTitled(String title) throws Exception {
        // Same wait as dialogSaying, matched on the dialog title instead of its message.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
