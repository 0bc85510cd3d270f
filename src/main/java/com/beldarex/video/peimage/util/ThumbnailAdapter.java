package com.beldarex.video.peimage.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;

    public ThumbnailAdapter(Context context, List<String> list) {
        this.context = context;
        paths = list;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are unique only while the list stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        // Size, crop and padding are set only on new views, since a recycled convertView already
        // has them; 150 and 8 are raw pixels.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        Picasso.get().load("file://"+paths.get(position)).into(imageView);
        return imageView;
    }
}
