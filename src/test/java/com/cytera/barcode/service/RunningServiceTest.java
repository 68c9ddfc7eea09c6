/*
 * Starts RunningService under Robolectric with the UHF reader's AIDL action declared unbindable.
 * One test grows a 2 MiB scan log by a byte and waits for the service to delete it. Two EventBus
 * subscribers stand in for FunctionFragment: Tags queues the tag texts it receives, and HeldTags
 * holds the posting thread inside its post. This lets destroy be tested while the thread is
 * mid-post. The last test fakes SDK_INT as KitKat so the serial reader path runs, reads a tag
 * queued in the NorteVel stub, checks the tx-power command bytes and restores SDK_INT in finally.
 */
package com.cytera.barcode.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.cytera.barcode.Ui;
import com.cytera.barcode.activity.FunctionFirstActivity;
import com.cytera.barcode.event.RFIDEvent;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.util.BarcodeUtils;
import com.cytera.barcode.util.RFID.DeviceParams;
import com.nortevel.sdk.NorteVel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The background service: scan log upkeep and, below Android 5, the serial UHF reader. */
@RunWith(RobolectricTestRunner.class)
public class RunningServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<RunningService> start() {
        // a device without the UHF reader service
        shadowOf(app).declareActionUnbindable("com.example.serialportuhf.aidl.IUhfService");
        // The unbindable action makes binding to the reader fail, as on a device without it;
        // create and then startCommand(flags 0, startId 1) start the service.
        return Robolectric.buildService(RunningService.class, new Intent(app, RunningService.class)).create().startCommand(0, 1);
    }

    @Test
    public void scanLogIsDeletedOnceItGrowsPast2MiB() throws Exception {
        final File log = new File(Environment.getExternalStorageDirectory(), "Hs_Barcode_Log/log.txt");
        log.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
            // Exactly 2 MiB, the limit itself: the file must still exist at this size.
            file.setLength(2 * 1024 * 1024);
        }
        ServiceController<RunningService> service = start();
        try {
            // Gives the service time to look at the log while it is at exactly 2 MiB.
            Thread.sleep(300);
            assertTrue(log.exists());
            // Appending one byte makes it 2 MiB + 1, past the limit.
            try (FileOutputStream out = new FileOutputStream(log, true)) {
                out.write('\n');
            }
            Ui.waitFor(() -> !log.exists());
        } finally {
            // Destroyed in finally, so the service is stopped even if an assertion fails.
            service.destroy();
        }
    }

    /** Where FunctionFragment would get the tags. */
    public static class Tags {
        /**
         * A blocking queue, so the test thread can wait with a timeout for a tag posted from the
         * service's thread.
         */
        final BlockingQueue<Object> read = new LinkedBlockingQueue<>();

        @Subscribe
        public void receive(RFIDEvent event) {
            // Events addressed to any other class are ignored.
            if (event.toClass == FunctionFragment.class) {
                read.add(event.object);
            }
        }
    }

    /** A subscriber that keeps the posting thread in its post until released. */
    public static class HeldTags {
        /**
         * Counted down on entry, telling the test that the posting thread is now inside post.
         */
        final CountDownLatch posting = new CountDownLatch(1);
        /**
         * volatile, so the spinning posting thread sees the test's release.
         */
        volatile boolean released;

        @Subscribe
        public void receive(RFIDEvent event) {
            if (event.toClass != FunctionFragment.class) return;
            posting.countDown();
            while (!released) Thread.yield();
        }
    }

    @Test
    public void destroyEndsThePostingThreadAlsoWhenItCatchesTheInterruptMidPost() throws Exception {
        HeldTags tags = new HeldTags();
        EventBus.getDefault().register(tags);
        final ServiceController<RunningService> service = start();
        // Keeps the postRFIDThread reference taken before destroy, so it can still be joined
        // afterwards.
        Thread posting = ReflectionHelpers.getField(service.get(), "postRFIDThread");
        try {
            BarcodeUtils.startRFIDScan(20, FunctionFirstActivity.class, RunningService.class);
            // Scanning must be running before a tag is fed in.
            Ui.waitFor(() -> ReflectionHelpers.<Boolean>getField(service.get(), "isRFIDRunning"));
            // Hands in a tag text; the posting thread delivers it to HeldTags and is held there.
            service.get().receiveRFIDInfo5_1("E2001234");
            assertTrue(tags.posting.await(15, TimeUnit.SECONDS));
            // destroy runs while the posting thread is still held inside post.
            service.destroy();
        } finally {
            // Releasing lets the held post return, after which the thread must end by itself
            // within the join below.
            tags.released = true;
            EventBus.getDefault().unregister(tags);
        }
        posting.join(5000);
        assertFalse(posting.isAlive());
    }

    @Test
    public void belowAndroid5TheSerialReaderIsSetToThePowerAndPolled() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked as KitKat (19) to take the below-Android-5 path; the real value is
        // saved and put back in finally because the static field persists into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        // The queued bytes are expected back at Tags as the text E2001234.
        NorteVel.getInstance().tags.add(new byte[]{(byte) 0xE2, 0x00, 0x12, 0x34});
        Tags tags = new Tags();
        EventBus.getDefault().register(tags);
        ServiceController<RunningService> service = start();
        try {
            BarcodeUtils.startRFIDScan(20, FunctionFirstActivity.class, RunningService.class);
            // poll returns null after 15 s if no tag arrived, which fails the assertion.
            assertEquals("E2001234", tags.read.poll(15, TimeUnit.SECONDS));
            // power 20 = 0x0014, checksum 0x00 + 0xB6 + 0x00 + 0x02 + 0x00 + 0x14 = 0xCC
            assertArrayEquals(new byte[]{(byte) 0xBB, 0x00, (byte) 0xB6, 0x00, 0x02, 0x00, 0x14, (byte) 0xCC, 0x7E}, DeviceParams.CMDS_SET_TX_POWER);
        } finally {
            // Scanning is stopped before the service is destroyed.
            BarcodeUtils.stopRFIDScan(FunctionFirstActivity.class, RunningService.class);
            service.destroy();
            EventBus.getDefault().unregister(tags);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
