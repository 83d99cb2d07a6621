/*
 * Shows one news article whose id arrives in the launching intent's "url" extra. onCreate fires
 * three independent xUtils requests: one for the article body, which is rendered as HTML, one for
 * the comment list, which fills the adapter and counter, and one for an ad banner. A progress
 * dialog opened in initView is dismissed when the article parses, or by a 10-second timer that
 * posts message 963 to the handler. The comment bar opens a PopMenuWindow, and that popup's
 * "dismiss" broadcast restores the bar through Myreceiver. The user name is read from the local
 * "user" database at creation and on every resume, and that database is closed in onDestroy.
 */
package com.fentato.xncity.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.fentato.xncity.R;
import com.fentato.xncity.adapter.ShowNewsListAdapter;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.myview.MarqueeText;
import com.fentato.xncity.myview.MarqueeTextView;
import com.fentato.xncity.myview.MyListView;
import com.fentato.xncity.myview.MyScrollView;
import com.fentato.xncity.myview.PopMenuWindow;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;
import com.fentato.xncity.util.URLImageGetter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Implements OnInitListener so the TextToSpeech engine created in initView reports back through
 * onInit here.
 */
public class ShowNewsContentActivity extends BaseActivity implements TextToSpeech.OnInitListener{

    private ImageView btn_more, back, ping, add_1, btn_read;
    private HtmlTextView textView;
    private LinearLayout linearLayout;
    private TextView newsName, author, addTime, btn_ping, liebiao, counts, no_commit, dianji;
    private MyListView listView;
    private ACache aCache;
    private MarqueeTextView typeName;
    private ShowNewsListAdapter adapter;
    private Intent intent;
    private View kongbai;
    private String TAG = "ShowNewsContentActivity", title;
    private MyScrollView scrollView;
    private String nid, share, imgUrl;
    /**
     * Toggle for the ping button: true means the next tap jumps to the comment header, false means
     * it returns to the recorded scroll position.
     */
    private boolean f1 = true;
    /**
     * Only index 0 is used; it holds the latest scroll Y reported by MyScrollView.
     */
    private int[] loca;
    private UserHelper helper;
    private SQLiteDatabase read;
    private String uName;
    private Myreceiver myreceiver;
    private TextToSpeech tts;
    /**
     * Decides whether the read button opens the speech screen or only shows a toast.
     */
    private boolean IS_SUPPORT;
    private ProgressDialog dialog;
    private MarqueeText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_news_content);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        // intent is assigned inside initView, so initView must run before this line; the "url"
        // extra carries the news id.
        nid = intent.getStringExtra("url");
        // Publishes the current id in the shared ACache under "nid".
        aCache.put("nid", nid);
        Log.i(TAG, "收到新闻ID\t\t" + nid);
        getNewsContent(PortUtils.NEWS_INFO, nid);
        setListView(PortUtils.GET_NEWS_COUNTS, nid);
        setAdd(PortUtils.NEWS_READ_ADD);
        // Timeout guard: after 10000 ms it sends 963, and the handler acts only if the dialog is
        // still showing, so a successful load before then makes it a no-op.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(10000);
                    handler.sendEmptyMessage(963);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initView() {
        aCache = ACache.get(this);
        // Engine start-up is asynchronous; the result arrives later in onInit.
        tts = new TextToSpeech(this, this);
        typeName = (MarqueeTextView) findViewById(R.id.typeName);
        dianji = (TextView) findViewById(R.id.dianji);
        author = (TextView) findViewById(R.id.tv_Author);
        addTime = (TextView) findViewById(R.id.tv_AddTime);
        linearLayout = (LinearLayout) findViewById(R.id.pinglun);
        btn_ping = (TextView) findViewById(R.id.btn_ping);
        textView = (HtmlTextView) findViewById(R.id.textView);
        back = (ImageView) findViewById(R.id.back);
        newsName = (TextView) findViewById(R.id.newsName);
        btn_more = (ImageView) findViewById(R.id.btn_more);
        listView = (MyListView) findViewById(R.id.listView_Show);
        ping = (ImageView) findViewById(R.id.btn_ping_List);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        liebiao = (TextView) findViewById(R.id.liebiao);
        kongbai = findViewById(R.id.kongbai);
        counts = (TextView) findViewById(R.id.news_counts);
        add_1 = (ImageView) findViewById(R.id.show_add_1);
        no_commit = (TextView) findViewById(R.id.no_commit);
        btn_read = (ImageView) findViewById(R.id.btn_read);
        text = (MarqueeText) findViewById(R.id.marquee_news);
        // Opens database "user" at version 1; the readable handle is kept for getUserName and
        // closed in onDestroy.
        helper = new UserHelper(this, "user", null, 1);
        read = helper.getReadableDatabase();
        // A null name means the user table has no row, which btn_ping treats as not logged in.
        uName = getUserName();
        textView.setScaleX(1.0f);
        loca = new int[2];
        myreceiver = new Myreceiver();
        // Receives broadcasts with action "dismiss"; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("dismiss");
        registerReceiver(myreceiver, filter);
        intent = getIntent();
        dialog = new ProgressDialog(this);
        dialog.setMessage("加载中，请稍等...");
        // Stays up until getNewsContent succeeds, the 963 timeout fires, or onDestroy runs.
        dialog.show();
        // Starts as true; onInit clears it if Chinese speech data is missing or unsupported.
        IS_SUPPORT = true;
        initEvent();
    }

    private void initEvent() {
        // Records the current Y so that a second tap on ping can scroll back.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                loca[0] = scrollY;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多
                AndroidUtil.showShare(ShowNewsContentActivity.this, PortUtils.shareNews + nid, title, textView.getText().toString());
            }
        });

        btn_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //评论
                if (uName == null) {
                    AppSystemUtil.toLogin(ShowNewsContentActivity.this);
                } else {
                    // Hides the comment bar and shows the kongbai placeholder, then shows a popup
                    // as wide as the screen and a quarter of its height; Myreceiver reverses this
                    // visibility swap.
                    linearLayout.setVisibility(View.GONE);
                    kongbai.setVisibility(View.VISIBLE);
                    PopMenuWindow pop = new PopMenuWindow(aCache, ShowNewsContentActivity.this, getWindowManager().getDefaultDisplay().getWidth(),
                            getWindowManager().getDefaultDisplay().getHeight() / 4);
                    pop.showAtLocation(btn_ping, Gravity.CENTER_HORIZONTAL, 0, getWindowManager().getDefaultDisplay().getHeight());
                }
            }
        });
        ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //评论
                if (f1) {
                    int location[] = new int[2];
                    int location1[] = new int[2];
                    liebiao.getLocationInWindow(location);
                    textView.getLocationInWindow(location1);
                    scrollView.scrollTo(location[0], location[1] - location1[1]);
                    f1 = false;
                } else {
                    // The second tap returns to the last Y recorded by the scroll listener.
                    scrollView.scrollTo(0, loca[0]);
                    f1 = true;
                }
            }
        });
    }

    private void getNewsContent(String url, String id) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("top", "0");
        params.addBodyParameter("id", id);
        Log.i(TAG, id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "新闻内容详情\t\t" + s);
                try {
                    // Expects an array whose first object holds a "mytest" array, with the article
                    // as its first element; any missing key throws into the catch, and the dialog
                    // then waits for the timeout.
                    JSONObject jsonObject = new JSONArray(s).getJSONObject(0)
                            .getJSONArray("mytest").getJSONObject(0);
                    // The body arrives URL-encoded and is decoded as UTF-8 before being rendered.
                    String content = URLDecoder.decode(jsonObject.getString("content"), "UTF-8");
                    title = jsonObject.getString("title");
                    imgUrl = jsonObject.getString("pic");
                    String time = jsonObject.getString("Time");
                    String zuozhe = jsonObject.getString("author");
                    String click = jsonObject.getString("click");
                    dianji.setText("阅读数：" + click);
                    addTime.setText(time);
                    // An empty title or author leaves the layout's default text in place.
                    if (!title.equals("")) {
                        newsName.setText(title);
                    }
                    if (!zuozhe.equals("")) {
                        author.setText("作者：" + zuozhe);
                    }
                    // Every image ends up preceded by exactly one break: "a<br/><img x>" becomes
                    // "a<img x>" and then "a<br/><img x>", while "a<img y>" becomes "a<br/><img
                    // y>".
                    String html = content.replace("<br/><img", "<img").replace("<img", "<br/><img");
                    // URLImageGetter supplies the drawables for the img tags inside textView.
                    textView.setHtml(html, new URLImageGetter(ShowNewsContentActivity.this, textView));
                    // The listener is attached only after the content parses, so until then
                    // tapping the read button does nothing; it passes the trimmed rendered text as
                    // "txt".
                    btn_read.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //语音播报
                            if (IS_SUPPORT) {
                                Intent intent = new Intent(ShowNewsContentActivity.this, SpeechNewsActivity.class);
                                intent.putExtra("txt", textView.getText().toString().trim());
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } else {
                                ToastUtil.ToastWithImage(ShowNewsContentActivity.this, 0, "您的手机未能支持语音读报功能");
                            }
                        }
                    });
                    // Dismissing here makes the later 963 message find the dialog hidden and skip
                    // the toast.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are not handled here; the dialog stays until the 963 timeout.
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

    /**
     * Compares the top activity of the most recent running task with className; a null context or
     * an empty name returns false.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * Created as a field initializer while the activity is being constructed on the main thread,
     * so handleMessage runs on the UI thread. 963 is the load timeout, and 358 carries a Bitmap in
     * obj for the ad view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 963) {
                // The toast appears only while this activity is on top, so a user who has left the
                // screen is not shown it.
                if (dialog.isShowing()) {
                    boolean isForeground = isForeground(ShowNewsContentActivity.this, ShowNewsContentActivity.class.getName());
                    if (isForeground) {
                        dialog.dismiss();
                        ToastUtil.ToastWithImage(ShowNewsContentActivity.this, R.mipmap.kulian,"网络似乎有点问题");
                    }
                }
            }
            if (msg.what == 358) {
                Bitmap bmp = (Bitmap) msg.obj;
                add_1.setImageBitmap(bmp);
            }
        }
    };

    /**
     * Loads the comments for this news id; the count label reads "( n )".
     */
    private void setListView (String url, String nid) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", nid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "评论列表\t\t" + s);
                List<FastNewsBean.MytestBean> list = new ArrayList<FastNewsBean.MytestBean>();
                // This exact trimmed string is the server's empty-list reply; any other body goes
                // through parsing.
                if (!s.trim().equals("[{\"mytest\":[{}]}]")) {
                    try {
                        JSONArray array = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                        // Each comment maps name to title, content to detail, and Time and pic
                        // directly onto a MytestBean.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            FastNewsBean.MytestBean bean = new FastNewsBean.MytestBean();
                            bean.setTitle(jsonObject.getString("name"));
                            bean.setDetail(jsonObject.getString("content"));
                            bean.setTime(jsonObject.getString("Time"));
                            bean.setPic(jsonObject.getString("pic"));
                            list.add(bean);
                        }
                        // A parsed but empty "mytest" array is also shown as zero comments.
                        if (list.size() <= 0) {
                            counts.setText("(\t0\t)");
                            no_commit.setVisibility(View.VISIBLE);
                        } else {
                            no_commit.setVisibility(View.GONE);
                            counts.setText("(\t" + list.size() + "\t)");
                            adapter = new ShowNewsListAdapter(ShowNewsContentActivity.this, list);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse failure the count shows 0, but no_commit keeps whatever
                        // visibility it had.
                        counts.setText("(\t0\t)");
                    }
                } else {
                    counts.setText("(\t0\t)");
                    no_commit.setVisibility(View.VISIBLE);
                }
            }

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

    private void setAdd(String url) {
        // The ad slot is selected by the query string: adname=phoneAd9 with top=0.
        x.http().get(new RequestParams(url + "?adname=phoneAd9&top=0"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.i(TAG, "新闻广告---" + s);
                    JSONObject jsonObject = new JSONArray(s).getJSONObject(0).getJSONArray("mytest").getJSONObject(0);
                    final String pic = jsonObject.getString("pic");
                    final String Url = jsonObject.getString("Url");
                    ImageOptions options = new ImageOptions.Builder().setUseMemCache(true)
                            .setConfig(Bitmap.Config.RGB_565).setIgnoreGif(false).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                    // A pic containing "http" anywhere is used as is; otherwise it is prefixed,
                    // e.g. "/upload/a.jpg" becomes PortUtils.BASE_IMG + "/upload/a.jpg".
                    if (AndroidUtil.containsAny(pic, "http")) {
                        x.image().bind(add_1, pic, options);
                    } else {
                        x.image().bind(add_1, PortUtils.BASE_IMG + pic, options);
                    }
                    // The banner becomes visible only after the JSON has parsed.
                    add_1.setVisibility(View.VISIBLE);
                    // An empty Url or "#" leaves the banner without a click action.
                    if (!Url.equals("") && !Url.equals("#")) {
                        add_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ShowNewsContentActivity.this, WebViewActivity.class);
                                intent.putExtra("url", Url);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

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


    /**
     * Undoes the comment-bar swap made in btn_ping's handler and hides the soft keyboard.
     */
    class Myreceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("dismiss").equals("dismiss")) {
                kongbai.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the name so that returning from the login screen picks up a newly stored user.
        uName = getUserName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the "edit_pop" cache entry each time the activity pauses.
        aCache.put("edit_pop", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myreceiver);
        aCache.put("edit_pop", "");
        // Stops any speech before releasing the engine.
        tts.stop();
        tts.shutdown();
        // Closes the loading dialog, if still up, and the user database opened in initView().
        dialog.dismiss();
        read.close();
        helper.close();
    }

    /**
     * Keeps the name from the last row the cursor visits; it returns null when the user table is
     * empty.
     */
    private String getUserName() {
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

    /**
     * Blocking download with a 6000 ms connect timeout and no read timeout; Android forbids
     * network calls on the main thread, so it must run on a worker. It returns null on any
     * exception or when the stream cannot be decoded.
     */
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        try {
            URL myurl = new URL(url);
            // get connection
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    public void onInit(int status) {
        // A failed engine start (status other than SUCCESS) leaves IS_SUPPORT as it was.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.CHINESE);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.i(TAG, "语音功能提取失败");
                IS_SUPPORT = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng share SDK so that share flows started from btn_more can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
