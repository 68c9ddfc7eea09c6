/*
 * Tests FunctionEightActivity opened as mode 8: a base barcode is scanned and its fields fill the
 * detail list, then a contrast barcode is scanned and, if the check passes, the pair joins the
 * grid and the total. Online checks go to the rule's server; offline checks read rows held in two
 * greenDAO tables, filled either by the download menu or directly by storeOffline. The private
 * helpers at the end play a user's steps and read state back from the views: pairs() from the
 * grid, shown() from the detail list, count() from the digits of tvTotal, and latestMessage() from
 * the showing alert dialog.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.gen.FunctionEightCheckBaseInfoInSQLiteDao;
import com.cytera.barcode.gen.FunctionEightCheckNeedCheckInfoInSQLiteDao;
import com.cytera.barcode.sqlitebean.FunctionEightCheckBaseInfoInSQLite;
import com.cytera.barcode.sqlitebean.FunctionEightCheckNeedCheckInfoInSQLite;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;

import org.greenrobot.greendao.AbstractDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Mode 8: pairing base and contrast barcodes, online and offline, from the menu's IMODE 8 entry (PR01, captions PO_Carton_Label). */
@RunWith(RobolectricTestRunner.class)
public class FunctionEightActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Rebuilt before every test, so no screen state carries over between tests.
     */
    private FunctionEightActivity screen;
    private EditText input;
    private GridView grid;

    @Before
    public void open() throws Exception {
        screen = Ui.openFunction("8", FunctionEightActivity.class);
        input = (EditText) screen.findViewById(R.id.edtBarcode);
        grid = (GridView) screen.findViewById(R.id.gvBarcode);
    }

    @Test
    public void scansBaseThenContrastAndChecksThePairOnline() throws Exception {
        // scanBase returns only once the base barcode is shown, so the detail list can be read at
        // once.
        scanBase("CT-0001");
        assertTrue(shown(), shown().contains("PO-8001") && shown().contains("Navy"));

        pair("LB-0001");
        assertEquals("CT-0001\nLB-0001", pairs());
        assertEquals("(PO:PO-8001)", text(R.id.tvLibPositionPO));
        // The total counts the accepted pairs; here it ends in 1.
        assertTrue(text(R.id.tvTotal).endsWith("1"));
        assertEquals(screen.getString(R.string.check_success), ShadowToast.getTextOfLatestToast());

        // a paired barcode is refused at once; a contrast that differs in a compared field warns
        Ui.scan(input, "CT-0001");
        // A barcode that is already paired is refused at once, before any server call, so no
        // waiting is needed.
        assertEquals(screen.getString(R.string.function_four_already_scan_msg), latestMessage());
        scanBase("CT-0002");
        // LB-0003 differs from CT-0002 in a compared field, so the check fails and the grid keeps
        // its single entry.
        Ui.scan(input, "LB-0003");
        waitForMessage(screen.getString(R.string.check_failure));
        assertEquals(1, grid.getCount());
    }

    @Test
    public void downloadsOfflineDataAndPairsWithoutNetwork() throws Exception {
        // The download fills both offline tables: two base rows and three contrast rows for this
        // style and date range.
        download("ST-100", 2024, 6, 1, 2024, 6, 30);
        assertEquals(2, baseDao().count());
        assertEquals(3, contrastDao().count());

        // From here the scans are answered from the downloaded tables and give the same detail and
        // pair as online.
        offline();
        scanBase("CT-0001");
        assertTrue(shown(), shown().contains("PO-8001") && shown().contains("Navy"));
        pair("LB-0001");
        assertEquals("CT-0001\nLB-0001", pairs());
        assertEquals("(PO:PO-8001)", text(R.id.tvLibPositionPO));
        Ui.scan(input, "CT-0003");
        // An offline scan of CT-0003 ends in this message instead of showing a base barcode.
        waitForMessage("错误条码");
    }

    @Test
    public void offlineCheckComparesOnlyTheFieldsFlaggedOne() throws Exception {
        // Each field is "caption@_@value@_@flag", and only fields whose flag is 1 are compared.
        // B-1 against C-1: Style "ST-1" against " st-1 " is equal once case and spaces are
        // ignored, while Qty 5 against 9 has flag 0 and is skipped.
        storeOffline(baseDao(), "{\"A\":\"PO@_@PO-1@_@0\",\"B\":\"Style@_@ST-1@_@1\",\"C\":\"Qty@_@5@_@0\"}", "B-1");
        storeOffline(baseDao(), "{\"A\":\"PO@_@PO-1@_@0\",\"B\":\"Style@_@ST-1@_@1\",\"C\":\"Size@_@M@_@1\"}", "B-2");
        storeOffline(contrastDao(), "{\"A\":\"Label@_@C-1@_@0\",\"B\":\"Style@_@ st-1 @_@1\",\"C\":\"Qty@_@9@_@0\"}", "C-1");
        storeOffline(contrastDao(), "{\"A\":\"Label@_@C-2@_@0\",\"B\":\"Style@_@ST-1@_@1\",\"C\":\"Size@_@L@_@1\"}", "C-2");
        offline();

        // flagged fields equal (case and spaces aside), unflagged ones differ: accepted
        scanBase("B-1");
        pair("C-1");
        // a flagged field differs
        scanBase("B-2");
        Ui.scan(input, "C-2");
        waitForMessage(screen.getString(R.string.check_failure));
        // The failure dialog is closed before the next scan.
        latestDialogOk();
        // a field flagged on the base is missing on the contrast
        storeOffline(contrastDao(), "{\"A\":\"Label@_@C-3@_@0\",\"B\":\"Style@_@ST-1@_@1\"}", "C-3");
        scanBase("B-2");
        Ui.scan(input, "C-3");
        waitForMessage(screen.getString(R.string.check_failure));
        // Only the accepted pair reaches the grid.
        assertEquals("B-1\nC-1", pairs());
    }

    @Test
    public void offlineScanTakesTheRowOfThatBarcodeNotOneThatContainsIt() throws Exception {
        // B-10 is stored first and contains "B-1", so a lookup that matched by containment would
        // return its row; the assertions need the row of B-1 itself.
        storeOffline(baseDao(), "{\"A\":\"PO@_@PO-9@_@0\",\"B\":\"Style@_@ST-3@_@1\"}", "B-10");
        storeOffline(baseDao(), "{\"A\":\"PO@_@PO-1@_@0\",\"B\":\"Style@_@ST-1@_@1\"}", "B-1");
        storeOffline(contrastDao(), "{\"A\":\"Label@_@C-10@_@0\",\"B\":\"Style@_@ST-2@_@1\"}", "C-10");
        storeOffline(contrastDao(), "{\"A\":\"Label@_@C-1@_@0\",\"B\":\"Style@_@ST-1@_@1\"}", "C-1");
        offline();

        scanBase("B-1");
        // The space after "PO-1" comes from shown() and keeps a longer value starting with PO-1
        // from matching.
        assertTrue(shown(), shown().contains("PO-1 ") && shown().contains("ST-1"));
        pair("C-1");
        assertEquals("B-1\nC-1", pairs());
        assertEquals("(PO:PO-1)", text(R.id.tvLibPositionPO));
    }

    @Test
    public void submitsAllPairsThenClearsPairsAndOfflineData() throws Exception {
        // Two pairs in two PO groups; the grid shows only the group of the latest base barcode.
        download("ST-100", 2024, 6, 1, 2024, 6, 30);
        scanBase("CT-0001");
        pair("LB-0001");
        scanBase("CT-0003");
        pair("LB-0004");
        assertEquals("CT-0003\nLB-0004", pairs());

        // Item 1 submits, after confirming in the dialog that follows.
        menu(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> screen.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit empties the grid, the total and both offline tables.
        assertEquals(0, grid.getCount());
        assertEquals(0, count());
        assertEquals(0, baseDao().count());
        assertEquals(0, contrastDao().count());
        // the server keeps the pairs of every group, also of the group not shown: it refuses their barcodes now
        Ui.scan(input, "LB-0001");
        waitForMessage("Barcode LB-0001 is already paired (CT-0001 / LB-0001)");
    }

    @Test
    public void switchesGroupDeletesPairAndClears() throws Exception {
        scanBase("CT-0001");
        pair("LB-0001");
        scanBase("CT-0003");
        pair("LB-0004");
        assertEquals("CT-0003\nLB-0004", pairs());

        menu(0);
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // The group is picked by its caption's index in the list, not by a fixed position.
        shadowOf(groups).clickOnItem(Arrays.asList(shadowOf(groups).getItems()).indexOf("PO-8001"));
        assertEquals("CT-0001\nLB-0001", pairs());
        assertEquals("(PO:PO-8001)", text(R.id.tvLibPositionPO));
        assertTrue(shown(), shown().contains("CT-0001"));

        // clear detail (long press on it)
        screen.findViewById(R.id.functionEightBarcodeDetailLayout).performLongClick();
        latestDialogOk();
        assertEquals("", shown());
        assertEquals("", text(R.id.tvLibPositionPO));

        // delete a pair (long press on it)
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDetermine).performClick();
        assertEquals(0, grid.getCount());

        // the emptied group is no longer offered; the other one can still be switched to
        menu(0);
        AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("PO-8002"), Arrays.asList(shadowOf(left).getItems()));
        shadowOf(left).clickOnItem(0);
        assertEquals("CT-0003\nLB-0004", pairs());

        // clear all: no pairs left, nothing to switch to
        menu(2);
        latestDialogOk();
        assertEquals(0, count());
        menu(0);
        assertEquals(screen.getString(R.string.scan_barcode_msg), latestMessage());
    }

    // ---------------------------------------------------------------- a user's steps

    /** Taps the title bar's menu and picks the item: 0 switch group, 1 submit, 2 clear, 3 download. */
    private void menu(int item) {
        // tvTitleExtra opens the menu list; idling runs any work the chosen item posts to the main
        // looper.
        screen.findViewById(R.id.tvTitleExtra).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of the newest alert dialog and lets posted work run.
     */
    private static void latestDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Download from the menu: style number and a date range picked in the date dialog. */
    private void download(String styleNo, int y1, int m1, int d1, int y2, int m2, int d2) throws Exception {
        menu(3);
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dates.findViewById(R.id.etStyleNo)).setText(styleNo);
        // The style number and both dates are filled in the same dialog before its positive button
        // is pressed.
        pickDate(dates.findViewById(R.id.tvBgDate), y1, m1, d1);
        pickDate(dates.findViewById(R.id.tvEdDate), y2, m2, d2);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs asynchronously, so the test waits for the success toast whose text is
        // compared here.
        Ui.waitFor(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the date picker from the field, sets the date and confirms it.
     */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so a month of 6 is passed as 5.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** The network off, as WsUtil.isNetworkAvailable sees it. */
    private void offline() {
        // With no active network info, WsUtil.isNetworkAvailable reports offline, which the
        // assertion confirms before the scans.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(WsUtil.isNetworkAvailable(screen));
    }

    /**
     * The DAOs come from the application's greenDAO session, so the rows they write or count are
     * the ones the offline checks use.
     */
    private static FunctionEightCheckBaseInfoInSQLiteDao baseDao() {
        return OtherUtil.getGreenDaoSession(RuntimeEnvironment.getApplication()).getFunctionEightCheckBaseInfoInSQLiteDao();
    }

    private static FunctionEightCheckNeedCheckInfoInSQLiteDao contrastDao() {
        return OtherUtil.getGreenDaoSession(RuntimeEnvironment.getApplication()).getFunctionEightCheckNeedCheckInfoInSQLiteDao();
    }

    /** A downloaded row of U01's PR01 menu: its fields, and the barcode the LIKE search finds it by. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void storeOffline(AbstractDao dao, String fields, String barcode) {
        // Adds the barcode field before the closing brace, so "{…}" becomes
        // "{…,"BARCODE":"Barcode@_@B-1@_@0"}"; its flag is 0, so the barcode itself is never
        // compared.
        String json = fields.replace("}", ",\"BARCODE\":\"Barcode@_@" + barcode + "@_@0\"}");
        // The DAO type decides whether the row goes to the base table or the contrast table.
        if (dao instanceof FunctionEightCheckBaseInfoInSQLiteDao) {
            // A null id lets greenDAO assign the key on insert.
            dao.insert(new FunctionEightCheckBaseInfoInSQLite(null, json, "U01", "PR01"));
        } else {
            dao.insert(new FunctionEightCheckNeedCheckInfoInSQLite(null, json, "U01", "PR01"));
        }
    }

    private void scanBase(final String barcode) throws Exception {
        Ui.scan(input, barcode);
        // Waits until the screen shows the scanned barcode as the base barcode.
        Ui.waitFor(() -> text(R.id.tvLibPositionBaseBarcode).endsWith(barcode));
    }

    /** Scans the contrast barcode and waits until the pair is accepted. */
    private void pair(String contrast) throws Exception {
        // Taking the count before the scan means pairs accepted earlier cannot satisfy the wait; a
        // refused contrast never raises it.
        final int before = count();
        Ui.scan(input, contrast);
        Ui.waitFor(() -> count() > before);
    }

    private int count() {
        // Keeps only the digits of the total label, so "Total: 12" gives 12; a label without
        // digits counts as 0.
        String total = text(R.id.tvTotal).replaceAll("\\D", "");
        return total.isEmpty() ? 0 : Integer.parseInt(total);
    }

    private void waitForMessage(final String message) throws Exception {
        Ui.waitFor(() -> message.equals(latestMessage()));
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null unless an alert dialog is showing, so a dismissed dialog's message is not
        // read.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The pairs of the grid, one "base\ncontrast" per line. */
    private String pairs() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid cell is a TextView holding "base\ncontrast", and the cells are joined with
            // newlines.
            text.append(i > 0 ? "\n" : "").append(((TextView) grid.getAdapter().getView(i, null, grid)).getText());
        }
        return text.toString();
    }

    /** The fields shown in the detail list, as its rows draw them. */
    private String shown() {
        // The ListView is the first child of the lvData container.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.lvData)).getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every cell's text is followed by one space, so values do not run together.
                text.append(((TextView) row.getChildAt(j)).getText()).append(' ');
            }
        }
        return text.toString();
    }
}
