/*
 * Supplies the menu entries for function type 2 by filling the two lists inherited from the base
 * activity.
 */
package com.cytera.barcode.activity;

import com.cytera.barcode.R;
import com.cytera.barcode.util.OtherUtil;

public class FunctionSecondActivity extends FunctionFisrtSecondBaseActivity {
    @Override
    public void fillList() {
        functionType = 2;
        dataDoneList.add(getString(R.string.function_second_down_data));
        dataDoneList.add(getString(R.string.submit_data));
        dataDoneList.add(getString(R.string.help));
        dataDoneList.add(getString(R.string.config));
        dataDoneList.add(getString(R.string.clear_local_data));
        dataDoneList.add(getString(R.string.close_name));
        dataDoneList.add(getString(R.string.feedback_info_by_barcode));
        dataDoneList.add(getString(R.string.input_default)+ OtherUtil.getWebDiff1Name());
        dataDoneList.add(getString(R.string.input_default)+ OtherUtil.getWebDiff2Name());

        businessList.add(getString(R.string.delete_barcode));
        businessList.add(getString(R.string.clear_pallet_no_info));
        // The three pallet entries are left out when SPALLETCAPTION, after trimming and
        // lower-casing, equals "hidden". Otherwise they use palletName as their label.
        if (!appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
            businessList.add(palletName + getString(R.string.lines));
            businessList.add(getString(R.string.delete) + palletName);
            businessList.add(getString(R.string.add) + palletName);
        }
        businessList.add(getString(R.string.function_second_checking_info));
    }
}
