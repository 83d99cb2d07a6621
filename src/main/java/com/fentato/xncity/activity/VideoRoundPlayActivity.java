/*
 * Plays a panoramic video, named by the "url" intent extra, in a full-screen landscape view with
 * controls for play/pause, seeking and switching projection modes. onCreate builds an XML scene
 * from PanoPlayer_Template, stores it in the shared panoplayerurl and plays it. onResume plays
 * that same object again, so a resume replays whatever was last set on it. The renderer reports
 * back through the listener callbacks: PluginVideoOnInit captures the video plugin into vplugin,
 * PluginVideoOnStatusChanged records playerStatus for the play button, and
 * PluginVideoOnProgressChanged drives the seek bar and time labels. Seeking is split across the
 * SeekBar callbacks, which isSeekBarDragging keeps in step.
 */
package com.fentato.xncity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.GLGesture;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.IScreenShot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.plugin.WVideoPlugin;
import com.player.renderer.PanoPlayerSurfaceView;
import com.fentato.xncity.R;
import com.fentato.xncity.adapter.VideoRoundPlayListAdapter;

/**
 * Acts as its own listener for player events, video plugin events, screenshots and all four seek
 * bars, so the SeekBar callbacks must tell their source apart by view id.
 */
public class VideoRoundPlayActivity extends BaseActivity implements IPanoPlayerListener, IPanoPlayerVideoPluginListener, IScreenShot, SeekBar.OnSeekBarChangeListener {

    private static final int REQUEST_CODE_VIDEO = 1002;
    private ImageView back;
    private PopupWindow popupWindow;
    private TextView maxtimelable,curtimelable;
    private RelativeLayout hotlayout;
    private ImageView btn_play;
    private SeekBar sb_progress;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private Context mcontext;
    private PanoPlayer panoplayer_renderer;
    private PanoPlayerSurfaceView glview;
    private Plugin vplugin;
    private VideoPlugin videoPlugin;
    /**
     * Starts at STOP, so once a plugin has been captured the first tap on btn_play calls start().
     * After that it holds the last status passed to PluginVideoOnStatusChanged, the only place it
     * is reassigned.
     */
    private PanoPlayer.PanoVideoPluginStatus playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_STOP;
    private boolean isgyro = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch on sb_progress. While it is set,
     * player progress updates leave the bar alone and onProgressChanged sends no seeks.
     */
    private boolean isSeekBarDragging;
    /**
     * When true, onResume calls Play again. It is set true in onCreate and on every play-button
     * tap and is never set false in this class, so every resume replays.
     */
    private boolean haveResourcePlay;
    /**
     * One URL holder shared by the initial video, the playPhoto button and onResume. Setting new
     * content on it changes what the next onResume plays.
     */
    final PanoPlayerUrl panoplayerurl = new PanoPlayerUrl();
    private String path;
    /**
     * The four %s slots are filled in order: preview url, image type, image url and device. Both
     * callers pass an empty preview url and device "0". For example, format(template, "", "video",
     * path, "0") yields an image element with type video and url equal to path. The view element
     * limits the field of view to 110–130.
     */
    final String PanoPlayer_Template = "<DetuVr>" + " <settings init=\"pano1\" initmode=\"default\" enablevr=\"false\" title=\"\"/><scenes>" + " <scene name=\"pano1\" title=\"\" thumburl=\"\" >" +
            "<preview url=\"%s\" type=\"CUBESTRIP\" />" +
            "<image type = \"%s\" url =\"%s\" device = \"%s\" />" +
            "<view fovmin='110' fovmax='130'/>" +
            "</scene>" + "</scenes></DetuVr>";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_round);

        // 保持高亮
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here. acquire in onResume and release in onPause come in pairs,
        // so the screen is held on while the activity is in the foreground.
        wakeLock = this.powerManager
                .newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        Log.i("ceshi", "model:" + android.os.Build.MODEL + ",manifactor:"
                + android.os.Build.MANUFACTURER);

        // Configures the ImageLoader singleton before anything uses it: no scaling, memory and
        // disk caching, MD5-based disk file names, lowered thread priority and FIFO task order.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE).cacheInMemory()
                .cacheOnDisc().build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();

        ImageLoader.getInstance().init(config);


        hotlayout = (RelativeLayout) findViewById(R.id.hotpot_layer);
        btn_play = (ImageView) findViewById(R.id.btn_play);
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        back = (ImageView) findViewById(R.id.back);

        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRoundPlayActivity.this.finish();
            }
        });

        haveResourcePlay = true;

        // All four bars share this activity as their listener. Only sb_progress is acted on;
        // events from the brightness, contrast and saturation bars fail the id checks in the
        // SeekBar callbacks.
        sb_progress.setOnSeekBarChangeListener(this);

        SeekBar sb_brightness = (SeekBar) findViewById(R.id.sb_Brightness);
        sb_brightness.setOnSeekBarChangeListener(this);

        SeekBar sb_contrast = (SeekBar) findViewById(R.id.sb_Contrast);
        sb_contrast.setOnSeekBarChangeListener(this);

        SeekBar sb_saturation = (SeekBar) findViewById(R.id.sb_Saturation);
        sb_saturation.setOnSeekBarChangeListener(this);

        glview = (PanoPlayerSurfaceView) findViewById(R.id.glview);
        glview.setKeepScreenOn(true);

        mcontext = this;

        // The field is reassigned at once to the renderer returned by glview.getRender(). Every
        // listener and every later call in the class targets that instance.
        panoplayer_renderer = new PanoPlayer(glview, this);
        panoplayer_renderer = glview.getRender();
        panoplayer_renderer.setListener(this);
        panoplayer_renderer.setVideoPluginListener(this);
        panoplayer_renderer.setGyroEnable(true);

        panoplayer_renderer
                .setOnClickPanoViewListener(new GLGesture.ClickPanoViewListener() {

                    @Override
                    public void onClickPanoView(float x, float y) {

                        // Each tap on the panorama flips the menu layer. INVISIBLE rather than
                        // GONE keeps its layout space reserved.
                        View menuLay = findViewById(R.id.menu_layer);
                        if (menuLay.getVisibility() == View.VISIBLE)
                            menuLay.setVisibility(View.INVISIBLE);
                        else
                            menuLay.setVisibility(View.VISIBLE);
                    }
                });
        panoplayer_renderer
                .setOnLongClickPanoViewListener(new GLGesture.LongClickPanoViewListener() {

                    @Override
                    public void onLongClickPanoView(float x, float y) {
                    }
                });

        // The video controls stay hidden until PluginVideoOnInit finds a VideoPlugin and shows
        // them.
        findViewById(R.id.videolay).setVisibility(View.GONE);

        //时间加载
        maxtimelable = (TextView) findViewById(R.id.lable2);
        curtimelable = (TextView) findViewById(R.id.lable1);

        final EditText inputText = (EditText) findViewById(R.id.inputUrl);

        findViewById(R.id.playPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field plays a fixed XML url. Any other text is wrapped as a sphere
                // image, format(template, "", "sphere", text, "0"). Either way panoplayerurl is
                // overwritten, so the next onResume replays this choice rather than the original
                // video.
                String path = inputText.getText().toString();
                if (TextUtils.isEmpty(path)) {
                    panoplayerurl
                            .setXmlUrl("http://192.168.9.72:8090/hotpoint/panoXML.xml");
                    panoplayer_renderer.Play(panoplayerurl);
                } else {
                    String xmlstring = String.format(PanoPlayer_Template, "", "sphere", path, "0");
                    panoplayerurl.setXmlContent(xmlstring);
                    panoplayer_renderer.Play(panoplayerurl);
                }
            }
        });

        // If the extra is missing, path is null and String.format writes the text "null" into the
        // image url.
        path= getIntent().getStringExtra("url");

        // This is the first Play call. The same panoplayerurl is played again in onResume.
        String xmlString = String.format(PanoPlayer_Template, "", "video", path, "0");
        panoplayerurl.setXmlContent(xmlString);
        panoplayer_renderer.Play(panoplayerurl);

        findViewById(R.id.btMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog. Every option sets a view mode on the renderer,
                // then cancels the dialog.
                final Dialog dia = new Dialog(VideoRoundPlayActivity.this,R.style.edit_AlertDialog_style);
                dia.setContentView(R.layout.activity_choose_model_dialog); //这儿设置自定义对话框界面


                LinearLayout xuanze_yuyan = (LinearLayout) dia.findViewById(R.id.yuyan);
                LinearLayout xuanze_quanjing = (LinearLayout) dia.findViewById(R.id.quanjing);
                LinearLayout xuanze_xiaoxingxing = (LinearLayout) dia.findViewById(R.id.xiaoxingxing);
                LinearLayout xuanze_banqiu = (LinearLayout) dia.findViewById(R.id.banqiu);
                LinearLayout xuanze_VR = (LinearLayout) dia.findViewById(R.id.VR);

                xuanze_yuyan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gyro is switched off and the look angles are reset to 0 before fisheye
                        // mode is applied. The field of view of 53 lies inside the 35–66 range set
                        // just after it.
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setHLookAt(0);
                        panoplayer_renderer.setVLookAt(0);
                        panoplayer_renderer.setFov(53);
                        panoplayer_renderer.setFovMax(66);
                        panoplayer_renderer.setFovMin(35);
                        panoplayer_renderer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                        dia.cancel();
                    }
                });

                xuanze_quanjing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same call as at the end of onCreate and popup item 3. It returns to the
                        // default view with gyro on.
                        panoplayer_renderer.setGyroEnable(true);
                        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODE_DEF,
                                65, 0,
                                0, 0, 0.1f);
                        dia.cancel();
                    }
                });

                xuanze_xiaoxingxing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120,
                                -90, 0, -0.9f, 0.1f);
                        dia.cancel();
                    }
                });

                xuanze_banqiu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE,
                                113.0f, 26f, 0f, -1.2f, 0.34f);
                        dia.cancel();
                    }
                });

                xuanze_VR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gyro stays on in VR mode, and the look angles are reset to 0 after the
                        // switch.
                        panoplayer_renderer.setGyroEnable(true);
                        panoplayer_renderer.setViewMode(ViewMode.VIEWMODE_VR);
                        panoplayer_renderer.setVLookAt(0);
                        panoplayer_renderer.setHLookAt(0);
                        dia.cancel();
                    }
                });
                dia.setCanceledOnTouchOutside(true);
                Window dialogWindow = dia.getWindow();
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                // Sized from the display. On a 1920×1080 screen the dialog is 960 wide and 702
                // tall, since 1080 × 0.65 = 702.
                p.height = (int) (d.getHeight() * 0.65);
                p.width = (int) (d.getWidth() * 0.5);
                dialogWindow.setAttributes(p);
                dia.show();
            }
        });

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("", "click btn_play");
                // PAUSE and STOP both call start(), and PLAYING calls pause(). Any other status,
                // or a vplugin that is null or neither plugin type, does nothing. The icon is not
                // changed here; it changes when the plugin reports its new status.
                switch (playerStatus) {
                    case VIDEO_STATUS_PAUSE:
                        if (vplugin instanceof VideoPlugin) {
                            ((VideoPlugin) vplugin).start();
                        } else if (vplugin instanceof WVideoPlugin) {
                            ((WVideoPlugin) vplugin).start();
                        }
                        Log.e("", "click btn_play to start");
                        break;
                    case VIDEO_STATUS_STOP:
                        if (vplugin instanceof VideoPlugin) {
                            ((VideoPlugin) vplugin).start();
                        } else if (vplugin instanceof WVideoPlugin) {
                            ((WVideoPlugin) vplugin).start();
                        }
                        Log.e("", "click btn_play to start");
                        break;
                    case VIDEO_STATUS_PLAYING:
                        if (vplugin instanceof VideoPlugin) {
                            ((VideoPlugin) vplugin).pause();
                        } else if (vplugin instanceof WVideoPlugin) {
                            ((WVideoPlugin) vplugin).pause();
                        }
                        Log.e("", "click btn_play to pause");
                        break;
                    default:
                        break;
                }
                haveResourcePlay = true;
            }
        });

        // The initial view is the default mode with gyro on, the same as the dialog's default
        // option.
        panoplayer_renderer.setGyroEnable(true);
        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 65, 0, 0, 0, 0.1f);
    }

    @Override
    public void onResume() {
        // Landscape is requested on every resume, but only when the current request differs.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        super.onResume();
        this.wakeLock.acquire();
        // The GL view resumes before Play is called, so the renderer is running when the scene
        // reloads.
        glview.onResume();
        if (haveResourcePlay) {
            panoplayer_renderer.Play(panoplayerurl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        glview.onPause();
        // Releases the lock taken in onResume. The captured plugin is paused whichever type it is;
        // with none captured nothing is paused.
        this.wakeLock.release();
        if (vplugin instanceof VideoPlugin) {
            ((VideoPlugin) vplugin).pause();
        } else if (vplugin instanceof WVideoPlugin) {
            ((WVideoPlugin) vplugin).pause();
        }
    }

    @Override
    public void PanoPlayOnLoading() {

    }

    @Override
    public void PanoPlayOnLoaded() {

    }

    @Override
    public void PanoPlayOnEnter(PanoramaData curpanodata) {
        Log.d("PanoPlay", "PanoPlayOnEnter");
    }

    @Override
    public void PanoPlayOnLeave(PanoramaData prepanodata) {
        Log.d("PanoPlay", "PanoPlayOnLeave");
    }

    //错误
    @Override
    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode error) {
        Log.d("PanoPlay", "PanoPlayOnError" + error);
        // Shows the error enum's name as a toast. mcontext is this activity.
        Toast.makeText(mcontext, error.name(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void PluginVideoOnInit() {
        // Only a VideoPlugin fills videoPlugin and reveals videolay. A WVideoPlugin sets only
        // vplugin, so code that uses videoPlugin depends on a VideoPlugin having been captured.
        Plugin plugin = panoplayer_renderer.getCurPlugin();
        if (plugin != null && (plugin instanceof VideoPlugin || plugin instanceof WVideoPlugin)) {
            if (plugin instanceof VideoPlugin) {
                vplugin = plugin;
                videoPlugin = (VideoPlugin) plugin;
                ((VideoPlugin) vplugin).setLogLevel(1);
                findViewById(R.id.videolay).setVisibility(View.VISIBLE);
            } else if (plugin instanceof WVideoPlugin) {
                vplugin = plugin;
                ((WVideoPlugin) vplugin).setLogLevel(2);
            }
        }
    }

    //播放状态改变
    @Override
    public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus s) {
        // The status is stored before the switch so the play button's next tap acts on it. Icon
        // changes go through btn_play.post, which queues them on the view's UI thread. Pause and
        // stop show bofang, and playing shows zanting.
        playerStatus = s;
        switch (s) {
            //暂停
            case VIDEO_STATUS_PAUSE:
                btn_play.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_play.setImageResource(R.mipmap.bofang);
                    }
                });
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to pause");
                break;
            //停止
            case VIDEO_STATUS_STOP:
                btn_play.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_play.setImageResource(R.mipmap.bofang);
                    }
                });
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to stop");
                // A stop moves the progress bar back to the start.
                sb_progress.setProgress(0);
                break;
            //播放
            case VIDEO_STATUS_PLAYING:
                btn_play.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_play.setImageResource(R.mipmap.zanting);
                    }
                });
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to play");
                break;
            // FINISH, BUFFER_EMPTY and any other status only log and leave the icon as it was.
            case VIDEO_STATUS_FINISH:
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to FINISH");
                break;
            case VIDEO_STATUS_BUFFER_EMPTY:
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to BUFFER_EMPTY");
                break;
            default:
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to UNPREPARED;");
                break;
        }
    }

    @Override
    public void PluginVideoOnProgressChanged(int curtime, int buftime,
                                             int maxtime) {

        // While the user drags, the bar's max, buffered and current values are left alone so the
        // thumb stays under the finger. The time labels still update either way.
        if (!isSeekBarDragging) {
            sb_progress.setMax(maxtime);
            sb_progress.setSecondaryProgress(buftime);
            sb_progress.setProgress(curtime);
        }
        maxtimelable.setText(formatDuring(maxtime));
        curtimelable.setText(formatDuring(curtime));
    }

    //格式化时间
    public String formatDuring(long mss) {
        // Treats mss as milliseconds and returns "HH : mm : ss", folding whole days into hours.
        // For example, 3,725,000 gives 1 h, 2 min and 5 s, so "01 : 02 : 05". 90,000,000 is 1 day
        // plus 1 h, so hours = 1 + 24 and the result is "25 : 00 : 00".
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
                + days * 24;
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        String HH = String.valueOf(hours);
        // Zero or negative fields become "00". Hours above 99 keep all their digits.
        if (hours > 0) {
            HH = String.valueOf(hours);
        } else {
            HH = "00";
        }
        String mm = String.valueOf(minutes);
        if (minutes > 0) {
            mm = String.valueOf(minutes);
        } else {
            mm = "00";
        }
        String s = String.valueOf(seconds);
        if (seconds > 0) {
            s = String.valueOf(seconds);
        } else {
            s = "00";
        }
        // Pads single digits to two, so 5 seconds becomes "05".
        if (HH.length() == 1) {
            HH = "0" + HH;
        }
        if (mm.length() == 1) {
            mm = "0" + mm;
        }
        if (s.length() == 1) {
            s = "0" + s;
        }
        return HH + " : " + mm + " : " + s;
    }

    @Override
    public void PluginVideoOnSeekFinished() {
        Log.d("PanoPlay", "PluginVideoOnSeekFinished");
    }

    @Override
    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus s,
                                        String errorstr) {
        Log.d("PanoPlay", "PluginVideOnPlayerError" + errorstr);
    }

    @Override
    public void onGetScreenShot(Bitmap bm) {
        Log.d("PanoPlay", "shot image");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Seeks only for user changes on sb_progress outside a drag. A drag sends no seeks here;
        // it is resolved by a single seek in onStopTrackingTouch at the release point.
        if (seekBar.getId() == R.id.sb_progress && !isSeekBarDragging) {
            if (fromUser) {
                if (vplugin instanceof VideoPlugin) {
                    videoPlugin.seekTo(seekBar.getProgress());
                } else if (vplugin instanceof WVideoPlugin) {
                    ((WVideoPlugin) vplugin).seekTo(seekBar.getProgress());
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_progress) {
            // Freezes player-driven updates of the bar for the length of the drag.
            isSeekBarDragging = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_progress) {
            isSeekBarDragging = false;
            // Seeks once to the release position through videoPlugin, which PluginVideoOnInit sets
            // only when it captures a VideoPlugin.
            videoPlugin.seekTo(seekBar.getProgress());
        }
    }

    // 弹出视图列表
    protected void initPopupWindow() {
        // Builds a focusable popup listing seven view modes. It is shown at the right edge with a
        // vertical offset of 500, and the activity window is dimmed to 0.5 until
        // popupDismissListener restores it.
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupWindowView = layoutInflater.inflate(R.layout.pop, null);

        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.AnimationRightFade);

        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popupWindow.setBackgroundDrawable(dw);

        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 500);

        backgroundAlpha(0.5f);

        popupWindow.setOnDismissListener(new popupDismissListener());

        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch events unconsumed, so they still reach the popup's
                // own views.
                return false;
            }
        });

        ListView listView = (ListView) popupWindowView.findViewById(R.id.my_listView);
        // Position i in this array selects the matching case in the click switch below, so the
        // order of labels and cases must stay aligned.
        String[] strings = new String[]{"平面模式", "VR模式_左右", "小行星模式", "全景模式", "鱼眼模式", "半球模式", "VR模式_上下"};
        VideoRoundPlayListAdapter adapter = new VideoRoundPlayListAdapter(VideoRoundPlayActivity.this, strings);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Cases 1 and 6 make identical calls. Cases 2, 3, 4 and 5 use the same settings as
                // the dialog's little-planet, default, fisheye and sphere options.
                switch (i) {
                    case 0: {
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setViewMode(ViewMode.VIEWMODE_PLANE);

                        break;
                    }
                    case 1: {
                        panoplayer_renderer.setGyroEnable(true);
                        panoplayer_renderer.setViewMode(ViewMode.VIEWMODE_VR);
                        panoplayer_renderer.setVLookAt(0);
                        panoplayer_renderer.setHLookAt(0);
                        break;
                    }
                    case 2: {
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, -90, 0, -0.9f, 0.1f);
                        break;
                    }
                    case 3: {
                        panoplayer_renderer.setGyroEnable(true);
                        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 65, 0, 0, 0, 0.1f);
                        break;
                    }
                    case 4: {
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setHLookAt(0);
                        panoplayer_renderer.setVLookAt(0);
                        panoplayer_renderer.setFov(53);
                        panoplayer_renderer.setFovMax(66);
                        panoplayer_renderer.setFovMin(35);
                        panoplayer_renderer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                        break;
                    }
                    case 5: {
                        panoplayer_renderer.setGyroEnable(false);
                        panoplayer_renderer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 113f, 26f, 0f, -1.2f, 0.34f);
                        break;
                    }
                    case 6: {
                        panoplayer_renderer.setGyroEnable(true);
                        panoplayer_renderer.setViewMode(ViewMode.VIEWMODE_VR);
                        panoplayer_renderer.setVLookAt(0);
                        panoplayer_renderer.setHLookAt(0);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, which is how the popup dims what lies
        // behind it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 添加弹出窗口关闭事件
     */

    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Brings the window back to full opacity after the 0.5 dimming set when the popup
            // opened.
            backgroundAlpha(1f);
        }

    }
}
