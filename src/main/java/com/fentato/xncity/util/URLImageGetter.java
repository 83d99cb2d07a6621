package com.fentato.xncity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Loads the images of an HTML text into its HtmlTextView: each image starts as an empty drawable
 * and, once loaded, is drawn at its size (scaled down to the view's width) and the text is set
 * again so the lines make room for it.
 */
public class URLImageGetter implements Html.ImageGetter {

    /** Its own options: xUtils sizes the shared ImageOptions.DEFAULT from the first view that used it. */
    private static final ImageOptions OPTIONS = new ImageOptions.Builder().build();

    private final Context context;
    private final HtmlTextView textView;

    public URLImageGetter(Context context, HtmlTextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable(context);
        String url = AndroidUtil.containsAny(source, "http") ? source : PortUtils.BASE_IMG + source;
        x.image().loadDrawable(url, OPTIONS, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                int width = result.getIntrinsicWidth();
                int height = result.getIntrinsicHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                result.setBounds(0, 0, width, height);
                urlDrawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = result;
                textView.setText(textView.getText());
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
        return urlDrawable;
    }

    /** The drawable an image span holds: draws the loaded image once there is one. */
    private static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        URLDrawable(Context context) {
            super(context.getResources(), (android.graphics.Bitmap) null);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
