/*
 * Exercises the settings screen reached through a logged-in menu's config popup, with a ServerRule
 * active. One test walks a table of sixteen toggles, each given as row layout, checkbox and
 * OtherUtil getter. It clicks each row twice and checks that both the stored flag and the checkbox
 * flip and then flip back. The other test sets spinners, a dialog choice, two layout-wired save
 * buttons, the device number and the web-service timeout, and checks each through OtherUtil or
 * DMLDBHelper. It then builds a fresh SettingActivity to confirm that the saved values are shown
 * again.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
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

import java.util.function.Predicate;

/** The settings screen, opened from the menu's config popup. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The context through which the getters read the stored settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds SettingActivity from the intent that config popup item 4 of a logged-in menu yields,
     * as MenuAcitivityTest.configItem produces it.
     */
    private static SettingActivity open() throws Exception {
        MenuAcitivity menu = MenuAcitivityTest.loggedIn();
        return Robolectric.buildActivity(SettingActivity.class, MenuAcitivityTest.configItem(menu, 4)).setup().get();
    }

    @Test
    public void everyToggleIsSavedAtOnceAndReadBackByItsGetter() throws Exception {
        SettingActivity setting = open();
        // Each row is {clickable row layout id, checkbox id, getter of the stored flag}; Object[]
        // lets ints and a Predicate share one array, hence the casts in the loop.
        Object[][] rows = {
                {R.id.tableModeLayout, R.id.ckbTableMode, (Predicate<Context>) OtherUtil::getIsTableMode},
                {R.id.lineModeOneClickShowBarcodeMsg, R.id.ckbModeOneClickShowBarcodeMsg, (Predicate<Context>) OtherUtil::getModeOneClickShowMsg},
                {R.id.lineModeFourCountOtherBarcode, R.id.ckbModeFourCountOtherBarcode, (Predicate<Context>) OtherUtil::getModeFourBeCountOtherBarcode},
                {R.id.lineModeFourNotCompleteCanUpload, R.id.ckbModeFourNotCompleteCanUpload, (Predicate<Context>) OtherUtil::getModeFourNotCompleteScanCanUpload},
                {R.id.lineModeFourScanOtherBarcode, R.id.ckbModeFourScanOtherBarcode, (Predicate<Context>) OtherUtil::getModeFourScanOtherBarcode},
                {R.id.settingBeforeScanBarcodeAutoAlertInputQtyDialog, R.id.ckbSettingBeforeScanBarcodeAutoAlertInputQtyDialog, (Predicate<Context>) OtherUtil::getBeforeScanBarcodeAutoAlertDialog},
                {R.id.settingModeOneOnlineScanBarcode, R.id.ckbSettingModeOneOnlineScanBarcode, (Predicate<Context>) OtherUtil::getModeOneOnlineScanBarcode},
                {R.id.settingModeSevenAfterUploadDataAutoClear, R.id.cbSettingModeSevenAfterUploadDataAutoClear, (Predicate<Context>) OtherUtil::getModeSevenAfterUploadDataAutoClear},
                {R.id.settingModeSevenScanBarcodeToWeb, R.id.cbSettingModeSevenScanBarcodeToWeb, (Predicate<Context>) OtherUtil::getModeSevenScanBarcode},
                {R.id.settingAddModeOneSDiff1AndSDiff2, R.id.cbSettingAddModeOneSDiff1AndSDiff2, (Predicate<Context>) OtherUtil::getAddModeOneSDiff},
                {R.id.settingScanGarbledLayout, R.id.cbSettingScanGarbled, (Predicate<Context>) OtherUtil::getIsAllowAddIfGarbled},
                {R.id.settingScanBombBoxLayout, R.id.cbSettingScanBombBox, (Predicate<Context>) OtherUtil::getIsCancelScanBombBox},
                {R.id.settingAgainAfterUpdateBarcodeLayout, R.id.cbSettingAgainAfterUpdateBarcode, (Predicate<Context>) OtherUtil::getIsAgainAfterUpdateBarcode},
                {R.id.settingFunctionFourMsgShowLayout, R.id.cbSettingFunctionFourMsgShow, (Predicate<Context>) OtherUtil::getIsFunctionFourMsgShow},
                {R.id.settingAddPalletAfterScanDirectlyLayout, R.id.cbSettingAddPalletAfterScanDirectly, (Predicate<Context>) OtherUtil::getIsAddPalletAfterScanDirectly},
                {R.id.settingScanBarcodeToWeb, R.id.cbSettingScanBarcodeToWeb, (Predicate<Context>) OtherUtil::getScanBarcodeToWeb},
        };
        for (Object[] row : rows) {
            @SuppressWarnings("unchecked") Predicate<Context> getter = (Predicate<Context>) row[2];
            CheckBox box = (CheckBox) setting.findViewById((Integer) row[1]);
            // The starting value is read from storage rather than assumed, so the test works
            // whatever each flag was before, and the checkbox must already mirror it.
            boolean before = getter.test(app);
            assertEquals(before, box.isChecked());
            // Two clicks per row: the first must give !before and the second before again, so each
            // flag ends as it started; for example, before=false expects true, then false.
            for (boolean expected : new boolean[]{!before, before}) {
                // The click goes to the surrounding row, not to the checkbox, so the row's
                // listener must both save the flag and update the box.
                setting.findViewById((Integer) row[0]).performClick();
                // The row's resource name labels the assertions, so a failure names the toggle.
                String name = setting.getResources().getResourceEntryName((Integer) row[0]);
                // The getter must see the new value right after the click; there is no separate
                // save step.
                assertEquals(name, expected, getter.test(app));
                assertEquals(name, expected, box.isChecked());
            }
        }
    }

    @Test
    public void valuesAreSavedAndReadBack() throws Exception {
        SettingActivity setting = open();
        ((Spinner) setting.findViewById(R.id.spSettingModeOneToThreeDecimalQty)).setSelection(2, true);
        ((Spinner) setting.findViewById(R.id.spSettingRFIDShowMode)).setSelection(1, true);
        Spinner overTop = (Spinner) setting.findViewById(R.id.spSettingModeSevenSelect);
        overTop.setSelection(1, true);
        // setSelection with animate=true leaves the item-selected callbacks pending; idling the
        // main looper runs them, so the values are stored before the asserts.
        ShadowLooper.idleMainLooper();
        // Decimal spinner position 2 is stored as 3, and RFID spinner position 1 as "ASCII".
        assertEquals(3, OtherUtil.getModeOneToThreeDecimalQty(app));
        assertEquals("ASCII", OtherUtil.getRFIDShowMode(app));
        // The over-top mode is stored as the selected item itself, read back raw from DMLDBHelper.
        assertEquals(overTop.getItemAtPosition(1), DMLDBHelper.getData("modeSevenScanBarcodeOverTop", app));

        // The row opens a list dialog; choosing item 0 stores "false", and the label then ends
        // with the full-width colon and false.
        setting.findViewById(R.id.lineShowSureUploadData).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("false", DMLDBHelper.getData("showSureUploadData", app));
        assertTrue(((TextView) setting.findViewById(R.id.tvShowSureUploadData)).getText().toString().endsWith("：false"));

        // the two layout-wired save buttons
        EditText split = (EditText) setting.findViewById(R.id.etInputDiff1DialogModel1Split);
        ((EditText) setting.findViewById(R.id.etInputDiff1DialogModel1Count)).setText("4");
        split.setText("/");
        // The count/split save button has no id, so it is reached as the view right after the
        // split field's row in their shared parent.
        ViewGroup splitRow = (ViewGroup) split.getParent(), form = (ViewGroup) splitRow.getParent();
        form.getChildAt(form.indexOfChild(splitRow) + 1).performClick();
        assertEquals("4", DMLDBHelper.getData("diff1DialogModel1Count", app));
        assertEquals("/", DMLDBHelper.getData("diff1DialogModel1Split", app));
        // This save button is reached as the second child of the field's own row.
        EditText qtySplit = (EditText) setting.findViewById(R.id.etBarcodeQtySplit);
        qtySplit.setText("#");
        ((ViewGroup) qtySplit.getParent()).getChildAt(1).performClick();
        assertEquals("#", DMLDBHelper.getData("barcodeQtySplit", app));
        // The toast after the last save is the save_success string.
        assertEquals(setting.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        // the device number overrides the phone's own
        EditText deviceNo = (EditText) setting.findViewById(R.id.etSettingDeviceNo);
        // A device number saved through btnSettingDeviceNo becomes what getMacAdress returns.
        deviceNo.setText("HANDHELD-07");
        setting.findViewById(R.id.btnSettingDeviceNo).performClick();
        assertEquals("HANDHELD-07", OtherUtil.getMacAdress(app));
        // A blank entry is refused with the empty_msg toast, and the earlier value stays.
        deviceNo.setText(" ");
        setting.findViewById(R.id.btnSettingDeviceNo).performClick();
        assertEquals(setting.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("HANDHELD-07", OtherUtil.getMacAdress(app));

        // the web-service timeout: 1 to 20 minutes
        CheckBox edit = (CheckBox) setting.findViewById(R.id.cbSettingWsOverTimeEdit);
        EditText minutes = (EditText) setting.findViewById(R.id.etSettingWsOverTime);
        View save = setting.findViewById(R.id.btnSettingWsOverTime);
        // Checking the edit box shows the save button.
        edit.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        // 25 is above the 1-to-20-minute range, so the timeout stays at 1.0 and the box stays
        // checked.
        minutes.setText("25");
        save.performClick();
        assertEquals(1.0, OtherUtil.getWsOverTime(app), 0);
        assertTrue(edit.isChecked());
        // "." is not a number and is refused the same way.
        minutes.setText(".");
        save.performClick();
        assertEquals(1.0, OtherUtil.getWsOverTime(app), 0);
        assertTrue(edit.isChecked());
        // 5 is accepted, stored as 5.0, and the box is unchecked and the button hidden again.
        minutes.setText("5");
        save.performClick();
        assertEquals(5.0, OtherUtil.getWsOverTime(app), 0);
        assertFalse(edit.isChecked());
        assertEquals(View.GONE, save.getVisibility());

        // a reopened screen shows what was saved
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // This second screen is built without an intent, so each field here can only show what was
        // stored earlier.
        assertEquals("3", ((Spinner) again.findViewById(R.id.spSettingModeOneToThreeDecimalQty)).getSelectedItem());
        assertEquals("ASCII", ((Spinner) again.findViewById(R.id.spSettingRFIDShowMode)).getSelectedItem());
        // The saved over-top value is listed first, at position 0, in the reopened spinner.
        assertEquals(overTop.getItemAtPosition(1), ((Spinner) again.findViewById(R.id.spSettingModeSevenSelect)).getItemAtPosition(0));
        // The timeout was stored as a double, so the field shows "5.0".
        assertEquals("5.0", ((EditText) again.findViewById(R.id.etSettingWsOverTime)).getText().toString());
        assertEquals("HANDHELD-07", ((EditText) again.findViewById(R.id.etSettingDeviceNo)).getText().toString());
        assertEquals("/", ((EditText) again.findViewById(R.id.etInputDiff1DialogModel1Split)).getText().toString());
    }
}
