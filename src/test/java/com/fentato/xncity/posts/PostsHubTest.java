/*
 * Robolectric tests of the posts hub, ShuoShuoActivity. They check that the tab strip and the
 * pager move together and that the yellow highlight follows the chosen page either way. Both
 * buttons lead to login when signed out and to the composer or the user's posts when signed in.
 * Signing in or publishing from the hub makes a broadcast reload the tabs; after sign-in, likes
 * are sent as the user, and after a new post, the 全部 list shows it.
 */
package com.fentato.xncity.posts;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.MyShuoShuoActivity;
import com.fentato.xncity.activity.PicTureActivity;
import com.fentato.xncity.activity.ShuoShuoActivity;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostsHubTest extends PostsTestBase {

    private static List<String> tabTitles(HorizontalListView tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            // Each tab view is made fresh through the adapter, so it reflects the adapter's
            // current selection.
            out.add(((TextView) tabs.getAdapter().getView(i, null, tabs).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    private static int tabColor(HorizontalListView tabs, int i) {
        return ((TextView) tabs.getAdapter().getView(i, null, tabs).findViewById(R.id.tv_name)).getCurrentTextColor();
    }

    @Test
    public void tabsOverPagesInStep() {
        ShuoShuoActivity hub = hub();
        HorizontalListView tabs = tabs(hub);
        assertEquals(Arrays.asList("全部", "随手拍", "生活", "求助"), tabTitles(tabs));
        assertEquals(4, pager(hub).getAdapter().getCount());
        int yellow = hub.getResources().getColor(R.color.yellow);
        assertEquals(yellow, tabColor(tabs, 0));

        // Tapping tab 2 must move the pager to page 2.
        tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 2);
        assertEquals(2, pager(hub).getCurrentItem());
        assertEquals(yellow, tabColor(tabs, 2));

        // Moving the pager moves the highlight, and the old tab loses its yellow.
        pager(hub).setCurrentItem(1);
        assertEquals(yellow, tabColor(tabs, 1));
        assertTrue(yellow != tabColor(tabs, 2));
    }

    @Test
    public void postAndMineButtons() {
        ShuoShuoActivity hub = hub();
        hub.findViewById(R.id.btn_to_edt).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("13800000000", "123456");
        // A fresh hub is started after signing in before the buttons are tried again.
        hub = hub();
        hub.findViewById(R.id.btn_to_edt).performClick();
        assertEquals(PicTureActivity.class.getName(), nextStarted().getComponent().getClassName());
        hub.findViewById(R.id.btn_to_myshuoshuo).performClick();
        assertEquals(MyShuoShuoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Signing in from the hub: LoginActivity's broadcast reloads the tabs, whose lists now like as the user. */
    @Test
    public void reloadAfterSignIn() {
        // The hub is built through a controller so it can be paused and resumed around the login
        // screen, as when another activity covers it.
        ActivityController<ShuoShuoActivity> c = Robolectric.buildActivity(ShuoShuoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShuoShuoActivity.class)).setup();
        ShuoShuoActivity hub = c.get();
        assertTrue(waitFor(() -> tabs(hub).getAdapter() != null));
        // The old adapter is kept so a reload can be spotted by identity.
        Object before = tabs(hub).getAdapter();
        hub.findViewById(R.id.btn_to_edt).performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, nextStarted());
        // The hub is paused before login is set up, following the order of a real screen switch.
        c.pause();
        login.setup();
        ((EditText) login.get().findViewById(R.id.login_Name)).setText("13800000000");
        ((EditText) login.get().findViewById(R.id.login_Psd)).setText("123456");
        login.get().findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> login.get().isFinishing()));
        c.resume();
        // Login is torn down only after the hub has resumed.
        login.pause().stop().destroy();

        // A new adapter holding all four tabs shows the reload happened.
        assertTrue(waitFor(() -> tabs(hub).getAdapter() != before && tabs(hub).getAdapter().getCount() == 4));
        ListView all = list(page(hub, 0));
        row(all, pos(all, "301")).findViewById(R.id.btnZan).performClick();
        assertTrue(waitFor(() -> server.likes.get("301").contains("1001")));
        // The like goes through as the signed-in user, and no login screen is started.
        assertNull(nextStarted());
    }

    /** A new post from the hub: PicTureActivity's broadcast reloads the tabs and the 全部 list shows the post. */
    @Test
    public void reloadAfterNewPost() {
        signIn("13800000000", "123456");
        ShuoShuoActivity hub = hub();
        int posts = server.posts.size();
        // Page 0 lists every post on the server.
        assertEquals(posts, list(page(hub, 0)).getAdapter().getCount());
        hub.findViewById(R.id.btn_to_edt).performClick();
        // The composer is started with the intent the hub's button sent.
        PicTureActivity pic = start(PicTureActivity.class, nextStarted());
        ((EditText) pic.findViewById(R.id.edit_content)).setText("新的说说");
        pic.findViewById(R.id.btn_fabu).performClick();
        assertTrue(waitFor(pic::isFinishing));
        // The composer's broadcast makes the hub reload, adding exactly one post.
        assertTrue(waitFor(() -> list(page(hub, 0)).getAdapter().getCount() == posts + 1));
        // The new post comes first in the list.
        assertTrue(texts(row(list(page(hub, 0)), 0)).contains("新的说说"));
    }
}
