/*
 * Fills a grid with recommended videos for one category. onCreateView reads the category from
 * ACache and starts a GET. onSuccess skips the reply that holds only an empty row; otherwise it
 * builds VideoBean.Table1Bean items, shows them through MainShowVideoAdapter and wires each tap to
 * a broadcast. The fragment never opens a player itself; it only sends the tapped video's id out.
 */
package com.fentato.xncity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.BaseActivity;
import com.fentato.xncity.adapter.MainShowVideoAdapter;
import com.fentato.xncity.bean.VideoBean;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 热门推荐: the recommended videos of the category cached under "sort". Tapping one sends the
 * "tuijian" broadcast, on which DemandPlayActivity plays it.
 */
public class ReMenTuiJianFragment extends Fragment {

    private View view;
    private GridView gridView;
    /**
     * The value ACache.getAsString returns for "sort" is sent unchanged as the request's sort
     * parameter.
     */
    private ACache aCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_re_men_tui_jian, container, false);
        gridView = (GridView) view.findViewById(R.id.tuijian_grid);
        aCache = ACache.get(getActivity());
        // The category is read once per view creation, so a later change to the cached value shows
        // only after the view is rebuilt.
        setGridView(PortUtils.TUIJIAN_VIDEO, aCache.getAsString("sort"));
        return view;
    }

    private void setGridView(String url, String sort) {
        RequestParams params = new RequestParams(url);
        // The category is the only parameter sent.
        params.addBodyParameter("sort", sort);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(BaseActivity.TAG, "热门推荐\t\t" + s);
                // An exact text match against the one-empty-row reply leaves the grid untouched. A
                // reply that means the same thing but is spaced differently reaches the loop
                // instead, where the empty row's missing "name" throws and is caught below.
                if (!s.equals("[{\"mytest\":[{}]}]")) {
                    try {
                        final List<VideoBean.Table1Bean> list = new ArrayList<>();
                        JSONArray ar = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                        for (int j = 0; j < ar.length(); j++) {
                            JSONObject json = ar.getJSONObject(j);
                            VideoBean.Table1Bean bean = new VideoBean.Table1Bean();
                            // Names arrive URL-encoded and are decoded as UTF-8, so "+" becomes a
                            // space and each %XX sequence becomes its byte.
                            bean.setName(URLDecoder.decode(json.getString("name"), "UTF-8"));
                            bean.setPic(json.getString("pic"));
                            bean.setId(json.getString("id"));
                            // The bean's server field is filled from "filename" through
                            // JsonUtils.getStringFromCode.
                            bean.setServer(JsonUtils.getStringFromCode(json, "filename"));
                            list.add(bean);
                        }
                        gridView.setAdapter(new MainShowVideoAdapter(getActivity(), list));
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The intent names only an action and no component, so every
                                // receiver registered for "tuijian" gets it.
                                Intent intent = new Intent("tuijian");
                                // Only the id is sent; the name, pic and filename stay in the
                                // adapter.
                                intent.putExtra("videoID", list.get(i).getId());
                                getActivity().sendBroadcast(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are silent and the grid keeps whatever it showed before.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
