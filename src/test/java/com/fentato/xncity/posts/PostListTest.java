/*
 * Robolectric tests of the post rows in the hub's pages. They check name, text, time, category and
 * like count, the picture grid and the head picture. They check that commenters arrive
 * asynchronously and that a recycled row shows only its new post's data. They also cover
 * pull-to-refresh on an empty page and on a filled one, the detail intent a tap sends, liking once
 * per user, and a signed-out like opening login.
 */
package com.fentato.xncity.posts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.ShuoShuoActivity;
import com.fentato.xncity.bean.ShuoShuoBean;
import com.fentato.xncity.fragment.ShuoShuoFragment;
import com.chanven.lib.cptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostListTest extends PostsTestBase {

    @Test
    public void rowsShowPostsWithAndWithoutPictures() {
        ListView all = list(page(hub(), 0));
        View pics = row(all, pos(all, "301"));
        // The row's texts in order are name, content, time, category and like count "0".
        assertEquals(Arrays.asList("测试用户", "今天的晚霞真美", "2024-05-02 08:30:00", "随手拍", "0"), texts(pics));
        ViewGroup grid = pics.findViewById(R.id.layout_nine_grid);
        assertEquals(2, grid.getChildCount());
        ImageView head = pics.findViewById(R.id.shuo_user_head);
        assertTrue("head picture", pictureShown(head));
        assertTrue("pictures", pictureShown((ImageView) grid.getChildAt(0)) && pictureShown((ImageView) grid.getChildAt(1)));
        // An unliked post shows the plain like icon.
        assertEquals(R.mipmap.icon_zan, drawableRes(pics.findViewById(R.id.btnZan)));

        View plain = row(all, pos(all, "302"));
        // Only the first four texts are compared, since the rest of a row without pictures is not
        // checked here.
        assertEquals(Arrays.asList("测试用户", "周末去哪里玩？", "2024-05-02 10:00:00", "生活"), texts(plain).subList(0, 4));
        assertEquals(0, ((ViewGroup) plain.findViewById(R.id.layout_nine_grid)).getChildCount());
    }

    /** A row names its post's commenters once they arrive; a recycled row shows only its new post's names and head. */
    @Test
    public void rowsShowTheirOwnPostsCommentersAndHead() {
        addUserWithoutHead("1005", "13900000005");
        // A post with no pictures by a headless user gives a row to rebind onto.
        addPost("9105", "32", "1005", "无名帖", "");
        ListView all = list(page(hub(), 0));
        View r = row(all, pos(all, "301"));
        // The commenters section appears only after its request returns.
        assertTrue(waitFor(() -> r.findViewById(R.id.digCommentBody).getVisibility() == View.VISIBLE));
        assertEquals("测试用户\t\t共1人评论。", ((TextView) r.findViewById(R.id.pingName)).getText().toString());
        assertTrue("head picture", pictureShown(r.findViewById(R.id.shuo_user_head)));

        // Passing r as convertView rebinds the same row for 9105, whose missing head falls back to
        // the logo.
        all.getAdapter().getView(pos(all, "9105"), r, all);
        assertEquals(R.mipmap.logo, drawableRes(r.findViewById(R.id.shuo_user_head)));

        View v;
        synchronized (server) { // 301's commenters are on their way when the row turns to 302
            v = row(all, pos(all, "301"));
            all.getAdapter().getView(pos(all, "302"), v, all);
        }
        // Once unblocked, the late reply for 301 must not fill the row, which now shows 302 with
        // no commenters.
        settle(500);
        assertEquals(View.GONE, v.findViewById(R.id.digCommentBody).getVisibility());
        assertEquals("", ((TextView) v.findViewById(R.id.pingName)).getText().toString());
    }

    @Test
    public void pullToRefreshAndEmptyCategory() {
        ShuoShuoActivity hub = hub();
        // Page 3 starts without posts, so only the no-data frame shows.
        View empty = page(hub, 3).getView();
        PtrFrameLayout retry = empty.findViewById(R.id.NoDataFrameLayout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.ReFreshFrameLayout).getVisibility());
        // Type "33" puts the new post into page 3's category before its empty view is refreshed.
        addPost("9102", "33", "谁捡到一把钥匙");
        retry.autoRefresh();
        assertTrue(waitFor(() -> !retry.isRefreshing()));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ReFreshFrameLayout).getVisibility());
        assertEquals(1, list(page(hub, 3)).getAdapter().getCount());

        ShuoShuoFragment snaps = page(hub, 1);
        assertEquals(1, list(snaps).getAdapter().getCount());
        addPost("9101", "31", "雨后彩虹");
        PtrFrameLayout ptr = snaps.getView().findViewById(R.id.ReFreshFrameLayout);
        synchronized (server) { // a tap while the refresh is on its way opens the post shown
            ptr.autoRefresh();
            list(snaps).performItemClick(row(list(snaps), 0), 0, 0);
        }
        // The tap is served from the list as it stood before the refresh, with 301 at row 0.
        assertEquals("301", ((ShuoShuoBean.MytestBean) nextStarted().getSerializableExtra("bean")).getId());
        assertTrue(waitFor(() -> !ptr.isRefreshing()));
        // After the refresh, the newest post comes first.
        assertEquals(2, list(snaps).getAdapter().getCount());
        assertTrue(texts(row(list(snaps), 0)).contains("雨后彩虹"));
    }

    @Test
    public void postOpensItsDetail() {
        // The intent carries the whole post as a serializable bean, pictures included.
        ShuoShuoBean.MytestBean bean = (ShuoShuoBean.MytestBean) openPost("301").getSerializableExtra("bean");
        assertEquals("今天的晚霞真美", bean.getContent());
        assertEquals(2, bean.getList().size());
    }

    @Test
    public void likeOnceThenAlreadyLiked() {
        signIn("13800000000", "123456");
        ShuoShuoActivity hub = hub();
        // Row 0 of page 2 is post 302, the one whose likes are checked.
        ShuoShuoFragment f = page(hub, 2);
        View r = row(list(f), 0);
        r.findViewById(R.id.btnZan).performClick();
        // The server records the like under the signed-in user's id.
        assertTrue(waitFor(() -> server.likes.get("302").contains("1001")));
        assertTrue(waitFor(() -> drawableRes(r.findViewById(R.id.btnZan)) == R.mipmap.icon_zan_press));
        assertEquals(Arrays.asList("1"), texts(r.findViewById(R.id.tvZanCounts)));

        // the second tap on the same row sends nothing
        r.findViewById(R.id.btnZan).performClick();
        settle(300);
        // The second tap on the same row sends nothing, so the server still holds one like.
        assertEquals(1, server.likes.get("302").size());
        assertEquals(Arrays.asList("1"), texts(r.findViewById(R.id.tvZanCounts)));
        View back = row(list(f), 0); // the post keeps the like when its row is bound anew
        assertEquals(R.mipmap.icon_zan_press, drawableRes(back.findViewById(R.id.btnZan)));
        assertEquals(Arrays.asList("1"), texts(back.findViewById(R.id.tvZanCounts)));

        // reloaded, the post shows as liked and a tap says so
        PtrFrameLayout ptr = f.getView().findViewById(R.id.ReFreshFrameLayout);
        // The refresh reloads the posts from the server, so the liked state comes from server data
        // and not from the old row.
        ptr.autoRefresh();
        assertTrue(waitFor(() -> !ptr.isRefreshing()));
        View again = row(list(f), 0);
        assertEquals(R.mipmap.icon_zan_press, drawableRes(again.findViewById(R.id.btnZan)));
        again.findViewById(R.id.btnZan).performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        settle(300);
        // The tap after the reload adds nothing; the set still holds only the one user.
        assertEquals(Collections.singleton("1001"), server.likes.get("302"));
    }

    @Test
    public void likeSignedOutOpensLogin() {
        ListView all = list(page(hub(), 0));
        row(all, pos(all, "301")).findViewById(R.id.btnZan).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        settle(300);
        // A signed-out tap sends no like, whether or not the server has an entry for 301.
        assertTrue(server.likes.get("301") == null || server.likes.get("301").isEmpty());
    }
}
