/*
 * Checks the scan log screen against lines written with OtherUtil.logOut. Listed lines show
 * barcode, type and time labels, the title's extra button deletes the log file, and a fresh screen
 * with no file shows its empty-state view. The screen is reached through item 5 of the menu's
 * config popup after a login against the ServerRule's server.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The scan log, opened from the menu's config popup. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Application context used to write log lines before any screen exists.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheLinesOfTheScanLogAndClearsIt() throws Exception {
        // The log file sits under the external storage directory, as the File check below shows,
        // so storage is reported mounted before any line is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the lines the mode 1-3 scan screen writes: barcode-----type code, then the time
        OtherUtil.logOut(app, "BC0001-----IN01");
        OtherUtil.logOut(app, "BC0002-----CT01");
        MenuAcitivity menu = MenuAcitivityTest.loggedIn();
        final LogActivity log = Robolectric.buildActivity(LogActivity.class, MenuAcitivityTest.configItem(menu, 5)).setup().get();
        final ListView lines = (ListView) log.findViewById(R.id.lvLog);
        // The list is filled after the screen reads the file, so the test waits for both lines.
        Ui.waitFor(() -> lines.getCount() == 2);
        // A ListView creates no child views until it is measured and laid out, so getChildAt would
        // return null without these two calls.
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        String first = ((TextView) lines.getChildAt(0).findViewById(R.id.tvLogItem)).getText().toString();
        // The five-dash separator of the raw line comes out as three dashes between the labelled
        // barcode, type and time fields.
        assertTrue(first, first.startsWith(log.getString(R.string.barcode) + ":BC0001---" + log.getString(R.string.type) + ":IN01---"
                + log.getString(R.string.time) + ":20"));
        assertTrue(((TextView) lines.getChildAt(1).findViewById(R.id.tvLogItem)).getText().toString().contains(":BC0002---"));

        // The clear action is the extra text view inside the log screen's title bar.
        log.findViewById(R.id.logTitle).findViewById(R.id.tvTitleExtra).performClick();
        Ui.waitFor(() -> log.getString(R.string.clear_log_success).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing deletes the file itself, not just its lines.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Hs_Barcode_Log/log.txt").exists());

        // A second screen opened after the file is gone shows the empty-state text and hides the
        // list.
        LogActivity empty = Robolectric.buildActivity(LogActivity.class).setup().get();
        final TextView none = (TextView) empty.findViewById(R.id.tvLogNone);
        Ui.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lvLog).getVisibility());
    }
}
