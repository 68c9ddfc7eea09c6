/*
 * Opens the first folder of a logged-in menu and builds SubMenuAcitivity from the intent the menu
 * starts, against the ServerRule's data. The sub-menu must be titled "Warehouse" and list three
 * entries, with "Stock Count" third. Tapping that entry must start FunctionFirstActivity with an
 * AppLocalMenu of IMODE "3", and the sub-menu must finish.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sub-menu of a menu folder, as the menu screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SubMenuAcitivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void tappingAnEntryOpensItsScreenAndClosesTheSubMenu() throws Exception {
        MenuAcitivity menu = MenuAcitivityTest.loggedIn();
        ((GridView) menu.findViewById(R.id.gvMeun)).performItemClick(null, 0, 0);
        // Replays the intent the menu started into a real SubMenuAcitivity, so the extras the menu
        // put in it reach the sub-menu.
        SubMenuAcitivity subMenu = Robolectric.buildActivity(SubMenuAcitivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("Warehouse", ((TextView) subMenu.findViewById(R.id.titleBar).findViewById(R.id.tvTitleText)).getText().toString());
        GridView grid = (GridView) subMenu.findViewById(R.id.gvSubMenu);
        assertEquals(3, grid.getCount());
        // getChildAt(2) needs the grid's item views, which exist after setup has laid out the
        // screen.
        assertEquals("Stock Count", ((TextView) grid.getChildAt(2).findViewById(R.id.tvMeunItemName)).getText().toString());

        // Clicks position 2 with id 2 and no view, the third entry.
        grid.performItemClick(null, 2, 2);
        Intent count = shadowOf(subMenu).getNextStartedActivity();
        assertEquals(FunctionFirstActivity.class.getName(), count.getComponent().getClassName());
        assertEquals("3", ((AppLocalMenu) count.getSerializableExtra("appLocalMenu")).IMODE);
        // The sub-menu closes itself once the function screen is started.
        assertTrue(subMenu.isFinishing());
    }
}
