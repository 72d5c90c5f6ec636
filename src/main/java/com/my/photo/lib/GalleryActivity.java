/*
 * Walks external storage once at creation and records each folder that directly holds .jpg, .jpeg
 * or .png files as an album, with its first photo by name as the cover. A tap on an album swaps
 * the list for a grid of that folder's photos; a tap on a photo picks or unpicks its path. Picks
 * survive switching albums, since pickedPaths is never cleared. The maximum is checked on each
 * pick, the minimum only at Done, and Back flips the grid back to the list.
 */
package com.my.photo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.photo.lib.callback.AlbumClickListener;
import com.my.photo.lib.callback.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Photo picker: lists the folders of external storage that hold photos, then the photos of the
 * tapped folder. Done returns the picked paths, in picking order, as the string list
 * "KEY_DATA_RESULT". The extras KEY_LIMIT_MAX_IMAGE and KEY_LIMIT_MIN_IMAGE bound the count.
 */
public class GalleryActivity extends Activity {

    /**
     * Defaults to Integer.MAX_VALUE when the extra is absent, so no upper limit applies.
     */
    private int maxImages;
    private int minImages;
    /**
     * Filled once by findAlbums; the same list backs AlbumAdapter and is read by position in the
     * album click handler.
     */
    private ArrayList<AlbumInfo> albums = new ArrayList<>();
    /**
     * Absolute paths in picking order; unpicking removes a path wherever it sits and keeps the
     * others in order.
     */
    private ArrayList<String> pickedPaths = new ArrayList<>();
    private ListView albumList;
    private GridView photoGrid;
    private TextView countText;

    private static boolean isPhoto(File file) {
        // Lower-casing makes the check case-blind, so "IMG.JPG" counts as a photo.
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
    }

    /**
     * The photos directly in folder, sorted by name. Its sub-folders go into subFolders unless
     * that is null.
     */
    private static ArrayList<File> listPhotos(File folder, ArrayList<File> subFolders) {
        ArrayList<File> photos = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            // File sorts by path name, so photos come out in name order and the first one becomes
            // the cover.
            Arrays.sort(files);
            for (File file : files) {
                if (isPhoto(file)) {
                    photos.add(file);
                } else if (subFolders != null && file.isDirectory()) {
                    subFolders.add(file);
                }
            }
        }
        return photos;
    }

    /**
     * Adds an album for folder when it holds photos, then looks through its sub-folders.
     */
    private void findAlbums(File folder) {
        ArrayList<File> subFolders = new ArrayList<>();
        ArrayList<File> photos = listPhotos(folder, subFolders);
        // A folder without photos gets no album, but its sub-folders are still searched below.
        if (!photos.isEmpty()) {
            AlbumInfo album = new AlbumInfo(folder.getName(), photos.get(0).getAbsolutePath(), folder.getAbsolutePath());
            album.setCount(photos.size());
            albums.add(album);
        }
        // Depth-first: a folder's album comes before those of its sub-folders, which follow in
        // name order.
        for (File subFolder : subFolders) {
            findAlbums(subFolder);
        }
    }

    private void showPhotos(AlbumInfo album) {
        ArrayList<AlbumInfo> photos = new ArrayList<>();
        // The folder is listed again at tap time, so the grid shows the files present now, not the
        // count stored at start.
        for (File file : listPhotos(new File(album.getFolderPath()), null)) {
            // Each photo becomes an AlbumInfo whose cover path is the photo's own path;
            // togglePhoto reads it back from there.
            photos.add(new AlbumInfo(file.getName(), file.getAbsolutePath(), album.getFolderPath()));
        }
        PhotoAdapter photoAdapter = new PhotoAdapter(this, R.layout.item_photo, photos);
        photoAdapter.setItemClickListener(new AlbumClickListener() {
            @Override
            public void onAlbumClick(AlbumInfo photo) {
                togglePhoto(photo.getCoverPath());
            }
        });
        photoGrid.setAdapter(photoAdapter);
        albumList.setVisibility(View.GONE);
        // onBackPressed tests the grid's visibility to decide whether Back returns to the albums.
        photoGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the photo, or unpicks it when it is already picked. A pick past the maximum is refused.
     */
    private void togglePhoto(String path) {
        if (pickedPaths.contains(path)) {
            pickedPaths.remove(path);
        } else if (pickedPaths.size() >= maxImages) {
            Toast.makeText(this, "You can pick at most " + maxImages + " photos", Toast.LENGTH_SHORT).show();
            return;
        } else {
            pickedPaths.add(path);
        }
        countText.setText(pickedPaths.size() + " picked");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Both limits are read once here; a caller that sets neither gets at least 1 and no
        // maximum.
        maxImages = getIntent().getIntExtra("KEY_LIMIT_MAX_IMAGE", Integer.MAX_VALUE);
        minImages = getIntent().getIntExtra("KEY_LIMIT_MIN_IMAGE", 1);
        albumList = (ListView) findViewById(R.id.albumList);
        photoGrid = (GridView) findViewById(R.id.photoGrid);
        countText = (TextView) findViewById(R.id.countText);

        findAlbums(Environment.getExternalStorageDirectory());
        AlbumAdapter albumAdapter = new AlbumAdapter(this, R.layout.item_album, albums);
        albumAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showPhotos(albums.get(position));
            }
        });
        albumList.setAdapter(albumAdapter);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default minimum of 1, Done with nothing picked shows a toast and the
                // screen stays open.
                if (pickedPaths.size() < minImages) {
                    Toast.makeText(GalleryActivity.this, "Pick at least " + minImages + " photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("KEY_DATA_RESULT", pickedPaths);
                // The result must be set before finish, or the caller receives RESULT_CANCELED
                // without the list.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Back from the photos returns to the albums; back from the albums leaves with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // A visible grid means an album is open, so Back closes only the grid and keeps the picks.
        if (photoGrid.getVisibility() == View.VISIBLE) {
            photoGrid.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
