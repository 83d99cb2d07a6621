/*
 * Shows a splash screen with a downloaded advert image and then opens MainActivity, either when
 * the enter button is pressed or three seconds after creation, whichever comes first. Before that,
 * onCreate calls PortUtils.setPort, writes "true" into IsMustLogin.txt when that file is missing
 * or empty, and stores "login" in ACache. setImage fetches a JSON description of the advert with
 * xUtils and binds its picture to the image view. A tap on the image can open WebViewActivity with
 * the advert's URL. The button, the timer thread and onDestroy share the AtomicBoolean flag.
 */
package com.fentato.xncity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.SDUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.concurrent.atomic.AtomicBoolean;

public class WelComeActivity extends BaseActivity {
    private ImageView wel_img;
    private TextView btn_enter;
    private ACache aCache;
    /**
     * Cleared by whichever path opens MainActivity first, so the button and the timer do not both
     * start it, and when the screen is destroyed (back), so the timer then opens nothing.
     */
    private final AtomicBoolean flag = new AtomicBoolean(true);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come);
        // Runs before any PortUtils value below is read.
        PortUtils.setPort();
        setIsLogin();
        aCache = ACache.get(this);
        aCache.put("login","123");
        wel_img = (ImageView) findViewById(R.id.loading_img);
        btn_enter = (TextView) findViewById(R.id.btn_enter);
        setImage(PortUtils.BANLE_PIC);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAndSet reads and clears the flag in one step, so if the timer has already
                // opened MainActivity this press does nothing.
                if (!flag.getAndSet(false)) {
                    return;
                }
                Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btn_enter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps between the pressed and normal backgrounds; returning false leaves the
                // event unconsumed, so the click listener still fires.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_enter.setBackground(getResources().getDrawable(R.drawable.round_enter_text_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_enter.setBackground(getResources().getDrawable(R.drawable.round_enter_text));
                        break;
                }
                return false;
            }
        });
        // Opens MainActivity automatically after 3 seconds unless the enter button was pressed
        // or the screen was left first.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.i("WELCOME",String.valueOf(flag));
                try {
                    sleep(3000);
                    if (flag.getAndSet(false)) {
                        Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag.set(false);
    }

    private void setIsLogin() {
        // A null or empty file gets "true"; any existing non-empty content is left as it is.
        if (SDUtil.getDataFromSD(getString(R.string.app_name), "IsMustLogin.txt") == null ||
                SDUtil.getDataFromSD(getString(R.string.app_name), "IsMustLogin.txt").equals("")) {
            SDUtil.saveDataIntoSD("true".getBytes(),getString(R.string.app_name), "IsMustLogin.txt");
        }
    }
    private void setImage(String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("adname", "loadingAPP");
        params.addBodyParameter("top", "0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("开机动画---",result);
                    // Expects an array whose first object holds a "mytest" array; the first advert
                    // there supplies "pic" and "Url". Any other shape throws JSONException, which
                    // is only printed, so no picture is bound and no tap action is set.
                    JSONArray array = new JSONArray(result);
                    JSONObject object = array.getJSONObject(0);
                    JSONArray array1 = object.getJSONArray("mytest");
                    JSONObject adItem = array1.getJSONObject(0);
                    final String adpic = adItem.getString("pic");
                    final String Url = adItem.getString("Url");
                    // RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888; FIT_XY
                    // stretches both the placeholder and the picture to fill the view.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setUseMemCache(true)
                            .setConfig(Bitmap.Config.RGB_565)
                            .setIgnoreGif(false)
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    // A pic containing "http" anywhere is used as is; otherwise it is treated as
                    // relative, so "ad.jpg" becomes PortUtils.BASE_IMG + "ad.jpg".
                    if (adpic.contains("http")) {
                        x.image().bind(wel_img, adpic, imageOptions);
                    } else {
                        x.image().bind(wel_img, PortUtils.BASE_IMG + adpic, imageOptions);
                    }
                    wel_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps open WebViewActivity only when AndroidUtil.containsAny accepts
                            // Url against "http"; otherwise the tap does nothing.
                            if (AndroidUtil.containsAny(Url, "http")) {
                                Intent intent = new Intent(WelComeActivity.this, WebViewActivity.class);
                                intent.putExtra("url", Url);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request failures and cancellation are ignored, so the view keeps whatever it showed
            // before.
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
}
