/*
 * A vertical layout that builds one full-size ListView in code and shows a flat list of
 * title/content entries two per row. setListItem groups the entries in pairs with splitList and
 * passes the groups to the adapter. The adapter fills the first slot of each row and fills the
 * second slot only when the group holds two entries, which fits GROUP_COUNT.
 */
package com.cytera.barcode.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytera.barcode.Entity.FunctionEightItemInfo;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.GeneralAdapter;
import com.cytera.barcode.adapter.GeneralViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShowInfoView extends LinearLayout {

    private Context mContext;
    private List<List<FunctionEightItemInfo>> mList;
    private GeneralAdapter<List<FunctionEightItemInfo>> mAdapter;
    private ListView listView;

    /**
     * Must stay 2 for the row layout, which only binds two entries per row.
     */
    private final int GROUP_COUNT = 2; //将数据按一组两个分组

    public ShowInfoView(Context context) {
        super(context);

        init(context);
    }

    public ShowInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ShowInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Every constructor ends here, so the ListView and adapter exist before any setListItem call.
     */
    private void init(Context context) {
        this.mContext = context;
        listView = new ListView(mContext);
        listView.setDividerHeight(0);
        // Lets the list take the whole area of this layout.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(listView);
        initListView();
    }

    private void initListView() {
        mList = new ArrayList<>();

        mAdapter = new GeneralAdapter<List<FunctionEightItemInfo>>(mContext, mList, R.layout.item_eight_info) {
            @Override
            public void initItemView(GeneralViewHolder viewHolder, List<FunctionEightItemInfo> functionEightItemInfoList, int position) {
                // Null or empty groups leave the row's text unset.
                if (functionEightItemInfoList != null && functionEightItemInfoList.size() > 0) {

                    viewHolder.setText(R.id.tvItemOneTitle, functionEightItemInfoList.get(0).getFieldNTitle());
                    viewHolder.setText(R.id.tvItemOneContent, functionEightItemInfoList.get(0).getFieldContent());

                    if (functionEightItemInfoList.size() == 2) {//更新item进行显示
                        viewHolder.setText(R.id.tvItemTwoTitle, functionEightItemInfoList.get(1).getFieldNTitle());
                        viewHolder.setText(R.id.tvItemTwoContent, functionEightItemInfoList.get(1).getFieldContent());
                    }
                }
            }
        };

        listView.setAdapter(mAdapter);
    }

    /**
     * Replaces the grouped list held here and hands the new groups to the adapter.
     */
    public void setListItem(List<FunctionEightItemInfo> list) {
        Log.i("time", "start : " + System.currentTimeMillis());
        mList = splitList(list, GROUP_COUNT);
        mAdapter.setList(mList);
    }

    /**
     * Cuts the list into consecutive chunks of number items, keeping order; the last chunk holds
     * any remainder. Example with number 2: [a,b,c,d,e] becomes [[a,b],[c,d],[e]]. An empty list
     * gives an empty result, and number must not be zero because of the modulo.
     */
    public <T> List<List<T>> splitList(List<T> list, int number) {
        List<List<T>> lists = new ArrayList<List<T>>();

        List<T> tempList = null;
        for (int i = 0; i < list.size(); i++) {
            // Index 0 always starts a chunk, so tempList is never null when the add runs.
            if ((i % number) == 0) {
                tempList = new ArrayList<>();
                lists.add(tempList);
            }
            tempList.add(list.get(i));
        }

        return lists;

    }
}
