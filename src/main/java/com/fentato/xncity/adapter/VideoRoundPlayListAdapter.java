/*
 * Adapter that shows each string of a fixed array as one row of item_video_round_play_list,
 * reusing recycled rows.
 */
package com.fentato.xncity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentato.xncity.R;

/**
 * The list of view modes in the panorama player's popup: one line of text each.
 */
public class VideoRoundPlayListAdapter extends BaseAdapter {

    private Context context;
    private String[] items;

    /**
     * The array is kept as given, and its length fixes the row count.
     */
    public VideoRoundPlayListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string itself, so a click handler can read the chosen text from getItem.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_round_play_list, parent, false);
        }
        TextView name = convertView.findViewById(R.id.mode_name);
        name.setText(items[position]);
        return convertView;
    }
}
