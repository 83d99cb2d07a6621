/*
 * Covers writing a comment on an article through the popup that the comment button opens, for a
 * signed-in and a signed-out reader. The signed-in test takes the popup from Robolectric's
 * latest-popup shadow, types into its field and watches the server's comment list for the article
 * grow; the signed-out test expects the login screen instead. Both go through ArticleTest.open, so
 * the article is loaded before any click.
 */
package com.fentato.xncity.news;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.ShowNewsContentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PopMenuWindow, opened by the article's comment button. */
public class CommentTest extends AppTestBase {

    @Test
    public void signedInUserCommentsOnTheArticle() {
        signIn("13800000000", "123456");
        final ShowNewsContentActivity a = ArticleTest.open("202");
        // The list is held and its size read again after each send, so posts are seen by the
        // server's own list growing.
        final List<Map<String, String>> comments = server.on("news:202");
        int before = comments.size();

        a.findViewById(R.id.btn_ping).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // While the popup shows, the comment bar is hidden and the kongbai view shown in its
        // place; dismissing reverses both.
        assertEquals(View.GONE, a.findViewById(R.id.pinglun).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.kongbai).getVisibility());

        View send = pop.getContentView().findViewById(R.id.btn_fabiao);
        EditText edit = pop.getContentView().findViewById(R.id.edit_ping);
        // Text of spaces only counts as empty: a toast and no post.
        edit.setText("   ");
        send.performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server, so a wrongly sent empty comment would
        // show in the count.
        settle(200);
        assertEquals(before, comments.size());

        edit.setText("出门前看看路况");
        send.performClick();
        assertTrue(waitFor(() -> "评论成功,审核后即可显示".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before + 1, comments.size());
        // The new comment is appended at the end, with the signed-in account's uid.
        Map<String, String> row = comments.get(before);
        assertEquals("1001", row.get("uid"));
        assertEquals("出门前看看路况", row.get("content"));
        // A successful send clears the field.
        assertEquals("", edit.getText().toString());

        pop.dismiss();
        assertTrue("comment bar back", waitFor(() -> a.findViewById(R.id.pinglun).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.kongbai).getVisibility());
    }

    @Test
    public void signedOutCommentButtonOpensLogin() {
        ShowNewsContentActivity a = ArticleTest.open("202");
        a.findViewById(R.id.btn_ping).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No popup opened, so the comment bar stays visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pinglun).getVisibility());
    }
}
