/*
 * Tells single clicks from double clicks on a View by timing them. Two clicks less than 500 ms
 * apart raise onDoubleClick, but the first click of the pair has already raised onClick, so a
 * double click produces onClick followed by onDoubleClick.
 */
package com.cytera.barcode.listener;

import android.view.View;

/**
 * 控件双击监听
 */
public class OnDoubleClickListener implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private DoubleClickCallback mCallback;
    private final int interval = 500;
    //判断是否是第一次点击
    private int count = 0;
    //第一次点击时间
    private long firClick = 0;
    //第二次次点击时间
    private long secClick = 0;

    public OnDoubleClickListener(DoubleClickCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onClick(View v) {
        count++;
        if (1 == count) {
            firClick = System.currentTimeMillis();
            if (mCallback != null) {
                mCallback.onClick();
            }
        } else if (2 == count) {
            secClick = System.currentTimeMillis();
            if ((secClick - firClick) < interval) {//双击事件
                if (mCallback != null) {
                    mCallback.onDoubleClick();
                }
                count = 0;
                firClick = 0;
            } else {
                // A second click 500 ms or more after the first counts as a new first click:
                // clicks at 0 and 800 ms give two onClick calls, and timing restarts from 800.
                firClick = secClick;
                count = 1;
                mCallback.onClick();
            }
            secClick = 0;
        }
    }

    public interface DoubleClickCallback {
        void onClick();

        void onDoubleClick();
    }
}
