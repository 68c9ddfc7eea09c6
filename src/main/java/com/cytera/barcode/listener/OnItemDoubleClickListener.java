/*
 * Detects double clicks on AdapterView items by timing two clicks on the same position. The first
 * click raises onClick(position) at once, and a second click on that position within 500 ms raises
 * onDoubleClick(position).
 */
package com.cytera.barcode.listener;

import android.view.View;
import android.widget.AdapterView;

import com.cytera.barcode.util.OtherUtil;

/**
 * listview与gridview双击监听，
 * 点击listview时listview的元素间的位置不能改变且只能上下左右结构（一个位置对应一个数据） 否则跳转错乱其他的待测
 */
public class OnItemDoubleClickListener implements AdapterView.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();
    private DoubleClickCallback mCallback;
    private final int interval = 500;
    //判断是否是第一次点击位置
    private int count = 0;
    //第一次点击位置
    private int lastPosition = -1;
    //第一次点击时间
    private long firClick = 0;
    //第二次次点击时间
    private long secClick = 0;

    public OnItemDoubleClickListener(DoubleClickCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking a different position restarts the count, so clicks on row 2 and then row 3
        // within 500 ms give two onClick calls and no double click.
        if (lastPosition != position) {
            count = 0;
            lastPosition = position;
        }

        count++;
        if (1 == count) {
            firClick = System.currentTimeMillis();
            if (mCallback != null) {
                mCallback.onClick(position);
            }
        } else if (2 == count) {
            secClick = System.currentTimeMillis();
            // Logs the gap between the two clicks in milliseconds.
            OtherUtil.log((secClick - firClick) + "");
            if ((secClick - firClick) < interval) {//双击事件
                if (mCallback != null) {
                    mCallback.onDoubleClick(position);
                }
                count = 0;
                firClick = 0;
            } else {
                // A second click that comes too late becomes the new first click for this
                // position.
                firClick = secClick;
                count = 1;
                mCallback.onClick(position);
            }
            secClick = 0;
        }


    }

    public interface DoubleClickCallback {
        void onClick(int position);

        void onDoubleClick(int position);
    }
}
