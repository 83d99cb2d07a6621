/*
 * Lists the posts of the logged-in user, whose name is read from the local "user" SQLite table
 * through UserHelper. On creation it reads that name. If the name is present, it shows a progress
 * dialog and requests page 1, with up to 100 posts, from PortUtils.MY_SHUOSHUO; otherwise it only
 * shows a toast. The success callback either reveals the empty-state text or parses each post into
 * a ShuoShuoBean.MytestBean and hands the list to NewShuoShuoAdapter along with parentLinear. The
 * readable database stays open from onCreate to onDestroy because getUserName queries it again on
 * every resume.
 */
package com.fentato.xncity.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.adapter.NewShuoShuoAdapter;
import com.fentato.xncity.bean.ShuoShuoBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyShuoShuoActivity extends BaseActivity {
    private ListView listView;
    private TextView textView;
    private String TAG = "MyShuoShuoActivity";
    private String uName;
    /**
     * helper and read are opened in onCreate and closed in onDestroy. getUserName needs read to be
     * open whenever it is called.
     */
    private UserHelper helper;
    private SQLiteDatabase read;
    /**
     * A new dialog is created by each setListView call. It may be dismissed on the empty reply,
     * after the adapter is set, or in onFinished.
     */
    private ProgressDialog dialog;
    /**
     * Root layout passed to NewShuoShuoAdapter together with the list.
     */
    private LinearLayout parentLinear;
    private ACache aCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shuo_shuo);
        listView = (ListView) findViewById(R.id.listView);
        textView = (TextView) findViewById(R.id.text);

        parentLinear = (LinearLayout) findViewById(R.id.parentLinear);
        helper = new UserHelper(this, "user", null, 1);
        read = helper.getReadableDatabase();
        // Must come after read is opened on the line above, because getUserName queries it.
        uName = getUserName();
        Log.i(TAG, "uName==\t\t" + uName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aCache = ACache.get(this);
        // A null name means the user table has no rows, so no request is sent and the list stays
        // empty.
        if (uName != null) {
            setListView(PortUtils.MY_SHUOSHUO, uName, textView, listView);
        } else {
            ToastUtil.ToastWithImage(this, 0, "登录状态失效，请重新登录");
        }

    }

    private void setListView(String url, final String uname, final TextView textView, final ListView listView) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("加载中，请稍等...");
        dialog.show();
        RequestParams params = new RequestParams(url);
        // Paging is fixed: a single page of at most 100 posts, with "wx" sent empty. Posts beyond
        // the first 100 are never requested.
        params.addBodyParameter("uname", uname); //当前登录用户
        params.addBodyParameter("wx", "");
        params.addBodyParameter("PageSize", "100");
        params.addBodyParameter("page", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(final String result) {
                Log.i(TAG, "我的说说--" + result);
                // Matches the server's empty reply exactly, as a string, after trimming outer
                // whitespace. A reply that differs only in inner spacing goes to parsing instead;
                // there the empty object's first getString throws and the catch shows a toast.
                if (result.toString().trim().equals("[{\"mytest\":[{}]}]")) {
                    textView.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else {
                    try {
                        List<ShuoShuoBean.MytestBean> list = new ArrayList<>();
                        JSONArray array = new JSONArray(result);
                        JSONObject jsonObject = array.getJSONObject(0);
                        JSONArray array2 = jsonObject.getJSONArray("mytest");

                        for (int i = 0; i < array2.length(); i++) {
                            // list1 holds the raw file names and list2 the full URLs. Both are
                            // created fresh for each post so that images do not carry over between
                            // posts.
                            List<String> list1 = new ArrayList<>();
                            List<String> list2 = new ArrayList<>();
                            JSONObject post = array2.getJSONObject(i);
                            ShuoShuoBean.MytestBean bean = new ShuoShuoBean.MytestBean();
                            String feilpath = "";
                            // Each getString throws JSONException if its key is missing. The catch
                            // turns that into one toast for the whole response. An empty value
                            // just leaves that bean field unset.
                            if (!post.getString("headimg").equals("")) {
                                bean.setHeadimg(post.getString("headimg"));
                            }
                            if (!post.getString("username").equals("")) {
                                // Text fields (username, content, typename) go through
                                // JsonUtils.getStringFromCode, while ids, times, counts and paths
                                // are stored as received.
                                bean.setUsername(JsonUtils.getStringFromCode(post, "username"));
                            }
                            if (!post.getString("addTime").equals("")) {
                                bean.setAddTime(post.getString("addTime"));
                            }
                            if (!post.getString("likes").equals("")) {
                                bean.setLikes(post.getString("likes"));
                            }
                            if (!post.getString("examine").equals("")) {
                                bean.setExamine(post.getString("examine"));
                            }
                            if (!post.getString("filepath").equals("")) {
                                feilpath = post.getString("filepath");
                            }
                            if (!post.getString("uid").equals("")) {
                                bean.setUid(post.getString("uid"));
                            }
                            if (!post.getString("itid").equals("")) {
                                bean.setItid(post.getString("itid"));
                            }
                            if (!post.getString("id").equals("")) {
                                bean.setId(post.getString("id"));
                            }
                            if (!post.getString("content").equals("")) {
                                bean.setContent(JsonUtils.getStringFromCode(post, "content"));
                            }
                            if (!post.getString("typename").equals("")) {
                                bean.setTypename(JsonUtils.getStringFromCode(post, "typename"));
                            }
                            if (!post.getString("filetype").equals("")) {
                                bean.setFiletype(post.getString("filetype"));
                            }
                            Log.i(TAG, "图片路径===" + feilpath);
                            // Only filetype "1" splits filepath into images; e.g. "a.jpg,b.jpg"
                            // gives two entries. An empty filepath splits into one empty string,
                            // which yields a single path equal to PortUtils.UPLOAD alone.
                            if (post.getString("filetype").equals("1")) {
                                String[] str = feilpath.split(",");
                                for (int k = 0; k < str.length; k++) {
                                    list1.add(str[k]);
                                }
                            }

                            // Each name gets the PortUtils.UPLOAD prefix, e.g. "a.jpg" becomes
                            // PortUtils.UPLOAD + "a.jpg".
                            for (int k = 0; k < list1.size(); k++) {
                                String path = PortUtils.UPLOAD + list1.get(k);
                                list2.add(path);
                            }

                            Log.i(TAG, "图片集合长度===" + String.valueOf(list2.size()));
                            // Posts of any other filetype get an empty list, not null.
                            bean.setList(list2);
                            list.add(bean);
                        }
                        Log.i(TAG, "---list的长度---" + list.size());
                        // Reached only when "mytest" is an empty array. The adapter is still set
                        // below, with no rows.
                        if (list.size() <= 0) {
                            textView.setVisibility(View.VISIBLE);
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                        listView.setAdapter(new NewShuoShuoAdapter(parentLinear, MyShuoShuoActivity.this, uname, list, -1));
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            }
                        });
                    } catch (Exception e) {
                        // Any exception, whether from parsing or from building the adapter, ends
                        // here. The dialog is then closed by onFinished.
                        e.printStackTrace();
                        ToastUtil.ToastWithImage(MyShuoShuoActivity.this, 0, "服务器开小差啦");
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastWithImage(MyShuoShuoActivity.this, 0, "网络似乎有点问题");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike. This is the dismissal
                // that covers the error and cancel paths.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the user database opened in onCreate.
        read.close();
        helper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a login change made on another screen is picked up. The list
        // itself is not fetched again.
        uName = getUserName();
    }

    private String getUserName() {
        String uName = null;
        // If the table has several rows, the loop keeps overwriting uName, so the last row's name
        // wins. With no rows the method returns null.
        Cursor cursor = read.rawQuery("select name from user", null);
        while (cursor.moveToNext()) {
            uName = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return uName;
    }
}
