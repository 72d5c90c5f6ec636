/*
 * Shows a grid of square cells, each holding one AlbumInfo's cover, which Glide loads as a bitmap
 * from the path string. A click icon of the same size sits in each cell. Cell size is a third of
 * the screen width, computed once in the constructor. Views are looked up and sized only on first
 * inflation and kept in the row tag for reuse. A cell click passes the AlbumInfo object itself,
 * not its position, to the AlbumClickListener. The context must be an Activity.
 */
package com.my.photo.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.my.photo.lib.callback.AlbumClickListener;

import java.util.ArrayList;

public class PhotoAdapter extends ArrayAdapter<AlbumInfo> {

    Context context;
    int layoutResId;
    ArrayList<AlbumInfo> photos = new ArrayList<>();

    int itemSize = 0;
    AlbumClickListener itemClickListener;


    public PhotoAdapter(Context context, int resource, ArrayList<AlbumInfo> items) {
        super(context, resource, items);
        this.layoutResId = resource;
        this.context = context;
        this.photos = items;
        // The cast needs an Activity. The width is then divided with integer division, so 1080 px
        // gives itemSize 360 and 1000 px gives 333.
        DisplayMetrics dm = getDisplayMetrics((Activity) context);
        // three square cells per screen width
        this.itemSize = dm.widthPixels / 3;
    }

    public static DisplayMetrics getDisplayMetrics(Activity ac) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public void setItemClickListener(AlbumClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        PhotoViewHolder holder = null;

        // Sizing happens only for new rows; recycled rows keep these params.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new PhotoViewHolder();

            holder.photoImage = (ImageView) row.findViewById(R.id.imageItem);
            holder.clickIcon = (ImageView) row.findViewById(R.id.click);
            holder.layoutRoot = (RelativeLayout) row.findViewById(R.id.layoutRoot);

            holder.layoutRoot.getLayoutParams().height = itemSize;
            holder.photoImage.getLayoutParams().width = itemSize;
            holder.photoImage.getLayoutParams().height = itemSize;
            // The click icon gets the same size as the image, so it covers the whole cell.
            holder.clickIcon.getLayoutParams().width = itemSize;
            holder.clickIcon.getLayoutParams().height = itemSize;

            row.setTag(holder);
        } else {
            holder = (PhotoViewHolder) row.getTag();
        }

        // This item is captured below, so a click reports the item bound at this moment.
        final AlbumInfo photo = photos.get(position);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.piclist_icon_default);

        // Unlike the album list, the path string is passed straight to Glide and decoded as a
        // bitmap; the placeholder replaces any stale image in a recycled cell.
        Glide.with(context).asBitmap()
                .load(photo.getCoverPath())
                .apply(options)
                .into(holder.photoImage);

        // A new listener is attached on each bind, so a recycled cell hands over its current item;
        // with no listener set, clicks do nothing.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAlbumClick(photo);
                }
            }
        });

        return row;
    }

    static class PhotoViewHolder {
        ImageView photoImage;
        ImageView clickIcon;
        RelativeLayout layoutRoot;
    }

}
