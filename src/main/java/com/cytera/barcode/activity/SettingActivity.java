/*
 * Settings screen that loads stored scanner options into widgets and writes each change back
 * through DMLDBHelper.saveData as a string under a fixed key. onCreate inflates the layout, binds
 * the widgets in findView, fills them in init from OtherUtil getters and DMLDBHelper.getData, and
 * then attaches listeners. Yes/no options are whole rows that the shared onClick handles by
 * flipping the getter's value and saving it. Text options are saved by buttons or by the public
 * View-taking methods. Spinner options are saved when an item is selected. The widget fields are
 * bound only in findView, so init and every listener depend on it having run first.
 */
package com.cytera.barcode.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.R;
import com.cytera.barcode.listener.SelectListener;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Choices for the RFID display spinner, in spinner order. A spinner position indexes straight
     * into this array when saving, and index 0 is the fallback used both when nothing is stored
     * and when saving fails.
     */
    public static final String[] RFID_MODE_ARR = new String[]{"HEX", "ASCII"};

    private LinearLayout settingScanGarbledLayout, settingScanBombBoxLayout, settingAgainAfterUpdateBarcodeLayout;
    private LinearLayout settingFunctionFourMsgShowLayout, settingAddPalletAfterScanDirectlyLayout, settingScanBarcodeToWeb;
    private LinearLayout settingAddModeOneSDiff1AndSDiff2, settingModeSevenScanBarcodeToWeb, settingModeSevenAfterUploadDataAutoClear;
    private LinearLayout settingModeOneOnlineScanBarcode,settingBeforeScanBarcodeAutoAlertInputQtyDialog,tableModeLayout;
    private LinearLayout lineModeFourCountOtherBarcode,lineModeFourScanOtherBarcode,lineModeFourNotCompleteCanUpload,lineShowSureUploadData;
    private LinearLayout lineModeOneClickShowMsg;
    private CheckBox cbSettingScanGarbled, cbSettingScanBombBox, cbSettingAgainAfterUpdateBarcode;
    private CheckBox cbSettingFunctionFourMsgShow, cbSettingAddPalletAfterScanDirectly, ckbSettingScanBarcodeToWeb;
    private CheckBox ckbSettingModeSevenScanBarcodeToWeb, ckbSettingModeSevenAfterUploadDataAutoClear;
    private CheckBox ckbSettingModeOneOnlineScanBarcode,ckbSettingAddModeOneSDiff1AndSDiff2,ckbSettingBeforeScanBarcodeAutoAlertInputQtyDialog;
    private CheckBox ckbModeFourCountOtherBarcode,ckbModeFourScanOtherBarcode,ckbModeFourNotCompleteCanUpload,ckbTableMode;
    private CheckBox ckbModeOneClickShowMsg;
    private TextView  tvSettingScanBombBox, tvSettingAgainAfterUpdateBarcode, tvTitle;
    private TextView tvSettingFunctionFourMsgShow, tvSettingScanGarbled, tvSettingAddPalletAfterScanDirectly;
    private TextView tvSettingScanBarcodeToWeb, tvSettingAddModeOneSDiff1AndSDiff2, tvSettingModeSevenScanBarcodeToWeb;
    private TextView tvSettingModeSevenAfterUploadDataAutoClear, tvSettingModeOneOnlineScanBarcode;
    private TextView tvSettingModeSevenScanBarcodeOverTop,tvShowSureUploadData,tvSettingModeOneToThreeDecimalQty;
    private EditText etSettingDeviceNo,etInputDiff1DialogModel1Count,etInputDiff1DialogModel1Split,etInputBarcodeQtySplit;
    private Spinner spSettingModeSevenSelect,spSettingModeOneToThreeDecimalQty,spSettingRFIDShowMode;
    /**
     * adapter lists the three mode-seven choices with the stored one first.
     * modeOneToThreeDecimalAdapter shows modeOneToThreeDecimalList, which its spinner listener
     * indexes by position.
     */
    private ArrayAdapter<String> adapter,modeOneToThreeDecimalAdapter;
    private Button btnSettingDeviceNo;
    private ImageView imvBack;
    /**
     * Fetched in init and used only to buzz together with the warning shown when the timeout input
     * is out of range.
     */
    private Vibrator vibrator;
    /**
     * Holds the strings "1", "2" and "3". A spinner position maps to the same index here, so
     * position 1 saves "2".
     */
    private List<String> modeOneToThreeDecimalList;

    private EditText etSettingWsOverTime;
    private CheckBox cbSettingWsOverTimeEdit;
    private Button btnSettingWsOverTime;
    private TextView tvSettingWsOverTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // findView has to come before init and before the listener calls below, because both read
        // the widget fields it assigns; reversing the order would dereference null fields.
        findView();
        init();
        // 返回
        imvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Each of these rows passes the activity as its listener, so one click handler serves them
        // all and tells them apart by view id in onClick.
        settingScanBombBoxLayout.setOnClickListener(this);
        settingScanGarbledLayout.setOnClickListener(this);

        settingAgainAfterUpdateBarcodeLayout.setOnClickListener(this);
        settingAddPalletAfterScanDirectlyLayout.setOnClickListener(this);
        btnSettingWsOverTime.setOnClickListener(this);
        settingFunctionFourMsgShowLayout.setOnClickListener(this);
        settingScanBarcodeToWeb.setOnClickListener(this);
        settingAddModeOneSDiff1AndSDiff2.setOnClickListener(this);
        settingModeSevenScanBarcodeToWeb.setOnClickListener(this);
        settingModeSevenAfterUploadDataAutoClear.setOnClickListener(this);
        settingModeOneOnlineScanBarcode.setOnClickListener(this);
        settingBeforeScanBarcodeAutoAlertInputQtyDialog.setOnClickListener(this);
        lineModeFourNotCompleteCanUpload.setOnClickListener(this);
        lineModeFourScanOtherBarcode.setOnClickListener(this);
        lineModeFourCountOtherBarcode.setOnClickListener(this);
        lineModeOneClickShowMsg.setOnClickListener(this);
        tableModeLayout.setOnClickListener(this);

        // The edit checkbox acts as a lock on the timeout field. Checking it focuses the field and
        // shows the save button. It also makes the checkbox unclickable, so the only way back to
        // unchecked is a successful save in onClick, which unchecks it and lands in the else
        // branch below.
        cbSettingWsOverTimeEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    OtherUtil.findFocus(etSettingWsOverTime);
                    btnSettingWsOverTime.setVisibility(View.VISIBLE);
                    cbSettingWsOverTimeEdit.setClickable(false);
                } else {
                    OtherUtil.clearFocus(etSettingWsOverTime);
                    btnSettingWsOverTime.setVisibility(View.GONE);
                    cbSettingWsOverTimeEdit.setClickable(true);
                }
            }
        });

        // Saves whatever text the chosen row shows under modeSevenScanBarcodeOverTop. Since init
        // puts the stored choice at position 0, the spinner's default selection already shows the
        // saved value.
        spSettingModeSevenSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value comes from the row view's TextView with the same id the adapter was
                // built with, not from the adapter by position. So the stored string is the
                // visible localized text, such as the allow string.
                TextView tv = (TextView) view.findViewById(R.id.tvModeSevenSelectItem);
                String mode = tv.getText().toString();
                DMLDBHelper.saveData(mode, "modeSevenScanBarcodeOverTop",
                        getApplicationContext());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Binds every widget field from the setting layout. It also prefills the device number field,
     * so it is more than pure lookups.
     */
    private void findView() {
        cbSettingWsOverTimeEdit = (CheckBox) findViewById(R.id.cbSettingWsOverTimeEdit);
        btnSettingWsOverTime = (Button) findViewById(R.id.btnSettingWsOverTime);
        etSettingWsOverTime = (EditText) findViewById(R.id.etSettingWsOverTime);
        tvSettingWsOverTime = (TextView) findViewById(R.id.tvSettingWsOverTime);
        settingScanGarbledLayout = (LinearLayout) findViewById(R.id.settingScanGarbledLayout);
        settingScanBombBoxLayout = (LinearLayout) findViewById(R.id.settingScanBombBoxLayout);
        cbSettingScanGarbled = (CheckBox) findViewById(R.id.cbSettingScanGarbled);
        tvSettingScanGarbled = (TextView) findViewById(R.id.tvSettingScanGarbled);
        tvSettingScanBombBox = (TextView) findViewById(R.id.tvSettingScanBombBox);

        // The back arrow and the title text are looked up inside the included title bar view, not
        // the whole layout. This scopes the lookup to the title bar.
        View settingTitle = findViewById(R.id.settingTitle);
        imvBack = (ImageView) settingTitle.findViewById(R.id.imvTiteBack);
        tvTitle = (TextView) settingTitle.findViewById(R.id.tvTitleText);
        cbSettingScanBombBox = (CheckBox) findViewById(R.id.cbSettingScanBombBox);

        cbSettingAgainAfterUpdateBarcode = (CheckBox) findViewById(R.id.cbSettingAgainAfterUpdateBarcode);
        tvSettingAgainAfterUpdateBarcode = (TextView) findViewById(R.id.tvSettingAgainAfterUpdateBarcode);
        settingAgainAfterUpdateBarcodeLayout = (LinearLayout) findViewById(R.id.settingAgainAfterUpdateBarcodeLayout);

        cbSettingFunctionFourMsgShow = (CheckBox) findViewById(R.id.cbSettingFunctionFourMsgShow);
        settingFunctionFourMsgShowLayout = (LinearLayout) findViewById(R.id.settingFunctionFourMsgShowLayout);
        tvSettingFunctionFourMsgShow = (TextView) findViewById(R.id.tvSettingFunctionFourMsgShow);

        cbSettingAddPalletAfterScanDirectly = (CheckBox) findViewById(R.id.cbSettingAddPalletAfterScanDirectly);
        settingAddPalletAfterScanDirectlyLayout = (LinearLayout) findViewById(R.id.settingAddPalletAfterScanDirectlyLayout);
        tvSettingAddPalletAfterScanDirectly = (TextView) findViewById(R.id.tvSettingAddPalletAfterScanDirectly);

        settingScanBarcodeToWeb = (LinearLayout) findViewById(R.id.settingScanBarcodeToWeb);
        ckbSettingScanBarcodeToWeb = (CheckBox) findViewById(R.id.cbSettingScanBarcodeToWeb);
        tvSettingScanBarcodeToWeb = (TextView) findViewById(R.id.tvSettingScanBarcodeToWeb);

        settingAddModeOneSDiff1AndSDiff2 = (LinearLayout) findViewById(R.id.settingAddModeOneSDiff1AndSDiff2);
        ckbSettingAddModeOneSDiff1AndSDiff2 = (CheckBox) findViewById(R.id.cbSettingAddModeOneSDiff1AndSDiff2);
        tvSettingAddModeOneSDiff1AndSDiff2 = (TextView) findViewById(R.id.tvSettingAddModeOneSDiff1AndSDiff2);

        ckbSettingModeSevenScanBarcodeToWeb = (CheckBox) findViewById(R.id.cbSettingModeSevenScanBarcodeToWeb);
        settingModeSevenScanBarcodeToWeb = (LinearLayout) findViewById(R.id.settingModeSevenScanBarcodeToWeb);
        tvSettingModeSevenScanBarcodeToWeb = (TextView) findViewById(R.id.tvSettingModeSevenScanBarcodeToWeb);
        tvSettingModeSevenScanBarcodeOverTop = (TextView) findViewById(R.id.tvSettingModeSevenScanBarcodeOverTop);
        spSettingModeSevenSelect = (Spinner) findViewById(R.id.spSettingModeSevenSelect);

        settingModeSevenAfterUploadDataAutoClear = (LinearLayout) findViewById(R.id.settingModeSevenAfterUploadDataAutoClear);
        ckbSettingModeSevenAfterUploadDataAutoClear = (CheckBox) findViewById(R.id.cbSettingModeSevenAfterUploadDataAutoClear);
        tvSettingModeSevenAfterUploadDataAutoClear = (TextView) findViewById(R.id.tvSettingModeSevenAfterUploadDataAutoClear);

        settingModeOneOnlineScanBarcode = (LinearLayout) findViewById(R.id.settingModeOneOnlineScanBarcode);
        ckbSettingModeOneOnlineScanBarcode = (CheckBox) findViewById(R.id.ckbSettingModeOneOnlineScanBarcode);
        tvSettingModeOneOnlineScanBarcode = (TextView) findViewById(R.id.tvSettingModeOneOnlineScanBarcode);
        btnSettingDeviceNo = (Button) findViewById(R.id.btnSettingDeviceNo);
        etSettingDeviceNo = (EditText) findViewById(R.id.etSettingDeviceNo);
        // The field starts out holding getMacAdress's result. The save button later compares the
        // edited text against that same call, so leaving it unchanged saves nothing.
        etSettingDeviceNo.setText(OtherUtil.getMacAdress(getApplicationContext()));

        settingBeforeScanBarcodeAutoAlertInputQtyDialog = (LinearLayout) findViewById(R.id.settingBeforeScanBarcodeAutoAlertInputQtyDialog);
        ckbSettingBeforeScanBarcodeAutoAlertInputQtyDialog = (CheckBox) findViewById(R.id.ckbSettingBeforeScanBarcodeAutoAlertInputQtyDialog);

        lineModeFourCountOtherBarcode = (LinearLayout) findViewById(R.id.lineModeFourCountOtherBarcode);
        ckbModeFourCountOtherBarcode = (CheckBox) findViewById(R.id.ckbModeFourCountOtherBarcode);

        lineModeFourNotCompleteCanUpload = (LinearLayout) findViewById(R.id.lineModeFourNotCompleteCanUpload);
        ckbModeFourNotCompleteCanUpload = (CheckBox) findViewById(R.id.ckbModeFourNotCompleteCanUpload);

        lineModeFourScanOtherBarcode = (LinearLayout) findViewById(R.id.lineModeFourScanOtherBarcode);
        ckbModeFourScanOtherBarcode = (CheckBox) findViewById(R.id.ckbModeFourScanOtherBarcode);


        lineModeOneClickShowMsg = (LinearLayout) findViewById(R.id.lineModeOneClickShowBarcodeMsg);
        ckbModeOneClickShowMsg = (CheckBox) findViewById(R.id.ckbModeOneClickShowBarcodeMsg);

        tableModeLayout = (LinearLayout) findViewById(R.id.tableModeLayout);
        ckbTableMode = (CheckBox) findViewById(R.id.ckbTableMode);

        etInputDiff1DialogModel1Count = (EditText) findViewById(R.id.etInputDiff1DialogModel1Count);
        etInputDiff1DialogModel1Split = (EditText) findViewById(R.id.etInputDiff1DialogModel1Split);
        etInputBarcodeQtySplit = (EditText) findViewById(R.id.etBarcodeQtySplit);

        lineShowSureUploadData = (LinearLayout) findViewById(R.id.lineShowSureUploadData);
        tvShowSureUploadData = (TextView) findViewById(R.id.tvShowSureUploadData);

        tvSettingModeOneToThreeDecimalQty = (TextView) findViewById(R.id.tvSettingModeOneToThreeDecimalQty);
        spSettingModeOneToThreeDecimalQty = (Spinner) findViewById(R.id.spSettingModeOneToThreeDecimalQty);
        spSettingRFIDShowMode = (Spinner) findViewById(R.id.spSettingRFIDShowMode);

    }

    /**
     * Fills every widget from stored values, builds the three spinner adapters and attaches the
     * listeners that need those adapters. It runs once from onCreate, after findView.
     */
    @SuppressLint("SetTextI18n")
    private void init() {
        modeOneToThreeDecimalList = new ArrayList<>();
        modeOneToThreeDecimalList.add("1");
        modeOneToThreeDecimalList.add("2");
        modeOneToThreeDecimalList.add("3");
        modeOneToThreeDecimalAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, modeOneToThreeDecimalList);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One red span object is shared by every label below. Each call to setTextWithRed attaches
        // it to a new SpannableStringBuilder, and only the first string of each pair is coloured.
        TextAppearanceSpan span = new TextAppearanceSpan(null, 0, 0,
                ColorStateList.valueOf(Color.RED), null);
        setTextWithRed(span, tvSettingScanBombBox, getString(R.string.scan_bomb_box_setting1), getString(R.string.scan_bomb_box_setting2));
        // Passing an empty second string makes the whole label red, because the span then covers
        // the full text.
        setTextWithRed(span, tvSettingScanGarbled, getString(R.string.scan_garbled_setting), "");
        setTextWithRed(span, tvSettingAgainAfterUpdateBarcode, getString(R.string.again_after_update_barcode_setting1), getString(R.string.again_after_update_barcode_setting2));
        setTextWithRed(span, tvSettingWsOverTime, getString(R.string.over_time_setting2), "");
        setTextWithRed(span, tvSettingFunctionFourMsgShow, getString(R.string.function_four_msg_show_setting1), getString(R.string.function_four_msg_show_setting2));
        setTextWithRed(span, tvSettingAddPalletAfterScanDirectly, getString(R.string.add_pallet_after_scan_directly_setting1), "");
        setTextWithRed(span, tvSettingScanBarcodeToWeb, getString(R.string.scan_barcode_to_web_setting1), getString(R.string.scan_barcode_to_web_setting2));
        setTextWithRed(span, tvSettingAddModeOneSDiff1AndSDiff2, getString(R.string.add_diff1_diff2_mode1_setting), "");
        setTextWithRed(span, tvSettingModeSevenScanBarcodeToWeb, getString(R.string.mode7_scan_barcode_to_web_setting), "");
        setTextWithRed(span, tvSettingModeSevenScanBarcodeOverTop, getString(R.string.mode7_scan_barcode_over_top_setting), "");
        setTextWithRed(span, tvSettingModeSevenAfterUploadDataAutoClear, getString(R.string.after_upload_data_clear_data_setting), "");
        setTextWithRed(span, tvSettingModeOneOnlineScanBarcode, getString(R.string.online_scan_barcode_mode1_setting), "");
        setTextWithRed(span, tvSettingModeOneToThreeDecimalQty, getString(R.string.mode_one_to_three_decimal_qty_setting), "");
        // Each checkbox shows its option's current value from the OtherUtil getters. Clicking a
        // row later flips that same getter's value, not the checkbox state.
        cbSettingScanBombBox.setChecked(OtherUtil.getIsCancelScanBombBox(getApplicationContext()));
        cbSettingScanGarbled.setChecked(OtherUtil.getIsAllowAddIfGarbled(getApplicationContext()));
        cbSettingFunctionFourMsgShow.setChecked(OtherUtil.getIsFunctionFourMsgShow(getApplicationContext()));
        cbSettingAgainAfterUpdateBarcode.setChecked(OtherUtil.getIsAgainAfterUpdateBarcode(getApplicationContext()));
        etSettingWsOverTime.setText(String.valueOf(OtherUtil.getWsOverTime(getApplicationContext())));
        cbSettingAddPalletAfterScanDirectly.setChecked(OtherUtil.getIsAddPalletAfterScanDirectly(getApplicationContext()));
        ckbSettingScanBarcodeToWeb.setChecked(OtherUtil.getScanBarcodeToWeb(getApplicationContext()));
        ckbSettingAddModeOneSDiff1AndSDiff2.setChecked(OtherUtil.getAddModeOneSDiff(getApplicationContext()));
        ckbSettingModeSevenScanBarcodeToWeb.setChecked(OtherUtil.getModeSevenScanBarcode(getApplicationContext()));
        ckbSettingModeSevenAfterUploadDataAutoClear.setChecked(OtherUtil.getModeSevenAfterUploadDataAutoClear(getApplicationContext()));
        ckbSettingModeOneOnlineScanBarcode.setChecked(OtherUtil.getModeOneOnlineScanBarcode(getApplicationContext()));
        ckbSettingBeforeScanBarcodeAutoAlertInputQtyDialog.setChecked(OtherUtil.getBeforeScanBarcodeAutoAlertDialog(getApplicationContext()));
        ckbModeFourCountOtherBarcode.setChecked(OtherUtil.getModeFourBeCountOtherBarcode(getApplicationContext()));
        ckbModeFourScanOtherBarcode.setChecked(OtherUtil.getModeFourScanOtherBarcode(getApplicationContext()));
        ckbModeFourNotCompleteCanUpload.setChecked(OtherUtil.getModeFourNotCompleteScanCanUpload(getApplicationContext()));
        ckbModeOneClickShowMsg.setChecked(OtherUtil.getModeOneClickShowMsg(getApplicationContext()));
        ckbTableMode.setChecked(OtherUtil.getIsTableMode(getApplicationContext()));
        tvTitle.setText(getString(R.string.setting));

        // Starts the timeout field unfocused to match the unchecked edit checkbox. Its listener
        // calls the same clearFocus when unchecked.
        OtherUtil.clearFocus(etSettingWsOverTime);

        // The row layout and the TextView id given here are what the mode-seven listener in
        // onCreate reads back when an item is chosen.
        adapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.mod_seven_setting_items, R.id.tvModeSevenSelectItem);

        // Empty or allow puts allow first. not_allow puts not_allow first. Any other stored text,
        // including allow_one_only, puts allow_one_only first. The comparisons ignore case.
        String selected = DMLDBHelper.getData("modeSevenScanBarcodeOverTop", getApplicationContext());

        // the stored choice is listed first
        if(selected.isEmpty() || selected.equalsIgnoreCase(getString(R.string.allow))) {
            adapter.add(getString(R.string.allow));
            adapter.add(getString(R.string.not_allow));
            adapter.add(getString(R.string.allow_one_only));

        }else if(selected.equalsIgnoreCase(getString(R.string.not_allow))) {
            adapter.add(getString(R.string.not_allow));
            adapter.add(getString(R.string.allow));
            adapter.add(getString(R.string.allow_one_only));

        }else {

            adapter.add(getString(R.string.allow_one_only));
            adapter.add(getString(R.string.not_allow));
            adapter.add(getString(R.string.allow));
        }

        spSettingModeSevenSelect.setAdapter(adapter);

        // Empty input only shows a toast and returns. Input equal to the MAC-based default is
        // neither saved nor acknowledged. Anything else is saved under deviceNo with a success
        // toast.
        btnSettingDeviceNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editDeviceNo = etSettingDeviceNo.getText().toString().trim();
                if(editDeviceNo.isEmpty()) {
                    OtherUtil.toast(getString(R.string.empty_msg),getApplicationContext());
                    return;
                }
                if(!editDeviceNo.equals(OtherUtil.getMacAdress(getApplicationContext()))) {
                    DMLDBHelper.saveData(editDeviceNo,"deviceNo",getApplicationContext());
                    OtherUtil.toast(getString(R.string.save_success),getApplicationContext());
                }

            }
        });

        // The third argument is the default used when nothing is stored. So a fresh install shows
        // a count of 3, a separator of "-" and an empty quantity separator.
        etInputDiff1DialogModel1Count.setText(DMLDBHelper.getData("diff1DialogModel1Count",getApplicationContext(),"3"));
        etInputDiff1DialogModel1Split.setText(DMLDBHelper.getData("diff1DialogModel1Split",getApplicationContext(),"-"));
        etInputBarcodeQtySplit.setText(DMLDBHelper.getData("barcodeQtySplit",getApplicationContext(),""));

        // The label is built from the stored text, which defaults to "true". Both branches of the
        // dialog rebuild it with the same prefix, so the label and the stored value stay in step.
        tvShowSureUploadData.setText(getString(R.string.show_sure_upload_data) +"    "+getString(R.string.now)+"："+DMLDBHelper.getData("showSureUploadData",getApplicationContext(),"true"));
        lineShowSureUploadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers "false" at index 0 and "true" at index 1. The switch maps
                // which to the same string, saves it, and any other index changes nothing.
                OtherUtil.showSelectDialog(SettingActivity.this, "",
                        new String[]{"false", "true"}, new SelectListener() {
                            @Override
                            public void sure(int which) {
                                switch (which) {
                                    case 0:
                                        DMLDBHelper.saveData("false", "showSureUploadData",
                                                getApplicationContext());
                                        tvShowSureUploadData.setText(getString(R.string.show_sure_upload_data) +"    "+getString(R.string.now)+"：false");
                                        break;
                                    case 1:
                                        DMLDBHelper.saveData("true", "showSureUploadData",
                                                getApplicationContext());
                                        tvShowSureUploadData.setText(getString(R.string.show_sure_upload_data) +"    "+getString(R.string.now)+"：true");
                                        break;
                                }

                            }
                        });

            }
        });

        // The adapter is set before searching for a selection, because setSelection needs items to
        // select among.
        spSettingModeOneToThreeDecimalQty.setAdapter(modeOneToThreeDecimalAdapter);
        int decimalCount = OtherUtil.getModeOneToThreeDecimalQty(getApplicationContext());
        // Finds where the stored decimal count sits in the list by string comparison. For example,
        // a stored 2 becomes "2", which matches index 1. A value outside 1 to 3 leaves selection
        // at -1, and the spinner stays on its first item, "1".
        int selection = -1;
        for (int i = 0; i < modeOneToThreeDecimalList.size(); i++) {
            if (String.valueOf(decimalCount).equalsIgnoreCase(modeOneToThreeDecimalList.get(i))) {
                selection = i;
                break;
            }
        }
        if (selection != -1) {
            spSettingModeOneToThreeDecimalQty.setSelection(selection, true);
        }
        spSettingModeOneToThreeDecimalQty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If saving throws, "1" is written instead, so the key falls back to the
                    // smallest decimal count.
                    DMLDBHelper.saveData(modeOneToThreeDecimalList.get(position), "modeOneToThreeDecimalQty",
                            getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    DMLDBHelper.saveData("1", "modeOneToThreeDecimalQty",
                            getApplicationContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // RFID display mode spinner, handled like the decimal spinner: it shows the stored mode
        // and saves the name at the chosen position.
        ArrayAdapter rfidModeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, RFID_MODE_ARR);
        spSettingRFIDShowMode.setAdapter(rfidModeAdapter);
        String rfidMode = OtherUtil.getRFIDShowMode(getApplicationContext());
        // Nothing stored means HEX, the array's first entry.
        if (TextUtils.isEmpty(rfidMode)) {
            rfidMode = RFID_MODE_ARR[0];
        }
        selection = -1;
        // The match ignores case, so a stored "ascii" selects position 1. A value matching neither
        // entry leaves the spinner on HEX.
        for (int i = 0; i < RFID_MODE_ARR.length; i++) {
            if (rfidMode.equalsIgnoreCase(RFID_MODE_ARR[i])) {
                selection = i;
                break;
            }
        }

        if (selection != -1) {
            spSettingRFIDShowMode.setSelection(selection, true);
        }

        spSettingRFIDShowMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On failure the first entry, HEX, is saved instead of the chosen one.
                try {
                    DMLDBHelper.saveData(RFID_MODE_ARR[position], "RFIDShowMode",
                            getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    DMLDBHelper.saveData(RFID_MODE_ARR[0], "RFIDShowMode",
                            getApplicationContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Saves the count and separator from the two fields together and always ends with a success
     * toast. The View parameter gives it the shape of a click handler; the body never reads it.
     */
    public void changeInputDiff1DialogModel1Count(View view){
        int count = 3;
        try {
            // A non-number keeps the default 3. parseInt does not trim, so " 4" also falls back to
            // 3, while "-2" parses and is saved as "-2".
            count = Integer.parseInt(etInputDiff1DialogModel1Count.getText().toString());
        } catch (NumberFormatException e) {
        }

        // The separator is trimmed, and blank input saves "-". For example, "  / " is saved as
        // "/".
        String split = "-";
        if(!etInputDiff1DialogModel1Split.getText().toString().trim().isEmpty()) {
            split = etInputDiff1DialogModel1Split.getText().toString().trim();
        }
        DMLDBHelper.saveData(count+"","diff1DialogModel1Count",getApplicationContext());
        DMLDBHelper.saveData(split, "diff1DialogModel1Split",getApplicationContext());
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.do_success),Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the label to first followed by second, with the given span covering only the characters
     * of first. For example, first "Scan" and second "abc" colour indexes 0 to 3 and leave "abc"
     * in the default colour.
     */
    private void setTextWithRed(TextAppearanceSpan span, TextView tv, String first, String second) {
        SpannableStringBuilder sp = new SpannableStringBuilder(first + second);
        sp.setSpan(span, 0, first.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(sp);
    }

    /**
     * On every call, a Configuration reset by setToDefaults is applied to the activity's resources
     * before they are returned. Context.getString goes through getResources, so all the label and
     * toast strings on this screen are read after that reset.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /**
     * Handles the toggle rows and the timeout save button by view id. Each toggle case follows one
     * pattern: read the current value from its OtherUtil getter, save the negation as "true" or
     * "false" under its key, and then set the checkbox to that negation.
     */
    @Override
    public void onClick(View v) {
        // Holds the value before the flip. The checkbox is set to !cb, not toggled from its own
        // state, so it shows exactly what was saved.
        boolean cb;
        switch (v.getId()) {

            // For example, if getIsTableMode returns false, "true" is saved under tableMode and
            // the checkbox becomes checked.
            case R.id.tableModeLayout:
                cb = OtherUtil.getIsTableMode(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "tableMode", getApplicationContext());
                ckbTableMode.setChecked(!cb);
                break;

            case R.id.lineModeOneClickShowBarcodeMsg:
                cb = OtherUtil.getModeOneClickShowMsg(getApplicationContext());
                DMLDBHelper.saveData(!cb+"","modeOneClickShowMsg",getApplicationContext());
                ckbModeOneClickShowMsg.setChecked(!cb);
                break;

            case R.id.lineModeFourCountOtherBarcode:
                cb = OtherUtil.getModeFourBeCountOtherBarcode(getApplicationContext());
                DMLDBHelper.saveData(!cb+"", "modeFourBeCountOtherBarcode",getApplicationContext());
                ckbModeFourCountOtherBarcode.setChecked(!cb);
                break;

            case R.id.lineModeFourNotCompleteCanUpload:
                cb = OtherUtil.getModeFourNotCompleteScanCanUpload(getApplicationContext());
                DMLDBHelper.saveData(!cb+"","modeFourNotCompleteScanCanUpload",getApplicationContext());
                ckbModeFourNotCompleteCanUpload.setChecked(!cb);
                break;

            case R.id.lineModeFourScanOtherBarcode:
                cb = OtherUtil.getModeFourScanOtherBarcode(getApplicationContext());
                DMLDBHelper.saveData(!cb+"","modeFourAddOtherBarcode",getApplicationContext());
                ckbModeFourScanOtherBarcode.setChecked(!cb);
                break;

            case R.id.settingBeforeScanBarcodeAutoAlertInputQtyDialog:
                cb = OtherUtil.getBeforeScanBarcodeAutoAlertDialog(getApplicationContext());
                DMLDBHelper.saveData(!cb+"","beforeScanBarcodeAutoAlertDialog",getApplicationContext());
                ckbSettingBeforeScanBarcodeAutoAlertInputQtyDialog.setChecked(!cb);
                break;

            case R.id.settingModeOneOnlineScanBarcode:
                cb = OtherUtil.getModeOneOnlineScanBarcode(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "modeOneOnlineScanBarcode", getApplicationContext());
                ckbSettingModeOneOnlineScanBarcode.setChecked(!cb);
                break;

            case R.id.settingModeSevenAfterUploadDataAutoClear:
                cb = OtherUtil.getModeSevenAfterUploadDataAutoClear(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "modeSevenAfterUploadDataAutoClear", getApplicationContext());
                ckbSettingModeSevenAfterUploadDataAutoClear.setChecked(!cb);
                break;

            case R.id.settingModeSevenScanBarcodeToWeb:
                cb = OtherUtil.getModeSevenScanBarcode(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "modeSevenScanBarcodeToWen", getApplicationContext());
                ckbSettingModeSevenScanBarcodeToWeb.setChecked(!cb);
                break;

            case R.id.settingAddModeOneSDiff1AndSDiff2:
                cb = OtherUtil.getAddModeOneSDiff(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "add_modeone_sdiff", getApplicationContext());
                ckbSettingAddModeOneSDiff1AndSDiff2.setChecked(!cb);
                break;

            case R.id.settingScanGarbledLayout:
                cb = OtherUtil.getIsAllowAddIfGarbled(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "is_allow_add_if_garbled", getApplicationContext());
                cbSettingScanGarbled.setChecked(!cb);
                break;

            case R.id.settingScanBombBoxLayout:
                cb = OtherUtil.getIsCancelScanBombBox(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "is_scan_bomb_box", getApplicationContext());
                cbSettingScanBombBox.setChecked(!cb);
                break;

            case R.id.settingAgainAfterUpdateBarcodeLayout:
                cb = OtherUtil.getIsAgainAfterUpdateBarcode(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "is_again_after_update_barcode", getApplicationContext());
                cbSettingAgainAfterUpdateBarcode.setChecked(!cb);
                break;

            case R.id.settingFunctionFourMsgShowLayout:
                cb = OtherUtil.getIsFunctionFourMsgShow(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "is_function_four_msg_show", getApplicationContext());
                cbSettingFunctionFourMsgShow.setChecked(!cb);
                break;

            case R.id.settingAddPalletAfterScanDirectlyLayout:
                cb = OtherUtil.getIsAddPalletAfterScanDirectly(getApplicationContext());
                DMLDBHelper.saveData(!cb + "", "is_add_pallet_after_scan_directly", getApplicationContext());
                cbSettingAddPalletAfterScanDirectly.setChecked(!cb);
                break;

            case R.id.settingScanBarcodeToWeb:
                cb = OtherUtil.getScanBarcodeToWeb(getApplicationContext());
                // String.valueOf gives the same "true" or "false" text as the string concatenation
                // used in the other cases.
                DMLDBHelper.saveData(String.valueOf(!cb), "is_scan_barcode_to_web", getApplicationContext());
                ckbSettingScanBarcodeToWeb.setChecked(!cb);
                break;
            // The timeout is accepted only within 1 to 20 inclusive. Blank input counts as 1, and
            // input that is no number, such as a lone dot, counts as out of range.
            // Because the value is stored as a double, typing "5" is saved as "5.0".
            case R.id.btnSettingWsOverTime:
                String ss = etSettingWsOverTime.getText().toString().trim();
                double seconds = 1l;
                if (!ss.isEmpty()) {
                    try {
                        seconds = Double.parseDouble(ss);
                    } catch (NumberFormatException e) {
                        seconds = 0;
                    }
                }
                if (seconds < 1 || seconds > 20) {
                    OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                    OtherUtil.showWarningMsg(null, getString(R.string.input_one_to_twenty_msg), this, false);
                } else {
                    DMLDBHelper.saveData(seconds + "", "ws_over_time", getApplicationContext());
                    // Unchecking here runs the edit checkbox listener's else branch. That hides
                    // the save button, clears focus and makes the checkbox clickable again. After
                    // a rejected value the field stays open for another try.
                    cbSettingWsOverTimeEdit.setChecked(false);
                }
                break;
        }
    }

    /**
     * Saves the separator text exactly as typed, with no trimming and no check for empty, and then
     * always shows a success toast. An empty field stores "", which matches the default init reads
     * back.
     */
    public void saveBarcodeQtySplit(View view){
        DMLDBHelper.saveData(etInputBarcodeQtySplit.getText().toString(),"barcodeQtySplit",getApplicationContext());
        OtherUtil.toast(getString(R.string.save_success),getApplicationContext());
    }

}
