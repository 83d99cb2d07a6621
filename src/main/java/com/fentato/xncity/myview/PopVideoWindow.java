package com.fentato.xncity.myview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.ACache;

/**
 * 视频评论弹窗: the comment popup of PopShuoShuoPingLunWindow (posts the cached videoID's comment
 * to PINGLUN_VIDEO) for the signed-in user. On dismiss it sends the "gone" broadcast with
 * dismiss="dismiss", on which the video screens bring their comment bar back.
 */
public class PopVideoWindow extends PopShuoShuoPingLunWindow {

    public PopVideoWindow(ACache aCache, final Context context, int width, int height) {
        super(aCache, context, getUserName(context), width, height);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("gone");
                intent.putExtra("dismiss", "dismiss");
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * 获取用户名, null when no one is signed in.
     */
    private static String getUserName(Context context) {
        SQLiteDatabase read = new UserHelper(context, "user", null, 1).getReadableDatabase();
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
