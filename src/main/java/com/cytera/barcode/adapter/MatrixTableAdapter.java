/*
 * Shows a two-dimensional array in a table whose rows and columns all share one fixed size, with
 * cells offset by one so that array row 0 and column 0 are reached only when getView is asked for
 * row or column -1. Each cell is a centered black TextView cut to ten characters. Clicking a cut
 * cell opens a dialog with its full text. setInformation swaps the array, and counts and cells are
 * read from it on every call.
 */
package com.cytera.barcode.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * An adapter implementation for a table shaped as a matrix.
 */
public class MatrixTableAdapter<T> extends BaseTableAdapter {
    /**
     * Rows are the outer index and columns the inner one, and every row is assumed to be as long
     * as row 0.
     */
    private T[][] table;
    private final Context context;
    /**
     * Pixel sizes are worked out once from the screen density. On a 2.0 density screen, 150dp
     * gives 300 px and 30dp gives 60 px.
     */
    private final int width;
    private final int height;
    private final static int WIDTH_DIP = 150;//单元格宽
    private final static int HEIGHT_DIP = 30;//单元格高

    public MatrixTableAdapter(Context context) {
        // The table starts out null, so setInformation must be given an array before any count or
        // cell is asked for. Otherwise getRowCount throws a NullPointerException.
        this(context, null);
    }


    public MatrixTableAdapter(Context context, T[][] data) {
        this.context = context;
        final Resources resources = context.getResources();
        width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH_DIP,//单元格宽度设置为150dp
                resources.getDisplayMetrics()));
        height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DIP,//单元格高度设置为30dp
                resources.getDisplayMetrics()));

        setInformation(data);
    }

    public void setInformation(T[][] table) {
        this.table = table;
    }

    @Override
    public int getRowCount() {
        // A 5 by 4 array reports 4 rows. An empty array throws in getColumnCount when it reads
        // table[0].
        return table.length - 1;//多减一行
    }

    @Override
    public int getColumnCount() {
        return table[0].length - 1;//多减一列
    }

    @Override
    public int getWidth(int column) {
        return width;
    }

    @Override
    public int getHeight(int row) {
        return height;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // There is only one view type, so every recycled convertView is a TextView made below, and
        // the cast depends on that.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = new TextView(context);
            ((TextView) convertView).setGravity(Gravity.CENTER);
        }
        final TextView tv = (TextView) convertView;
        tv.setTextColor(context.getResources().getColor(R.color.black));//设置单元格内文字颜色

        // A null cell throws on toString. Text of 13 characters such as "ABCDEFGHIJKLM" is shown
        // as "ABCDEFGHIJ...".
        String item = table[row+1][column+1].toString();//多取一列、一行
        if(item.length() > 10){//超出长度显示...
            item = item.substring(0, 10) + "...";
        }
        tv.setText(item);
        tv.setTextSize(15);//设置显示内容的大小
        //这里设置单元点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String cellText = table[row+1][column+1].toString();//此格表格的内容
                // Only text that was cut opens a dialog, so its full value can be read there.
                // Cells of ten characters or fewer do nothing on click.
                if(cellText.length() > 10){
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);

                    builder.setMessage(cellText);

                    builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        return convertView;
    }
}
