/*
 * Builds the account screen: it reads the stored user row from a local SQLite table, then shows
 * either a login entry or the user's profile fetched from the server, and wires buttons to
 * password change, profile editing, location, the comment list, cache clearing, about and update.
 * Login state lives in uName, which initView and onResume read from the table, and each guarded
 * button checks it at click time. Network calls go through x.http(), and their callbacks update
 * the views. An update runs getAPKInfo, then the confirm dialog in downLoadApk, then downAPK,
 * which installs the file only if its signing certificates match the installed app's. The back
 * button and the BACK key both send the same broadcast rather than finishing anything.
 */
package com.fentato.xncity.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.AboutUsActivity;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.MyAllComActivity;
import com.fentato.xncity.activity.RePsdActivity;
import com.fentato.xncity.activity.ReplaceInfoActivity;
import com.fentato.xncity.activity.SetLocActivity;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.SysTermUtil;
import com.fentato.xncity.util.ToastUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MineFragment extends Fragment {
    /**
     * Opens the database named "user", version 1; both handles below come from it.
     */
    private UserHelper helper;
    /**
     * read serves every query, and write serves only the row deletion in ClearDB.
     */
    private SQLiteDatabase read, write;
    /**
     * Name from the last row of the user table, or null when the table is empty; null means logged
     * out for every guarded button.
     */
    private String uName;
    private RelativeLayout reInfo, rePsd, btn_exit, btn_to_login, clear, about, update;
    private RelativeLayout userInfo;
    private ImageView btnSetLoc;
    private RelativeLayout btnMyCom;
    private TextView userName, userPhone;
    private CircleImageView head;
    private String TAG = "MineFragment";
    /**
     * Loaded from the table with "false" as the fallback, but nothing in this class reads it
     * afterwards.
     */
    private String isshow = "false";
    /**
     * Shared loading dialog that setInfo shows; it must exist before setUserInfo runs.
     */
    private ProgressDialog dialog;
    /**
     * Cache that setInfo fills with the server-side user name under the key "userName".
     */
    private ACache aCache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before setUserInfo because it is what reads uName from the database.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        // Created before setUserInfo because setInfo calls dialog.show() right away.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("加载中，请稍等...");
        setUserInfo();
        return view;
    }

    private void setUserInfo() {
        // When logged in, the profile is requested and the login entry is hidden; otherwise only
        // the login entry is visible.
        if (uName != null) {
            setInfo(PortUtils.GET_USER_INFO, uName);
            btn_to_login.setVisibility(View.GONE);
            userInfo.setVisibility(View.VISIBLE);
        } else {
            btn_to_login.setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化布局
     *
     * @param view view
     */
    private void initView(View view) {
        // Views are looked up first so that the listeners attached in initEvent and below have
        // non-null targets.
        aCache = ACache.get(getActivity());
        userName = view.findViewById(R.id.userName);
        userPhone = view.findViewById(R.id.userPhone);
        reInfo = view.findViewById(R.id.btn_replace_info);
        rePsd = view.findViewById(R.id.btn_replace_psd);
        btn_exit = view.findViewById(R.id.btn_exit);
        head = view.findViewById(R.id.user_Head);
        userInfo = view.findViewById(R.id.userInfo);
        btn_to_login = view.findViewById(R.id.btn_to_login);
        clear = view.findViewById(R.id.clear);
        about = view.findViewById(R.id.about);
        update = view.findViewById(R.id.update);
        btnMyCom = view.findViewById(R.id.btnMyCom);
        btnSetLoc = view.findViewById(R.id.btnSetLoc);
        btnSetLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SetLocActivity.class));
            }
        });
        //是否登录
        helper = new UserHelper(getActivity(), "user", null, 1);
        // Both handles must be open before getUserName and getIsShow, which query through read.
        read = helper.getReadableDatabase();
        write = helper.getWritableDatabase();
        uName = getUserName();
        isshow = getIsShow();
        Log.i(TAG, "uName==\t\t" + uName);

        // Listeners read uName when clicked, not when attached, so later changes to uName, such as
        // after logout, take effect.
        initEvent();
        //返回
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning is done by a broadcast whose action comes from a string resource, with
                // a "cast" extra; the receiver is elsewhere.
                Intent init = new Intent();
                init.setAction(getString(R.string.MainActivity_1));
                init.putExtra("cast", "返回");
                getActivity().sendBroadcast(init);
            }
        });

    }

    /**
     * Walks every row and keeps overwriting, so with rows named a then b the result is b; with no
     * rows it stays null.
     */
    private String getUserName() {
        String userName = null;
        Cursor cursor = read.rawQuery("select name from user", null);
        while (cursor.moveToNext()) {
            userName = (cursor.getString(cursor.getColumnIndex("name")));
        }
        if (cursor != null)
            cursor.close();
        return userName;
    }

    /**
     * Same last-row rule as getUserName, for the openid column; nothing in this class calls it.
     */
    private String getOpenId() {
        String openId = null;
        Cursor cursor = read.rawQuery("select openid from user", null);
        while (cursor.moveToNext()) {
            openId = (cursor.getString(cursor.getColumnIndex("openid")));
        }
        if (cursor != null)
            cursor.close();
        if (openId == null) openId = null;
        return openId;
    }

    /**
     * Last row's isshow value, where a missing row, a null or an empty string all become "false".
     */
    private String getIsShow() {
        String isshow = null;
        Cursor cursor = read.rawQuery("select isshow from user", null);
        while (cursor.moveToNext()) {
            isshow = (cursor.getString(cursor.getColumnIndex("isshow")));
        }
        if (cursor != null)
            cursor.close();
        if (isshow == null || isshow.equals("")) isshow = "false";
        return isshow;
    }

    private void initEvent() {
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog only appears for a logged-in user; otherwise a "not logged in"
                // toast is shown.
                if (uName != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("确定退出？");
                    // The confirming action sits on the negative button and cancelling on the
                    // neutral one; the labels, not the button roles, tell the user which is which.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Clears the table before resetting uName, so a later onResume also
                            // reads null and keeps the logged-out layout.
                            ClearDB();
                            uName = null;
                            userInfo.setVisibility(View.GONE);
                            btn_to_login.setVisibility(View.VISIBLE);
                        }
                    });
                    builder.setNeutralButton("取消", null);
                    builder.show();
                } else {
                    ToastUtil.ToastWithImage(getActivity(), 0, "尚未登录");
                }
            }
        });
        rePsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uName != null) {
                    startActivity(new Intent(getActivity(), RePsdActivity.class));
                } else {
                    ToastUtil.ToastWithImage(getActivity(), 0, "尚未登录");
                }
            }
        });
        reInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uName != null) {
                    Intent intent = new Intent(getActivity(), ReplaceInfoActivity.class);
                    intent.putExtra("name", uName);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    ToastUtil.ToastWithImage(getActivity(), 0, "尚未登录");
                }

            }
        });
        btn_to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        //清理缓存
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cache files are only removed when external storage is mounted; otherwise the
                // click does nothing, with no toast.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    deleteFilesByDirectory(getActivity().getExternalCacheDir());
                }
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the update chain: getAPKInfo, then downLoadApk, then downAPK.
                getAPKInfo(PortUtils.DOWNLOAD_APK);
            }
        });
        btnMyCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other guarded buttons, this one also rejects an empty name.
                if (uName != null && !uName.equals("")) {
                    Intent intent = new Intent(getActivity(), MyAllComActivity.class);
                    intent.putExtra("uName", uName);
                    startActivity(intent);
                } else {
                    ToastUtil.ToastWithImage(getActivity(), 0, "尚未登录");
                }
            }
        });
    }

    /**
     * Deletes only the direct children of the directory; File.delete returns false and leaves a
     * subdirectory that still has contents.
     */
    private void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Each delete result is ignored, so the completion toast appears even if some files
            // survive.
            for (File item : directory.listFiles()) {
                item.delete();
            }
            // 开启子线程
            new Thread() {
                public void run() {
                    try {
                        // 休眠1秒
                        sleep(1000);
                        // 利用handler更新UI
                        handler.sendEmptyMessage(275);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, no message is sent and no toast appears.
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }


    // Handler
    Handler handler = new Handler() {
        //复写handlerMessage方法，更新UI
        public void handleMessage(android.os.Message msg) {
            // msg is not inspected, so any message posted to this handler shows the completion
            // toast; it runs on the looper of the thread that built the fragment.
            ToastUtil.ToastWithImage(getActivity(), 0, "缓存清除完成");
        }
    };

    private void ClearDB() {
        // The query only checks that a cursor exists; the delete with null where-arguments removes
        // every row of the user table.
        Cursor hostCursor = read.rawQuery("select * from user", null);
        if (hostCursor != null) {
            write.delete("user", null, null);
            Log.i("setSupportToSQLite", "数据库清空");
            hostCursor.close();
        }
    }

    private void setInfo(String url, String name) {
        // The dialog is dismissed on success, on a JSON error and on a network error, but not in
        // onCancelled.
        dialog.show();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname", name);
        Log.i(TAG, "uname" + name);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Expects an array whose first object holds a "mytest" array; the profile is
                    // that array's first element, and any missing key throws JSONException.
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject json = jsonArray.getJSONObject(0);
                    JSONArray message = json.getJSONArray("mytest");
                    JSONObject object = message.getJSONObject(0);
                    object.getString("id");
                    String UserName = object.getString("UserName");
                    String phone = object.getString("phone");
                    String pic = object.getString("pic");
                    // The name from the server is cached and shown, and may differ from the local
                    // uName used for the request.
                    aCache.put("userName", UserName);
                    userName.setText(UserName);
                    userPhone.setText(phone);
                    Log.i(TAG, PortUtils.BASE_IMG + pic);
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setUseMemCache(true)
                            .setConfig(Bitmap.Config.RGB_565)
                            .setIgnoreGif(false)
                            //设置加载失败后的图片
                            .setFailureDrawableId(R.mipmap.ic_launcher)
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    String photo;
                    // A pic value containing "http" anywhere is used as given, while a bare path
                    // such as "img/a.jpg" becomes BASE_IMG + "img/a.jpg".
                    boolean contains = containsAny(pic, "http");
                    boolean containsHttps = containsAny(pic, "https");
                    if (contains || containsHttps) {
                        photo = pic;
                    } else {
                        photo = PortUtils.BASE_IMG + pic;
                    }
                    // The failure drawable set above replaces the head image when loading fails.
                    x.image().bind(head, photo, imageOptions);
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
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
     * A plain substring test; a null str throws NullPointerException.
     */
    public boolean containsAny(String str, String searchChars) {
        return str.contains(searchChars);
    }

    /**
     * Sends the new name together with the current uName as the old one; nothing in this class
     * calls it.
     */
    private void setReInfo(String url, String name) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("newuname", name);
        params.addBodyParameter("oldname", uName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // Result "1" is success and refreshes the profile under the new name, "-2"
                    // means the name is taken, and anything else is a generic failure.
                    if (result.equals("1")) {
                        ToastUtil.ToastWithImage(getActivity(), 0, "修改成功");
                        setInfo(PortUtils.GET_USER_INFO, name);
                    } else if (result.equals("-2")) {
                        ToastUtil.ToastWithImage(getActivity(), 0, "用户名已存在");
                    } else {
                        ToastUtil.ToastWithImage(getActivity(), 0, "修改失败");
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the table on each resume, so a login or logout done in another activity shows
        // up when the user returns.
        uName = getUserName();
        isshow = getIsShow();
        setUserInfo();
        /*监听返回键*/
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of BACK is consumed; its press and all other keys return false
                // and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {//松开的如果是BACK
                    Intent init = new Intent();
                    init.setAction(getString(R.string.MainActivity_1));
                    init.putExtra("cast", "返回");
                    getActivity().sendBroadcast(init);
                    return true;
                }
                return false;
            }
        });
    }

    public void getAPKInfo(String URL) {
        RequestParams params = new RequestParams(URL);
        // The same fixed id is sent with every update request.
        params.addBodyParameter("id", "17");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // This exact literal is compared before parsing; when it matches, the up-to-date
                // toast is shown without any JSON work.
                if (!s.equals("[{\"mytest\":]}]")) {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        JSONObject json = jsonArray.getJSONObject(0);
                        JSONArray message = json.getJSONArray("mytest");
                        JSONObject object = message.getJSONObject(0);
                        String AppName = object.getString("AppName");
                        String AppPath = object.getString("AppPath");
                        final String VersionCode = object.getString("VersionCode");
                        String VersionInfo = object.getString("VersionInfo");
                        Log.i("VoicePlayActivity", "版本号==" + VersionCode);
                        // Both codes are compared as integers: a server 12 against a local 11
                        // opens the update dialog, while 11 against 11 shows the up-to-date toast.
                        if (Integer.valueOf(VersionCode) > Integer.valueOf(SysTermUtil.getVersionCode(getActivity()))) {
                            downLoadApk(AppPath, AppName, VersionInfo);
                        } else {
                            ToastUtil.ToastWithImage(getActivity(), 0, "已经是最新版本啦");
                        }
                    } catch (Exception e) {
                        // A non-numeric version or a missing key ends up here, with no message to
                        // the user.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.ToastWithImage(getActivity(), 0, "已经是最新版本啦");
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

    private void downLoadApk(final String url, String AppName, String VersionInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("检测到新版本");
        // As in the exit dialog, cancelling is the negative button and the update action is the
        // neutral one.
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // AppName and VersionInfo are not shown; only the URL moves on.
                downAPK(url);
            }
        });
        builder.show();
    }

    private void downAPK(final String url) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载中...");
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        RequestParams requestParams = new RequestParams(url);
        // Auto-rename keeps an existing file at AppConstant.APK_PATH from blocking the save, and
        // the callback gets the file actually written.
        requestParams.setAutoRename(true);
        requestParams.setSaveFilePath(AppConstant.APK_PATH);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Log.i(TAG, "下载完成" + "--" + file.getPath());
                // The file is installed only when its signatures match the running app's;
                // otherwise it is deleted and only a log line records why.
                if (isSignedLikeThisApp(getActivity(), file)) {
                    installApkFile(getActivity(), file);
                } else {
                    Log.i(TAG, "签名不一致" + "--" + file.getPath());
                    file.delete();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i(TAG, "下载失败" + throwable.getMessage());
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // The progress dialog appears once the transfer starts, and is dismissed in
                // onSuccess or onError.
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long loaded, boolean isDownloading) {
                Log.i(TAG, "文件大小是" + String.valueOf(total));
                Log.i(TAG, "下载到---" + String.valueOf(loaded));
                // The product is taken in long before the int cast: 500000 of 2000000 bytes gives
                // 100*500000/2000000 = 25. This matches setMax(100).
                int current = (int) (100 * loaded / total);
                progressDialog.setProgress(current);
            }
        });
    }


    /**
     * Returns false when the archive cannot be parsed, has no signatures, or this app's own
     * package info cannot be found.
     */
    private boolean isSignedLikeThisApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element, in order, so
            // both the count and each certificate must match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装一个apk
     */
    public void installApkFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N a content URI with a read grant is needed, because file URIs can no
        // longer be handed to another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces the flags, so on this branch FLAG_ACTIVITY_NEW_TASK is not set and
            // the context must be able to start activities itself.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.fentato.xncity.provider", file);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before N a raw file URI is accepted, and NEW_TASK lets a non-activity context start
            // the installer.
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static void install(Context context, File file) {
        // Always uses the content URI; the authority must match the provider declared in the
        // manifest, or getUriForFile throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(context, "com.fentato.xncity.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setFlags and then addFlags keep both the NEW_TASK flag and the read grant.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
