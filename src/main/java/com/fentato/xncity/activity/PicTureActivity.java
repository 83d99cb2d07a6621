/*
 * Lets the signed-in user write a post. onCreate builds the views, reads the user name from the
 * local user table and asks the server for categories to fill the spinner. Each gallery pick is
 * copied into the cache dir and uploaded at once, and the server path of each successful upload is
 * appended to picList, which the grid adapter shares and shows. Publishing sends the user name,
 * the chosen category id, the text and the joined paths; on code "1" it broadcasts and closes. The
 * field type only holds a value after the spinner reports a selection.
 */
package com.fentato.xncity.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.fentato.xncity.R;
import com.fentato.xncity.adapter.ShowShuoShuoGridAdapter;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发布说说: the signed-in user picks a category, writes the text and adds pictures from the
 * gallery, each uploaded as it is picked; publishing sends the post and tells ShuoShuoActivity
 * with the "PicActivity" broadcast.
 */
public class PicTureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code tying the gallery pick started in onClick to its result in onActivityResult.
     */
    private static final int PHOTO_PICK = 2;
    /**
     * Boundary named in the Content-Type header of the upload request.
     */
    private static final String BOUNDARY = "--my_boundary--";

    private Spinner spinner;
    private EditText editText;
    private GridView gridView;

    /**
     * Opened in init and queried once by getUserName; uName is null when the user table has no
     * row.
     */
    private UserHelper helper;
    private SQLiteDatabase read;
    private String uName;

    //说说分类
    private List<FastNewsBean.MytestBean> typeList;
    //选中的分类id
    private String type;
    //已上传的图片路径
    private List<String> picList;
    /**
     * Built over picList itself, so appending a path and calling notifyDataSetChanged shows the
     * new picture.
     */
    private ShowShuoShuoGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_ture);
        // init must run first: it creates typeList, which getType's callback fills.
        init();
        getType(PortUtils.GET_TYPE);
    }

    private void init() {
        spinner = (Spinner) findViewById(R.id.spinner_type);
        editText = (EditText) findViewById(R.id.edit_content);
        gridView = (GridView) findViewById(R.id.grid_pic);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_fabu).setOnClickListener(this);
        findViewById(R.id.btn_add_pic).setOnClickListener(this);
        // Database file "user", version 1; the table is created by UserHelper.onCreate on first
        // open.
        helper = new UserHelper(this, "user", null, 1);
        read = helper.getReadableDatabase();
        // Read once here, so a sign-in made after this screen opens is not seen.
        uName = getUserName();
        typeList = new ArrayList<>();
        picList = new ArrayList<>();
        gridAdapter = new ShowShuoShuoGridAdapter(this, picList);
        gridView.setAdapter(gridAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match typeList indexes because getType adds each category to
                // typeList and its name to the spinner's list in the same order.
                type = typeList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_add_pic:
                //从相册中选择图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_PICK);
                break;
            case R.id.btn_fabu:
                // Blank or whitespace-only text is refused, and the trimmed text is what gets
                // sent, so pictures alone cannot be published.
                if (editText.getText().toString().trim().equals("")) {
                    ToastUtil.ToastWithImage(this, 0, "内容不能为空");
                } else {
                    commitShuo(PortUtils.COMMIT_SHUO, uName, type, editText.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * 获取说说分类 for the spinner: id, name (URL-encoded).
     */
    private void getType(String url) {
        x.http().post(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<String> names = new ArrayList<>();
                try {
                    // Expects [{"mytest":[{"id":..,"name":..}, ...]}]. A parse error stops the
                    // loop, and the spinner still gets the names read before it, which keeps them
                    // aligned with typeList.
                    JSONArray my = new JSONArray(result).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < my.length(); i++) {
                        JSONObject obCode = my.getJSONObject(i);
                        FastNewsBean.MytestBean bean = new FastNewsBean.MytestBean();
                        bean.setId(obCode.getString("id"));
                        // name goes through JsonUtils.getStringFromCode while id is taken as is.
                        bean.setTitle(JsonUtils.getStringFromCode(obCode, "name"));
                        typeList.add(bean);
                        names.add(bean.getTitle());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PicTureActivity.this, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery request is handled, and only when it returned an Intent; each pick
        // starts one upload.
        if (requestCode == PHOTO_PICK && data != null) {
            UpImg(PortUtils.UPLOAD_IMG, copyToCache(data.getData()), "media");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the picked picture into a file in the cache dir, for the upload.
     */
    private File copyToCache(Uri uri) {
        // Each copy gets a new time-based name, so picks do not overwrite one another unless made
        // in the same millisecond.
        File file = new File(getCacheDir(), getPhotoFileName());
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = getContentResolver().openInputStream(uri);
            fos = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened; the file is returned even if the copy
            // stopped part way, possibly empty.
            try {
                if (in != null)
                    in.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'PNG' is literal text, so a name is PNG_, the date, an underscore, the time
        // to the millisecond, then the .png suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmssSSS");
        return dateFormat.format(date) + ".png";
    }

    //uploadUrl,文件，上传的key; the stored path joins the grid
    private void UpImg(String url, File file, String fileKey) {
        RequestParams params = new RequestParams(url);
        String appKey = "YOUR_APP_KEY";
        String type = "image";
        String path = "uploadimg";
        long timestamp = System.currentTimeMillis();
        // The sign is the MD5 of appKey, timestamp, type and path joined in that order; the same
        // timestamp, type and path go in the body so the server can recompute it.
        String sign = MD5.md5(appKey + timestamp + type + path);
        params.addBodyParameter("type", type);
        params.addBodyParameter("path", path);
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("sign", sign);

        // The file goes as a multipart part under fileKey, which onActivityResult passes as
        // "media".
        params.addBodyParameter(fileKey, file);
        params.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("UploadUtil", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // errorCode "0" means success and result holds the stored path; any other code
                    // leaves picList and the grid as they were.
                    if (jo.getString("errorCode").equals("0")) {
                        picList.add(jo.getString("result"));
                        gridAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i("UploadUtil", "" + throwable.getMessage());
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
     * 提交说说: filepath is the comma-separated uploaded paths, filetype "1" with pictures and
     * "0" without.
     */
    private void commitShuo(String url, String uName, String type, String content) {
        // Joins the uploaded paths with commas and no trailing comma: ["a.png", "b.png"] gives
        // "a.png,b.png", and an empty list gives "".
        StringBuilder filepath = new StringBuilder();
        for (int i = 0; i < picList.size(); i++) {
            if (i > 0) {
                filepath.append(",");
            }
            filepath.append(picList.get(i));
        }
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname", uName);
        params.addBodyParameter("type", type);
        params.addBodyParameter("content", content);
        params.addBodyParameter("filepath", filepath.toString());
        // With no pictures filetype is "0"; with one or more it is "1".
        params.addBodyParameter("filetype", picList.size() != 0 ? "1" : "0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "发布说说\t\t" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Only code "1" counts as published; any other code shows the failure toast.
                    if (jo.getString("code").equals("1")) {
                        // Sent before finish(); a receiver has to register for the action
                        // "PicActivity" to see the extra pic=end.
                        Intent intent = new Intent("PicActivity");
                        intent.putExtra("pic", "end");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtil.ToastWithImage(PicTureActivity.this, 0, "发布失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks "code" is reported the same way as a
                    // refused post.
                    ToastUtil.ToastWithImage(PicTureActivity.this, 0, "发布失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.ToastWithImage(PicTureActivity.this, 0, "发布失败");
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
     * 获取用户名, null when no one is signed in.
     */
    private String getUserName() {
        // Reads every row and keeps the last name; with no rows userName stays null.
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
}
