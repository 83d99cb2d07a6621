/*
 * Binds FastNewsBean.MytestBean items to rows showing a name, an indented text, a time and a round
 * picture. getView inflates a new row on every call and does not reuse convertView. Pictures load
 * through xUtils with memory caching and the logo shown on failure. An empty picture path shows
 * the logo without any request.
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
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.PortUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShowNewsListAdapter extends BaseAdapter {

    private Context context;
    private List<FastNewsBean.MytestBean> list;

    public ShowNewsListAdapter(Context context, List<FastNewsBean.MytestBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the item stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View conView = LayoutInflater.from(context).inflate(R.layout.item_show_list, null);

        TextView name = conView.findViewById(R.id.tv_Name);
        TextView content = conView.findViewById(R.id.tv_Content);
        CircleImageView pic = conView.findViewById(R.id.img_head);
        TextView time = conView.findViewById(R.id.tv_Time);

        name.setText(list.get(position).getTitle());

        // Four tabs indent the text; the time below gets four trailing tabs.
        content.setText("\t\t\t\t" + list.get(position).getDetail());

        time.setText(list.get(position).getTime() + "\t\t\t\t");

        // Memory cache on, RGB_565 bitmaps, GIFs not ignored, FIT_XY scaling, and the logo
        // drawable shown when loading fails.
        ImageOptions imageOptions = new ImageOptions.Builder().setUseMemCache(true).setConfig(Bitmap.Config.RGB_565).setIgnoreGif(false)
                .setFailureDrawableId(R.mipmap.logo).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setImageScaleType(ImageView.ScaleType.FIT_XY).build();

        // An empty path shows the logo. A path in which containsAny finds "http" is loaded as
        // given, and any other path gets BASE_IMG prefixed.
        if (!list.get(position).getPic().equals("")) {

            if (AndroidUtil.containsAny(list.get(position).getPic(), "http")) {

                x.image().bind(pic, list.get(position).getPic(), imageOptions);
            } else {
                x.image().bind(pic, PortUtils.BASE_IMG + list.get(position).getPic(), imageOptions);
            }
        }else {
            pic.setImageResource(R.mipmap.logo);
        }
        return conView;
    }
}
