/*
 * Builds the home screen's menu grid from a server reply. onCreateView starts a POST for the menu
 * entries. onSuccess turns each row into a MenuBean.MytestBean, shows the beans through
 * BaseGridAdapter, and sets a click handler that acts on the tapped entry's title. Six fixed
 * titles are sent out as a broadcast. Any other entry opens its Url in WebViewActivity when
 * AndroidUtil.containsAny finds "http" in it; otherwise the tap does nothing.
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
import com.fentato.xncity.activity.WebViewActivity;
import com.fentato.xncity.adapter.BaseGridAdapter;
import com.fentato.xncity.bean.MenuBean;
import com.fentato.xncity.myview.MyGridView;
import com.fentato.xncity.util.AndroidUtil;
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
 * 首页：服务器下发的导航菜单
 */
public class MainFragment extends Fragment {

    /**
     * Filled only by setMenu's callback, so it stays empty if the request fails.
     */
    private MyGridView menu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        menu = (MyGridView) view.findViewById(R.id.main_menu);
        setMenu(PortUtils.getMenuPic);
        // Returns before the menu loads; the grid gets its adapter when the reply arrives.
        return view;
    }

    /*
    * 导航菜单*/
    private void setMenu(String url) {
        RequestParams params = new RequestParams(url);
        // The server reads these two body fields to choose which entries it returns.
        params.addBodyParameter("adname", "phoneMenu");
        params.addBodyParameter("top", "8");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // final so the click listener can look up the tapped entry by position after this
                // callback has returned.
                final List<MenuBean.MytestBean> list = new ArrayList<>();
                try {
                    // Same reply shape as the other lists: a one-element array with the rows under
                    // "mytest". The keys Title, pic, id and Url are case-sensitive, and a missing
                    // key throws, so no grid is shown.
                    JSONArray jsonArray = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MenuBean.MytestBean mytestBean = new MenuBean.MytestBean();
                        mytestBean.setTitle(jsonObject.getString("Title"));
                        mytestBean.setPic(jsonObject.getString("pic"));
                        mytestBean.setId(jsonObject.getString("id"));
                        mytestBean.setUrl(jsonObject.getString("Url"));
                        list.add(mytestBean);
                    }
                    menu.setAdapter(new BaseGridAdapter(getActivity(), list, null));
                    //点击事件
                    menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Dispatch goes by the displayed title, so renaming one of the six
                            // titles on the server moves that entry to the URL branch.
                            String title = list.get(i).getTitle();
                            switch (title) {
                                case "直播":
                                case "广播":
                                case "更多":
                                case "商家会展":
                                case "阳光政务":
                                case "图说":
                                    // MainActivity switches to the tab this name belongs to.
                                    Intent init = new Intent();
                                    // The action comes from the R.string.MainActivity_1 resource,
                                    // and the receiver must register that same action; the title
                                    // travels under the "cast" extra.
                                    init.setAction(getString(R.string.MainActivity_1));
                                    init.putExtra("cast", title);
                                    getActivity().sendBroadcast(init);
                                    break;
                                default:
                                    // Only entries for which containsAny(url, "http") holds open a
                                    // page; a tap on any other entry, e.g. one with an empty Url,
                                    // is dropped.
                                    if (AndroidUtil.containsAny(list.get(i).getUrl(), "http")) {
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        // The Url goes to WebViewActivity unchanged, under the
                                        // "url" extra.
                                        intent.putExtra("url", list.get(i).getUrl());
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    }
                                    break;
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure leaves the grid with no adapter and no click handler.
                    e.printStackTrace();
                }
            }

            // Failures are silent and the grid stays empty.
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
