/*
 * A Robolectric test walks mode 1's RFID reading end to end: the UhfService is registered for the
 * reader's bind intent, the function screen opens and takes a pallet scan, the data menu switches
 * to single reads at power 20, and the RunningService the menu started is built so it binds the
 * reader. Tags queued on the reader then show up as rows, first as hex and then as ASCII once the
 * display setting changes, while the title button starts and stops reading. Finally an RFID event
 * handed to the fragment must return while another thread holds the fragment's scan lock.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.event.RFIDEvent;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.service.RunningService;
import com.cytera.barcode.util.DMLDBHelper;
import com.example.serialportuhf.UhfService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Mode 1 reads RFID tags through RunningService and the device's UHF reader service. */
@RunWith(RobolectricTestRunner.class)
public class RfidReadTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void tagsReadInSingleModeAreScannedIntoThePalletAsHexOrAscii() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent reader = new Intent("com.example.serialportuhf.aidl.IUhfService").setPackage("com.example.serialportuhf");
        UhfService uhf = Robolectric.setupService(UhfService.class);
        // Binding with this intent then hands out the binder of the UhfService built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(reader,
                new ComponentName("com.example.serialportuhf", UhfService.class.getName()), uhf.onBind(reader));

        final FunctionFirstActivity screen = Ui.openFunction("1", FunctionFirstActivity.class);
        // the menu started the service
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RunningService.class.getName(), started.getComponent().getClassName());
        Ui.scan((EditText) screen.findViewById(R.id.etFunction), "P001");
        Ui.waitFor(() -> "P001".equals(((TextView) screen.findViewById(R.id.tvFunctionPalletNo)).getText().toString()));

        // data menu → RFID read mode → single read, power 20
        screen.findViewById(R.id.btnFounctionData).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvPopupFounctionData)).performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog power = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) power.findViewById(R.id.etInput)).setText("20");
        power.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The mode text, formatted with the power, is stored at index 2 of dataDoneList.
        assertEquals(String.format(screen.getString(R.string.scan_mode_single_rfid), 20), screen.dataDoneList.get(2));

        // the service the menu started binds the reader
        ServiceController<RunningService> service = Robolectric.buildService(RunningService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        try {
            final ListView rows = (ListView) screen.findViewById(R.id.lvFunction);
            uhf.tags.add(new byte[]{(byte) 0xE2, (byte) 0x80, 0x68, (byte) 0x94, 0x00, 0x00, 0x50, 0x01, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4});
            // The title button starts reading and changes its label to stop_rfid.
            screen.btnTitleRight.performClick();
            assertEquals(screen.getString(R.string.stop_rfid), screen.btnTitleRight.getText().toString());
            Ui.waitFor(() -> rows.getCount() == 1);
            // A row's text holds the tag before the first colon; in hex mode the 12 bytes appear
            // as 24 upper-case hex digits.
            assertEquals("E280689400005001A1B2C3D4", rows.getAdapter().getItem(0).toString().split(":")[0]);

            // show tags as ASCII while reading; a tag holding "A1002" comes into the field
            DMLDBHelper.saveData("ASCII", "RFIDShowMode", app);
            uhf.tags.add(new byte[]{'A', '1', '0', '0', '2', 0, 0, 0, 0, 0, 0, 0});
            Ui.waitFor(() -> rows.getCount() == 2);
            // In ASCII mode the trailing zero bytes are dropped; the new tag is at index 0, above
            // the first one.
            assertEquals("A1002", rows.getAdapter().getItem(0).toString().split(":")[0]);

            // stop
            screen.btnTitleRight.performClick();
            assertEquals(screen.getString(R.string.start_rfid), screen.btnTitleRight.getText().toString());
            // Reading stops on the service's side after the click, so the test waits for its
            // isRFIDRunning flag to turn false.
            Ui.waitFor(() -> !(Boolean) ReflectionHelpers.getField(service.get(), "isRFIDRunning"));

            // a tag arriving while a scan's background step holds the scan lock does not wait for it
            final Object lock = ReflectionHelpers.getStaticField(FunctionFragment.class, "BARCODE_SCAN_SYN");
            final CountDownLatch held = new CountDownLatch(1), handled = new CountDownLatch(1);
            final AtomicBoolean released = new AtomicBoolean();
            Thread step = new Thread(() -> {
                synchronized (lock) {
                    held.countDown();
                    try {
                        // The thread keeps the lock until the event below has been handled, or for
                        // at most 30 seconds.
                        handled.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    released.set(true);
                }
            });
            step.start();
            // Waiting here makes sure the lock is held before the event arrives.
            held.await();
            FunctionFragment fragment = (FunctionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.founctionLayout);
            fragment.receiveRFID(new RFIDEvent("E2001234", RunningService.class, FunctionFragment.class));
            // Still false means receiveRFID returned while the other thread held the lock.
            assertFalse(released.get());
            handled.countDown();
            step.join();
        } finally {
            // Runs even when an assertion fails, so the service is always destroyed.
            service.destroy();
        }
    }
}
