/*
 * Gives the gallery GridView one row per TextInfo, reading the caller's list directly, so
 * positions match the activity's selectedIndex.
 */
package com.beldarex.video.peimage.util;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldarex.video.peimage.R;
import com.beldarex.video.peimage.b.TextInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Shows each saved video's thumbnail from ".thumbs", named name + ".png" to match saveThumbnail.
 */
public class SavedVideoAdapter extends BaseAdapter {

    private Context context;
    private List<TextInfo> videos;

    public SavedVideoAdapter(Context c, List<TextInfo> files) {
        context = c;
        videos = files;
    }

    public int getCount() {
        return videos.size();
    }

    public Object getItem(int position) {
        return videos.get(position);
    }

    /**
     * Every item ID is 0, so rows can't be told apart by ID; the activity uses the position
     * instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position, and convertView is never reused.
        View row = inflater.inflate(R.layout.row_saved_video, null);
        ImageView imgImage = row.findViewById(R.id.img_image);

        File imgFile = Environment.getExternalStoragePublicDirectory(
                "VideoPeImage/.thumbs/" + videos.get(position).name + ".png");

        // Picasso loads the PNG in the background and sets it on this row's image view.
        Picasso.get().load(imgFile).into(imgImage);

        return row;
    }
}
