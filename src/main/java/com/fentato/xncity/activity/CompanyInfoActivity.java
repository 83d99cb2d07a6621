/*
 * Shows one company's profile page. On creation it reads the stored user name from the local
 * "user" database and takes the company id and name from the launching intent. It then sends two
 * independent HTTP requests: one fills the header texts, logo and like icon, and the other builds
 * one tab and one CompanyNewsFragment per news category. The horizontal tab strip and the
 * ViewPager stay in step through the shared cur_pos field. Tapping a tab moves the pager, turning
 * a page selects and scrolls the strip, and the adapter repaints the highlight from cur_pos. The
 * like button toggles following through setLikeStatus.
 */
package com.fentato.xncity.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.fentato.xncity.R;
import com.fentato.xncity.adapter.FragmentViewPagerAdapter;
import com.fentato.xncity.bean.NewsTypeBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.fragment.CompanyNewsFragment;
import com.fentato.xncity.util.DensityUtil;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompanyInfoActivity extends BaseActivity {
    /**
     * Created and opened in init, closed in onDestroy; read serves only the user-name query.
     */
    private UserHelper helper;
    private SQLiteDatabase read;

    HorizontalListView horListView;
    HorizontalListViewAdapter horizontalListViewAdapter;
    private ViewPager viewPager;
    private List<NewsTypeBean> typeList;    //标题栏数据集合
    private List<Fragment> fragmentList;
    /**
     * Index of the highlighted tab, read by the adapter's getView and written by tab clicks, tab
     * selection and page changes.
     */
    private int cur_pos;
    /**
     * Page index last handled by onPageSelected, compared with the new page to tell whether the
     * user moved forward or back.
     */
    private int preItem = 0;    //预先item值

    /**
     * isLike holds the server "state" string. "True" goes with icon_unlike and makes the next
     * click call addCompanyFans. Any other value goes with icon_liked and delCompanyFans. It starts
     * as "True", as the layout starts with icon_unlike, until getCompanyInfo answers.
     */
    private String cID, cName, uName, isLike = "True";
    private ImageView btnLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        // init must come first because it sets cID and uName, which both requests send.
        init();
        // Both requests are asynchronous and their answers may arrive in either order; they fill
        // different views, so neither depends on the other.
        getCompanyInfo(PortUtils.GetCompanyInfo, cID, uName);
        getCompanyNewsSort(PortUtils.getCompanyNewsType, cID);
    }

    private void init() {
        helper = new UserHelper(this, "user", null, 1);
        read = helper.getReadableDatabase();
        // getUserName queries through read, so the database must already be opened on the line
        // above.
        uName = getUserName();
        cID = getIntent().getStringExtra("cID");
        cName = getIntent().getStringExtra("cName");

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(cName);
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        horListView = (HorizontalListView) findViewById(R.id.horListView);
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        btnLike = (ImageView) findViewById(R.id.btnLike);

        typeList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLike is "True" until a successful getCompanyInfo response sets it, and is then
                // flipped by setLikeStatus.
                if (isLike.equals("True")) {
                    setLikeStatus(PortUtils.addCompanyFans, uName, cID);
                } else {
                    setLikeStatus(PortUtils.delCompanyFans, uName, cID);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the user database opened in init.
        read.close();
        helper.close();
    }

    /**
     * Disables the button until the request ends, so a second tap cannot send another add or
     * delete before the first answer. The url passed in decides which state a success switches to.
     * A non-"0" code shows the server's "result" text in a toast and leaves isLike and the icon
     * unchanged, as do errors and cancels.
     */
    private void setLikeStatus(final String url, String uName, String cID) {
        btnLike.setClickable(false);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("ccid", cID);
        params.addBodyParameter("uname", uName);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "关注返回\t\t" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("code").equals("0")) {
                        if (url.equals(PortUtils.addCompanyFans)) {
                            isLike = "False";
                            btnLike.setImageResource(R.mipmap.icon_liked);
                        } else {
                            isLike = "True";
                            btnLike.setImageResource(R.mipmap.icon_unlike);
                        }
                    } else {
                        ToastUtil.ToastWithImage(CompanyInfoActivity.this, 0, object.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Re-enables the button after success, error or cancel, so a failed request does
                // not leave it locked.
                btnLike.setClickable(true);
            }
        });
    }

    /**
     * The company record is the first element of the "mytest" array inside the first element of
     * the response array. On a JSONException the remaining views keep whatever was set before the
     * failure, and isLike keeps its last value.
     */
    private void getCompanyInfo(String url, String cID, String uName) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", cID);
        params.addBodyParameter("uname", uName);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "获取到的企业号详情\t\t" + s);
                try {
                    JSONArray array = new JSONArray(s);
                    JSONObject object = array.getJSONObject(0).getJSONArray("mytest").getJSONObject(0);
                    TextView companyLikes = (TextView) findViewById(R.id.companyLikes);
                    companyLikes.setText("订阅数:" + JsonUtils.getStringFromCode(object, "fansCount"));
                    TextView companyName = (TextView) findViewById(R.id.tvCompanyName);
                    companyName.setText(JsonUtils.getStringFromCode(object, "name"));
                    TextView companyListDetail = (TextView) findViewById(R.id.tvCompanyDetail);
                    companyListDetail.setText(JsonUtils.getStringFromCode(object, "detail"));
                    isLike = JsonUtils.getStringFromCode(object, "state");
                    if (isLike.equals("True")) {
                        btnLike.setImageResource(R.mipmap.icon_unlike);
                    } else {
                        btnLike.setImageResource(R.mipmap.icon_liked);
                    }
                    ImageView mHead = (ImageView) findViewById(R.id.companyHead);
                    // A logo containing "http" is used as a full URL; any other value is treated
                    // as a path and prefixed with BASE_IMG, so "a.png" becomes BASE_IMG + "a.png".
                    if (JsonUtils.getStringFromCode(object, "logo").contains("http")) {
                        x.image().bind(mHead, JsonUtils.getStringFromCode(object, "logo"));
                    } else {
                        x.image().bind(mHead, PortUtils.BASE_IMG + JsonUtils.getStringFromCode(object, "logo"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
     * The response is URL-decoded as UTF-8 before parsing. For each category, typeList and
     * fragmentList get their entries in the same loop step, so tab index i always matches page
     * index i; that pairing lets position pass unchanged between the strip and the pager.
     */
    private void getCompanyNewsSort(String url, String id) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "新闻分类详情\t\t" + s);
                try {
                    JSONArray array = new JSONArray(URLDecoder.decode(s, "UTF-8"));
                    JSONArray arrays = array.getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < arrays.length(); i++) {
                        NewsTypeBean bean = new NewsTypeBean(arrays.getJSONObject(i).getString("id"), arrays.getJSONObject(i).getString("name"));
                        typeList.add(bean);
                        CompanyNewsFragment companyNewsFragment = CompanyNewsFragment.newInstance(arrays.getJSONObject(i).getString("id"), uName);
                        fragmentList.add(companyNewsFragment);
                    }
                    // The adapter is built only after the loop and keeps typeList itself, so the
                    // strip shows every parsed category.
                    horizontalListViewAdapter = new HorizontalListViewAdapter(CompanyInfoActivity.this, typeList);
                    horListView.setAdapter(horizontalListViewAdapter);
                    viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragmentList));

                    horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            cur_pos = position;
                            // Invalidating makes every tab rerun getView, which moves the
                            // highlight to the new cur_pos.
                            horizontalListViewAdapter.notifyDataSetInvalidated();
                            viewPager.setCurrentItem(position, true);
                        }
                    });
                    horListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            cur_pos = position;
                            horizontalListViewAdapter.notifyDataSetInvalidated();
                            // Selecting a tab greys the whole strip's background, and losing the
                            // selection turns it white again.
                            parent.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            parent.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    });
                    //获取屏幕宽度
                    final int width = getWindowManager().getDefaultDisplay().getWidth();
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Forward moves to page 3 or above scroll the strip; forward moves
                            // below 3 only record the page. Backward moves to 3 or above scroll
                            // the same way, and backward moves below 3 scroll the strip back to
                            // the start. The offset puts the chosen tab about a third of the
                            // screen from the left: if dip2px(100) gives 200 px and the screen is
                            // 1080 px wide, page 4 scrolls to 200 * 4 - 360 = 440. Each branch
                            // sets preItem to position, so the second check cannot also fire, and
                            // reselecting the same page scrolls nothing.
                            horListView.setSelection(position);
                            if (position > preItem) {
                                if (position >= 3) {
                                    horListView.scrollTo(DensityUtil.dip2px(CompanyInfoActivity.this, 100.0F) * (position) - width / 3);
                                    preItem = position;
                                } else {
                                    preItem = position;
                                }
                            }
                            if (position < preItem) {
                                if (position >= 3) {
                                    horListView.scrollTo(DensityUtil.dip2px(CompanyInfoActivity.this, 100.0F) * position - width / 3);
                                    preItem = position;
                                } else {
                                    horListView.scrollTo(0);
                                    preItem = position;
                                }
                            }
                            // cur_pos is set on every page change, even when no scroll happened,
                            // so the highlight always follows the pager.
                            cur_pos = position;
                            horizontalListViewAdapter.notifyDataSetInvalidated();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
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
     * Inner class, so getView reads the activity's cur_pos and resources directly. getItem returns
     * the position itself rather than the bean.
     */
    class HorizontalListViewAdapter extends BaseAdapter {

        private Context context;
        private List<NewsTypeBean> list;

        public HorizontalListViewAdapter(Context context, List<NewsTypeBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 获取布局文件mView
            View mView = LayoutInflater.from(context).inflate(R.layout.item_hor_listview, null);
            TextView tv_name = (TextView) mView.findViewById(R.id.tv_name);
            TextView choose_back = (TextView) mView.findViewById(R.id.choose_back);
            // 设置栏目名称
            tv_name.setText(list.get(position).name);
            // Only the tab at cur_pos gets yellow text and a yellow underline; all others revert
            // to light text and a transparent bar.
            if (position == cur_pos) {
                tv_name.setTextColor(getResources().getColor(R.color.yellow));
                choose_back.setBackgroundColor(getResources().getColor(R.color.yellow));
            } else {
                tv_name.setTextColor(getResources().getColor(R.color.txt_light));
                choose_back.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            return mView;
        }

    }

    /**
     * 获取用户名
     */
    private String getUserName() {
        // Keeps the name from the last row of the user table, or null when the table has no rows;
        // that value is sent as uname in every request.
        String userName = null;
        Cursor mCursor = read.rawQuery("select name from user", null);
        while (mCursor.moveToNext()) {
            userName = mCursor.getString(mCursor.getColumnIndex("name"));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return userName;
    }
}
