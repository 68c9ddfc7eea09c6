package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.FunctionSevenBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenBoardEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletEntity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Mode 7: bill, board and product barcode scanning, with its bill, board and not-scanned lists. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSevenActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private FunctionSevenActivity seven;
    private EditText code;
    private Intent listIntent;
    private FunctionSevenPallentListActivity billList;

    /** Taps the menu button and the item at the position in the popup it opens. */
    private void menu(Activity screen, int button, int position) {
        screen.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lvFunctionSevenMenuItem);
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Presses OK on the confirmation the screen shows. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the warning dialog shown last. */
    private static String warning() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof WarningDialog) return ((TextView) shown.get(i).findViewById(R.id.tvWarning)).getText().toString();
        }
        return "";
    }

    private ExpandableListAdapter rows() {
        return ((ExpandableListView) seven.findViewById(R.id.functionSevenExpandListView)).getExpandableListAdapter();
    }

    private FunctionSevenBarcodeEntity row(int product, int i) {
        return (FunctionSevenBarcodeEntity) rows().getChild(product, i);
    }

    /** Taps (or long-presses) the scanned row. */
    private void tapRow(int product, int i, boolean longPress) {
        ExpandableListView list = (ExpandableListView) seven.findViewById(R.id.functionSevenExpandListView);
        View line = rows().getChildView(product, i, false, null, list).findViewById(R.id.lineFunctionSevenBarcode);
        if (longPress) line.performLongClick();
        else line.performClick();
    }

    /** Scans the text into the screen's input and waits until the screen has handled it. */
    private void scan(String text) throws Exception {
        Ui.scan(code, text);
        Ui.waitFor(() -> code.getText().length() == 0);
    }

    /** The stored scans, their columns joined by ':', rows sorted by barcode. */
    private String stored(String columns) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = OtherUtil.getDb(app).rawQuery("select " + columns + " from functionSevenBarcodeTable order by sBarcode", null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() == 0 ? "" : " ");
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : ":").append(c.getString(i));
            }
        }
        return sb.toString();
    }

    private String stored() {
        return stored("sBarcode, nQty, iStatus, sPalletNo");
    }

    /** The barcodes the server holds as uploaded for bill DN2024001. */
    private String uploaded() {
        return server.server.getJsonData("spappBarcodeSyncBillDataToDeviceForMode7", "sTypeCode=SH01,sBillNo=DN2024001");
    }

    /** Rows "barcode|product|qty|board|diff1&time" of bill DN2024001 reach the server from another upload. */
    private void uploadedElsewhere(String rows) {
        assertTrue(server.server.getJsonData("spappBarcodeUploadDataForMode7", "sTypeCode=SH01,sBillNo=DN2024001,sUserNo=U02,sDataList=" + rows).contains("uploaded"));
    }

    private static FunctionSevenPalletEntity bill(ListView bills, int i) {
        return (FunctionSevenPalletEntity) bills.getAdapter().getItem(i);
    }

    /** Taps the button of the row in the bill list (download, or choose once downloaded). */
    private static void tapBill(Activity list, int row) {
        ListView lv = (ListView) list.findViewById(R.id.lvSevenPalletNo);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.btnFunctionSevenPalletDownload).performClick();
    }

    /** Opens the bill list from the data menu item and returns it. */
    private FunctionSevenPallentListActivity billList(int item) throws Exception {
        // the list opened before has been left (its onDestroy unregisters it from the bus)
        if (billList != null) EventBus.getDefault().unregister(billList);
        menu(seven, R.id.dataHandle, item);
        listIntent = Ui.nextStarted(seven);
        billList = Robolectric.buildActivity(FunctionSevenPallentListActivity.class, listIntent).setup().get();
        return billList;
    }

    /** Chooses the bill at the row of the open list and hands the result back to the screen. */
    private void choose(final FunctionSevenPallentListActivity list, int row) throws Exception {
        tapBill(list, row);
        Ui.waitFor(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        final String billNo = shadowOf(list).getResultIntent().getStringExtra("sBillNo");
        shadowOf(seven).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Ui.waitFor(() -> text(seven, R.id.tvSevenNowPallet).endsWith(billNo));
    }

    /** Opens mode 7 from the menu, downloads bill DN2024001 with its barcodes and chooses it, and opens board B01. */
    private void openWithBill() throws Exception {
        seven = Ui.openFunction("7", FunctionSevenActivity.class);
        code = (EditText) seven.findViewById(R.id.etFunctionSeven);
        final FunctionSevenPallentListActivity list = billList(0);
        final ListView bills = (ListView) list.findViewById(R.id.lvSevenPalletNo);
        tapBill(list, 0);
        Ui.waitFor(() -> bill(bills, 0).isDownload);
        choose(list, 0);
        scan("B01");
        assertTrue(text(seven, R.id.tvSevenNowBoard).endsWith("B01"));
    }

    /** Scans R0001 and R0002 on a bill whose server side holds R0002 and R0004, then syncs. */
    private void syncedWithDifferences() throws Exception {
        openWithBill();
        scan("R0001");
        scan("R0002");
        uploadedElsewhere("R0002|FAB-01|30|B09|Roll 2&2024-06-01 10:00:00@R0004|FAB-02|30|B09|Roll 1&2024-06-01 10:01:00");
        menu(seven, R.id.dataHandle, 1);
        confirm();
        Ui.waitFor(() -> text(seven, R.id.tvSevenAllProduct).endsWith("2/3"));
    }

    @Test
    public void downloadsABillAndLoadsIt() throws Exception {
        seven = Ui.openFunction("7", FunctionSevenActivity.class);
        FunctionSevenPallentListActivity list = billList(0);
        final ListView bills = (ListView) list.findViewById(R.id.lvSevenPalletNo);
        assertEquals(2, bills.getAdapter().getCount());

        // a barcode lists the server's bills that hold it
        EditText search = (EditText) list.findViewById(R.id.etFunctionSevenBillNo);
        Ui.scan(search, "R0101");
        Ui.waitFor(() -> bills.getAdapter().getCount() == 1 && "DN2024002".equals(bill(bills, 0).SBILLNO));
        Ui.scan(search, "R0002");
        Ui.waitFor(() -> "DN2024001".equals(bill(bills, 0).SBILLNO));

        // the first tap downloads lines and offline barcodes, the second chooses the bill
        assertFalse(bill(bills, 0).isDownload);
        tapBill(list, 0);
        Ui.waitFor(() -> bill(bills, 0).isDownload);
        assertEquals(2, DMLDBHelper.queryPalletDetail(app, "DN2024001", "SH01").size());
        assertEquals(5, DMLDBHelper.queryPalletDetailAsPallet(app, "DN2024001", "SH01").size());
        choose(list, 0);

        assertEquals(2, rows().getGroupCount());
        assertTrue(text(seven, R.id.tvSevenAllQty).endsWith("0.0/150.0"));
    }

    @Test
    public void scansBoardThenBarcodesOnlineOrOfflineAndRestoresThemOnReopen() throws Exception {
        openWithBill();
        // online: the server checks the barcode against the bill
        scan("R0001");
        assertEquals("R0001", row(0, 0).SBARCODE);
        assertEquals("Roll 1", row(0, 0).SDIFF1);
        scan("R9999");
        assertTrue(warning().contains("not on bill DN2024001"));

        // offline: looked up in the downloaded barcodes, with the server gone
        DMLDBHelper.saveData("true", "modeSevenScanBarcodeToWen", app);
        server.server.stop();
        scan("R0004");
        assertEquals("R0004", row(1, 0).SBARCODE);
        scan("R7777");
        assertEquals(app.getString(R.string.no_data_in_local_error), warning());
        scan("R0001");
        assertEquals(app.getString(R.string.barcode_exist_msg), warning());
        assertEquals("R0001:30:0:B01 R0004:30:0:B01", stored());
        assertTrue(text(seven, R.id.tvSevenAllQty).endsWith("60.0/150.0"));

        // the last bill and board come back when the screen is left and opened again
        EventBus.getDefault().unregister(seven);
        seven = Robolectric.buildActivity(FunctionSevenActivity.class, seven.getIntent()).setup().get();
        Ui.waitFor(() -> text(seven, R.id.tvSevenNowPallet).endsWith("DN2024001"));
        assertTrue(text(seven, R.id.tvSevenNowBoard).endsWith("B01"));
        assertEquals("R0004", row(1, 0).SBARCODE);
        assertEquals(app.getString(R.string.barcode), text(seven, R.id.tvFunctionSevenTopLeft));
    }

    @Test
    public void overPlanSettingRejectsBarcodesPastThePlan() throws Exception {
        openWithBill();
        // FAB-01 plans 90 and FAB-02 60, in rolls of 30. With no setting there is no check.
        scan("R0001");
        tapRow(0, 0, false);
        Ui.waitFor(() -> "1".equals(row(0, 0).bChecked));
        scan(".100");
        scan("R0002");
        assertEquals(2, rows().getChildrenCount(0));

        // not allowed: nothing may take the product past its plan
        DMLDBHelper.saveData(app.getString(R.string.not_allow), "modeSevenScanBarcodeOverTop", app);
        scan("R0004");
        tapRow(1, 0, false);
        Ui.waitFor(() -> "1".equals(row(1, 0).bChecked));
        scan(".40");
        scan("R0005"); // 40 + 30 > 60
        assertEquals(app.getString(R.string.seven_barcode_qty_over_error), warning());
        assertEquals(1, rows().getChildrenCount(1));

        // allow one over only: refused once the scanned total is already past the plan
        DMLDBHelper.saveData(app.getString(R.string.allow_one_only), "modeSevenScanBarcodeOverTop", app);
        scan("R0005");
        assertEquals(2, rows().getChildrenCount(1));
        ShadowDialog.reset();
        scan("R0003"); // 130 > 90
        assertEquals(app.getString(R.string.seven_barcode_qty_over_error), warning());
        assertEquals(2, rows().getChildrenCount(0));
    }

    @Test
    public void syncMarksDifferencesWithTheServerWhichCanBeConfirmedOrRemoved() throws Exception {
        syncedWithDifferences();
        // scanned but not on the server: -1, first in its group; on the server but not scanned: 1
        assertEquals("R0001:30:-1:B01 R0002:30:0:B01 R0004:30:1:B01", stored());
        assertEquals("R0001", row(0, 0).SBARCODE);
        assertEquals("1", row(1, 0).STATUS);

        // scanning a marked barcode again asks to add it, or to remove it
        Ui.scan(code, "R0004");
        confirm();
        Ui.waitFor(() -> "0".equals(row(1, 0).STATUS));
        Ui.scan(code, "R0001");
        confirm();
        Ui.waitFor(() -> rows().getChildrenCount(0) == 1);
        assertEquals("R0002:30:0:B01 R0004:30:0:B01", stored());
    }

    @Test
    public void editsQtyAndDiffsOfARowByLongPressAndHotkeys() throws Exception {
        openWithBill();
        scan("R0001");
        tapRow(0, 0, true);
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.etInputQty)).setText("12");
        ((EditText) input.findViewById(R.id.etInputDiff1)).setText("Blue");
        ((EditText) input.findViewById(R.id.etInputDiff2)).setText("L3");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("R0001:12:Blue:L3", stored("sBarcode, nQty, sDiff1, sDiff2"));
        assertTrue(text(seven, R.id.tvSevenAllQty).endsWith("12.0/150.0"));

        // the long-pressed row stays selected: hot keys .qty, 1.diff1, 2.diff2 act on it
        scan(".25");
        scan("1.Red");
        scan("2.XL");
        assertEquals("R0001:25:Red:XL", stored("sBarcode, nQty, sDiff1, sDiff2"));
        assertTrue(text(seven, R.id.tvSevenAllQty).endsWith("25.0/150.0"));

        // a tap on the selected row clears the selection; a hot key then asks for a row
        tapRow(0, 0, false);
        Ui.waitFor(() -> "0".equals(row(0, 0).bChecked));
        Ui.scan(code, ".30");
        assertEquals(app.getString(R.string.function_seven_not_choose_barcode_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("R0001:25", stored("sBarcode, nQty"));
    }

    @Test
    public void hotKeysEditTheSelectedRowAfterRowsAreRemovedOrAdded() throws Exception {
        syncedWithDifferences();

        // R0002 (second, after R0001 marked -1) is selected, then R0001 is removed on its prompt
        tapRow(0, 1, false);
        Ui.waitFor(() -> "1".equals(row(0, 1).bChecked));
        Ui.scan(code, "R0001");
        confirm();
        Ui.waitFor(() -> rows().getChildrenCount(0) == 1);
        scan(".12");
        assertEquals("R0002:12 R0004:30", stored("sBarcode, nQty"));

        // a new scan goes first in the group; the selection stays on R0002
        scan("R0003");
        scan(".15");
        assertEquals("R0002:15 R0003:30 R0004:30", stored("sBarcode, nQty"));
    }

    @Test
    public void opensAMenuWithoutABoardCaptionWithTheDefaultCaption() throws Exception {
        AppLocalMenu menu = new AppLocalMenu();
        menu.STYPECODE = "SH01";
        menu.STYPENAME = "Shipment";
        menu.SPALLETCAPTION = null;
        seven = Robolectric.buildActivity(FunctionSevenActivity.class, new Intent(app, FunctionSevenActivity.class).putExtra("appLocalMenu", menu)).setup().get();
        Ui.waitFor(() -> !text(seven, R.id.tvSevenAllProduct).isEmpty());
        assertEquals(app.getString(R.string.pallet_no_default), text(seven, R.id.tvFunctionSevenTopLeft));
        // the board items are offered, as for any caption but "hidden"
        seven.findViewById(R.id.businessHandle).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(5, ((ListView) popup.getContentView().findViewById(R.id.lvFunctionSevenMenuItem)).getAdapter().getCount());
    }

    @Test
    public void submitsTheBillWithTheChosenOperatorAndOffersToClear() throws Exception {
        openWithBill();
        scan("R0001");
        scan("R0002");
        DMLDBHelper.saveData("true", "modeSevenAfterUploadDataAutoClear", app);
        menu(seven, R.id.dataHandle, 2);
        confirm();
        // the menu asks for an operator before the upload
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wang Fang", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Ui.waitFor(() -> warning().contains("2 barcodes uploaded"));
        assertTrue(uploaded().contains("R0001") && uploaded().contains("R0002"));

        // the auto-clear setting offers to clear the local data
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);
        confirm();
        Ui.waitFor(() -> rows().getGroupCount() == 0);
        assertEquals("", stored());
    }

    @Test
    public void switchesBillsAndBoardsFromTheirLists() throws Exception {
        openWithBill();
        FunctionSevenPallentListActivity list = billList(0);
        final ListView bills = (ListView) list.findViewById(R.id.lvSevenPalletNo);
        tapBill(list, 1);
        Ui.waitFor(() -> bill(bills, 1).isDownload);

        // bill lines: the downloaded bills; choosing one loads it
        list = billList(3);
        ListView local = (ListView) list.findViewById(R.id.lvSevenPalletNo);
        assertEquals(View.GONE, list.findViewById(R.id.etFunctionSevenBillNo).getVisibility());
        assertEquals(2, local.getAdapter().getCount());
        choose(list, "DN2024002".equals(bill(local, 0).SBILLNO) ? 0 : 1);
        assertEquals(1, rows().getGroupCount());

        // a new board, then back to the first one from the board list
        menu(seven, R.id.businessHandle, 2);
        assertEquals("Board", text(seven, R.id.tvFunctionSevenTopLeft));
        scan("B02");
        assertTrue(text(seven, R.id.tvSevenNowBoard).endsWith("B02"));
        menu(seven, R.id.businessHandle, 3);
        Intent open = Ui.nextStarted(seven);
        final FunctionSevenPlateNoListActivity boards = Robolectric.buildActivity(FunctionSevenPlateNoListActivity.class, open).setup().get();
        ListView lv = (ListView) boards.findViewById(R.id.lvSevenPlateNo);
        assertEquals(2, lv.getAdapter().getCount());
        int b01 = "B01".equals(((FunctionSevenBoardEntity) lv.getAdapter().getItem(0)).SPALLETNO) ? 0 : 1;
        lv.performItemClick(null, b01, b01);
        Ui.waitFor(boards::isFinishing);
        shadowOf(seven).receiveResult(open, Activity.RESULT_OK, shadowOf(boards).getResultIntent());
        Ui.waitFor(() -> text(seven, R.id.tvSevenNowBoard).endsWith("B01"));

        // deleting the current board makes the other one current
        menu(seven, R.id.businessHandle, 4);
        confirm();
        Ui.waitFor(() -> text(seven, R.id.tvSevenNowBoard).endsWith("B02"));
        assertEquals(1, DMLDBHelper.queryAllBoard(app).size());
    }

    @Test
    public void listsTheDownloadedBarcodesNotScanned() throws Exception {
        openWithBill();
        scan("R0001");
        scan("R0004");
        menu(seven, R.id.dataHandle, 6);
        FunctionSevenNotScanBarcodeActivity notScanned = Robolectric.buildActivity(FunctionSevenNotScanBarcodeActivity.class, Ui.nextStarted(seven)).setup().get();
        ListView lv = (ListView) notScanned.findViewById(R.id.lvFunctionSevenNotScanBarcode);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(((FunctionSevenPalletBarcodeEntity) lv.getAdapter().getItem(i)).SBARCODE).append(' ');
        assertEquals("R0002 R0003 R0005 ", sb.toString());
    }

    @Test
    public void deletesABarcodeAndTheBillOnTheServerToo() throws Exception {
        openWithBill();
        scan("R0001");
        scan("R0002");
        uploadedElsewhere("R0001|FAB-01|30|B01|Roll 1&2024-06-01 10:00:00");

        // the selected barcode goes from the server and the device (newest first: R0001 is the second row)
        tapRow(0, 1, false);
        Ui.waitFor(() -> "1".equals(row(0, 1).bChecked));
        menu(seven, R.id.businessHandle, 0);
        confirm();
        Ui.waitFor(() -> rows().getChildrenCount(0) == 1);
        assertEquals("R0002:30:0:B01", stored());
        assertFalse(uploaded().contains("R0001"));

        // the bill goes from the device, and its uploaded barcodes from the server
        uploadedElsewhere("R0003|FAB-01|30|B01|Roll 3&2024-06-01 10:00:00");
        menu(seven, R.id.businessHandle, 1);
        confirm();
        Ui.waitFor(() -> rows().getGroupCount() == 0);
        assertEquals("", stored());
        assertTrue(DMLDBHelper.queryPalletDetail(app, "DN2024001", "SH01").isEmpty());
        assertFalse(uploaded().contains("R0003"));
    }

    @Test
    public void clearsTheLocalDataBackToBoardInput() throws Exception {
        openWithBill();
        scan("R0001");
        menu(seven, R.id.dataHandle, 5);
        confirm();
        Ui.waitFor(() -> "Board".equals(text(seven, R.id.tvFunctionSevenTopLeft)));
        assertEquals(0, rows().getGroupCount());
        assertEquals("", stored());
        assertTrue(DMLDBHelper.queryAllBoard(app).isEmpty());
        assertTrue(DMLDBHelper.getFunctionSevenPalletList(app, "SH01").isEmpty());
    }
}
