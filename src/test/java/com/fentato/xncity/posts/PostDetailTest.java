/*
 * Robolectric tests of the post detail screen and the user's own post list. Each detail test opens
 * ShuoShuoInfoActivity with the intent a tap in the 全部 list sends. It checks the post text, the
 * comment list with its counter, and the empty-state view. It checks that sending a comment clears
 * the box and stores it on the server under "post:<id>", and that a signed-out send opens login.
 * MyShuoShuoActivity is covered with posts, with none, and with a failing request.
 */
package com.fentato.xncity.posts;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.MyShuoShuoActivity;
import com.fentato.xncity.activity.ShuoShuoInfoActivity;
import com.fentato.xncity.util.PortUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostDetailTest extends PostsTestBase {

    private static String shown(ListView comments, int i) {
        // Each comment row is built fresh through the adapter and its texts are joined with "|",
        // so a substring check can find the comment.
        return String.join("|", texts(comments.getAdapter().getView(i, null, comments)));
    }

    @Test
    public void showsPostAndComments() {
        ShuoShuoInfoActivity info = start(ShuoShuoInfoActivity.class, openPost("301"));
        List<String> shown = texts(info.findViewById(android.R.id.content));
        // The collected texts are the failure message, so a mismatch shows what was on screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("测试用户", "随手拍", "今天的晚霞真美", "2024-05-02 08:30:00")));
        ListView comments = info.findViewById(R.id.commentInfoList);
        assertTrue(waitFor(() -> comments.getAdapter() != null));
        assertEquals(1, comments.getAdapter().getCount());
        assertTrue(shown(comments, 0).contains("拍得不错"));
        // The counter puts tabs around the number, here one comment.
        assertEquals("评论列表:(\t1\t)", ((TextView) info.findViewById(R.id.commitsCounts)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.noCommits).getVisibility());
    }

    @Test
    public void commentOnPostWithoutComments() {
        signIn("13800000000", "123456");
        ShuoShuoInfoActivity info = start(ShuoShuoInfoActivity.class, openPost("302"));
        View none = info.findViewById(R.id.noCommits);
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        EditText edit = info.findViewById(R.id.editCommit);

        // Whitespace alone counts as empty and gets the same toast as no text.
        edit.setText("  ");
        info.findViewById(R.id.btnSendCommit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        settle(0); // ButterKnife takes the next click once the looper has run

        edit.setText("去公园吧");
        info.findViewById(R.id.btnSendCommit).performClick();
        ListView comments = info.findViewById(R.id.commentInfoList);
        assertTrue(waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1));
        assertTrue(shown(comments, 0).contains("去公园吧"));
        assertEquals(View.GONE, none.getVisibility());
        // A successful send clears the input box.
        assertEquals("", edit.getText().toString());
        // The server keys comments by "post:" plus the post id.
        List<Map<String, String>> stored = server.comments.get("post:302");
        assertEquals(1, stored.size());
        assertEquals("去公园吧", stored.get(0).get("content"));
    }

    @Test
    public void commentSignedOutOpensLogin() {
        ShuoShuoInfoActivity info = start(ShuoShuoInfoActivity.class, openPost("301"));
        ((EditText) info.findViewById(R.id.editCommit)).setText("好看");
        info.findViewById(R.id.btnSendCommit).performClick();
        // Signed out, sending opens LoginActivity instead; after settling, 301 still holds only
        // its one seeded comment.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        settle(300);
        assertEquals(1, server.comments.get("post:301").size());
    }

    @Test
    public void myPostsListsTheUsersPosts() {
        signIn("13800000000", "123456");
        MyShuoShuoActivity mine = start(MyShuoShuoActivity.class);
        ListView list = mine.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // The seeded user has two posts, and the second row shows two pictures.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(row(list, 0)).contains("周末去哪里玩？"));
        assertEquals(2, ((ViewGroup) row(list, 1).findViewById(R.id.layout_nine_grid)).getChildCount());
        // The text view is the empty-state message, hidden when posts exist.
        assertEquals(View.GONE, mine.findViewById(R.id.text).getVisibility());
    }

    @Test
    public void postOfUserWithoutHeadPictureOpensAndTakesAComment() {
        // A user without a head picture and a one-picture post check that the detail screen copes
        // with the missing head.
        addUserWithoutHead("1003", "13900000003");
        addPost("9103", "31", "1003", "新人报到", "img/post1.png");
        signIn("13900000003", "654321");
        ShuoShuoInfoActivity info = start(ShuoShuoInfoActivity.class, openPost("9103"));
        assertTrue(texts(info.findViewById(android.R.id.content)).containsAll(Arrays.asList("新用户1003", "新人报到")));
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.layout_nine_grid)).getChildCount());
        View none = info.findViewById(R.id.noCommits);
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        ((EditText) info.findViewById(R.id.editCommit)).setText("大家好");
        info.findViewById(R.id.btnSendCommit).performClick();
        ListView comments = info.findViewById(R.id.commentInfoList);
        assertTrue(waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1));
        assertTrue(shown(comments, 0).contains("大家好"));
    }

    @Test
    public void myPostsRequestFailureClosesTheDialogAndSaysSo() {
        signIn("13800000000", "123456");
        // The endpoint is pointed at a method the server does not know, so the request fails.
        PortUtils.MY_SHUOSHUO = PortUtils.BASE_PORT + "noSuchMethod";
        start(MyShuoShuoActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !loading.isShowing()));
        assertEquals("网络似乎有点问题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPostsEmpty() {
        addUserWithoutHead("1002", "13900000000");
        signIn("13900000000", "654321");
        MyShuoShuoActivity mine = start(MyShuoShuoActivity.class);
        assertTrue(waitFor(() -> mine.findViewById(R.id.text).getVisibility() == View.VISIBLE));
        // With no posts the adapter is never set and the empty message shows.
        assertTrue(((ListView) mine.findViewById(R.id.listView)).getAdapter() == null);
    }
}
