package com.cytera.barcode.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.Ui;
import com.cytera.barcode.fragment.FunctionFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A user's steps on the mode 1-3 screens (FunctionFirstActivity, FunctionSecondActivity). */
final class FunctionScreen {
    private FunctionScreen() {
    }

    static String pallet(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvFunctionPalletNo)).getText().toString();
    }

    /** Enters a pallet number and waits until it is the current pallet. */
    static void newPallet(final Activity screen, final String palletNo) throws Exception {
        Ui.scan(input(screen), palletNo);
        Ui.waitFor(() -> pallet(screen).equals(palletNo));
    }

    static EditText input(Activity activity) {
        return activity.findViewById(R.id.etFunction);
    }

    /** The rows of the scan list, newest first ("barcode:qty:diff1:diff2"). */
    static List<String> rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvFunction)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    static String warning() {
        return FunctionFragment.tvShowWarning.getText().toString();
    }

    /** Scans (text + Enter) and waits until the list holds that many rows. */
    static void scan(final Activity activity, String text, final int rowsAfter) throws Exception {
        Ui.scan(input(activity), text);
        Ui.waitFor(() -> rows(activity).size() == rowsAfter);
    }

    /** Scans and waits for the refusal shown in the warning line. */
    static void scanRefused(Activity activity, String text, final String warning) throws Exception {
        FunctionFragment.tvShowWarning.setText("");
        Ui.scan(input(activity), text);
        Ui.waitFor(() -> warning().contains(warning));
    }

    /** Taps the "data" (R.id.btnFounctionData) or "business" button and the item at position of its popup. */
    static void menu(Activity activity, int button, int position) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        int listId = button == R.id.btnFounctionData ? R.id.lvPopupFounctionData : R.id.lvPopupFounctionBusiness;
        // the popup this tap showed (windows of earlier tests' screens may still be listed globally)
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Presses OK (the positive button) of the latest alert dialog. */
    static AlertDialog ok() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Starts the camera screen from the intent the app started it with; its preview surface is made
     * and Robolectric's camera shadow shows it a frame without a barcode, then one with the text as
     * CODE 128 (drawn by zxing's writer). Returns its result.
     */
    static Intent cameraScan(Intent started, String text) throws Exception {
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        Field field = ScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scan.isFinishing());

        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, size.width, size.height / 2);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean black = y >= size.height / 4 && y < size.height / 4 + code.getHeight() && code.get(x, y - size.height / 4);
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        return shadowOf(scan).getResultIntent();
    }

    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
