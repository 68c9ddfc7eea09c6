package com.cytera.barcode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.cytera.barcode.R;

/**
 * Loading dialog shown while a request runs; the caller dismisses it when the answer arrives.
 * A touch outside does not close it.
 */
public class LoadProgressDialog extends Dialog {

    public LoadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_progress_dialog);
        setCanceledOnTouchOutside(false);
    }

    public void showLoadDialog() {
        show();
    }
}
