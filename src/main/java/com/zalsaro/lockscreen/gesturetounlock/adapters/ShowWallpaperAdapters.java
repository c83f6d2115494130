/*
 * Backs the horizontal wallpaper list: each row shows an asset image and a check mark visible only
 * on the row whose index equals posImageSelected. The activity supplies the stored position at
 * construction and calls dataChange on every tap, which updates that index and redraws the list.
 */
package com.zalsaro.lockscreen.gesturetounlock.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalsaro.lockscreen.gesturetounlock.R;

import java.util.List;

public class ShowWallpaperAdapters extends BaseAdapter {
    private List<String> listImage;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Index of the checked row. A value matching no row, such as 100 on a shorter list, leaves
     * every row unchecked.
     */
    private int posImageSelected;

    public ShowWallpaperAdapters(Context context, List<String> listImage, int posImageSelected) {
        this.context = context;
        this.listImage = listImage;
        this.posImageSelected = posImageSelected;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listImage.size();
    }

    @Override
    public Object getItem(int i) {
        return listImage.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are recycled through the ViewHolder stored in the view tag. The check mark's visibility
     * is set in both branches because a recycled row may still show the state of an earlier
     * position.
     */
    @Override
    public View getView(int postions, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_list_wallpaper, viewGroup, false);
            viewHolder.imgWallpaper = view.findViewById(R.id.imgWallpaper);

            viewHolder.imgChecked = view.findViewById(R.id.imgChecked);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (posImageSelected == postions) {
            viewHolder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgChecked.setVisibility(View.GONE);
        }
        Glide.with(context).load("file:///android_asset/" + listImage.get(postions)).into(viewHolder.imgWallpaper);

        return view;
    }

    /**
     * Holds child views for one row.
     */
    private class ViewHolder {
        ImageView imgWallpaper, imgChecked;
    }

    /**
     * Redraws the whole list so the old row loses its check mark and the tapped row gains it.
     */
    public void dataChange(int i) {
        posImageSelected = i;
        notifyDataSetChanged();
    }
}
