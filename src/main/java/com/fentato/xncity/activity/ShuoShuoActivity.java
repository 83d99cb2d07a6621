/*
 * Shows posts grouped by category: a server request supplies the categories, and each one becomes
 * a tab in a horizontal strip and a page in a ViewPager, with a fixed "全部" entry of id "0" always
 * first. The logged-in name is read from the local SQLite user table in initView and again on each
 * resume; the add and personal buttons use it to choose between opening their screen and sending
 * the user to login, and each fragment receives it when created. A "PicActivity" broadcast whose
 * "pic" extra is "end" calls getType again, which rebuilds both adapters. The tab strip and the
 * pager stay in step through the shared cur_pos field: listeners set it, and the tab adapter's
 * getView reads it to highlight one tab.
 */
package com.fentato.xncity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.fentato.xncity.R;
import com.fentato.xncity.adapter.FragmentViewPagerAdapter;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.fragment.ShuoShuoFragment;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.DensityUtil;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 说说Activity
 */
public class ShuoShuoActivity extends BaseActivity {
    /**
     * Log tag used when reporting how many categories were loaded.
     */
    private String TAG = "ShuoShuoActivity";
    //添加按钮
    private TextView btn_to_edit;
    //回退按钮
    private ImageView back;
    private ViewPager viewPager;
    //个人说说按钮图标
    private ImageView to_My;
    //接收Activity发出的消息的广播
    private ShuoBroadCastReceiver receiver;
    //获取数据库
    private UserHelper helper;
    /**
     * Readable handle opened in initView and closed in onDestroy; getUserName runs its query on
     * it, so it must be open before any call to getUserName.
     */
    private SQLiteDatabase read;
    /**
     * Null means the user table had no row; the click handlers check it, and each fragment gets
     * the value current when getType built it.
     */
    private String uName;
    private HorizontalListView horizontalListView;

    //当前选中
    private int cur_pos = 0;
    /**
     * Replaced on every successful getType, so the tab listeners always use the newest adapter.
     */
    private HorizontalListViewAdapter horizontalListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_shuo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView();
        // Runs after initView because the response handler reads uName and the views found there.
        getType();
    }

    /**
     * Parallel to viewContainter: entry i titles tab i, and viewContainter holds the fragment
     * shown on page i.
     */
    private List<FastNewsBean.MytestBean> list;
    private List<Fragment> viewContainter;

    /**
     * Last position handled by onPageSelected, compared with the new position to tell whether the
     * pager moved right or left.
     */
    private int preItem = 0;

    /**
     * 初始化控件，注册广播，获取数据库
     */
    private void initView() {
        btn_to_edit = (TextView) findViewById(R.id.btn_to_edt);
        back = (ImageView) findViewById(R.id.back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        to_My = (ImageView) findViewById(R.id.btn_to_myshuoshuo);
        horizontalListView = (HorizontalListView) findViewById(R.id.hor_listView);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired for the
        // activity's lifetime.
        IntentFilter filter = new IntentFilter("PicActivity");
        receiver = new ShuoBroadCastReceiver();
        registerReceiver(receiver, filter);
        helper = new UserHelper(this, "user", null, 1);
        // Opened before getUserName on the next line, which queries this handle.
        read = helper.getReadableDatabase();
        uName = getUserName();
        initEvent();
    }

    /**
     * 设置事件处理
     */
    private void initEvent() {
        //回退按钮处理
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //添加按钮处理
        btn_to_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null name means nobody is logged in, so the user goes to login instead of the
                // editor.
                if (uName != null) {
                    Intent intent = new Intent(ShuoShuoActivity.this, PicTureActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    AppSystemUtil.toLogin(ShuoShuoActivity.this);
                }
            }
        });
        // Gives press feedback only, swapping the background on down and up; returning false
        // leaves the event unconsumed so the click listener above still fires.
        btn_to_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_to_edit.setBackground(getResources().getDrawable(R.drawable.btn_login_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_to_edit.setBackgroundColor(getResources().getColor(R.color.yellow));
                        break;
                }
                return false;
            }
        });
        //个人说说按钮处理
        to_My.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uName != null) {
                    Intent intent = new Intent(ShuoShuoActivity.this, MyShuoShuoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    AppSystemUtil.toLogin(ShuoShuoActivity.this);
                }
            }
        });
    }

    /**
     * 获取数据库中的userName
     * @return
     */
    private String getUserName() {
        // Each row overwrites the previous value, so the last row's name wins; with two rows the
        // second name is returned, and with an empty table the result stays null.
        String userName = null;
        Cursor cursor = read.rawQuery("select name from user", null);
        while (cursor.moveToNext()) {
            userName = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return userName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //回到当前Activity的时候重新从数据库获取userName
        uName = getUserName();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and database that initView acquired; the cursor handle is closed
        // before the helper that opened it.
        super.onDestroy();
        //销毁当前Activity的时候注销广播
        unregisterReceiver(receiver);
        // Closes the user database opened in initView.
        read.close();
        helper.close();
    }
    /**
     * 获取分类类型
     */
    private void getType(){
        // Only onSuccess changes anything; on error or cancel the tabs and pages already shown
        // stay as they are, and on the first load nothing is shown.
        x.http().post(new RequestParams(PortUtils.GET_TYPE), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                list = new ArrayList<FastNewsBean.MytestBean>();
                viewContainter = new ArrayList<>();
                //先添加全部说说 指定id为0

                FastNewsBean.MytestBean all_bean = new FastNewsBean.MytestBean();
                all_bean.setId("0");
                all_bean.setTitle("全部");
                ShuoShuoFragment allFragment = ShuoShuoFragment.newInstance("0",uName);
                list.add(all_bean);
                viewContainter.add(allFragment);
                try {
                    // Expects an array whose first object holds a "mytest" array of objects with
                    // "name" and "id"; any parse failure jumps to the catch before the adapters
                    // are set, leaving the previous ones attached.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject Obkind = jsonArray.getJSONObject(0);
                    JSONArray my = Obkind.getJSONArray("mytest");
                    for (int i = 0; i < my.length(); i++) {
                        JSONObject obCode = my.getJSONObject(i);
                        FastNewsBean.MytestBean bean = new FastNewsBean.MytestBean();
                        bean.setTitle(JsonUtils.getStringFromCode(obCode, "name"));
                        bean.setId(obCode.getString("id"));
                        // Category id and the current user name are passed in; a later login does
                        // not reach these fragments until getType runs again.
                        ShuoShuoFragment MyFragment = ShuoShuoFragment.newInstance(obCode.getString("id"),uName);
                        viewContainter.add(MyFragment);
                        list.add(bean);
                    }
                    Log.i(TAG, "list的长度=" + list.size());

                    // The new pager opens at its first page, so the first tab is the current one.
                    cur_pos = 0;
                    preItem = 0;
                    // Both adapters are attached only after the whole response parsed, so the
                    // strip and pager always get lists of equal length.
                    horizontalListViewAdapter = new HorizontalListViewAdapter(ShuoShuoActivity.this, list);
                    horizontalListView.setAdapter(horizontalListViewAdapter);
                    FragmentViewPagerAdapter pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, viewContainter);
                    viewPager.setAdapter(pagerAdapter);
                    // A tab tap sets cur_pos and redraws the strip at once, then moves the pager;
                    // onPageSelected then sets the same value again.
                    horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            cur_pos = i;
                            horizontalListViewAdapter.notifyDataSetInvalidated();
                            viewPager.setCurrentItem(i, true);
                        }
                    });
                    // Screen width in pixels, read once per load and used to offset the strip's
                    // scroll.
                    final int width = getWindowManager().getDefaultDisplay().getWidth();
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        public void onPageScrollStateChanged(int state) {
                        }

                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        // Centres the selected tab about a third of the screen from the left,
                        // assuming 100dp per tab. Example: density 2, width 1080 px, moving to
                        // position 4 gives 200*4 - 360 = 440 px of scroll. Moving right to a
                        // position below 3 leaves the scroll alone. Moving left to a position
                        // below 3 resets the scroll to 0.
                        public void onPageSelected(int position) {
                            horizontalListView.setSelection(position);
                            if (position > preItem) {
                                if (position >= 3) {
                                    horizontalListView.scrollTo(DensityUtil.dip2px(ShuoShuoActivity.this, 100) * position
                                            - width / 3);
                                    preItem = position;
                                } else {
                                    preItem = position;
                                }
                            }
                            if (position < preItem) {
                                if (position >= 3) {
                                    horizontalListView.scrollTo(DensityUtil.dip2px(ShuoShuoActivity.this, 100) * position
                                            - width / 3);
                                    preItem = position;
                                } else {
                                    horizontalListView.scrollTo(0);
                                    preItem = position;
                                }
                            }
                            // Marks the new page's tab current, and the redraw that follows
                            // recolours the strip to match, including after a swipe.
                            cur_pos = position;
                            horizontalListViewAdapter.notifyDataSetInvalidated();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Draws the category tabs from the bean list; it reads the outer activity's cur_pos and
     * resources, so it is an inner, non-static class.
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
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the bean; callers needing the bean must index the list
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row is coloured from the current
            // cur_pos with no state left over from a reused view.
            View view = LayoutInflater.from(context).inflate(R.layout.item_hor_listview, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView choose = (TextView) view.findViewById(R.id.choose_back);
            tv_name.setText(list.get(position).getTitle());
            // Exactly one row, the one at cur_pos, gets yellow text and a yellow choose_back bar;
            // every other row gets light text and a transparent bar.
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
     * 广播接收器
     */
    class ShuoBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "pic" extra carries the message; only "end" is acted on.
            String msg = intent.getStringExtra("pic");
            if (msg.equals("end")) {
                Log.i("PicTureActivity", "收到广播");
                // Reloads the categories from the server, rebuilding both adapters and resetting
                // the selection to the first tab.
                getType();
            }
        }
    }
}
