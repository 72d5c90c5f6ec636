package com.melneria.photogifmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.melneria.photogifmaker.util.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the GIF files found on external storage. A tap opens the screen of the mode picked on
 * the welcome screen, with the tapped file in the "gifPath" extra.
 */
public class BrowseGifActivity extends Activity {

    ArrayList<String> gifPaths = new ArrayList<>();

    /**
     * The screen for the mode that ModeFlags holds. View GIF, the one mode left, shows the GIF on
     * the share screen.
     */
    static Class<? extends Activity> modeScreen() {
        if (ModeFlags.gifEditor) {
            return GifEditorActivity.class;
        } else if (ModeFlags.gifToImage) {
            return GifToImageActivity.class;
        } else if (ModeFlags.compressGif) {
            return GifCompressActivity.class;
        }
        return ShareGifActivity.class;
    }

    /**
     * Adds every .gif file (any case) in folder and its sub-folders to gifPaths.
     */
    private void findGifs(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findGifs(file);
            } else if (file.getName().toLowerCase().endsWith(".gif")) {
                gifPaths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_gif);
        findGifs(Environment.getExternalStorageDirectory());

        int thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gifRecycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new BrowseGifAdapter(this, thumbnailSize));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BrowseGifActivity.this, modeScreen());
                intent.putExtra("gifPath", gifPaths.get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
