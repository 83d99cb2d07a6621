/*
 * Shows a grid of image paths, one ImageView per cell, inflating a new cell on every call. Paths
 * in which AndroidUtil.containsAny finds "http" load as given; any other path is joined to
 * PortUtils.BASE_IMG. Each bound path is also written to the log.
 */
package com.fentato.xncity.adapter;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentato.xncity.R;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.PortUtils;

import java.util.List;

import org.xutils.x;

public class ShowShuoShuoGridAdapter extends BaseAdapter {

    private FragmentActivity context;

    /**
     * Image paths, each either a full URL or a server path.
     */
    private List<String> list;

    public ShowShuoShuoGridAdapter(FragmentActivity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; each call builds and returns a new cell.
        View conView = LayoutInflater.from(context).inflate(R.layout.item_show_grid, null);

        ImageView imageView = conView.findViewById(R.id.img);

        Log.i("ShuoShuoActivity","展示的图片路径---"+list.get(position));

        if (AndroidUtil.containsAny(list.get(position), "http")) {

            x.image().bind(imageView, list.get(position));

        } else {
            x.image().bind(imageView, PortUtils.BASE_IMG + list.get(position));
        }

        return conView;
    }
}
