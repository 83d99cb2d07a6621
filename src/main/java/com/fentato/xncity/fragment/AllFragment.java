/*
 * Builds the combined tab: three fixed buttons open the life-services, posts and panorama-video
 * screens, and a grid is filled with video categories fetched from the server when the view is
 * created. The reply is parsed into MenuBean entries, and the adapter and the click listener are
 * both set inside the success callback, so until the reply arrives the grid has neither. A tap
 * passes the category's id and name to DemandInfoActivity with a slide-in animation.
 */
package com.fentato.xncity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.DemandInfoActivity;
import com.fentato.xncity.activity.MoreActivity;
import com.fentato.xncity.activity.ShuoShuoActivity;
import com.fentato.xncity.activity.VideoRoundListActivity;
import com.fentato.xncity.adapter.BaseGridAdapter;
import com.fentato.xncity.bean.MenuBean;
import com.fentato.xncity.myview.MyGridView;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 综合：视频分类，以及生活服务、说说、全景视频的入口
 */
public class AllFragment extends Fragment {

    /**
     * Found in onCreateView before the request starts, so the callback can fill it.
     */
    private MyGridView grid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        grid = (MyGridView) view.findViewById(R.id.all_grid);
        //生活服务
        view.findViewById(R.id.all_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MoreActivity.class));
            }
        });
        //说说
        view.findViewById(R.id.all_shuoshuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ShuoShuoActivity.class));
            }
        });
        //全景视频
        view.findViewById(R.id.all_round).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), VideoRoundListActivity.class));
            }
        });
        // The request runs asynchronously: the view is returned at once and the grid stays empty
        // until onSuccess.
        setVideoType(PortUtils.GET_VIDEO_TYPE);
        return view;
    }

    /*
    * 视频分类*/
    private void setVideoType(String url) {
        RequestParams params = new RequestParams(url);
        // A GET with no parameters beyond the URL.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // final so the click listener below can read it; it is the same list the adapter
                // shows, so position i maps to list.get(i).
                final List<MenuBean.MytestBean> list = new ArrayList<>();
                try {
                    // Expects [{"mytest":[{"id":..,"name":..,"pic":..}, ...]}]: an array whose
                    // first object holds the categories.
                    JSONArray jsonArray = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MenuBean.MytestBean mytestBean = new MenuBean.MytestBean();
                        // name goes through JsonUtils.getStringFromCode while pic and id are taken
                        // as is; a missing key throws and skips the whole grid.
                        mytestBean.setTitle(JsonUtils.getStringFromCode(jsonObject, "name"));
                        mytestBean.setPic(jsonObject.getString("pic"));
                        mytestBean.setId(jsonObject.getString("id"));
                        list.add(mytestBean);
                    }
                    // Set only after every entry has parsed, so a JSON error leaves the grid with
                    // no adapter and no click handling.
                    grid.setAdapter(new BaseGridAdapter(getActivity(), list, null));
                    //点击事件
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent(getActivity(), DemandInfoActivity.class);
                            // i is the tapped position; "id" and "name" are the extras
                            // DemandInfoActivity gets.
                            intent.putExtra("id", list.get(i).getId());
                            intent.putExtra("name", list.get(i).getTitle());
                            startActivity(intent);
                            // Called right after startActivity so the slide applies: the new
                            // screen comes in from the right and this one leaves to the left.
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored: the grid stays empty and no message is shown.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
