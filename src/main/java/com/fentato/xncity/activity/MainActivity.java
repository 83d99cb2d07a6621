/*
 * Hosts five bottom tabs and swaps the fragment in R.id.main_fragment when one is chosen, either
 * by a tab click or by a broadcast whose "cast" extra names a section. Each tab has a flag that is
 * true while the tab may be selected. initSets resets every flag, colour and icon, and the chosen
 * tab then sets its own flag false and shows its highlighted look. On creation the activity also
 * asks the server for the newest APK version, offers a download when it is higher than the
 * installed one, and hands the file to the system installer only after its package name and
 * signatures match this app.
 */
package com.fentato.xncity.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentato.xncity.R;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.fragment.AllFragment;
import com.fentato.xncity.fragment.LiveFragment;
import com.fentato.xncity.fragment.MainFragment;
import com.fentato.xncity.fragment.MineFragment;
import com.fentato.xncity.fragment.ShineonNewsFragment;
import com.fentato.xncity.util.ChangeFragUtil;
import com.fentato.xncity.util.NetWordUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.SysTermUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    /**
     * 控件
     */
    private LinearLayout main, live, all, news, mine;
    private ImageView main_img, live_img, all_img, news_img, mine_img;
    private TextView main_text, live_text, all_text, news_text, mine_text;
    /**
     * Created and registered in initView; onDestroy unregisters this same receiver instance, so
     * the field must not be replaced in between.
     */
    private IntentFilter intentFilter;
    private Receiver receiver;

    /**
     * Each flag is true while its tab can be selected. The tab currently shown keeps its flag
     * false, so a second tap on it does not rebuild its fragment.
     */
    private boolean mainEnabled;
    private boolean liveEnabled;
    private boolean allEnabled;
    private boolean newsEnabled;
    private boolean mineEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first. initView looks up views in it and initEvents then
        // attaches listeners to those views, so these steps cannot be reordered.
        setContentView(R.layout.activity_main);

        //初始化控件
        initView();

        //点击事件
        initEvents();

        //下载目录
        String rootDir = Environment.getExternalStorageDirectory() + File.separator + "中广云视" + File.separator;
        // The download folder sits under external storage and is created only when missing; mkdirs
        // also creates any missing parent directories.
        File file = new File(rootDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
                Log.i("MainActivity", "创建完成");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //检查更新
        getAPKInfo(PortUtils.DOWNLOAD_APK);
        //检测移动网络
        if (NetWordUtil.IsWangluo(MainActivity.this)) {
            // The mobile-data warning appears only when a connection exists but NetWordUtil.isWIFI
            // reports false. With no connection at all, the other toast is shown instead.
            if (!NetWordUtil.isWIFI(MainActivity.this)) {
                Toast.makeText(MainActivity.this, "当前为移动网络，请注意流量消耗", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }

        // Selects the home tab at start-up with the same steps mainListener performs: reset every
        // tab, mark home as chosen, then load MainFragment.
        initSets();
        mainEnabled = false;
        main_text.setTextColor(getResources().getColor(R.color.yellow));
        main_img.setImageResource(R.mipmap.shouye_press);
        ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new MainFragment());
    }

    /**
     * 控件初始化
     */
    private void initView() {
        //申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestPermissions returns at once and shows the system prompt asynchronously with
            // request code 111, so the rest of onCreate continues before the user answers.
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_LOGS
                    , Manifest.permission.SET_DEBUG_APP
                    , Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS,
                    Manifest.permission.INTERNET,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(MainActivity.this,mPermissionList,111);
        }

        main = findViewById(R.id.main);
        live = findViewById(R.id.live);
        all = findViewById(R.id.all);
        news = findViewById(R.id.news);
        mine = findViewById(R.id.mine);

        main_img = findViewById(R.id.main_img);
        live_img = findViewById(R.id.live_img);
        all_img = findViewById(R.id.all_img);
        news_img = findViewById(R.id.news_img);
        mine_img = findViewById(R.id.mine_img);

        main_text = findViewById(R.id.main_text);
        live_text = findViewById(R.id.live_text);
        all_text = findViewById(R.id.all_text);
        news_text = findViewById(R.id.news_text);
        mine_text = findViewById(R.id.mine_text);

        //注册广播
        receiver = new Receiver();
        // The action is read from the string resource MainActivity_1, and only broadcasts sent
        // with exactly that action reach Receiver.
        intentFilter = new IntentFilter(MainActivity.this.getString(R.string.MainActivity_1));
        MainActivity.this.registerReceiver(receiver, intentFilter);
    }


    /**
     * 点击事件
     */
    private void initEvents() {
        main.setOnClickListener(mainListener);
        live.setOnClickListener(liveListener);
        all.setOnClickListener(allListener);
        news.setOnClickListener(newsListener);
        mine.setOnClickListener(mineListener);
    }

    /**
     * 设置控件状态
     */
    private void initSets() {
        // Callers must run this before highlighting a tab, because it overwrites every tab's flag,
        // text colour and icon.
        mainEnabled = true;
        liveEnabled = true;
        allEnabled = true;
        newsEnabled = true;
        mineEnabled = true;

        main_text.setTextColor(getResources().getColor(R.color.black));
        live_text.setTextColor(getResources().getColor(R.color.black));
        all_text.setTextColor(getResources().getColor(R.color.black));
        news_text.setTextColor(getResources().getColor(R.color.black));
        mine_text.setTextColor(getResources().getColor(R.color.black));

        main_img.setImageResource(R.mipmap.shouye);
        news_img.setImageResource(R.mipmap.xinwen);
        all_img.setImageResource(R.mipmap.zonghe);
        live_img.setImageResource(R.mipmap.zhibo);
        mine_img.setImageResource(R.mipmap.wode);
    }


    /**
     * 主页按钮点击事件
     */
    private View.OnClickListener mainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: while home is shown mainEnabled is false, so tapping home again does
            // nothing. Tapping live then runs initSets, which makes mainEnabled true again, and
            // sets liveEnabled false.
            if (mainEnabled) {
                initSets();
                mainEnabled = false;
                main_text.setTextColor(getResources().getColor(R.color.yellow));
                main_img.setImageResource(R.mipmap.shouye_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new MainFragment());
            }
        }
    };

    /**
     * 直播按钮点击事件
     */
    private View.OnClickListener liveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pattern as mainListener, for the live tab and LiveFragment.
            if (liveEnabled) {
                initSets();
                liveEnabled = false;
                live_text.setTextColor(getResources().getColor(R.color.yellow));
                live_img.setImageResource(R.mipmap.zhibo_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new LiveFragment());
            }
        }
    };

    /**
     * 综合按钮点击事件
     */
    private View.OnClickListener allListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pattern as mainListener, for the all tab and AllFragment.
            if (allEnabled) {
                initSets();
                allEnabled = false;
                all_text.setTextColor(getResources().getColor(R.color.yellow));
                all_img.setImageResource(R.mipmap.zonghe_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new AllFragment());
            }
        }
    };

    /**
     * 新闻按钮点击事件
     */
    private View.OnClickListener newsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pattern as mainListener, for the news tab and ShineonNewsFragment.
            if (newsEnabled) {
                initSets();
                newsEnabled = false;
                news_text.setTextColor(getResources().getColor(R.color.yellow));
                news_img.setImageResource(R.mipmap.xinwen_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new ShineonNewsFragment());
            }
        }
    };

    /**
     * 我的按钮点击事件
     */
    private View.OnClickListener mineListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pattern as mainListener, for the mine tab and MineFragment.
            if (mineEnabled) {
                initSets();
                mineEnabled = false;
                mine_text.setTextColor(getResources().getColor(R.color.yellow));
                mine_img.setImageResource(R.mipmap.wode_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new MineFragment());
            }
        }
    };

    /**
     * apk更新信息
     */
    public void getAPKInfo(String url) {
        // Posts id=17 to the given address. The reply is handled in the callback, so this method
        // returns before any version check is done.
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", "17");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("自动更新", "---" + s);
                // A body equal to this exact literal is skipped without parsing. Any other body is
                // read as an array whose first object holds a mytest array, and the first entry of
                // that array supplies the fields below.
                if (!s.equals("[{\"mytest\":]}]")) {
                    try {
                        JSONObject jsonObject = new JSONArray(s).getJSONObject(0).getJSONArray("mytest").getJSONObject(0);
                        String AppName = jsonObject.getString("AppName");
                        String AppPath = jsonObject.getString("AppPath");
                        String VersionCode = jsonObject.getString("VersionCode");
                        String VersionInfo = jsonObject.getString("VersionInfo");

                        Log.i("VoicePlayActivity", "版本号==" + VersionCode);

                        // Both version codes are compared as integers: server 12 against installed
                        // 11 opens the dialog, while 11 against 11 does not. A non-numeric value
                        // throws NumberFormatException, which the catch below absorbs, so no
                        // dialog appears.
                        if (Integer.valueOf(VersionCode) > Integer.valueOf(SysTermUtil.getVersionCode(MainActivity.this))) {
                            downLoadApk(AppPath, AppName, VersionInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors, cancellation and completion are ignored, so a failed check simply shows no
            // update prompt.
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
     * 弹出对话框
     *
     * @param url
     * @param name
     * @param info
     */
    private void downLoadApk(final String url, String name, String info) {
        //知道更新，让用户选择是否安装
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancel passes a null listener, so it only closes the dialog. Only the update button
        // starts downAPK with the APK address.
        builder.setMessage("检测到新版本");
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downAPK(url);
            }
        });
        builder.show();
    }

    /**
     * 下载apk
     */
    private void downAPK(String apk_path) {
        //创建进度条对话框
        final ProgressDialog dialog = new ProgressDialog(this);
        //进度条的样式
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //提示标题
        dialog.setTitle("下载中...");
        //设置最大进度
        dialog.setMax(100);
        //点击外面是否隐藏
        dialog.setCanceledOnTouchOutside(false);

        //请求数据
        RequestParams params = new RequestParams(apk_path);
        //是否跟进网址结尾的数据名字进行确定下载名字
        params.setAutoRename(false);
        //下载路径
        params.setSaveFilePath(AppConstant.APK_PATH);
        //发送请求
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The progress dialog appears only once the request actually starts, not while it
                // is still waiting.
                dialog.show();
            }

            // Progress is a percentage from 0 to 100, matching setMax(100). For total 2,000,000
            // and current 500,000, the product 50,000,000 divided by total gives 25. Multiplying
            // in long before dividing keeps the fraction from truncating to 0.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //注意文件大小可能大于int的范围，所以这里total和current都是long型（如果改成int型后台是不能获取正确的文件大小的）
                dialog.setProgress((int) (current * 100 / total));
            }

            // The file is passed to the installer only if its package name and signatures match
            // this app. Otherwise it stays at AppConstant.APK_PATH and no message is shown.
            @Override
            public void onSuccess(File result) {
                //下载完成则进行安装操作
                if (isSignedLikeThisApp(result)) {
                    installApkFile(MainActivity.this, result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // xUtils calls onFinished after success, error or cancellation, so the progress dialog
            // is dismissed on every outcome.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // A null file, an archive the PackageManager cannot parse, a different package name, or
        // missing signatures on either side all yield false rather than an exception.
        if (apk == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order and duplicates. Archive [A, B] matches installed [B,
            // A], while [A] against [A, B] does not.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * 安装软件
     * @param mContext
     * @param file 安装文件
     */
    public void installApkFile(Context mContext, File file) {
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        Intent i = new Intent(Intent.ACTION_VIEW);
        //适配系统版本,注意在7.0以上，android禁止向外公布file://地址，所以要使用FileProvider（FileProvider就是ContentProvider的特殊实例），而且设置Uri无论是授权还是传递Intent也不能直接就设置一个Uri地址了，而是需要设置Intent的Flag，参照如下方法：
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //低于7.0系统
            Uri uri = Uri.fromFile(file);
            // FLAG_ACTIVITY_NEW_TASK lets the installer be started from any Context, not only from
            // an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            //android7.0以上处理方式
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //第二个参数为manifest.xml配置文件provider字段的authorities属性值
            Uri uriFile = FileProvider.getUriForFile(mContext, "com.fentato.xncity.provider", file);
            // The read-grant flag set above lets the installer open this content Uri. setFlags
            // replaces rather than adds, so it is the only flag in this branch.
            i.setDataAndType(uriFile, "application/vnd.android.package-archive");
        }
        mContext.startActivity(i);
    }


    /**
     * Selects a tab from the "cast" string extra: 直播 and 广播 open the live tab, 更多 the all tab,
     * 商家会展, 阳光政务 and 图说 the news tab, and 返回 the home tab. A missing or unknown value changes
     * nothing. Unlike the click listeners, it does not check the enabled flags, so the fragment is
     * rebuilt even when that tab is already shown.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("直播".equals(intent.getStringExtra("cast"))) {
                initSets();
                liveEnabled = false;
                live_text.setTextColor(getResources().getColor(R.color.yellow));
                live_img.setImageResource(R.mipmap.zhibo_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new LiveFragment());
            }
            if ("更多".equals(intent.getStringExtra("cast"))) {
                initSets();
                allEnabled = false;
                all_text.setTextColor(getResources().getColor(R.color.yellow));
                all_img.setImageResource(R.mipmap.zonghe_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new AllFragment());
            }
            if ("商家会展".equals(intent.getStringExtra("cast"))) {
                initSets();
                newsEnabled = false;
                news_text.setTextColor(getResources().getColor(R.color.yellow));
                news_img.setImageResource(R.mipmap.xinwen_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new ShineonNewsFragment());
            }
            if ("阳光政务".equals(intent.getStringExtra("cast"))) {
                initSets();
                newsEnabled = false;
                news_text.setTextColor(getResources().getColor(R.color.yellow));
                news_img.setImageResource(R.mipmap.xinwen_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new ShineonNewsFragment());
            }
            if ("图说".equals(intent.getStringExtra("cast"))) {
                initSets();
                newsEnabled = false;
                news_text.setTextColor(getResources().getColor(R.color.yellow));
                news_img.setImageResource(R.mipmap.xinwen_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new ShineonNewsFragment());
            }
            if ("广播".equals(intent.getStringExtra("cast"))) {
                initSets();
                liveEnabled = false;
                live_text.setTextColor(getResources().getColor(R.color.yellow));
                live_img.setImageResource(R.mipmap.zhibo_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new LiveFragment());
            }
            if ("返回".equals(intent.getStringExtra("cast"))) {
                initSets();
                mainEnabled = false;
                main_text.setTextColor(getResources().getColor(R.color.yellow));
                main_img.setImageResource(R.mipmap.shouye_press);
                ChangeFragUtil.changeFrag(MainActivity.this,R.id.main_fragment,new MainFragment());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initView must be released here; otherwise the system reports
        // a leaked receiver for the destroyed activity.
        super.onDestroy();
        //撤销广播
        MainActivity.this.unregisterReceiver(receiver);
    }

}
