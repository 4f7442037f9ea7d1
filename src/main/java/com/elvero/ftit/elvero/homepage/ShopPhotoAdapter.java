/*
 * Grid of shop photos: each row's pictureURL is appended to the server base URL and loaded by
 * Picasso into a 100 dp square ImageView.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;

public class ShopPhotoAdapter extends HashtableAdapter {
    public ShopPhotoAdapter(Activity activity, List<Hashtable<String, Object>> list) {
        // No text keys are passed, since getView below replaces the text row.
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        int size = DisplayUtil.dip2px(activity, 100);
        // Recycled views are reused as they are; only a new ImageView needs its square layout size
        // set.
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Picasso resizes and centre-crops the image to the same square, and starts a new load
        // into a reused view each time.
        Picasso.with(activity).load(HSConstants.ELVERO_URL + list.get(position).get("pictureURL"))
                .resize(size, size).centerCrop().into(imageView);
        return imageView;
    }
}
