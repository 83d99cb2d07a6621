package com.fentato.xncity.posts;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.ShuoShuoActivity;
import com.fentato.xncity.bean.ShuoShuoBean;
import com.fentato.xncity.fragment.ShuoShuoFragment;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The posts hub as AllFragment's 说说 entry starts it, and the lists of its pages. */
public abstract class PostsTestBase extends AppTestBase {

    static ShuoShuoActivity hub() {
        final ShuoShuoActivity hub = start(ShuoShuoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShuoShuoActivity.class));
        assertTrue("tabs", waitFor(() -> tabs(hub).getAdapter() != null && tabs(hub).getAdapter().getCount() == 4));
        return hub;
    }

    static HorizontalListView tabs(ShuoShuoActivity hub) {
        return (HorizontalListView) hub.findViewById(R.id.hor_listView);
    }

    static ViewPager pager(ShuoShuoActivity hub) {
        return (ViewPager) hub.findViewById(R.id.viewpager);
    }

    /** The fragment on page i once its posts have arrived (or its empty view shows). */
    static ShuoShuoFragment page(ShuoShuoActivity hub, int i) {
        pager(hub).setCurrentItem(i, false);
        final ShuoShuoFragment[] f = new ShuoShuoFragment[1];
        assertTrue("page " + i, waitFor(() -> {
            f[0] = (ShuoShuoFragment) ((FragmentPagerAdapter) pager(hub).getAdapter()).getItem(i);
            return f[0] != null && f[0].getView() != null
                    && f[0].getView().findViewById(R.id.progress).getVisibility() == View.GONE;
        }));
        return f[0];
    }

    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    /** Row pos of the list as its adapter makes it. */
    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** Position of post id in the list. */
    static int pos(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ShuoShuoBean.MytestBean) list.getAdapter().getItem(i)).getId().equals(id)) return i;
        }
        throw new AssertionError("no post " + id);
    }

    /** The intent a tap on post id in the 全部 list sends. */
    static Intent openPost(String id) {
        ListView all = list(page(hub(), 0));
        int p = pos(all, id);
        all.performItemClick(row(all, p), p, p);
        return nextStarted();
    }

    /** A post that reaches the station from elsewhere (another phone of the seeded user). */
    static void addPost(String id, String type, String content) {
        addPost(id, type, "1001", content, "");
    }

    /** A post by user uid with the pictures of filepath (comma-separated, or empty). */
    static void addPost(String id, String type, String uid, String content, String filepath) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("type", type);
        p.put("uid", uid);
        p.put("time", "2024-05-03 12:00:00");
        p.put("content", content);
        p.put("filepath", filepath);
        p.put("filetype", filepath.isEmpty() ? "0" : "1");
        synchronized (server) {
            server.posts.add(p);
        }
    }

    /** A user as RegisterActivity makes one: no head picture. */
    static void addUserWithoutHead(String id, String phone) {
        Map<String, String> user = new java.util.LinkedHashMap<>();
        for (String[] kv : new String[][]{{"id", id}, {"name", "新用户" + id}, {"phone", phone}, {"pwd", "654321"},
                {"openid", ""}, {"pic", ""}}) user.put(kv[0], kv[1]);
        synchronized (server) { server.users.add(user); }
    }

    static int drawableRes(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Waits for a picture in the view, letting the clock run: xUtils retries an image another view is loading 10 ms later. */
    static boolean pictureShown(ImageView view) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return view.getDrawable() instanceof BitmapDrawable;
        });
    }
}
