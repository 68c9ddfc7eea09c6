/*
 * A two-button confirm dialog with a title. onCreate inflates the layout through data binding and
 * then wires the buttons. Each button notifies the optional listener and then closes the dialog.
 * The title comes only from the title constructor; every constructor ends in the two-argument one,
 * so mContext is always set.
 */
package com.cytera.barcode.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.cytera.barcode.R;
import com.cytera.barcode.databinding.DialogCurrencyBinding;

public class CurrencyDialog extends Dialog {

    private ICurrencyDialogListener listener;

    private Context mContext;

    private String title;

    private DialogCurrencyBinding mBinding;

    /**
     * Uses the DialogBg theme; the title is stored after the chained call and applied later, in
     * onCreate.
     */
    public CurrencyDialog(@NonNull Context context, String title) {
        this(context, R.style.DialogBg);
        this.title = title;
        this.mContext = context;
    }

    /**
     * Leaves title null, so the title view gets no text.
     */
    public CurrencyDialog(@NonNull Context context) {
        this(context, R.style.DialogBg);
        this.mContext = context;
    }

    public CurrencyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected CurrencyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before init, which reads its views.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.dialog_currency, null, false);
        setContentView(mBinding.getRoot());
        init();
    }

    /**
     * May be called after show, since the click handlers read the field only when pressed.
     */
    public void setListener(ICurrencyDialogListener listener) {
        this.listener = listener;
    }

    private void init() {
        mBinding.tvTitle.setText(title);
        mBinding.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            }
        });
        mBinding.tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.determine();
                }
                dismiss();
            }
        });
    }

    public interface ICurrencyDialogListener {

        void cancel();

        void determine();
    }
}
