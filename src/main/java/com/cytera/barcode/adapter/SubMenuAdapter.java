/*
 * Fills a grid with a flat list of menu entries, each showing its STYPENAME and an icon picked
 * from listImage by IIMAGEINDEX. Unlike the grouped menu, there are no folder icons and no fixed
 * trailing entries. Every position goes through the same index check.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.util.DrawableCache;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class SubMenuAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppLocalMenu> menuList;
    private List<Integer> listImage;

    public SubMenuAdapter(Context context, List<AppLocalMenu> menuList, List<Integer> listImage){
        this.context = context;
        this.menuList = menuList;
        this.inflater = LayoutInflater.from(this.context);
        this.listImage = listImage;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.meun_gv_item, parent, false);
        }
        ImageView ivIcon = ViewHolder.get(convertView, R.id.imvMeunItemIcon);
        TextView tvName = ViewHolder.get(convertView, R.id.tvMeunItemName);
        init(menuList.get(position), ivIcon, tvName);
        return convertView;
    }

    private void init(AppLocalMenu menu, ImageView ivIcon, TextView tvName) {
        int index;
        // Parsed for every entry, so a value that is not a number throws NumberFormatException.
        index = Integer.valueOf(menu.IIMAGEINDEX);
        tvName.setText(menu.STYPENAME);

        // Index 3 shows listImage.get(3). Indexes 15 or -2 fall to the fallback image. listImage
        // must hold at least index+1 images for the first branch.
        if(index<12 && index>-1) {
            ivIcon.setImageDrawable(DrawableCache.getInstance().getDrawable(listImage.get(index), context));
        }
        else
        {
            // With 14 images, the fallback is listImage.get(12), the second-to-last entry.
            ivIcon.setImageDrawable(DrawableCache.getInstance().getDrawable(listImage.get(listImage.size()-2), context));
        }


    }
}
