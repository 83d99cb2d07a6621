/*
 * Drives a two-part screen: a horizontal strip of categories, and a list below it that shows the
 * chosen category's content. Loading is chained. News categories are fetched first. Only when that
 * request ends, whether it worked or not, are the business categories fetched and appended to the
 * same typeList. newsCount marks where one kind ends, so showType can tell from a position alone
 * whether to load news or companies. The strip's adapter reads cur_pos to highlight the chosen
 * entry. The signed-in user's name is read once from the local user table and handed to each
 * company list.
 */
package com.fentato.xncity.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.BaseActivity;
import com.fentato.xncity.activity.ShowNewsContentActivity;
import com.fentato.xncity.adapter.CompanyTJAdapter;
import com.fentato.xncity.adapter.MainFragmentListAdapter;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.bean.SameSortCom;
import com.fentato.xncity.db.UserHelper;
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
 * 新闻界面: a strip of the news categories followed by the business categories. A news category
 * lists its news, a business category lists its companies.
 */
public class ShineonNewsFragment extends Fragment {

    private View view;
    private HorizontalListView horListView;
    private HorizontalListViewAdapter horizontalListViewAdapter;
    private ListView listView;

    /**
     * read is used only by getUserName.
     */
    private UserHelper helper;
    private SQLiteDatabase read;
    /**
     * Read once in initView, so a sign-in that happens later reaches company lists only after the
     * view is rebuilt.
     */
    private String uName;

    //标题栏数据集合: the news categories first, then the business categories
    private List<FastNewsBean.MytestBean> typeList;
    //前newsCount个是新闻分类
    private int newsCount;
    //当前选中
    private int cur_pos = 0;

    /**
     * Given to CompanyTJAdapter as the adapter its rows notify when their news request finishes.
     * It is attached to no view, so that notice redraws nothing and starts no new requests; the
     * listed adapter would rebind its rows on it and fire their requests again without end.
     */
    private CompanyTJAdapter noticeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shineon_news, container, false);
        // Must run before the requests start, because their callbacks write into typeList and use
        // listView, uName and noticeAdapter.
        initView();
        // Starts the chain: news categories, then business categories, then the first category's
        // content.
        getNewsType(PortUtils.NEWS_ALL_TYPE);
        return view;
    }

    private void initView() {
        horListView = (HorizontalListView) view.findViewById(R.id.hor_listView);
        listView = (ListView) view.findViewById(R.id.listView);
        // Opens the local "user" database, version 1, through UserHelper.
        helper = new UserHelper(getActivity(), "user", null, 1);
        read = helper.getReadableDatabase();
        // Must come after getReadableDatabase, because getUserName queries read.
        uName = getUserName();
        // A fresh list on each view creation, so categories loaded for an earlier view are not
        // counted twice.
        typeList = new ArrayList<>();
        noticeAdapter = new CompanyTJAdapter(getActivity(), new ArrayList<SameSortCom>(), uName, null);
    }

    /**
     * 获取新闻分类, then the business categories after it, whatever its outcome.
     */
    private void getNewsType(String url) {
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw reply is logged before parsing.
                Log.i(BaseActivity.TAG, "新闻分类\t\t" + s);
                addTypes(s);
                // Counted right after the news rows are added and before any business rows exist.
                // E.g. 5 news categories give newsCount = 5, so positions 0–4 load news and 5 and
                // up load companies. If this request fails, newsCount keeps its old value (0 at
                // first) and every entry is treated as a business category.
                newsCount = typeList.size();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the business categories always
                // load after the news request ends, never alongside it.
                getCompanyType(PortUtils.GetAllCompanySort);
            }
        });
    }

    /**
     * 获取商家分类 and shows the strip with the first category chosen.
     */
    private void getCompanyType(String url) {
        // Its rows are appended after the news rows, past the newsCount boundary.
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(BaseActivity.TAG, "商家分类\t\t" + s);
                addTypes(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Built in onFinished, so the strip appears even when one or both requests failed,
                // showing whatever categories were added.
                horizontalListViewAdapter = new HorizontalListViewAdapter(getActivity(), typeList);
                horListView.setAdapter(horizontalListViewAdapter);
                horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // cur_pos is updated before the redraw so that getView highlights the
                        // tapped entry.
                        cur_pos = position;
                        // Marks the strip's rows as stale, so they are drawn again with the new
                        // highlight.
                        horizontalListViewAdapter.notifyDataSetInvalidated();
                        showType(position);
                    }
                });
                // With no categories at all, nothing is loaded and the list stays blank; otherwise
                // the entry at cur_pos, 0 on first load, is shown.
                if (typeList.size() != 0) {
                    showType(cur_pos);
                }
            }
        });
    }

    /**
     * Adds the categories of a reply (id, name) to the strip's list.
     */
    private void addTypes(String s) {
        // Appends one reply's rows. On a parse error, the rows added before the error stay in
        // typeList and the rest are skipped.
        try {
            JSONArray array = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FastNewsBean.MytestBean bean = new FastNewsBean.MytestBean();
                bean.setId(object.getString("id"));
                bean.setTitle(JsonUtils.getStringFromCode(object, "name"));
                typeList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showType(int position) {
        // Positions below newsCount are news categories and the rest are business categories; both
        // kinds pass the category's id on.
        if (position < newsCount) {
            getNewsList(PortUtils.NEWS_TYPE, typeList.get(position).getId());
        } else {
            getCompanyList(PortUtils.GetCompanyById, typeList.get(position).getId());
        }
    }

    /**
     * 获取分类下的新闻: rows id, title, pic, Time. A news item opens its article.
     */
    private void getNewsList(String url, String type) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("type", type);
        // Only the first page of 20 items is requested.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("PageSize", "20");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(BaseActivity.TAG, "新闻列表\t\t" + s);
                final List<FastNewsBean.MytestBean> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        FastNewsBean.MytestBean bean = new FastNewsBean.MytestBean();
                        bean.setId(object.getString("id"));
                        bean.setTitle(JsonUtils.getStringFromCode(object, "title"));
                        bean.setPic(object.getString("pic"));
                        bean.setTime(object.getString("Time"));
                        list.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even when parsing failed, so a bad reply empties the list rather than
                // leaving the previous category's items on screen.
                listView.setAdapter(new MainFragmentListAdapter(getActivity(), list));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ShowNewsContentActivity.class);
                        // The extra named "url" carries the item's id.
                        intent.putExtra("url", list.get(position).getId());
                        startActivity(intent);
                    }
                });
            }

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

    /**
     * 获取分类下的商家: rows id, name, logo. The rows open the company and its news themselves.
     */
    private void getCompanyList(String url, String sort) {
        RequestParams params = new RequestParams(url);
        // The category id is the only parameter sent.
        params.addBodyParameter("sort", sort);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(BaseActivity.TAG, "商家列表\t\t" + s);
                List<SameSortCom> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        list.add(new SameSortCom(object.getString("id"), JsonUtils.getStringFromCode(object, "name"), object.getString("logo")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the click handler left by an earlier news list, because company rows take
                // their own taps.
                listView.setOnItemClickListener(null);
                // A new adapter for each category; uName is null when nobody is signed in.
                listView.setAdapter(new CompanyTJAdapter(getActivity(), list, uName, noticeAdapter));
            }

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

    /**
     * Draws the strip: one item_hor_listview row per category, whose title and underline turn
     * yellow at cur_pos. The other rows get the light text color and a transparent underline. As
     * an inner class it reads the fragment's cur_pos and resources directly, so it must be redrawn
     * after cur_pos changes.
     */
    class HorizontalListViewAdapter extends BaseAdapter {

        private Context context;
        private List<FastNewsBean.MytestBean> list;

        public HorizontalListViewAdapter(Context context, List<FastNewsBean.MytestBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Shares the fragment's typeList, so categories appended later count once the strip is
            // notified.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; the category has to be looked up in
            // typeList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no recycled row
            // can carry an old highlight.
            View view = LayoutInflater.from(context).inflate(R.layout.item_hor_listview, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView choose = (TextView) view.findViewById(R.id.choose_back);
            tv_name.setText(list.get(position).getTitle());
            if (position == cur_pos) {
                tv_name.setTextColor(getResources().getColor(R.color.yellow));
                choose.setBackgroundColor(getResources().getColor(R.color.yellow));
            } else {
                tv_name.setTextColor(getResources().getColor(R.color.txt_light));
                choose.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            return view;
        }
    }

    /**
     * 获取用户名, null when no one is signed in.
     */
    private String getUserName() {
        String userName = null;
        // If the table holds several rows, the loop keeps the last row's name.
        Cursor cursor = read.rawQuery("select name from user", null);
        while (cursor.moveToNext()) {
            userName = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return userName;
    }
}
