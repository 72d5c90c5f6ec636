package com.melneria.photogifmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows one small picture per frame in the editors' strips. The list is kept as passed, so frames
 * added to it later show once the adapter is notified.
 */
public class GifFrameAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<Bitmap> frames;
    GifFrameAdapter(Context context, int size, ArrayList<Bitmap> frames) {
        inflater = LayoutInflater.from(context);
        this.frames = frames;
    }
    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFrameView((FrameViewHolder) viewHolder, position);
    }
    /**
     * pos is always within frames, because getItemCount returns frames.size().
     */
    public void bindFrameView(FrameViewHolder viewHolder, int pos) {
        viewHolder.thumbnail.setImageBitmap(frames.get(pos));
    }

    public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_filter, parent, false);
        return new FrameViewHolder(v);
    }
    /**
     * Uses the item_filter cell, whose item_filterView shows the frame.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public FrameViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item_filterView);
        }
    }

}
