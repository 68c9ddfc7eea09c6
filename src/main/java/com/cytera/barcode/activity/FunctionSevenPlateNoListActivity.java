/*
 * Lists the boards handed in through the intent and returns the one the user taps. Tapping a board
 * whose BLASTSHOW is "1" just closes the screen without setting a result. Any other board is sent
 * as an UPDATE_BOARD AsyncEvent, and its database update runs on a background thread. A MainEvent
 * then carries the pallet number back to the UI thread, which returns it as the board extra and
 * closes.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionSevenBoardEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.FunctionSevenPlateAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.util.Constant.FunctionSevenConstant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//查看板集
public class FunctionSevenPlateNoListActivity extends Activity {

    private ImageView imBack;
    private TextView tvTitle;
    private ListView lvPlateNo;

    /**
     * Read from the boardList extra and shared with the adapter, so list positions from clicks
     * index straight into it.
     */
    private List<FunctionSevenBoardEntity> boardList;
    private FunctionSevenPlateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plate_list_no_activity);
        // Registration lets this screen receive its own AsyncEvent and MainEvent posts; onDestroy
        // undoes it.
        OtherUtil.registerEvent(this);

        findView();
        init();

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lvPlateNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // BLASTSHOW must not be null, since equals is called on it; only the exact text
                // "1" takes the close path.
                if (boardList.get(position).BLASTSHOW.equals("1")) {
                    finish();
                } else {
                    // The database update runs on a background thread through UPDATE_BOARD. The
                    // result is returned only after that update finishes.
                    WsUtil.toAsync(FunctionSevenConstant.UPDATE_BOARD, FunctionSevenPlateNoListActivity.class, boardList.get(position).SPALLETNO);
                }

            }
        });
    }

    private void findView() {
        lvPlateNo = (ListView) findViewById(R.id.lvSevenPlateNo);
        View titbar = findViewById(R.id.sevenPlateNoTitleBar);
        tvTitle = (TextView) titbar.findViewById(R.id.tvTitleText);
        imBack = (ImageView) titbar.findViewById(R.id.imvTiteBack);
    }

    private void init() {
        boardList = (List<FunctionSevenBoardEntity>) getIntent().getSerializableExtra("boardList");
        tvTitle.setText(getString(R.string.board_no_list));
        adapter = new FunctionSevenPlateAdapter(getApplicationContext(), boardList);
        lvPlateNo.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent) {

        // Every subscriber receives each posted event, so events for other classes are dropped.
        if (asyncEvent.aClass != getClass())
            return;

        MainEvent mainEvent = new MainEvent();
        mainEvent.index = asyncEvent.index;
        mainEvent.aClass = asyncEvent.aClass;

        // Only UPDATE_BOARD does work here. Any other index is still passed to the main thread, which
        // ignores it.
        if (asyncEvent.index == FunctionSevenConstant.UPDATE_BOARD) {
            updateBoardAsync(asyncEvent.str);
            mainEvent.str = asyncEvent.str;
        }

        EventBus.getDefault().post(mainEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent) {

        if (mainEvent.aClass != getClass())
            return;

        if (mainEvent.index == FunctionSevenConstant.UPDATE_BOARD) {
            updateBoardMain(mainEvent.str);
        }
    }

    /**
     * Updates the local database record for the given pallet number; it runs on the EventBus
     * background thread, never on the UI thread.
     */
    private void updateBoardAsync(String boardNo) {
        DMLDBHelper.updateBoard(getApplicationContext(), boardNo);
    }

    /**
     * RESULT_OK together with the board extra tells the caller which pallet number was updated.
     */
    private void updateBoardMain(String boardNo) {
        Intent intent = new Intent();
        intent.putExtra("board", boardNo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OtherUtil.unregisterEvent(this);
    }
}
