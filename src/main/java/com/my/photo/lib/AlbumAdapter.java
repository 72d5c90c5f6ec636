/*
 * Fills one list row per AlbumInfo with its name, folder path, a Glide-loaded cover thumbnail and
 * a small arrow icon. The thumbnail and icon sizes come from the screen width, measured once in
 * the constructor. Rows are recycled: views are looked up and sized only when a row is first
 * inflated, and the row's tag keeps them for reuse. A row click passes its position to the
 * registered ItemClickListener, if one is set. The context must be an Activity, because both the
 * constructor and getView cast it.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.my.photo.lib.callback.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<AlbumInfo> {

    Context context;
    int layoutResId;
    /**
     * Replaced by the constructor's list, so this is the same list object given to super, and
     * getView indexes it by position.
     */
    ArrayList<AlbumInfo> albums = new ArrayList<>();
    ItemClickListener itemClickListener;

    /**
     * Pixel sizes stay zero until the constructor computes them, and rows inflated later read
     * them.
     */
    int thumbSize = 0;
    int iconSize = 0;


    public AlbumAdapter(Context context, int resource, ArrayList<AlbumInfo> items) {
        super(context, resource, items);
        this.layoutResId = resource;
        this.context = context;
        this.albums = items;
        // A context that is not an Activity fails here with a ClassCastException.
        DisplayMetrics dm = getDisplayMetrics((Activity) context);
        // thumbnail is a sixth of the screen width, the arrow icon a quarter of that
        this.thumbSize = dm.widthPixels / 6;
        // Integer division truncates; for example, a 1080 px wide screen gives thumbSize 180 and
        // iconSize 45.
        this.iconSize = thumbSize / 4;
    }

    /**
     * Fills a new DisplayMetrics from the activity window's default display; the adapters read
     * only widthPixels from it.
     */
    public static DisplayMetrics getDisplayMetrics(Activity ac) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Passing null turns off row clicks, because each click checks the field when it happens.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        AlbumViewHolder holder = null;

        // Only newly inflated rows are sized here; recycled rows keep the layout params they got
        // on first inflation.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new AlbumViewHolder();

            holder.nameText = (TextView) row.findViewById(R.id.name_album);
            holder.pathText = (TextView) row.findViewById(R.id.path_album);
            holder.albumIcon = (ImageView) row.findViewById(R.id.icon_album);
            holder.nextIcon = (ImageView) row.findViewById(R.id.iconNext);
            holder.layoutRoot = (RelativeLayout) row.findViewById(R.id.layoutRoot);

            // The root height matches the square thumbnail, so each row is exactly as tall as its
            // cover.
            holder.layoutRoot.getLayoutParams().height = thumbSize;

            holder.albumIcon.getLayoutParams().width = thumbSize;
            holder.albumIcon.getLayoutParams().height = thumbSize;
            holder.nextIcon.getLayoutParams().width = iconSize;
            holder.nextIcon.getLayoutParams().height = iconSize;

            row.setTag(holder);
        } else {
            holder = (AlbumViewHolder) row.getTag();
        }

        // Recycled rows are bound again with whatever item is now at this position.
        final AlbumInfo album = albums.get(position);

        holder.nameText.setText(album.getName());
        holder.pathText.setText(album.getFolderPath());

        // The placeholder shows while loading, so a recycled row does not keep showing the
        // previous album's cover.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.piclist_icon_default);

        Glide.with(context)
                .load(new File(album.getCoverPath()))
                .apply(options)
                .into(holder.albumIcon);

        // A new listener is attached on every bind, so a recycled row reports its current
        // position, not the one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        return row;
    }

    static class AlbumViewHolder {
        TextView nameText;
        TextView pathText;
        ImageView albumIcon;
        ImageView nextIcon;
        RelativeLayout layoutRoot;
    }

}
