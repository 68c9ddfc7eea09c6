/*
 * Shows the sub-menu entries the caller passes in as an icon grid and, on a tap, opens the
 * function screen chosen for that entry, then closes itself. init reads the "subMenu" extra and
 * titles the screen from the first entry's folder. It then builds a fixed icon list in fillList
 * and hands both lists to SubMenuAdapter. showFunctionViewer picks the target activity from IMODE,
 * falling back to the entry's barcode flags when IMODE is unreadable or below 1, and attaches the
 * entry as "appLocalMenu".
 */
package com.cytera.barcode.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.SubMenuAdapter;
import com.cytera.barcode.databinding.SubMenuBinding;

import java.util.ArrayList;
import java.util.List;

public class SubMenuAcitivity extends BaseActivity {
    private SubMenuBinding subMenuBinding;
    private List<AppLocalMenu> list;
    private List<Integer> listImage;
    private SubMenuAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.sub_menu;
    }

    @Override
    public void init() {
        subMenuBinding = (SubMenuBinding) viewDataBinding;
        // Precondition: the caller must pass a non-empty list under "subMenu", because the title
        // is taken from element 0 on the next line.
        list = (List<AppLocalMenu>) getIntent().getSerializableExtra("subMenu");
        //设置标题
        setTitle(list.get(0).SMENUFOLDER);
        // fillList has to run before the adapter is built, since listImage stays null until then.
        fillList();
        adapter = new SubMenuAdapter(getApplicationContext(), list, listImage);
        subMenuBinding.gvSubMenu.setAdapter(adapter);
        subMenuBinding.gvSubMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFunctionViewer(list.get(position));
                // Finishing right after the launch means Back from the function screen skips this
                // sub-menu.
                finish();
            }
        });
    }

    /**
     * Fourteen drawables in a fixed order; how they pair with menu positions is decided by
     * SubMenuAdapter, which receives both lists.
     */
    private void fillList() {
        listImage = new ArrayList<>();
        listImage.add(R.drawable.icon_meun1);
        listImage.add(R.drawable.icon_meun2);
        listImage.add(R.drawable.icon_meun3);
        listImage.add(R.drawable.icon_meun4);
        listImage.add(R.drawable.icon_meun5);
        listImage.add(R.drawable.icon_meun6);
        listImage.add(R.drawable.icon_meun7);
        listImage.add(R.drawable.icon_meun8);
        listImage.add(R.drawable.icon_meun9);
        listImage.add(R.drawable.icon_meun10);
        listImage.add(R.drawable.icon_meun11);
        listImage.add(R.drawable.icon_meun12);
        listImage.add(R.drawable.icon_meun_all);
        listImage.add(R.drawable.icon_menu_config);
    }

    private void showFunctionViewer(AppLocalMenu appLocalMenu) {
        Intent intent = new Intent();
        /**imode 显示哪个activity 1....8*/
        int mode = 0;
        try {
            // A null, empty or non-numeric IMODE throws here and leaves mode at 0, which routes to
            // the flag-based branch below.
            mode = Integer.valueOf(appLocalMenu.IMODE);
        } catch (Exception ex) {
            mode = 0;
        }

        if (mode < 1) {
            // The flags are compared case-insensitively and the count mode is tested first. For
            // example, IMODE "x" with BCOUNTBARCODEMODE "True" opens FunctionFirstActivity even if
            // BCHECKBARCODE is also true.
            if (appLocalMenu.BCOUNTBARCODEMODE.toLowerCase().equals("true")) {
                intent.setClass(this, FunctionFirstActivity.class);
            } else if (appLocalMenu.BCHECKBARCODE.toLowerCase().equals("true")) {
                intent.setClass(this, FunctionSecondActivity.class);
            } else {
                intent.setClass(this, FunctionFirstActivity.class);
            }
        } else {
            // Modes 1 and 3 both open FunctionFirstActivity.
            switch (mode) {
                case 1:
                    intent.setClass(this, FunctionFirstActivity.class);
                    break;
                case 2:
                    intent.setClass(this, FunctionSecondActivity.class);
                    break;
                case 3:
                    intent.setClass(this, FunctionFirstActivity.class);
                    break;
                case 4:
                    intent.setClass(this, FunctionFourActivity.class);
                    break;
                case 5:
                    intent.setClass(this, BatchMatchMainActivity.class);
                    break;
                case 6:
                    intent.setClass(this, FunctionSixActivity.class);
                    intent.putExtra("appLocalMenu", appLocalMenu);
                    // Only mode 6 also receives an empty "last_activity_intent" extra.
                    intent.putExtra("last_activity_intent", "");
                    break;
                case 7:
                    intent.setClass(this, FunctionSevenActivity.class);
                    break;
                case 8:
                    intent.setClass(this, FunctionEightActivity.class);
                    break;
                default:
                    break;
            }
        }
        // The entry is attached for every mode, so each target screen can read it under
        // "appLocalMenu".
        Bundle bundle = new Bundle();
        bundle.putSerializable("appLocalMenu", appLocalMenu);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public Resources getResources() {
        // Each call applies a freshly defaulted Configuration to the Resources before returning
        // it, so lookups through this activity resolve against default configuration values rather
        // than the device's current ones.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
