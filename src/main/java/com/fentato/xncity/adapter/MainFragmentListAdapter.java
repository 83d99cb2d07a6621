/*
 * Adapter for news rows: each getView call reuses or inflates item_main_fragment_list, sets the
 * title and time, and binds the picture through xUtils' image loader. CompanyFragmentListAdapter
 * shows its rows the same way, since it inherits this class.
 */
package com.fentato.xncity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.PortUtils;

import org.xutils.x;

import java.util.List;

/**
 * News rows: picture, title and time. Shows the list it is given (not a copy), so items added
 * to it show after notifyDataSetChanged().
 */
public class MainFragmentListAdapter extends BaseAdapter {

    private Context context;
    private List<FastNewsBean.MytestBean> list;

    public MainFragmentListAdapter(Context context, List<FastNewsBean.MytestBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_fragment_list, parent, false);
        }
        ImageView pic = convertView.findViewById(R.id.news_pic);
        TextView title = convertView.findViewById(R.id.news_title);
        TextView time = convertView.findViewById(R.id.news_time);
        FastNewsBean.MytestBean bean = list.get(position);
        title.setText(bean.getTitle());
        time.setText(bean.getTime());
        // A pic containing "http" loads as is and anything else gets PortUtils.BASE_IMG put in
        // front; no ImageOptions are passed, so xUtils' default options apply.
        if (AndroidUtil.containsAny(bean.getPic(), "http")) {
            x.image().bind(pic, bean.getPic());
        } else {
            x.image().bind(pic, PortUtils.BASE_IMG + bean.getPic());
        }
        return convertView;
    }
}
