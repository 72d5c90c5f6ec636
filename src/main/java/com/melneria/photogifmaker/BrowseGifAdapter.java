/*
 * Shows GIF files as square thumbnails in a RecyclerView, using the paths in the gifPaths list of
 * the BrowseGifActivity passed as context. The item count and every bind read that list directly,
 * so the adapter keeps no copy and shows whatever the list holds at call time. Each bind decodes
 * the file again: it first reads only the bounds to pick a power-of-two sample size, then hands
 * the bitmap to BitmapScaler in CROP mode at thumbnailSize on both sides.
 */
package com.melneria.photogifmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melneria.photogifmaker.util.BitmapScaler;

public class BrowseGifAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Side length in pixels passed to BitmapScaler as both width and height of each thumbnail.
     */
    private int thumbnailSize;
    BrowseGifAdapter(Context context, int thumbnailSize) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.thumbnailSize=thumbnailSize;

    }




    private Bitmap decodeThumbnail(String gifPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(gifPath, options);

        // Example: a 3000x2000 image becomes 1500x1000 at factor 2, then 750x500 at factor 4, so
        // it is decoded with inSampleSize 4.
        int targetW = options.outWidth;
        int targetH = options.outHeight;
        int scaleFactor=1;
        // Double the sample size until both sides fit within 1200px
        while (targetW > 1200
                || targetH > 1200) {
            targetW = targetW / 2;
            targetH = targetH / 2;
            scaleFactor *= 2;
        }
        options.inJustDecodeBounds = false;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // Only the sample size is set on this second options object; the first one served just to
        // read the bounds.
        options2.inSampleSize = scaleFactor;
        Bitmap bm = BitmapFactory.decodeFile(
                gifPath, options2);
        return BitmapScaler.scale(bm, thumbnailSize, thumbnailSize, BitmapScaler.ScaleMode.CROP);
    }
    @Override
    public int getItemCount() {
        // Context must be a BrowseGifActivity, otherwise this cast and the one in bindGifView
        // throw ClassCastException.
        return ((BrowseGifActivity) context).gifPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGifViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int selectedItem) {
        bindGifView((GifViewHolder)viewHolder,selectedItem);
    }
    public void bindGifView(GifViewHolder viewHolder, int pos) {

        Bitmap bitmap = decodeThumbnail(((BrowseGifActivity) context).gifPaths.get(pos));
        viewHolder.thumbnail.setImageBitmap(bitmap);
    }

    public GifViewHolder createGifViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.gif_item_view, parent, false);
        return new GifViewHolder(v);
    }
    class GifViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public GifViewHolder(View view) {
            super(view);
            thumbnail = (ImageView)view.findViewById(R.id.gifItemImageView);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }


}
