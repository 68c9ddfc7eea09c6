/*
 * Checks the broadcast receiver that a logged-in menu registers, using a ServerRule and a
 * DownloadManager shadow. The update test confirms version update from the config popup, which
 * stores the download id as update_down_apk_id. A DOWNLOAD_COMPLETE broadcast with another id must
 * start nothing, and the matching id must start an ACTION_VIEW install of the downloaded APK. The
 * printer test sends ACTION_FOUND for an unbonded and a bonded device, and only the bonded one may
 * appear in PrinterConfigActivity's list.
 */
package com.cytera.barcode.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.activity.MenuAcitivity;
import com.cytera.barcode.activity.PrinterConfigActivity;
import com.cytera.barcode.util.DMLDBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import sdk.nf.com.DeviceInfo;

/** The receiver the menu registers: app update downloads and Bluetooth printers found. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherReceiverTest.DownloadedFiles.class)
public class OtherReceiverTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Robolectric's download manager with the downloaded file's name, which its own cursor lacks. */
    @Implements(DownloadManager.class)
    public static class DownloadedFiles extends ShadowDownloadManager {
        /**
         * Set by the test before the completion broadcast; every row the query returns points to
         * this file.
         */
        static File file;

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Only the row count of Robolectric's own result is used: one filename row is added
            // for each request it returns.
            Cursor requests = super.query(query);
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_FILENAME});
            while (requests.moveToNext()) {
                cursor.addRow(new Object[]{file.getPath()});
            }
            return cursor;
        }
    }

    @Test
    public void finishedUpdateDownloadIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MenuAcitivity menu = Robolectric.buildActivity(MenuAcitivity.class, Ui.login("U01", "1234")).setup().get();
        // config menu → version update → OK
        menu.findViewById(R.id.btnMenuConfig).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvPopupConfig)).performItemClick(null, 6, 6);
        // Item 6 of the config popup is version update; the positive button confirms the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted, so the download id is stored before it is read.
        ShadowLooper.idleMainLooper();
        // The id is stored as text and parsed to long for the broadcasts.
        String id = DMLDBHelper.getData("update_down_apk_id", app);
        DownloadedFiles.file = new File(app.getCacheDir(), "app-barcode-release.apk");
        // Creates an empty file at the path the shadow reports.
        new FileOutputStream(DownloadedFiles.file).close();
        // Empties the started-activity list, so getNextStartedActivity below can only return an
        // intent that a broadcast caused.
        shadowOf(menu).clearNextStartedActivities();

        // id + 1 names a download the app did not start, so nothing may be started.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(id) + 1));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the matching id, the install intent must use a file Uri of the shadow's filename
        // and the package-archive MIME type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(id)));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(DownloadedFiles.file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void onlyBondedDevicesFoundReachThePrinterList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MenuAcitivity menu = Robolectric.buildActivity(MenuAcitivity.class, Ui.login("U01", "1234")).setup().get();
        // system config → printer config
        GridView grid = (GridView) menu.findViewById(R.id.gvMeun);
        // The last grid entry opens a dialog whose item 1 starts the printer config screen.
        grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PrinterConfigActivity printers = Robolectric.buildActivity(PrinterConfigActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        // Two devices: this one is never set bonded, while the other gets the name M30 and
        // BOND_BONDED.
        BluetoothDevice stranger = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(printer).setName("M30");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        // Runs the receiver for both broadcasts before the list is read.
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) printers.findViewById(R.id.lvPrinterConfig);
        // Only the bonded device is listed, as a DeviceInfo with its name and address.
        assertEquals(1, list.getAdapter().getCount());
        DeviceInfo found = (DeviceInfo) list.getAdapter().getItem(0);
        assertEquals("M30", found.GetName());
        assertEquals("00:11:22:33:44:02", found.GetAddress());
    }
}
