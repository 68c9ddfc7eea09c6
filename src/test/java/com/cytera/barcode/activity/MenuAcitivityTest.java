/*
 * Covers the menu screen the login opens. Its grid groups entries by folder and ends with a
 * system-config cell, and each entry's mode picks the screen it starts. The config popup, opened
 * by its button or F7, reaches update, config, exit, logout, settings, log, version update, print
 * and language by row position. loggedIn builds the menu from a real login intent, configItem
 * opens the popup and taps a row, and tapPopup clicks a row of the latest popup, then idles the
 * main looper so posted work runs. Two tests bind MenuConditionAdapter rows directly to check that
 * a reused or rebound row edits only its current condition.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.MenuCondition;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.adapter.MenuConditionAdapter;
import com.cytera.barcode.reciver.OtherReceiver;
import com.cytera.barcode.service.RunningService;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The menu screen as the login opens it. */
@RunWith(RobolectricTestRunner.class)
public class MenuAcitivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Logs in as U01 and builds the menu from the intent the login started, so it holds that
     * user's eight entries.
     */
    static MenuAcitivity loggedIn() throws Exception {
        return Robolectric.buildActivity(MenuAcitivity.class, Ui.login("U01", "1234")).setup().get();
    }

    /** Opens the config popup with its button and taps item i; returns the screen the menu starts. */
    static Intent configItem(MenuAcitivity menu, int i) {
        menu.findViewById(R.id.btnMenuConfig).performClick();
        tapPopup(R.id.lvPopupConfig, i);
        // Rows that open a dialog rather than a screen leave nothing started, and then this
        // returns null; callers tapping rows 0, 6 and 8 ignore it.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void tapPopup(int list, int i) {
        // The application shadow tracks the most recently shown popup, and the assertion fails
        // early if the button or key opened none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(list)).performItemClick(null, i, i);
        // Runs work posted by the item click, such as starting a screen or showing a dialog,
        // before the caller inspects the result.
        ShadowLooper.idleMainLooper();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Builds an entry whose name equals its code; mode and the count-barcode and check-barcode
     * flags are held as strings.
     */
    private static AppLocalMenu menu(String code, String mode, String count, String check) {
        AppLocalMenu menu = new AppLocalMenu();
        menu.STYPECODE = code;
        menu.STYPENAME = code;
        menu.IMODE = mode;
        menu.IIMAGEINDEX = "0";
        menu.BCOUNTBARCODEMODE = count;
        menu.BCHECKBARCODE = check;
        return menu;
    }

    @Test
    public void gridGroupsTheMenusByFolderStartsTheServiceAndReceiverAndFetchesCaptions() throws Exception {
        final MenuAcitivity menu = loggedIn();
        GridView grid = (GridView) menu.findViewById(R.id.gvMeun);
        // Five cells: four folder or single-entry cells built from U01's eight menus, then the
        // system-config cell last.
        String[] names = {"Warehouse", "Query", "Shipping", "Batch Store Out", menu.getString(R.string.system_config)};
        assertEquals(names.length, grid.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tvMeunItemName)).getText().toString());
        }
        // Opening the menu starts RunningService and registers OtherReceiver for download-complete
        // broadcasts.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RunningService.class.getName(), className(service));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).get(0) instanceof OtherReceiver);
        // Captions arrive after the server answers, so this polls for the sDiff1 row in
        // captionNameTable and closes each cursor it opens.
        Ui.waitFor(() -> {
            Cursor c = OtherUtil.getDb(menu).rawQuery("select * from captionNameTable where sCaptionCode='sDiff1'", null);
            boolean loaded = c.getCount() > 0;
            c.close();
            return loaded;
        });

        // Position 0 is a folder of three entries and opens the sub-menu with them; position 3
        // holds one entry and opens its screen directly.
        grid.performItemClick(null, 0, 0);
        Intent folder = shadowOf(menu).getNextStartedActivity();
        assertEquals(SubMenuAcitivity.class.getName(), className(folder));
        assertEquals(3, ((List<?>) folder.getSerializableExtra("subMenu")).size());
        grid.performItemClick(null, 3, 3);
        Intent single = shadowOf(menu).getNextStartedActivity();
        assertEquals(BatchMatchMainActivity.class.getName(), className(single));
        assertEquals("BM01", ((AppLocalMenu) single.getSerializableExtra("appLocalMenu")).STYPECODE);

        // The system-config cell opens a two-item dialog: item 0 starts the app config, item 1 the
        // printer config.
        grid.performItemClick(null, 4, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(ConfigActivity.class.getName(), className(shadowOf(menu).getNextStartedActivity()));
        grid.performItemClick(null, 4, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(PrinterConfigActivity.class.getName(), className(shadowOf(menu).getNextStartedActivity()));
    }

    @Test
    public void eachModeOpensItsScreenAndAMenuWithoutModeGoesByItsFlags() {
        ArrayList<AppLocalMenu> list = new ArrayList<>();
        // Index mode - 1 gives each mode's screen, and modes 1 and 3 share FunctionFirstActivity.
        Class<?>[] screens = {FunctionFirstActivity.class, FunctionSecondActivity.class, FunctionFirstActivity.class,
                FunctionFourActivity.class, BatchMatchMainActivity.class, FunctionSixActivity.class,
                FunctionSevenActivity.class, FunctionEightActivity.class};
        for (int mode = 1; mode <= 8; mode++) list.add(menu("T" + mode, String.valueOf(mode), "false", "false"));
        // Entries without a usable mode fall back to their flags: C (empty mode, both flags true)
        // opens the first screen, K (null mode, check flag "TRUE") the second, N (mode "x", both
        // false) the first.
        list.add(menu("C", "", "true", "true"));
        list.add(menu("K", null, "false", "TRUE"));
        list.add(menu("N", "x", "false", "false"));
        // Built straight from a list_menu extra, so each entry here becomes its own cell in list
        // order.
        MenuAcitivity menu = Robolectric.buildActivity(MenuAcitivity.class, new Intent().putExtra("list_menu", list)).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.gvMeun);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            AppLocalMenu tapped = (AppLocalMenu) next.getSerializableExtra("appLocalMenu");
            // Records code>class name; replaceFirst strips everything up to the last dot of the
            // short class name.
            opened.add(tapped.STYPECODE + ">" + next.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
            // Mode 6 is started with an empty last_activity_intent extra.
            if (tapped.STYPECODE.equals("T6")) assertEquals("", next.getStringExtra("last_activity_intent"));
        }
        List<String> expected = new ArrayList<>();
        for (int mode = 1; mode <= 8; mode++) expected.add("T" + mode + ">" + screens[mode - 1].getSimpleName());
        expected.add("C>FunctionFirstActivity");
        expected.add("K>FunctionSecondActivity");
        expected.add("N>FunctionFirstActivity");
        assertEquals(expected, opened);

        // F8 opens the same choice as a list
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 138));
        // 138 is KEYCODE_F8; it shows the function popup, whose row 4 opens mode 5's screen just
        // as grid position 4 does.
        tapPopup(R.id.lvPopupFounction, 4);
        assertEquals(BatchMatchMainActivity.class.getName(), className(shadowOf(menu).getNextStartedActivity()));
    }

    @Test
    public void configPopupOpensEachScreenAndExits() throws Exception {
        MenuAcitivity menu = loggedIn();
        // Popup rows by position: 1 config, 4 settings, 5 log, 7 print; rows 0, 2, 3, 6 and 8 are
        // exercised by the other tests.
        assertEquals(ConfigActivity.class.getName(), className(configItem(menu, 1)));
        assertEquals(SettingActivity.class.getName(), className(configItem(menu, 4)));
        assertEquals(LogActivity.class.getName(), className(configItem(menu, 5)));
        assertEquals(PrintActivity.class.getName(), className(configItem(menu, 7)));

        // F7 opens the same popup
        ((GridView) menu.findViewById(R.id.gvMeun)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 137));
        // 137 is KEYCODE_F7; row 2 is exit, which asks in a dialog first.
        tapPopup(R.id.lvPopupConfig, 2);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.exit_dialog_content), shadowOf(exit).getMessage());
        // The negative button leaves the menu running; the back key then raises the same exit
        // dialog, and its positive button finishes the menu.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isFinishing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void updateMenuFetchesTheMenusAgainIntoTheLocalTable() throws Exception {
        final MenuAcitivity menu = loggedIn();
        // Emptying the table first shows that the rows found after the update come from a fresh
        // fetch.
        OtherUtil.getDb(menu).execSQL("delete from appLocalMenu");
        configItem(menu, 0);
        // The toast joins the update_menu and success strings and ends with two full-width
        // exclamation marks.
        Ui.waitFor(() -> (menu.getString(R.string.update_menu) + menu.getString(R.string.success) + "！！").equals(ShadowToast.getTextOfLatestToast()));
        Cursor stored = OtherUtil.getDb(menu).rawQuery("select * from appLocalMenu where userNo='U01'", null);
        assertEquals(8, stored.getCount());
        stored.close();
        // The grid is rebuilt from the fetched entries and still has five cells.
        assertEquals(5, ((GridView) menu.findViewById(R.id.gvMeun)).getCount());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        MenuAcitivity menu = loggedIn();
        // Row 3 logs out: it starts the login screen, stores is_login_out as "true" and finishes
        // the menu.
        Intent login = configItem(menu, 3);
        assertEquals(LoginAtivity.class.getName(), className(login));
        assertEquals("true", DMLDBHelper.getData("is_login_out", app));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void versionUpdateHandsTheDownloadToDownloadManager() throws Exception {
        MenuAcitivity menu = loggedIn();
        // Row 6 asks for confirmation first; confirming enqueues a DownloadManager request and
        // stores its id under update_down_apk_id.
        configItem(menu, 6);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.update_tips), shadowOf(sure).getMessage());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        long id = Long.parseLong(DMLDBHelper.getData("update_down_apk_id", app));
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequest(id);
        // The id read back finds the enqueued request, whose URI must be the expected APK address.
        assertEquals("https://downloads.example/app/app-barcode-release.apk", shadowOf(request).getUri().toString());
        assertEquals(menu.getString(R.string.downing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageItemSavesTheChoiceAndRestartsTheMenuInIt() throws Exception {
        MenuAcitivity menu = loggedIn();
        // The config cell's caption follows the language: English at first, Chinese after item 0,
        // English again after item 1.
        assertEquals("System config", configItemName(menu));
        menu = chooseLanguage(menu, 0, "zh");
        assertEquals("系统配置", configItemName(menu));
        menu = chooseLanguage(menu, 1, "en");
        assertEquals("System config", configItemName(menu));
    }

    private static MenuCondition condition(String type, String value) {
        // Caption and type share the given string; SVALUE is the starting text or option list.
        MenuCondition condition = new MenuCondition();
        condition.SCAPTIONNAME = type;
        condition.STYPE = type;
        condition.SVALUE = value;
        return condition;
    }

    @Test
    public void aTextConditionRowBoundToAnotherItemOnScrollEditsOnlyThatItem() {
        // A plain host activity is enough to inflate the adapter's rows outside the menu.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuCondition first = condition("text", "C1"), second = condition("text", "C2");
        MenuConditionAdapter adapter = new MenuConditionAdapter(Arrays.asList(first, second), host);
        ListView parent = new ListView(host);
        // The row view first bound to position 0 is rebound to position 1, the reuse a scroll
        // causes.
        View row = adapter.getView(0, null, parent);
        // scrolled: the list hands the first condition's row view to the second
        adapter.getView(1, row, parent);
        ((EditText) row.findViewById(R.id.etMenuCd)).setText("C9");
        // The edit reaches only the condition bound last: the first keeps its starting values and
        // the second's sRealValue becomes C9.
        assertEquals("C1", first.SVALUE);
        assertEquals("C1", first.sRealValue);
        assertEquals("C9", second.sRealValue);
    }

    @Test
    public void aDropdownConditionKeepsTheChosenOptionWhenItsRowIsBoundAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Options are code|label pairs separated by semicolons, and the chosen option's code
        // becomes sRealValue.
        MenuCondition warehouse = condition("combox", "W1|Main;W2|North");
        MenuConditionAdapter adapter = new MenuConditionAdapter(Arrays.asList(warehouse), host);
        ListView list = new ListView(host);
        // Attached as the content view so the list lays out and creates its row once the looper is
        // idled.
        host.setContentView(list);
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        ((Spinner) list.getChildAt(0).findViewById(R.id.spMenuCd)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("W2", warehouse.sRealValue);
        // the list binds the row again, as on a scroll or a data change
        adapter.notifyDataSetChanged();
        // The rebind must restore the spinner to position 1 and keep sRealValue at W2 rather than
        // resetting it to the first option.
        ShadowLooper.idleMainLooper();
        assertEquals("W2", warehouse.sRealValue);
        assertEquals(1, ((Spinner) list.getChildAt(0).findViewById(R.id.spMenuCd)).getSelectedItemPosition());
    }

    @Test
    public void theUploadDialogsRemarkLeavesTheKeyboardsDoneKeyToTheField() throws Exception {
        // Opens the mode 1 screen to get the menu entry it was started with for the
        // operator-choice dialog.
        FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        AppLocalMenu in01 = (AppLocalMenu) screen.getIntent().getSerializableExtra("appLocalMenu");
        // The callback does nothing, since only the dialog's behaviour is checked.
        OtherUtil.choosePersonBeforeUpload(new String[]{"Alice Chen"}, screen, in01, userNo -> { }, new ArrayList<>());
        AlertDialog operators = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) operators.findViewById(R.id.etChoosePersonRemark)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        // Done on the remark field must neither close nor replace the dialog: the same dialog is
        // still the latest and still showing.
        assertSame(operators, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(operators.isShowing());
    }

    private static String configItemName(MenuAcitivity menu) {
        // Position 4 is the system-config cell, the last of the five.
        return ((TextView) ((GridView) menu.findViewById(R.id.gvMeun)).getChildAt(4)
                .findViewById(R.id.tvMeunItemName)).getText().toString();
    }

    /** Picks item i of the language dialog; returns the menu restarted from the intent it leaves. */
    private MenuAcitivity chooseLanguage(MenuAcitivity menu, int i, String language) {
        // Row 8 is the language item; in its dialog item 0 gives "zh" and item 1 gives "en".
        configItem(menu, 8);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        ShadowLooper.idleMainLooper();
        assertEquals(language, DMLDBHelper.getData("language", app));
        // Choosing finishes this menu and starts a new one carrying the same eight entries, which
        // is then built so the caller sees the new language.
        assertTrue(menu.isFinishing());
        Intent again = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuAcitivity.class.getName(), className(again));
        assertEquals(8, ((List<?>) again.getSerializableExtra("list_menu")).size());
        return Robolectric.buildActivity(MenuAcitivity.class, again).setup().get();
    }
}
