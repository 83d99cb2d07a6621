/*
 * Shows two channel lists, TV and radio, each filled from its own server reply once that reply
 * arrives. onCreateView starts both GET requests. Each reply is parsed into matching lists of ids
 * and names, and the names go into the list view. A tap opens VideoPlayActivity with that row's id
 * and the list's kind marker. The two requests do not depend on each other, so either list can
 * fill first, and a failed reply leaves its list empty.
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
import android.widget.ArrayAdapter;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.VideoPlayActivity;
import com.fentato.xncity.myview.MyListView;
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
 * 直播：电视频道和广播频道
 */
public class LiveFragment extends Fragment {

    /**
     * Both are assigned in onCreateView before setLiveList runs, because the request callbacks
     * fill these exact views later.
     */
    private MyListView tvList, castList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        tvList = (MyListView) view.findViewById(R.id.live_tv_list);
        castList = (MyListView) view.findViewById(R.id.live_cast_list);
        //电视
        setLiveList(PortUtils.LIVE, tvList, "1");
        //广播
        setLiveList(PortUtils.CAST, castList, "2");
        // Returns at once; the lists fill later from the xUtils callbacks.
        return view;
    }

    /**
     * 频道列表
     *
     * @param url      接口
     * @param listView 显示的列表
     * @param top      "1" 电视，"2" 广播（VideoPlayActivity 以此显示广播背景）
     */
    private void setLiveList(String url, final MyListView listView, final String top) {
        // The url is requested as-is, with no extra parameters.
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // ids and names grow in step, so adapter row i and ids.get(i) describe the same
                // channel; ids is final because the click listener reads it after this callback
                // returns.
                final List<String> ids = new ArrayList<>();
                List<String> names = new ArrayList<>();
                try {
                    // The reply is expected as a one-element array whose object holds the rows
                    // under "mytest"; any other shape throws JSONException.
                    JSONArray jsonArray = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ids.add(jsonObject.getString("id"));
                        // The name is read through JsonUtils.getStringFromCode, while the id is
                        // read raw.
                        names.add(JsonUtils.getStringFromCode(jsonObject, "name"));
                    }
                    // setAdapter comes after the loop, so a row that fails to parse leaves the
                    // list with no adapter at all, not a partial one.
                    listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_live, R.id.live_name, names));
                    //点击事件
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                            // The clicked position indexes ids directly; e.g. the third row (i =
                            // 2) sends the third id of the reply.
                            intent.putExtra("liveID", ids.get(i));
                            intent.putExtra("top", top);
                            startActivity(intent);
                            // Slides the player in from the right, as the other fragments do when
                            // opening a screen.
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are silent: the list simply stays empty.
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
