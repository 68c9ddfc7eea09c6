package com.cytera.barcode.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The hotkeys typed into the mode 1-3 input (FunctionFragment.inputBarcodeOrPallet). */
@RunWith(RobolectricTestRunner.class)
public class BarcodeUtilsTest {

    private static void hotKey(String typed, int index, String hotKey, String inputValue) {
        Map<String, Object> map = BarcodeUtils.hotKey(typed);
        assertEquals(typed, Arrays.asList(index, hotKey, inputValue), Arrays.asList(map.get("index"), map.get("hotKey"), map.get("inputValue")));
    }

    @Test
    public void actionsEditsAndPlainBarcodes() {
        // ..1 submit, ..3 delete barcode, ..6 delete pallet, ..8 pallet list, ..9 add pallet
        hotKey("..1", 1, null, null);
        hotKey("..3", 2, null, null);
        hotKey("..6", 3, null, null);
        hotKey("..8", 4, null, null);
        hotKey("..9", 5, null, null);
        hotKey("..2", 0, null, null);
        hotKey("..10", 0, null, null);
        // diff1, diff2 and qty of the selected row
        hotKey("1#Red", 6, "1#", "Red");
        hotKey("1.Red", 6, "1.", "Red");
        hotKey("2#XL", 7, "2#", "XL");
        hotKey("2.XL", 7, "2.", "XL");
        hotKey("*12.5", 8, "*", "12.5");
        hotKey(".5", 8, ".", "5");
        // anything else is a barcode
        hotKey("A1001", 0, null, null);
        hotKey("*x", 0, null, null);
        hotKey("*1a2", 0, null, null);
        hotKey("3#x", 0, null, null);
        hotKey("1", 0, null, null);
    }
}
