/*
 * Shows a popup with QQ and WeChat share icons and sends a QQ share of the given link, title,
 * image and summary. The constructor inflates the share layout, sizes the window, creates one
 * Tencent client and wires the QQ icon to shareQQ. shareQQ packs the arguments into a Bundle and
 * hands it to that client, and a completed share shows a centred text toast through ToastUtil.
 */
package com.fentato.xncity.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fentato.xncity.R;

public class ShareUtil extends PopupWindow {
    private View mView;
    private Tencent mTencent;
    public ShareUtil(FragmentActivity context, int height, int weith, final String url, final String content, final String imgPth, final String title){
       super(context);

        // Inflated with no parent, so the layout's root size attributes are not applied; the
        // window size comes only from the height and weith arguments set next.
        mView = LayoutInflater.from(context).inflate(R.layout.pop_window_share, null);
        setContentView(mView);
        setHeight(height);
        setWidth(weith);
        ImageView share_to_qq = (ImageView)mView.findViewById(R.id.share_to_qq) ;
        ImageView share_to_wx = (ImageView)mView.findViewById(R.id.share_to_wx) ;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context.getApplicationContext());
        share_to_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shares the values captured when the popup was built.
                shareQQ(context, url, content, imgPth, title);
            }
        });
        share_to_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    public void shareQQ(final FragmentActivity context, String url, String content, String imgPth, String title){
        Bundle bundle = new Bundle();
        bundle.putString("audio_url",url);
          bundle.putString("title", title);
        bundle.putString("imageUrl",imgPth);
          bundle.putString("summary", content);
        bundle.putString("appName", "");
        // A Bundle keeps one value per key, so this replaces the empty appName put just above.
        bundle.putString("appName", "示例应用YOUR_QQ_APP_ID");
        mTencent.shareToQQ(context,bundle,new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // Image id 0 makes ToastWithImage show text only.
                ToastUtil.ToastWithImage(context, 0, "分享成功");
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
