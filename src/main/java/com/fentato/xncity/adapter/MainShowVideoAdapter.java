/*
 * Shows video entries in a grid, each cell with the entry's name and its picture. getView inflates
 * a fresh cell on every call. Picture paths in which AndroidUtil.containsAny finds "http" load as
 * given; any other path is joined to PortUtils.BASE_IMG.
 */
package com.fentato.xncity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.bean.VideoBean;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.PortUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MainShowVideoAdapter extends BaseAdapter {

    private Context context;
    private List<VideoBean.Table1Bean> list;

    public MainShowVideoAdapter(Context context, List<VideoBean.Table1Bean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the VideoBean.Table1Bean stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // convertView is not reused; each call builds and returns a new cell.
        View conView = LayoutInflater.from(context).inflate(R.layout.item_main_videoshow_grid, null);

        TextView tvTitle = conView.findViewById(R.id.show_name);
        ImageView imageView = conView.findViewById(R.id.show_pic);
        tvTitle.setText(list.get(position).getName());
        //图片缓存管理
        ImageOptions imageOptions = new ImageOptions.Builder().setUseMemCache(false).setConfig(Bitmap.Config.RGB_565)
                .setIgnoreGif(false).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        // A relative path such as "img/v1.jpg" is loaded from BASE_IMG + "img/v1.jpg".
        if (AndroidUtil.containsAny(list.get(position).getPic(), "http")) {
            x.image().bind(imageView, list.get(position).getPic());
        } else {
            x.image().bind(imageView, PortUtils.BASE_IMG + list.get(position).getPic());
        }

        return conView;
    }
}
