/*
 * Fills a grid in which each position holds a list of menu entries. A single entry shows its
 * STYPENAME and its own image. A group shows SMENUFOLDER and a folder icon. The last two positions
 * skip the image index, and the very last always shows the final image in listImage. getView
 * inflates or reuses a cell and passes the first entry of the position's list to init, which picks
 * the text and icon.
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

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each inner list must hold at least one entry, because getView reads element 0.
     */
    public List<List<AppLocalMenu>> menuList;
    /**
     * The image list is indexed by IIMAGEINDEX values from 0 to 11. Its last two entries are the
     * fallback image and the trailing image.
     */
    private List<Integer> listImage;

    public MenuAdapter(Context context, List<List<AppLocalMenu>> menuList, List<Integer> listImage){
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
        List<AppLocalMenu> meuns=menuList.get(position);
        init(meuns.get(0), ivIcon, tvName, position,meuns.size() == 1);
        return convertView;
    }

    /**
     * For positions 0 to size-3, IIMAGEINDEX is parsed, and a value that is not a number throws
     * NumberFormatException.
     */
    private void init(AppLocalMenu menu, ImageView ivIcon, TextView tvName, int position,boolean isOne) {
        int index;
        // the last two entries use the fixed trailing icons
        if (position == menuList.size() - 1 || position == (menuList.size() - 2)) {
            index = -1;
        }
        else
        {
            index = Integer.valueOf(menu.IIMAGEINDEX);
        }

        if (isOne)
        {
            tvName.setText(menu.STYPENAME);
        }
        else
        {
            tvName.setText(menu.SMENUFOLDER);
        }

        // This covers every position except the last. The second-to-last has index -1, so as a
        // single entry it falls to the fallback image, and as a group it gets the folder icon.
        if (position<menuList.size()-1)
        {
            if (!isOne) {
                ivIcon.setImageDrawable(DrawableCache.getInstance().getDrawable(R.drawable.icon_folder, context));
            }
            else if(index<12 && index>-1) {
                // listImage must hold at least index+1 images. Index 3 shows listImage.get(3).
                ivIcon.setImageDrawable(DrawableCache.getInstance().getDrawable(listImage.get(index), context));
            }
            else
            {
                ivIcon.setImageDrawable(DrawableCache.getInstance().getDrawable(listImage.get(listImage.size()-2), context));
            }
        }
        else {
            // With 10 positions, position 9 lands here, whatever its entries, and shows
            // listImage.get(listImage.size()-1).
            ivIcon.setImageDrawable(DrawableCache.getInstance().getDrawable(listImage.get(listImage.size()-1), context));
        }
    }
}
