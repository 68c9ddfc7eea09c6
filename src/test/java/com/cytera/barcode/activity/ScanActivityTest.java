/*
 * Drives the camera scan of a function screen under Robolectric, with a ServerRule active. The
 * test opens function "3" as FunctionFirstActivity and checks that the camera icon is visible. It
 * then clicks the icon and answers the start-for-result intent it captures with a reply built by
 * FunctionScreen.cameraScan. The decoded barcode must end up as the screen's only row, with
 * quantity 1.0.
 */
package com.cytera.barcode.activity;

import static com.cytera.barcode.activity.FunctionScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The camera scan: ScanActivity decodes the preview and its barcode reaches the input (request 107). */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void cameraBarcodeIsScannedLikeTypedInput() throws Exception {
        // CT01 has BSCANBARCODEUSECAMERA true
        final FunctionFirstActivity screen = Ui.openFunction("3", FunctionFirstActivity.class);
        // Ui.waitFor polls until the pallet label reads "hidden", so the visibility check below
        // runs against the screen after it has filled in its views.
        Ui.waitFor(() -> "hidden".equals(((TextView) screen.findViewById(R.id.tvFunctionPalletNo)).getText().toString()));
        View camera = screen.findViewById(R.id.imvScanBarcodeUserAlum);
        assertEquals(View.VISIBLE, camera.getVisibility());

        camera.performClick();
        // The click must start an activity for result, and this pops that request so its intent
        // can be answered below.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The reply carries the decoded text under the "barcode" extra.
        Intent result = FunctionScreen.cameraScan(started.intent, "A1003");
        assertEquals("A1003", result.getStringExtra("barcode"));

        // Feeds RESULT_OK and the reply back to the screen, as the camera activity would when it
        // finishes.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Exactly one row must exist: A1003 with quantity 1.0.
        Ui.waitFor(() -> rows(screen).equals(Collections.singletonList("A1003:1.0: : ")));
    }
}
