/*
 * A one-button warning dialog. The message is passed to the constructor and put on screen in
 * onCreate. Pressing the button closes the dialog and then calls whichever of the two optional
 * listeners are set, so either or both may be used.
 */
package com.cytera.barcode.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytera.barcode.R;

public class WarningDialog extends Dialog {

    private String message;

    private Button button;

    private Context context;

    private FindEtFocusListener listener;

    private OnDialogClickListener onDialogClickListener;

    /**
     * Keeps the context for inflating the layout in onCreate.
     */
    public WarningDialog(Context context, String message) {
        super(context);
        this.message = message;
        this.context = context;
    }

    /**
     * Called after the dialog closes.
     */
    public interface FindEtFocusListener {
        void findEtFocus();
    }

    public void setListener(FindEtFocusListener listener) {
        this.listener = listener;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Called after the dialog closes and after FindEtFocusListener when both are set.
     */
    public interface OnDialogClickListener {
        void okClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflateView = inflater.inflate(R.layout.warning_text, null);

        TextView textView = (TextView) inflateView.findViewById(R.id.tvWarning);
        button = (Button) inflateView.findViewById(R.id.btnWarning);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the callbacks, so they run with the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.findEtFocus();
                }
                if (onDialogClickListener != null) {
                    onDialogClickListener.okClick();
                }
            }
        });

        // The message is read here, so it is fixed when the dialog is created.
        textView.setText(message);
        setContentView(inflateView);
    }
}
