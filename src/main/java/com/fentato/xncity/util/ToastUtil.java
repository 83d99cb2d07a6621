/*
 * Shows short centred toasts, optionally with an image, and fetches a list of posts into the
 * shared static list. ToastWithImage builds the toast from the application context and places any
 * image before the text. setList sends a request through xUtils and returns at once. Only when the
 * reply arrives does onSuccess parse it and swap in a fresh list, so code reading list earlier
 * still sees the previous contents.
 */
package com.fentato.xncity.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentato.xncity.bean.ShuoShuoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ToastUtil {
    /**
     * 显示带有图像的吐丝信息
     *
     * @param context 上下文
     * @param imgID 显示图像ID
     * @param message 吐丝信息文本
     */
    public static void ToastWithImage(Context context, int imgID,
                                      String message) {

        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Zero means no image, which is how the share popup gets a text-only toast.
        if (imgID != 0) {
            LinearLayout toastView = (LinearLayout) toast.getView();
            ImageView imageCodeProject = new ImageView(context.getApplicationContext());
            imageCodeProject.setImageResource(imgID);
            // Index 0 puts the image ahead of the message text inside the toast's own layout,
            // which the cast above expects to be a LinearLayout.
            toastView.addView(imageCodeProject, 0);
        }

        toast.show();
    }

    /** The entries parsed from the last setList reply. */
    public static List<ShuoShuoBean.MytestBean> list = new ArrayList<ShuoShuoBean.MytestBean>();

    /**
     * Posts type "0" and an empty uname to url, then parses the reply on the callback into list.
     */
    public static void setList(String url){
        RequestParams parm = new RequestParams(url);
        parm.addBodyParameter("type","0");
        parm.addBodyParameter("uname","");
        x.http().post(parm, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    ShuoShuoBean.MytestBean detailsbean;
                    // A new list replaces the old one rather than clearing it, so a reference
                    // taken earlier keeps the old entries. The swap happens before parsing, so a
                    // bad reply leaves list empty or partly filled.
                    list = new ArrayList<ShuoShuoBean.MytestBean>();
                    JSONArray array = new JSONArray(result);
                    // The reply must be a JSON array whose first object holds a mytest array; for
                    // example [{"mytest":[{...},{...}]}] yields two beans.
                    JSONArray mytest = array.getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < mytest.length(); i++) {// 取出每一条数据
                        List<String> img = new ArrayList<>();
                        JSONObject father = mytest.getJSONObject(i);
                        detailsbean = new ShuoShuoBean.MytestBean();
                        String add = "";
                        // getString throws when a key is missing, which ends the whole loop; a
                        // field that is present but empty just leaves that bean property unset.
                        if (!father.getString("headimg").equals("")) {
                            detailsbean.setHeadimg(father.getString("headimg"));
                        }
                        if (!father.getString("username").equals("")) {
                            detailsbean.setUsername(father.getString("username"));
                        }
                        if (!father.getString("addTime").equals("")) {
                            detailsbean.setAddTime(father.getString("addTime"));
                        }
                        if (!father.getString("likes").equals("")) {
                            detailsbean.setLikes(father.getString("likes"));
                        }
                        if (!father.getString("examine").equals("")) {
                            detailsbean.setExamine(father.getString("examine"));
                        }
                        if (!father.getString("filepath").equals("")) {
                            // filepath is kept only in a local and serves below as the image
                            // source.
                            add = father.getString("filepath");
                        }
                        if (!father.getString("uid").equals("")) {
                            detailsbean.setUid(father.getString("uid"));
                        }
                        if (!father.getString("itid").equals("")) {
                            detailsbean.setItid(father.getString("itid"));
                        }
                        if (!father.getString("id").equals("")) {
                            detailsbean.setId(father.getString("id"));
                        }
                        if (!father.getString("content").equals("")) {
                            detailsbean.setContent(father.getString("content"));
                        }
                        if (!father.getString("typename").equals("")) {
                            detailsbean.setTypename(father.getString("typename"));
                        }
                        if (!father.getString("filetype").equals("")) {
                            detailsbean.setFiletype(father.getString("filetype"));
                        }
                        // Only filetype 1 turns the comma-separated filepath into images:
                        // "a.jpg,b.jpg" gives two entries, while an empty filepath gives one empty
                        // string because splitting "" returns [""].
                        if (father.getString("filetype").equals("1")) {// 遍历图片
                                String[] str = add.split(",");
                                for (int j = 0; j < str.length; j++) {
                                    img.add(str[j]);
                                }
                        }
                        // Every other filetype gets an empty list, never null.
                        detailsbean.setList(img);
                        list.add(detailsbean);
                    }
                } catch (Exception e) {
                    // Beans added before the failure stay in list.
                    e.printStackTrace();
                }
            }

            // A failed request leaves list as the last successful reply made it.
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
}
