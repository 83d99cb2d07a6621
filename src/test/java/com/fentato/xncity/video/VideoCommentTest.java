/*
 * Tests the comment popup, a PopVideoWindow, opened from the live player's info fragment and from
 * the on-demand player's comment tab. Each test opens a player screen, taps its comment field,
 * types into the popup and clicks its send button. It then reads the test server's comment lists,
 * under the server's lock, to see what was posted. Signed out, sending opens LoginActivity and
 * posts nothing. Signed in through signIn, blank text is refused with a toast, and trimmed text is
 * stored under the video's key.
 */
package com.fentato.xncity.video;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.DemandPlayActivity;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.VideoPlayActivity;
import com.fentato.xncity.myview.PopVideoWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment popup (PopVideoWindow) opened from VideoInfoFragment and HuDongPingLunFragment. */
public class VideoCommentTest extends AppTestBase {

    static List<Map<String, String>> comments(String key) {
        synchronized (server) {
            List<Map<String, String>> l = server.comments.get(key);
            // Keys look like video:2; a video with no comments gives an empty list, so callers can
            // use size and isEmpty without a null check.
            return l == null ? Collections.<Map<String, String>>emptyList() : l;
        }
    }

    /** Taps the screen's comment field and gives the popup it opened. */
    static PopupWindow openPopup(Activity a) {
        a.findViewById(R.id.edt_pinglun).performClick();
        // The popup is taken as the latest one the application has seen, and it must be a
        // PopVideoWindow that is showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof PopVideoWindow);
        assertTrue(pop.isShowing());
        return pop;
    }

    static void send(PopupWindow pop, String text) {
        ((EditText) pop.getContentView().findViewById(R.id.edit_ping)).setText(text);
        // The text is set into edit_ping before btn_fabiao is clicked, so the send reads it.
        pop.getContentView().findViewById(R.id.btn_fabiao).performClick();
    }

    static VideoPlayActivity live2() {
        VideoPlayActivity a = start(VideoPlayActivity.class, LiveTest.live("2", "1"));
        settle(0);
        return a;
    }

    @Test
    public void signedOutPopupOpensLoginAndItsDismissBringsTheBarBack() {
        VideoPlayActivity a = live2();
        final View bar = a.findViewById(R.id.edt_ping);
        PopupWindow pop = openPopup(a);
        // While the popup shows, the screen's own comment bar is hidden, and dismissing the popup
        // must bring it back.
        assertEquals(View.GONE, bar.getVisibility());
        while (nextStarted() != null) ;
        send(pop, "好节目");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Nothing reaches the server for live 2 while signed out.
        assertTrue(comments("video:2").isEmpty());

        pop.dismiss();
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
    }

    @Test
    public void popupPostsTheSignedInUsersCommentAndRefusesEmptyText() {
        signIn("13800000000", "123456");
        VideoPlayActivity a = live2();
        // none_list showing means live 2's comments loaded with none, so the later count of
        // exactly one is the new post.
        assertTrue(waitFor(() -> a.findViewById(R.id.none_list).getVisibility() == View.VISIBLE));
        PopupWindow pop = openPopup(a);
        send(pop, "  ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The spaces around the text are dropped before posting, and uid 1001 is the signed-in
        // user as the server records it.
        send(pop, " 好节目 ");
        assertTrue(waitFor(() -> comments("video:2").size() == 1));
        assertEquals("1001", comments("video:2").get(0).get("uid"));
        assertEquals("好节目", comments("video:2").get(0).get("content"));
        assertTrue(waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        // After a successful post the popup's field is emptied.
        assertEquals("", ((EditText) pop.getContentView().findViewById(R.id.edit_ping)).getText().toString());

        // the channel's info now lists it
        VideoPlayActivity again = live2();
        final ListView list = (ListView) again.findViewById(R.id.hudong_listView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals("[测试用户, 好节目]", DemandTest.items(list).subList(0, 2).toString());
        assertEquals(View.GONE, again.findViewById(R.id.none_list).getVisibility());
    }

    @Test
    public void huDongRefusesEmptyTextAndPostsThroughThePopup() {
        signIn("13800000000", "123456");
        DemandPlayActivity a = DemandTest.playFirstOfNews();
        a.findViewById(R.id.hudong).performClick();
        settle(0);
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        final View bar = a.findViewById(R.id.edit);
        PopupWindow pop = openPopup(a);
        assertEquals(View.GONE, bar.getVisibility());
        send(pop, "画面清楚");
        // Video 101 already has one comment on the server, so the new one is the second, at index
        // 1.
        assertTrue(waitFor(() -> comments("video:101").size() == 2));
        assertEquals("画面清楚", comments("video:101").get(1).get("content"));
        pop.dismiss();
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
    }
}
