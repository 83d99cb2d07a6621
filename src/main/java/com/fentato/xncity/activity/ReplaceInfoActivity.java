/*
 * Lets the user edit a display name and avatar. onCreate reads the name passed in the launching
 * intent, loads the stored password from the local user table, and posts to the user-info endpoint
 * to fill the name field and avatar. Tapping the avatar offers camera or gallery. Either result
 * goes through the system crop action, and the cropped bitmap is written to tempFile and uploaded.
 * A successful upload stores the server's returned path in result and sets flag. The save button
 * then posts the new name with either that uploaded path or the originally loaded pic, and on a
 * positive code rewrites the local user row and closes the screen.
 */
package com.fentato.xncity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.MakeRoundCorner;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReplaceInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView replace;
    private EditText userName;
    private CircleImageView userHead;
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int PHOTO_CARMERA = 1;
    private static final int PHOTO_PICK = 2;
    private static final int PHOTO_CUT = 3;

    private String[] items = new String[]{"拍照", "相册"};
    private String title = "选择照片";
    /**
     * Built once per activity instance from the timestamp name, so the camera output, the saved
     * crop and the uploaded file all share this one path on external storage.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + getPhotoFileName());
    /**
     * Becomes true only after an upload reports errorCode 0; from then on the save button sends
     * result instead of head.
     */
    private boolean flag = false;
    private static final String BOUNDARY = "--my_boundary--";
    /**
     * Path returned by the upload server for the new avatar.
     */
    private String result;
    private String uName;//需要替换的用户名
    /**
     * The pic value from the user-info response; it is sent back unchanged when no new avatar was
     * uploaded.
     */
    private String head;
    private String phone;
    /**
     * Copied from the local user table and written back into that row after a successful save.
     */
    private String psd;

    private UserHelper helper;
    private SQLiteDatabase read;
    private SQLiteDatabase write;


    /**
     * The quoted PNG is a literal in the pattern, so names look like PNG_yyyyMMdd_HHmmss.png with
     * the current time filled in; two calls within the same second give the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_info);
        init();
        uName = getIntent().getStringExtra("name");
        Log.i("ReplaceInfoActivity", "uName==\t\t" + uName);
        // getPwd reads through the read handle opened in init, so init must run before this line.
        psd = getPwd();
        setInfo(PortUtils.GET_USER_INFO, uName);
    }

    private void init() {
        replace = (TextView) findViewById(R.id.btn_Replace);
        userHead = (CircleImageView) findViewById(R.id.userHead);
        userName = (EditText) findViewById(R.id.editName);
        // Opens the database named user at version 1; the write and read handles stay open for the
        // activity's lifetime.
        helper = new UserHelper(this, "user", null, 1);
        write = helper.getWritableDatabase();
        read = helper.getReadableDatabase();
        replace.setOnClickListener(this);
        userHead.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        flag = false;
        // Swaps the button background on press and release; returning false leaves the event
        // unconsumed, so the click listener still fires.
        replace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        replace.setBackground(getResources().getDrawable((R.drawable.btn_login_pressed)));
                        break;
                    case MotionEvent.ACTION_UP:
                        replace.setBackground(getResources().getDrawable((R.drawable.btn_login)));
                        break;

                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.userHead:
                AlertDialog.Builder builder = AndroidUtil.getListDialogBuilder(this, items, title, dialogListener);
                builder.show();
                break;
            case R.id.btn_Replace://重新更改资料
                // Chooses the picture sent with the new name: the freshly uploaded path if an
                // upload succeeded, otherwise the one loaded at startup.
                if (flag) {
                    ReplaceInfo(PortUtils.RE_USER_INFO, userName.getText().toString().trim(), uName, result);
                } else {
                    ReplaceInfo(PortUtils.RE_USER_INFO, userName.getText().toString().trim(), uName, head);
                }
                break;
        }
    }

    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int witch) {
            // The index matches the position in items: 0 is the first entry (camera), 1 the second
            // (gallery); any other index does nothing.
            switch (witch) {
                case 0:
                    startCamera(dialog);
                    break;
                case 1:
                    startPick(dialog);
                    break;
            }
        }
    };

    //调用相机拍照
    protected void startCamera(DialogInterface dialog) {
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra("camerasensortype", 2);//调用前置摄像头
        intent.putExtra("autofocus", true);//自动对焦
        intent.putExtra("fullScreen", false);//非全屏
        intent.putExtra("showActionIcons", false);//不显示图标
        //指定调用相机拍照存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // The capture was told to write into tempFile, which is where onActivityResult later reads
        // it.
        startActivityForResult(intent, PHOTO_CARMERA);
    }

    //调用系统相册查找图片
    protected void startPick(DialogInterface dialog) {
        dialog.dismiss();
        //从相册中选择图片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_CARMERA://拍照
                // The photo is read from tempFile rather than from data, and only when the camera
                // reports RESULT_OK.
                if (resultCode == RESULT_OK)
                    startPhotoZoom(Uri.fromFile(tempFile), 300);
                break;
            case PHOTO_PICK://相册
                // The gallery result carries the picked image URI in data; when data is null,
                // cropping is skipped.
                if (data != null)
                    startPhotoZoom(data.getData(), 300);
                break;
            case PHOTO_CUT://裁剪完成
                if (data != null)
                    setPicToView(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //截取图片，设置图片规格
    private void startPhotoZoom(Uri uri, int size) {
        // Asks for a square 1:1 crop scaled to size by size; both callers pass 300, giving a
        // 300x300 result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //对图片进行裁剪
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //用来设置裁切后生成的图片的大小
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);

        //参数return-data为true,将不会存储,只是返回一个缩略图
        intent.putExtra("return-data", true);
        // Because return-data is true, the cropped bitmap comes back in the result extras under
        // data, which setPicToView reads.
        startActivityForResult(intent, PHOTO_CUT);
    }

    //处理相片，设置头像
    private void setPicToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The rounded copy is only displayed. The square bitmap is what gets saved and
            // uploaded, and it is saved first because the upload sends the contents of tempFile.
            Bitmap bitmap = extras.getParcelable("data");
            Bitmap roundBitmap = MakeRoundCorner.makeRoundCorner(bitmap);
            saveCropPic(bitmap);
            UpImg(PortUtils.UPLOAD_IMG, tempFile, "media", roundBitmap);
        }
    }

    //uploadUrl,文件，上传的key,
    private void UpImg(String url, File file, String fileKey, final Bitmap bitmap) {
        RequestParams params = new RequestParams(url);
        String appKey="YOUR_APP_KEY";
        String type="image";
        String path="uploadimg";
        long timestamp=System.currentTimeMillis();
        // The signature is the MD5 of app key, timestamp, type and path joined in that order; the
        // same timestamp is sent alongside it.
        String sign=MD5.md5(appKey+timestamp+type+path);
        params.addBodyParameter("type", type);
        params.addBodyParameter("path", path);
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("sign", sign);

        params.addBodyParameter(fileKey, file);
        params.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        x.http().post(params, new Callback.CommonCallback<String>() {
            String s = "";

            @Override
            public void onSuccess(String result) {
                s = result;
                Log.i("UploadUtil", s);
                try {
                    JSONObject jo = new JSONObject(result);
                    String code = jo.getString("errorCode");
                    // Only errorCode "0" counts as success. Any other code leaves the old avatar
                    // and flag unchanged, and a missing key throws a JSONException that is only
                    // logged.
                    if (code.equals("0")) {
                        userHead.setImageBitmap(bitmap);
                        userHead.setClickable(true);
                        ReplaceInfoActivity.this.result = jo.getString("result");
                        flag = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                s = throwable.getMessage();
                Log.i("UploadUtil", s);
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
     * Expects a JSON array whose first element holds a mytest array; the first object of that
     * array supplies UserName, phone and pic.
     */
    private void setInfo(String url, String uName) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname", uName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jArray = new JSONArray(result);
                    JSONObject info = jArray.getJSONObject(0).getJSONArray("mytest").getJSONObject(0);
                    info.getString("id");
                    String uname = info.getString("UserName");
                    phone = info.getString("phone");
                    head = info.getString("pic");
                    userName.setText(uname);
                    // A pic value containing http is used as a full URL; any other value is
                    // treated as relative and prefixed with BASE_IMG, so a value like a/b.png
                    // becomes BASE_IMG + "a/b.png".
                    if (containsAny(head, "http") || containsAny(head, "https")) {
                        x.image().bind(userHead, head, AppConstant.options);
                    } else {
                        x.image().bind(userHead, PortUtils.BASE_IMG + head, AppConstant.options);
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
     * Encodes the bitmap as PNG and overwrites tempFile with the bytes; any failure is only
     * printed, so the upload then sends whatever the file already holds.
     */
    private void saveCropPic(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The uName argument is sent under the phone key, and head is whichever picture path onClick
     * chose.
     */
    private void ReplaceInfo(String url, final String newName, final String uName, String head) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("newuname", newName);
        params.addBodyParameter("phone", uName);
        params.addBodyParameter("pic", head);
        Log.i("ReplaceInfo", "参数---" + newName + "\t" + uName + "\t" + head);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("UploadUtil", "返回Json----" + result.toString().trim());
                try {
                    JSONObject jo = new JSONObject(result);
                    String code = jo.getString("code").trim();
                    // The code string is parsed as an integer, and any value above 0 counts as
                    // success.
                    int cod = Integer.valueOf(code);
                    if (cod > 0) {
                        // Uses _id 1, so the table keeps a single row; it stores the uName
                        // argument rather than newName, together with the saved psd and isshow set
                        // to true.
                        write.execSQL("replace into user(_id,name,psd,isshow) values(?,?,?,?)", new Object[]{1, uName, psd, "true"});
                        write.close();
                        ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "修改成功！");
                        finish();
                    } else {
                        ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "修改失败！");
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
     * A plain substring test on text; a null text throws.
     */
    public boolean containsAny(String text, String searchChars) {
        return text.contains(searchChars);
    }

    /**
     * Walks every row and keeps the last psd it sees; an empty table returns an empty string.
     */
    private String getPwd() {
        Cursor c = read.rawQuery("select psd from user", null);
        String psd = "";
        while (c.moveToNext()) {
            psd = c.getString(c.getColumnIndex("psd"));
        }
        if (c != null) {
            c.close();
        }
        return psd;
    }
}
