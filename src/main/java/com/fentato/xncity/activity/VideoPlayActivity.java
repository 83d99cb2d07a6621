package com.fentato.xncity.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.fentato.xncity.R;
import com.fentato.xncity.fragment.VideoInfoFragment;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.ChangeFragUtil;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.NetWordUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Plays one live stream chosen by the "liveID" extra. A short ad countdown runs first, and
 * playback starts with this channel's URL from getVideoInfo once both the countdown has ended and
 * that URL has arrived.
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progressBar;
    private RelativeLayout control,titile;
    private ImageView control_play,control_full,back,share,video_add;
    private FrameLayout video,fragment;
    private LinearLayout main;
    private TextView tv_name,add_count;
    private String liveID;
    private String name, detail, VideoUrl;
    private ACache aCache;
    /**
     * Time of the last Back press in landscape. Because it starts at 0, the first press always
     * counts as a first press.
     */
    private long firstTime = 0;

    /**
     * 判断是否要显示Loading
     */
    private boolean isShow, l1, l2;
    /**
     * Keeps the 500 ms loading-poll thread running. onPause and onDestroy clear it, which ends
     * that loop; onResume sets it and starts the loop again.
     */
    private boolean flag = true;//定义一个线程结束标记，默认true
    private boolean p3 = true;
    /** Set when the ad countdown has ended (or there was no ad), so the arriving URL plays at once. */
    private boolean isAdOver;

    private String top;//视频分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_videoplay);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView();
        setVideoAdd(PortUtils.NEWS_READ_ADD);
        l1 = false;
        ChangeFragUtil.changeFrag(this, R.id.fragment_video, new VideoInfoFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every 500 ms this posts 456 to handler, which shows or hides the loading spinner
        // on the UI thread based on the player's state. onPause ends it, so each resume starts it.
        flag = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (flag) {
                    try {
                        handler.sendEmptyMessage(456);
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Loads the pre-roll ad. The response must be a JSON array whose first element holds a
     * "mytest" array, and only the first entry of that array is read. An empty array or a missing
     * field throws, which is caught here. The ad then stays hidden and, as on a failed request,
     * the countdown's end is sent at once, so the stream plays without an ad.
     */
    private void setVideoAdd(String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("adname", "phoneAd11");
        params.addBodyParameter("top", "11");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.i("视频广告", "--直播--" + s);
                    JSONArray array = new JSONArray(s);
                    JSONObject jsonObject = array.getJSONObject(0);
                    JSONArray tableArray = jsonObject.getJSONArray("mytest");
                    JSONObject object = tableArray.getJSONObject(0);
                    String pic = object.getString("pic");
                    final String Url = object.getString("Url");
                    // Posts 4, 3, 2, 1, 0 to mhandler one second apart while the screen is not
                    // finishing, so playback begins about four seconds after the ad arrives.
                    new Thread() {
                        @Override
                        public void run() {
                            int count = 4;
                            while (count >= 0 && !isFinishing()) {
                                try {
                                    mhandler.sendEmptyMessage(count);
                                    sleep(1000);
                                    count--;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    }.start();
                    ImageOptions options = new ImageOptions.Builder()
                            .setUseMemCache(true)
                            .setConfig(Bitmap.Config.RGB_565)
                            .setIgnoreGif(false)
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();

                    // A picture value containing "http" is used as given. Anything else is treated
                    // as a relative path and prefixed with BASE_IMG.
                    if (AndroidUtil.containsAny(pic, "http")) {
                        x.image().bind(video_add, pic, options);
                    } else {
                        x.image().bind(video_add, PortUtils.BASE_IMG + pic, options);
                    }
                    video_add.setVisibility(View.VISIBLE);
                    // The ad becomes clickable only when its link contains "http". Otherwise
                    // tapping it does nothing.
                    if (AndroidUtil.containsAny(Url, "http")) {
                        video_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(VideoPlayActivity.this, WebViewActivity.class);
                                i.putExtra("url", Url);
                                startActivity(i);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mhandler.sendEmptyMessage(0);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {

        progressBar = (ProgressBar) findViewById(R.id.pro);
        videoView = (VideoView) findViewById(R.id.videoView);
        control = (RelativeLayout) findViewById(R.id.controller_menu);
        control_play = (ImageView) findViewById(R.id.control_play);
        control_full = (ImageView) findViewById(R.id.control_full);
        video = (FrameLayout) findViewById(R.id.video);
        tv_name = (TextView) findViewById(R.id.tv_name);
        titile = (RelativeLayout) findViewById(R.id.title2);
        fragment = (FrameLayout) findViewById(R.id.fragment_video);
        back = (ImageView) findViewById(R.id.back);
        video_add=(ImageView) findViewById(R.id.video_add);
        add_count=(TextView) findViewById(R.id.add_count);
        main = (LinearLayout) findViewById(R.id.main);
        share = (ImageView) findViewById(R.id.to_Main);
        Intent intent = getIntent();
        liveID = intent.getStringExtra("liveID");
        top = intent.getStringExtra("top");
        aCache = ACache.get(this);
        // This request is asynchronous. name, detail and VideoUrl stay null until it succeeds, so
        // sharing before then passes null as the title and description.
        getVideoInfo(PortUtils.LIVE_INFO, liveID);
        aCache.put("videoID", liveID);
        // Category "2" gets a placeholder background on the player.
        if (top.equals("2")) {
            videoView.setBackground(getResources().getDrawable(R.mipmap.video_back));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(PortUtils.shareLiveVideo + liveID, detail, name);
            }
        });
    }

    /**
     * 友盟分享
     *
     * @param videourl 分享网址Url
     */
    public void shareText(String videourl, String detail, String title) {
        UMImage thumb = new UMImage(VideoPlayActivity.this, R.mipmap.logo);
        UMVideo video = new UMVideo(videourl);
        video.setTitle(title);//视频的标题
        video.setThumb(thumb);//视频的缩略图
        video.setDescription(detail);//视频的描述
        new ShareAction(this).withText(videourl).withMedia(video)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.MORE)
                .setCallback(umShareListener).open();
    }

    /**
     * 友盟分享监听
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(VideoPlayActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(VideoPlayActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(VideoPlayActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Fetches the title, description and phone stream URL for the given id. It shows the title and
     * writes all three values to the cache; the URL stays in VideoUrl, which plays here if the
     * countdown has already ended. The response shape matches the ad request: the first "mytest"
     * entry of the first array element.
     */
    private void getVideoInfo(String url, String id) {
        final RequestParams videoURL_params = new RequestParams(url);
        videoURL_params.addBodyParameter("id", id);
        x.http().post(videoURL_params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONArray array = new JSONArray(s);
                    JSONObject jsonObject = array.getJSONObject(0);
                    JSONArray tableArray = jsonObject.getJSONArray("mytest");
                    JSONObject object = tableArray.getJSONObject(0);
                    name = JsonUtils.getStringFromCode(object, "name");
                    detail = JsonUtils.getStringFromCode(object, "detail");
                    VideoUrl = JsonUtils.getStringFromCode(object, "phoneurl");
                    Log.i("NAME", name + "--------" + detail);
                    Log.i("NAME", name + "--------" + VideoUrl);
                    tv_name.setText(name);
                    aCache.put("liveName", name);
                    aCache.put("liveDetail", detail);
                    aCache.put("liveUrl", VideoUrl);
                    if (isAdOver) {
                        playVideo(VideoUrl);
                    }
                } catch (Exception e) {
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
     * Starts playback and wires up the controls. It is called when the ad countdown reaches 0 and
     * when the URL arrives after that; until the URL has arrived it does nothing.
     */
    private void playVideo(String video) {
        if (video == null) {
            return;
        }
        Log.i("NAME", "开始播放的路径---" + video);
        videoView.setVideoURI(Uri.parse(video));
        videoView.requestFocus();
        videoView.start();
        // isShow means "should be playing". It is set once the player is prepared or resumed and
        // cleared when the user pauses. The poller checks it so that a user pause hides the
        // spinner, while a stall during playback shows it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isShow = true;
            }
        });
        //播放按钮
        control_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    Log.i("PLAY", "暂停");
                    isShow = false;
                    control_play.setImageResource(R.mipmap.bofang);
                } else {
                    videoView.start();
                    Log.i("PLAY", "播放");
                    isShow = true;
                    control_play.setImageResource(R.mipmap.zanting);
                }
            }
        });
        //全屏与非全屏按钮
        control_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any orientation other than forced landscape counts as portrait here, including
                // the initial unspecified one. So the first tap always switches to full screen.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
                    main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    titile.setVisibility(View.GONE);
                    fragment.setVisibility(View.GONE);
                    control_full.setImageResource(R.mipmap.banping);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
                    main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    titile.setVisibility(View.VISIBLE);
                    fragment.setVisibility(View.VISIBLE);
                    control_full.setImageResource(R.mipmap.quanping);
                }
            }
        });
        //视频布局外
        this.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control.getVisibility() == View.VISIBLE) {
                    control.setVisibility(View.GONE);
                } else {
                    control.setVisibility(View.VISIBLE);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(3000);
                                handler.sendEmptyMessage(0x111);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.pause();
        flag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        flag = false;
    }

    /**
     * Runs on the main thread. 0x111 hides the controls. 456 updates the spinner: it is
     * hidden while playing, and when stalled it is shown only if isShow is set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x111) {
                control.setVisibility(View.GONE);
            }
            if (msg.what == 456) {
                if (videoView.isPlaying()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (isShow) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Receives the countdown value n and shows n - 1, so the label reads 3, 2, 1, 0. At 0 the text
     * becomes "-1", but the label is hidden in the same call, so that value never appears. The
     * same call hides the ad and starts playback. Off Wi-Fi it also shows a warning about data
     * use. The channel's own URL plays (or, when it has not arrived yet, getVideoInfo plays it).
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            add_count.setText(String.valueOf(msg.what-1));
            if (msg.what == 0) {
                video_add.setVisibility(View.GONE);
                add_count.setVisibility(View.GONE);
                isAdOver = true;
                if (NetWordUtil.isWIFI(VideoPlayActivity.this)) {
                    playVideo(VideoUrl);
                } else {
                    playVideo(VideoUrl);
                    ToastUtil.ToastWithImage(VideoPlayActivity.this, 0,"非WiFi网络，请注意流量消耗");
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back must be pressed twice within 2000 ms to return to portrait. The first
        // press only shows a hint and records the time. In portrait, Back closes the screen.
        // Returning true stops the default Back handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if ((System.currentTimeMillis() - firstTime > 2000)) {
                    ToastUtil.ToastWithImage(VideoPlayActivity.this, 0, "再按一次退出横屏");
                    firstTime = System.currentTimeMillis();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    titile.setVisibility(View.VISIBLE);
                    fragment.setVisibility(View.VISIBLE);
                    control_full.setImageResource(R.mipmap.quanping);
                    main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng share SDK so that outcomes from the share targets reach
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
