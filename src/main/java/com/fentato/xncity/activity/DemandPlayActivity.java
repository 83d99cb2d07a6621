/*
 * Plays an on-demand video chosen by an id from the launching intent or from a "tuijian"
 * broadcast. Each load starts two asynchronous requests: an ad request whose countdown on mhandler
 * ends with message 0, and an info request that fills name, detail and VideoUrl. The fields
 * isAdOver and VideoUrl connect the two, so playVideo runs from whichever side completes second.
 * While the screen is resumed, a background thread posts to handler every 500 ms to refresh the
 * spinner and seek bar, until onPause or onDestroy clears flag. Tabs swap the lower fragment, and
 * the fullscreen button and back key switch between landscape and portrait layouts.
 */
package com.fentato.xncity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.widget.SeekBar;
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
import com.fentato.xncity.fragment.HuDongPingLunFragment;
import com.fentato.xncity.fragment.ReMenTuiJianFragment;
import com.fentato.xncity.myview.MarqueeTextView;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.ChangeFragUtil;
import com.fentato.xncity.util.NetWordUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DemandPlayActivity extends BaseActivity {
    private String TAG = "DemandPlayActivity";
    private TextView tv_name, remen, hudong, DurationTime, currentTime;
    private ProgressBar progressBar;
    private VideoView videoView;
    private RelativeLayout control, titile;
    private String VideoUrl, name, id, detail;
    private ImageView control_play, control_full, back, video_add, toMAIN;
    private FrameLayout video, fragment;
    /**
     * Time of the last back press in landscape, used for the two-second double press in onKeyDown.
     */
    private long firstTime = 0;
    /**
     * isShow records whether playback was last requested, so message 456 shows the spinner only
     * then; flag keeps the polling thread in onResume alive.
     */
    private boolean p3 = true, isShow, flag, l1, l2;
    /** Set when the current video's ad countdown has ended (or there was no ad). */
    private boolean isAdOver;
    private BroadReceiver receiver;
    private ACache aCache;
    private SeekBar seekBar;
    private LinearLayout l3, main;
    private TextView add_count;
    /**
     * Created on the thread building the activity and bound to its looper, so its messages run on
     * the UI thread. It handles 273 to hide the controls, 456 for the spinner and 2403 for
     * progress.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Posted 3 s after a tap shows the controls; the bar stays visible if a control is
            // being pressed at that moment.
            if (msg.what == 273) {
                if (control_play.isPressed() || control_full.isPressed() || seekBar.isPressed()) {

                } else {
                    control.setVisibility(View.GONE);
                }
            }
            // Hides the spinner while playing; when not playing it shows only if play was
            // requested, for example while the stream is still starting.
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
            // Polled every 500 ms. The guard checks the duration sampled in playVideo, so the bar
            // stays still until playVideo has run, and the live duration it divides by. The
            // percent is computed in int, e.g. 30000 ms of 120000 ms gives 25; currentPosition *
            // 100 stays in int range only below about 21,474,836 ms.
            if (msg.what == 2403) {
                if (duration != 0 && videoView.getDuration() != 0) {
                    currentPosition = videoView.getCurrentPosition();
                    time = (currentPosition * 100 / videoView.getDuration());
                    seekBar.setProgress(time);
                    currentTime.setText(getTimeFromInt(videoView.getCurrentPosition()));
                    DurationTime.setText(getTimeFromInt(videoView.getDuration()));
                }

            }
        }
    };
    /**
     * Receives the ad countdown values 4 to 0 as msg.what; the error paths in setVideoAdd send 0
     * directly to skip the ad.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("JIANTING", "------" + msg.what);
            // The label shows one less than the message, so 4 displays 3 and 1 displays 0; the -1
            // from message 0 is hidden just below.
            add_count.setText(String.valueOf(msg.what - 1));
            // The end of the ad countdown plays the current video's URL from getVideoInfo; when
            // that has not arrived yet, getVideoInfo plays it on arrival.
            if (msg.what == 0) {
                video_add.setVisibility(View.GONE);
                add_count.setVisibility(View.GONE);
                isAdOver = true;
                // Both branches play; off WiFi a toast about data usage is added.
                if (NetWordUtil.isWIFI(DemandPlayActivity.this)) {
                    playVideo(VideoUrl);
                } else {
                    playVideo(VideoUrl);
                    ToastUtil.ToastWithImage(DemandPlayActivity.this, 0, "非WiFi网络，请注意流量消耗");
                }
            }
        }
    };


    /**
     * Converts milliseconds to m:ss without an hour field, e.g. 65000 gives 1:05 and 3725000 gives
     * 62:05; zero or negative gives 0:00.
     */
    public static String getTimeFromInt(int time) {
        String s;
        if (time <= 0) {
            s = "0:00";
        } else {
            int minutes, seconds;
            minutes = (time / 1000) / 60;
            seconds = (time / 1000) % 60;
            s = String.valueOf(minutes) + ":" + ((seconds >= 10) ? String.valueOf(seconds) : ("0" + String.valueOf(seconds)));
        }
        return s;
    }

    /**
     * Last sampled position in ms and its percent of the duration, written by message 2403.
     */
    private int currentPosition, time;       //当前时间

    /**
     * Sampled once per playVideo call and read only by the guard in message 2403.
     */
    private int duration;       //总时长;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_demand_play);

        //透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The id from the "liveID" extra is cached under "videoID", the same key the broadcast
        // receiver updates when the video changes.
        aCache = ACache.get(this);
        id = getIntent().getStringExtra("liveID");
        aCache.put("videoID", id);
        Log.i("DemandPlayActivity", id);
        // initView registers the receiver and, for a non-empty id, starts the info request; the ad
        // request starts right after, so either may answer first.
        initView();
        setVideoAdd(PortUtils.NEWS_READ_ADD);
        // The recommendation tab is the default fragment.
        ChangeFragUtil.changeFrag(this, R.id.fragment_demand, new ReMenTuiJianFragment());
    }

    /**
     * Reloads for another video the same way as onCreate: ad countdown first, then info that
     * supplies the URL the countdown plays. The previous video's URL is dropped first.
     */
    private void beGinLoad(String id) {
        // Clearing the URL keeps the new countdown from replaying the old video, and resetting
        // isAdOver makes the new info wait for the new countdown.
        VideoUrl = null;
        isAdOver = false;
        setVideoAdd(PortUtils.NEWS_READ_ADD);
        getVideoInfo(PortUtils.GET_DIANBO, id);
    }

    /**
     * Builds a video share item with the logo as thumbnail and opens the share board for QQ,
     * QZone, WeChat, WeChat moments and more; results go to umShareListener.
     */
    public void shareText(String videourl, String detail, String title) {
        UMImage image = new UMImage(this, R.mipmap.logo);
        UMVideo video = new UMVideo(videourl);
        video.setTitle(title);

        video.setThumb(image);
        video.setDescription(detail);
        new ShareAction(this).withText(videourl).withMedia(video)
                .setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN
                        , SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.MORE)
                .setCallback(umShareListener).open();
    }

    /**
     * Resets both tabs to the unselected look and sets l1 and l2; each tab click then highlights
     * only itself.
     */
    private void initColor() {
        l1 = true;
        l2 = true;

        remen.setBackgroundColor(getResources().getColor(R.color.white));
        hudong.setBackgroundColor(getResources().getColor(R.color.white));

        remen.setTextColor(getResources().getColor(R.color.mach_gray));
        hudong.setTextColor(getResources().getColor(R.color.mach_gray));
    }

    private void initView() {
        l3 = (LinearLayout) findViewById(R.id.l3);
        remen = (TextView) findViewById(R.id.remen);
        hudong = (TextView) findViewById(R.id.hudong);
        progressBar = (ProgressBar) findViewById(R.id.progr);
        videoView = (VideoView) findViewById(R.id.videoView);
        control = (RelativeLayout) findViewById(R.id.controller_menu);
        control_play = (ImageView) findViewById(R.id.control_play);
        control_full = (ImageView) findViewById(R.id.control_full);
        video = (FrameLayout) findViewById(R.id.video);
        tv_name = (MarqueeTextView) findViewById(R.id.tv_name);
        titile = (RelativeLayout) findViewById(R.id.title2);
        fragment = (FrameLayout) findViewById(R.id.fragment_demand);
        back = (ImageView) findViewById(R.id.back);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        video_add = (ImageView) findViewById(R.id.video_add);
        add_count = (TextView) findViewById(R.id.add_count);
        toMAIN = (ImageView) findViewById(R.id.to_Main);
        main = (LinearLayout) findViewById(R.id.main);
        currentTime = (TextView) findViewById(R.id.currentTime);
        DurationTime = (TextView) findViewById(R.id.DurationTime);
        // Registered here and unregistered in onDestroy; broadcasts with action "tuijian" switch
        // the playing video.
        receiver = new BroadReceiver();
        IntentFilter filter = new IntentFilter("tuijian");
        registerReceiver(receiver, filter);
        // A missing or empty id skips the info request, so VideoUrl stays null and the countdown
        // end plays nothing.
        if (id != null && !id.equals("")) {
            getVideoInfo(PortUtils.GET_DIANBO, id);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toMAIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link is the share base plus the current id; detail and name stay null
                // until getVideoInfo succeeds.
                shareText(PortUtils.shareDemandVideo + id, detail, name);
            }
        });
        remen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColor();
                l1 = false;
                remen.setBackgroundColor(getResources().getColor(R.color.yellow));
                remen.setTextColor(getResources().getColor(R.color.white));
                // Each click creates a new fragment instance rather than reusing one.
                ChangeFragUtil.changeFrag(DemandPlayActivity.this, R.id.fragment_demand, new ReMenTuiJianFragment());
            }
        });
        hudong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColor();
                l2 = false;
                hudong.setBackgroundColor(getResources().getColor(R.color.yellow));
                hudong.setTextColor(getResources().getColor(R.color.white));
                ChangeFragUtil.changeFrag(DemandPlayActivity.this, R.id.fragment_demand, new HuDongPingLunFragment());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The polling loop runs until flag is false, which onPause and onDestroy set, so each
        // resume starts it again. It posts the spinner (456) and progress (2403) updates every
        // 500 ms.
        flag = true;
        new Thread() {
            @Override
            public void run() {
                while (flag) {
                    try {
                        // Sleeping before posting means the first update comes 500 ms after
                        // resume; an interrupt is only logged and the loop goes on.
                        sleep(500);
                        handler.sendEmptyMessage(456);
                        handler.sendEmptyMessage(2403);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }
        }.start();
    }




    /**
     * Posts the id and caches name, detail and URL for playback and sharing; the URL plays here if
     * the countdown has already ended. Failures and cancellations are ignored, so nothing plays.
     */
    private void getVideoInfo(String url, String id) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Name and detail arrive URL-encoded and are decoded as UTF-8; the video URL
                    // is used as sent.
                    name = URLDecoder.decode(jsonObject.getString("name"), "UTF-8");
                    detail = URLDecoder.decode(jsonObject.getString("detail"), "UTF-8");
                    VideoUrl = jsonObject.getString("vIosurl");
                    // The value is discarded, but a missing key throws and skips everything below,
                    // including the title and playback.
                    jsonObject.getString("sort");

                    tv_name.setText(name);
                    // Cached under fixed keys so other screens can read the current video's name,
                    // detail and URL.
                    aCache.put("liveName", name);
                    aCache.put("liveDetail", detail);
                    aCache.put("liveUrl", VideoUrl);
                    Log.i(TAG, "开始计时");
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
     * The control listeners are bound here, so play, fullscreen, tap and seek do nothing before
     * the first playback starts. Until the URL has arrived it does nothing.
     */
    private void playVideo(String url) {
        if (url == null) {
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
        isShow = true;
        // Read right after start, before the stream is prepared, so it may not equal the final
        // length.
        duration = videoView.getDuration();
        // Each call replaces the previous listeners, so later videos reuse the same controls.
        control_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback; isShow follows so the spinner does not appear while paused,
                // and the icon swaps between play and pause.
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
        control_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape hides the title bar, fragment area and tab row and asks for
                // fullscreen; the else branch restores portrait and all three views.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    titile.setVisibility(View.GONE);
                    fragment.setVisibility(View.GONE);
                    l3.setVisibility(View.GONE);
                    control_full.setImageResource(R.mipmap.banping);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    titile.setVisibility(View.VISIBLE);
                    fragment.setVisibility(View.VISIBLE);
                    l3.setVisibility(View.VISIBLE);
                    control_full.setImageResource(R.mipmap.quanping);
                }
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the control bar; showing it starts a thread that posts 273 after 3
                // s to hide it again.
                if ((control.getVisibility()) == View.VISIBLE) {
                    control.setVisibility(View.GONE);
                } else {
                    control.setVisibility(View.VISIBLE);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(3000);
                                handler.sendEmptyMessage(273);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                        }
                    }.start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the 0 to 100 bar back to milliseconds, e.g. progress 25 of a 120000 ms
                // video seeks to 30000 ms.
                int targetPosition = (videoView.getDuration() * seekBar.getProgress()) / 100;
                videoView.seekTo(targetPosition);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing and clearing flag stop playback and end the polling thread; the receiver from
        // initView is released here.
        videoView.pause();
        flag = false;
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing flag ends the polling loop after its current sleep; onResume starts a new one.
        videoView.pause();
        flag = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This local flag shadows the field and holds only the return value; the back key always
        // returns true, so it is consumed here.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // In landscape, back needs two presses within 2 s: a press at 0 s shows the toast,
                // one at 1.5 s restores portrait, and one at 3 s would show the toast again.
                if ((System.currentTimeMillis() - firstTime) > 2000) {
                    Toast.makeText(this, "再按一次退出横屏", Toast.LENGTH_SHORT).show();
                    firstTime = System.currentTimeMillis();
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    titile.setVisibility(View.VISIBLE);
                    fragment.setVisibility(View.VISIBLE);
                    l3.setVisibility(View.VISIBLE);
                    control_full.setImageResource(R.mipmap.quanping);
                    main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else {
                // In portrait, back closes the screen at once.
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Plain-text share through the system chooser, separate from the share SDK path in the other
     * shareText.
     */
    public void shareText(String text) {//分享功能
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    //视频广告
    private void setVideoAdd(String url) {
        RequestParams params = new RequestParams(url);
        // The ad slot name and count are fixed request values.
        params.addBodyParameter("adname", "phoneAd11");
        params.addBodyParameter("top", "11");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("视频广告", "--广播--" + s);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // Expects an array whose first element holds a "mytest" array; only its first
                    // ad is used. On a parse failure or a failed request the countdown's end is
                    // sent at once, so the video plays without an ad.
                    JSONObject wrapper = jsonArray.getJSONObject(0);
                    JSONArray array = wrapper.getJSONArray("mytest");
                    JSONObject jsonObject = array.getJSONObject(0);
                    String pic = jsonObject.getString("pic");
                    final String Url = jsonObject.getString("Url");
                    // Ad images skip the memory cache, decode as RGB_565 and stretch to fill the
                    // view.
                    ImageOptions options = new ImageOptions.Builder()
                            .setUseMemCache(false)
                            .setConfig(Bitmap.Config.RGB_565)
                            .setIgnoreGif(false)
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                    // A picture value containing "http" is used as a full URL; anything else is
                    // treated as a path under BASE_IMG.
                    if (AndroidUtil.containsAny(pic, "http")) {
                        x.image().bind(video_add, pic, options);
                    } else {
                        x.image().bind(video_add, PortUtils.BASE_IMG + pic, options);
                    }

                    // Sends 4 to 0, one per second while the screen is not finishing; message 0
                    // ends the ad and starts playback.
                    new Thread() {
                        public void run() {
                            // The isFinishing check stops the countdown when the screen closes, so
                            // message 0 is then never sent.
                            for (int i = 4; i >= 0 && !isFinishing(); i--) {
                                try {
                                    mhandler.sendEmptyMessage(i);
                                    Log.i(TAG, String.valueOf(i));
                                    sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    }.start();
                    // The image and counter show as soon as the countdown starts; message 0 hides
                    // them.
                    video_add.setVisibility(View.VISIBLE);
                    add_count.setVisibility(View.VISIBLE);
                    // Click-through is set only when the ad URL contains "http", and it opens the
                    // link in WebViewActivity.
                    if (AndroidUtil.containsAny(Url, "http")) {
                        video_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DemandPlayActivity.this, WebViewActivity.class);
                                intent.putExtra("url", Url);
                                startActivity(intent);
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
                // A failed request sends the countdown's end at once, so the video plays without
                // an ad.
                mhandler.sendEmptyMessage(0);
            }

            // Cancellation sends nothing, so no countdown end follows from this request.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    //分享回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            Toast.makeText(DemandPlayActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DemandPlayActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DemandPlayActivity.this, platform + " 分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the share SDK receives results from the platform
        // apps it launched.
        UMShareAPI.get(DemandPlayActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the "tuijian" broadcast: pauses the current video, adopts the "videoID" extra as id
     * so sharing uses it, reloads through beGinLoad and caches the new id.
     */
    class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoView.pause();
            String liveID = intent.getStringExtra("videoID");
            id = liveID;
            Log.i(TAG, "liveID=====" + liveID);
            beGinLoad(liveID);
            aCache.put("videoID", liveID);
        }
    }
}
