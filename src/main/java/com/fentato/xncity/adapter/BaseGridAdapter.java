/*
 * Adapter for a grid of menu entries: getView inflates item_base_grid only when no recycled cell
 * is given, fills the title, and loads the picture with xUtils either from a full URL or from
 * PortUtils.BASE_IMG plus a relative path. The list reference is kept, not copied, so changes to
 * it show after notifyDataSetChanged.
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
import com.fentato.xncity.bean.MenuBean;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.PortUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * A grid of menu entries: each cell shows the entry's picture over its title.
 */
public class BaseGridAdapter extends BaseAdapter {

    private Context context;
    private List<MenuBean.MytestBean> list;
    private ImageOptions options;

    /** options: how the pictures are loaded; null for xUtils' defaults. */
    public BaseGridAdapter(Context context, List<MenuBean.MytestBean> list, ImageOptions options) {
        this.context = context;
        this.list = list;
        this.options = options;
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
        // The position serves as the id, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given; passing parent with false gets the grid's
        // layout params without attaching the cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_base_grid, parent, false);
        }
        ImageView pic = convertView.findViewById(R.id.grid_pic);
        TextView title = convertView.findViewById(R.id.grid_title);
        MenuBean.MytestBean bean = list.get(position);
        title.setText(bean.getTitle());
        // Any pic containing "http" is loaded as a full URL; otherwise it counts as a server path,
        // so "img/a.png" becomes BASE_IMG + "img/a.png".
        if (AndroidUtil.containsAny(bean.getPic(), "http")) {
            x.image().bind(pic, bean.getPic(), options);
        } else {
            x.image().bind(pic, PortUtils.BASE_IMG + bean.getPic(), options);
        }
        return convertView;
    }
}
