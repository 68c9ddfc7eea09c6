/*
 * Sets the content view through data binding from the subclass's getLayoutId(), looks up an
 * optional title bar, and then calls init(). setTitle and setSubTitle write into the title bar
 * views only when the layout supplied one. findView and click are empty defaults that subclasses
 * may override.
 */
package com.cytera.barcode.activity;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.listener.InitlListener;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

public abstract class BaseActivity extends RxFragmentActivity implements InitlListener {
    protected ViewDataBinding viewDataBinding;

    private TextView tvTitleCenter;
    protected TextView tvTitleRight;
    private ImageView imvTitleBack;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDataBinding = DataBindingUtil.setContentView(this, getLayoutId());
        {
            // The title bar is optional: when the layout has no R.id.titleBar, all three title
            // fields stay null and setTitle/setSubTitle do nothing.
            final View barTite = findViewById(R.id.titleBar);
            if (null != barTite) {
                tvTitleCenter = (TextView) barTite.findViewById(R.id.tvTitleText);
                tvTitleRight = (TextView) barTite.findViewById(R.id.tvTitleExtra);
                imvTitleBack = (ImageView) barTite.findViewById(R.id.imvTiteBack);

                // The back image behaves like the system back key, so subclasses that override
                // onBackPressed get the same handling from it.
                imvTitleBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        // init() runs last so subclasses can already use viewDataBinding and the title views
        // inside it.
        init();
    }

    protected abstract int getLayoutId();

    public void setTitle(final String title) {
        if (null != tvTitleCenter) {
            tvTitleCenter.setText(title);
        }
    }

    public void setSubTitle(final String subTitle) {
        if (tvTitleRight != null) {
            // Each call forces the extra view visible, whatever visibility the layout gave it.
            tvTitleRight.setVisibility(View.VISIBLE);
            tvTitleRight.setText(subTitle);
        }
    }

    @Override
    public void findView() {

    }

    @Override
    public void click() {

    }
}
