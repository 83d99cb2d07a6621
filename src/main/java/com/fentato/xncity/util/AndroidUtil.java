package com.fentato.xncity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Small helpers used across the screens.
 */
public class AndroidUtil {

    /** True when search occurs in str; null text contains nothing. */
    public static boolean containsAny(String str, String search) {
        return str != null && str.contains(search);
    }

    /** A dialog builder listing the items under the title. */
    public static AlertDialog.Builder getListDialogBuilder(Context context, String[] items, String title,
                                                           DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
    }

    /** Shares the page through the system's share chooser: the title as subject, the text and the url. */
    public static void showShare(Context context, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
