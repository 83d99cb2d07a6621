/*
 * Loads one user's posts of one type from the server as JSON and shows them in a pull-to-refresh
 * list, with a second pull-to-refresh layout shown when there are none. newInstance stores the
 * type and user name as arguments, and onCreateView binds the views, reads those arguments, wires
 * both refresh layouts and starts the first fetch. Every fetch, at startup or from a pull, goes
 * through setListView, which swaps in a fresh list field, fills it in onSuccess and sets a new
 * adapter. Its onFinished hides the spinner, picks the visible layout by list size and ends the
 * pull that started the fetch. Tapping a row opens ShuoShuoInfoActivity with that post.
 */
package com.fentato.xncity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.ShuoShuoInfoActivity;
import com.fentato.xncity.adapter.NewShuoShuoAdapter;
import com.fentato.xncity.application.MyApp;
import com.fentato.xncity.bean.ShuoShuoBean;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShuoShuoFragment extends Fragment {

    View view;

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.progress)
    RelativeLayout progress;
    /**
     * After each fetch, onFinished makes exactly one of these two frames visible: this one when no
     * posts were parsed, and otherwise ReFreshFrameLayout, which holds the list.
     */
    @Bind(R.id.NoDataFrameLayout)
    PtrClassicFrameLayout NoDataFrameLayout;
    @Bind(R.id.ReFreshFrameLayout)
    PtrClassicFrameLayout ReFreshFrameLayout;

    String userName;
    private NewShuoShuoAdapter adapter;
    /**
     * Replaced at the start of every fetch and filled by that fetch's onSuccess; onFinished reads
     * its size to choose the layout.
     */
    List<ShuoShuoBean.MytestBean> list;
    String type;

    /**
     * onCreateView reads back the keys written here, and because they sit in the arguments Bundle,
     * a recreated fragment gets the same type and user.
     */
    public static ShuoShuoFragment newInstance(String type, String userName) {
        ShuoShuoFragment fragment = new ShuoShuoFragment();
        Bundle args = new Bundle();
        args.putString("userName", userName);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab11, container, false);
        // Binding has to come before setReFresh and the first fetch, since both use the bound
        // fields.
        ButterKnife.bind(this, view);
        // Without arguments, userName and type stay null and are still passed into the first
        // request.
        if (getArguments() != null) {
            userName = getArguments().getString("userName");
            type = getArguments().getString("type");
        }

        setReFresh();
        setListView(PortUtils.GET_TYPE_INFO, type, userName, null);
        return view;
    }

    /**
     * Both frames refresh by calling setListView again with the same type and user and with
     * themselves as the frame, which tells onFinished which pull to end.
     */
    private void setReFresh() {
        ReFreshFrameLayout.setPullToRefresh(false);
        // The list frame only refreshes; loading more, by hand or automatically, is switched off.
        ReFreshFrameLayout.setLoadMoreEnable(false);
        ReFreshFrameLayout.setAutoLoadMoreEnable(false);
        ReFreshFrameLayout.disableWhenHorizontalMove(true);
        ReFreshFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                setListView(PortUtils.GET_TYPE_INFO, type, userName, ptrFrameLayout);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull may start only when the list is at its very top: it has a child, position
                // 0 is the first shown, and that child's top is not above the top padding. With 8
                // px padding, a first row at top 8 passes, while one scrolled to top 2 fails.
                return listView.getChildCount() > 0 && listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
            }
        });

        NoDataFrameLayout.setPullToRefresh(false);
        NoDataFrameLayout.disableWhenHorizontalMove(true);
        NoDataFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                setListView(PortUtils.GET_TYPE_INFO, type, userName, ptrFrameLayout);

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The empty layout has nothing to scroll, so a pull is always allowed and retries
                // the fetch.
                return true;
            }
        });

    }

    /**
     * The frame is the refresh layout that started this fetch, or null for the first load; it is
     * used only to end that pull in onFinished.
     */
    private void setListView(String url, String type, final String userName, final PtrFrameLayout ptrFrameLayout) {

        // Starting from an empty list means a fetch that ends in error or cancel leaves size 0 for
        // onFinished.
        list = new ArrayList<>();
        list.clear();
        // type and the escaped uname are joined into the query string.
        RequestParams params = new RequestParams(url + "?" + "type=" + type + "&uname=" + Uri.encode(userName));
        // Of the callbacks, only onSuccess and onFinished act; on error or cancel the list stays
        // empty, so onFinished shows the empty layout.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.i(MyApp.getContext().getPackageName(), "说说列表详情\t\t" + result);
                try {
                    // The body is expected as an array whose first object holds the posts under
                    // "mytest"; a body of any other shape throws and lands in the catch.
                    JSONArray array = new JSONArray(result);
                    JSONObject object = array.getJSONObject(0);
                    JSONArray array1 = object.getJSONArray("mytest");
                    for (int i = 0; i < array1.length(); i++) {
                        List<String> list1 = new ArrayList<String>();
                        List<String> list2 = new ArrayList<String>();
                        JSONObject jsonObject = array1.getJSONObject(i);

                        ShuoShuoBean.MytestBean mytestBean = new ShuoShuoBean.MytestBean();
                        // Each field is set only when it is non-empty. getString throws if a key
                        // is missing. That skips the rest of the parse and the adapter setup, and
                        // the list is emptied, so the empty layout offers a retry.
                        if (!jsonObject.getString("headimg").equals("")) {
                            mytestBean.setHeadimg(jsonObject.getString("headimg"));
                        }

                        if (!jsonObject.getString("username").equals("")) {
                            // username, content, typename and isZan are read through
                            // JsonUtils.getStringFromCode; the other fields are stored as raw
                            // strings.
                            mytestBean.setUsername(JsonUtils.getStringFromCode(jsonObject, "username"));
                        }

                        if (!jsonObject.getString("addTime").equals("")) {
                            mytestBean.setAddTime(jsonObject.getString("addTime"));
                        }

                        if (!jsonObject.getString("likes").equals("")) {
                            mytestBean.setLikes(jsonObject.getString("likes"));
                        }

                        if (!jsonObject.getString("examine").equals("")) {
                            mytestBean.setExamine(jsonObject.getString("examine"));
                        }
                        // filepath is kept local, not on the bean; it only feeds the image URL
                        // list built below.
                        String filepath = "";
                        if (!jsonObject.getString("filepath").equals("")) {
                            filepath = jsonObject.getString("filepath");
                        }

                        if (!jsonObject.getString("uid").equals("")) {
                            mytestBean.setUid(jsonObject.getString("uid"));
                        }


                        if (!jsonObject.getString("itid").equals("")) {
                            mytestBean.setItid(jsonObject.getString("itid"));
                        }

                        if (!jsonObject.getString("id").equals("")) {
                            mytestBean.setId(jsonObject.getString("id"));
                        }

                        if (!jsonObject.getString("content").equals("")) {
                            mytestBean.setContent(JsonUtils.getStringFromCode(jsonObject, "content"));
                        }

                        if (!jsonObject.getString("typename").equals("")) {
                            mytestBean.setTypename(JsonUtils.getStringFromCode(jsonObject, "typename"));
                        }

                        if (!jsonObject.getString("filetype").equals("")) {
                            mytestBean.setFiletype(jsonObject.getString("filetype"));
                        }

                        if (!jsonObject.getString("isZan").equals("")) {
                            mytestBean.setIsZan(JsonUtils.getStringFromCode(jsonObject, "isZan"));
                        }

                        // Only filetype "1" turns filepath into images: "a.jpg,b.jpg" splits into
                        // two names, and each gets PortUtils.BASE_IMG put in front, giving two
                        // full URLs. Any other filetype leaves the image list empty.
                        if (jsonObject.getString("filetype").equals("1")) {
                            String[] split = filepath.split(",");
                            for (int j = 0; j < split.length; j++) {
                                list1.add(split[j]);
                            }
                        }

                        for (int j = 0; j < list1.size(); j++) {
                            String newUrl = PortUtils.BASE_IMG + list1.get(j);
                            list2.add(newUrl);
                        }
                        // Every post gets a list, empty when it has no images.
                        mytestBean.setList(list2);
                        ShuoShuoFragment.this.list.add(mytestBean);
                    }

                    // The adapter is rebuilt on every fetch; the click handler asks it for the
                    // tapped post.
                    adapter = new NewShuoShuoAdapter(view, getActivity(), userName, ShuoShuoFragment.this.list, 1);
                    listView.setAdapter(adapter);
                    // The listener is set again on each successful fetch, replacing the previous
                    // one.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), ShuoShuoInfoActivity.class);
                            // The adapter's own post, even while a refresh builds the next list.
                            intent.putExtra("bean", (ShuoShuoBean.MytestBean) parent.getItemAtPosition(position));
                            ShuoShuoFragment.this.startActivity(intent);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure drops the posts already added from this response, so a
                    // response is shown whole or not at all.
                    ShuoShuoFragment.this.list.clear();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the spinner is always hidden
                // and any pull always ends, unless the view is gone by then.
                if (progress == null) return;
                progress.setVisibility(View.GONE);
                Log.i(MyApp.getContext().getPackageName(), "数据长度\t\t" + list.size());
                // An empty list shows the empty layout, and posts bring the list back.
                if (list.size() == 0) {
                    NoDataFrameLayout.setVisibility(View.VISIBLE);
                    ReFreshFrameLayout.setVisibility(View.GONE);
                } else {
                    NoDataFrameLayout.setVisibility(View.GONE);
                    ReFreshFrameLayout.setVisibility(View.VISIBLE);
                }
                // Without refreshComplete the pulled header would stay open; the first load has no
                // header to close.
                if (ptrFrameLayout != null)
                    ptrFrameLayout.refreshComplete();
            }
        });


    }


    /**
     * Only calls through, so returning to the fragment does not fetch again; a pull does.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the views. A request that finishes after this finds them null and stops.
        ButterKnife.unbind(this);
    }

}
