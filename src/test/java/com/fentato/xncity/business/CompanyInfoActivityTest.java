/*
 * Exercises the company page against the shared test server. open() signs in, starts
 * CompanyInfoActivity and waits until the header count and the category strip have both arrived.
 * Tests then read views, tap the follow button, or move between the strip and the pager. Follow
 * state lives in server.follows, keyed by company id and holding user ids. Tests read and clear it
 * under synchronized(server); holding that lock also holds server replies back, which one test
 * uses. unfollowAll empties the follows after every test, and myCompanies checks them from the
 * user's side through MyAllComActivity.
 */
package com.fentato.xncity.business;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.CompanyInfoActivity;
import com.fentato.xncity.activity.MyAllComActivity;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company page: header from getCompanyCon, follow button, news category strip and pager. */
public class CompanyInfoActivityTest extends AppTestBase {
    /**
     * The user name used in every test; other test classes import it so they work on the same
     * server user.
     */
    static final String USER = "13800000000";

    /** Opens a company page as CompanyTJAdapter and MyAllComActivity do, signed in, and waits for both replies. */
    static CompanyInfoActivity open(String cID, String cName) {
        // Signing in first lets the page ask for this user's follow state. The wait needs both
        // conditions because the header and the strip fill at different times.
        signIn(USER, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyInfoActivity.class);
        intent.putExtra("cID", cID);
        intent.putExtra("cName", cName);
        intent.putExtra("uName", USER);
        CompanyInfoActivity page = start(CompanyInfoActivity.class, intent);
        assertTrue(waitFor(() -> ((TextView) page.findViewById(R.id.companyLikes)).length() > 0
                && ((HorizontalListView) page.findViewById(R.id.horListView)).getChildCount() > 0));
        return page;
    }

    /** The root view of the pager's fragment at position. */
    static View page(CompanyInfoActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.ViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and coordinates are relative to the view. The
        // event is recycled after dispatch because MotionEvent.obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag across the view from (x0, y0) to (x1, y1) in ten steps. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten MOVE events at equal fractions of the distance: from x 10 to 710 they land at 80,
        // 150, ... 710. The 5 ms sleeps give each move a later time, so the gesture has a speed.
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(5);
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static int icon(ImageView view) {
        // Gives the resource id the drawable was made from; tests use it to tell the liked and
        // unliked icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The index of the highlighted (yellow) tab of the strip. */
    private static int highlighted(HorizontalListView strip) {
        // Scans the visible tabs for the yellow label colour. The assertion fails if a second tab
        // is also yellow, and -1 comes back when none is.
        int yellow = strip.getResources().getColor(R.color.yellow);
        int found = -1;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i).findViewById(R.id.tv_name)).getCurrentTextColor() == yellow) {
                assertEquals("one tab highlighted", -1, found);
                found = i;
            }
        }
        return found;
    }

    /** The names MyAllComActivity lists, started as MineFragment's 我的商家 starts it. */
    private static List<String> myCompanies() {
        // Clears the log so that only this start's reply line can satisfy the wait below.
        ShadowLog.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAllComActivity.class);
        intent.putExtra("uName", USER);
        MyAllComActivity mine = start(MyAllComActivity.class, intent);
        ListView list = mine.findViewById(R.id.listView);
        // Logged on every reply; an empty one leaves the list without an adapter.
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("我的关注"))));
        List<String> names = new ArrayList<>();
        // getView with a null convertView builds each row afresh, so rows can be read even if the
        // list has not laid them out.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comName)).getText().toString());
        }
        return names;
    }

    @After
    public void unfollowAll() {
        // Clearing under the server's lock cannot overlap a reply the server is building.
        synchronized (server) {
            server.follows.clear();
        }
    }

    @Test
    public void showsTheCompanyAndItsNewsCategories() {
        CompanyInfoActivity page = open("51", "老街面馆");

        assertEquals("老街面馆", ((TextView) page.findViewById(R.id.tvName)).getText().toString());
        assertEquals("老街面馆", ((TextView) page.findViewById(R.id.tvCompanyName)).getText().toString());
        assertEquals("三十年老店，手工面条。", ((TextView) page.findViewById(R.id.tvCompanyDetail)).getText().toString());
        // A company nobody follows shows count 0 and the unlike icon.
        assertEquals("订阅数:0", ((TextView) page.findViewById(R.id.companyLikes)).getText().toString());
        assertEquals(R.mipmap.icon_unlike, icon(page.findViewById(R.id.btnLike)));
        ImageView logo = page.findViewById(R.id.companyHead);
        // The logo loads asynchronously. Checking a pixel of the decoded bitmap shows the served
        // picture is in the view, not a placeholder.
        assertTrue(waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(2, 2) == 0xFFAAAA11));

        HorizontalListView strip = page.findViewById(R.id.horListView);
        // Two categories come back. The first tab starts highlighted, and the pager has one page
        // per category.
        assertEquals(Arrays.asList("店铺动态", "招聘信息"), texts(strip));
        assertEquals(0, highlighted(strip));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.ViewPager)).getAdapter().getCount());
    }

    @Test
    public void followThenUnfollow() {
        // The server's id for USER; follow records store this id rather than the phone number.
        String uid = server.user(USER).get("id");
        CompanyInfoActivity page = open("51", "老街面馆");
        ImageView like = page.findViewById(R.id.btnLike);

        like.performClick();
        // The icon changes only after the reply, and the server then records exactly this user id
        // under company 51.
        assertTrue(waitFor(() -> icon(like) == R.mipmap.icon_liked));
        synchronized (server) {
            assertEquals(Collections.singleton(uid), server.follows.get("51"));
        }
        assertEquals(Collections.singletonList("老街面馆"), myCompanies());
        // A second page opened afterwards reads count 1 and the liked icon from the server, so the
        // follow is not only held by the first page.
        CompanyInfoActivity again = open("51", "老街面馆");
        assertEquals("订阅数:1", ((TextView) again.findViewById(R.id.companyLikes)).getText().toString());
        assertEquals(R.mipmap.icon_liked, icon(again.findViewById(R.id.btnLike)));

        // The first page's button is tapped again, which unfollows.
        like.performClick();
        assertTrue(waitFor(() -> icon(like) == R.mipmap.icon_unlike));
        synchronized (server) {
            assertFalse(server.follows.get("51").contains(uid));
        }
        assertEquals(Collections.emptyList(), myCompanies());
    }

    @Test
    public void followTappedBeforeTheCompanyAnswers() {
        signIn(USER, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyInfoActivity.class);
        intent.putExtra("cID", "51");
        intent.putExtra("cName", "老街面馆");
        CompanyInfoActivity page;
        // The start and the tap happen inside the lock, so the tap comes before any reply and acts
        // on the initial unfollowed state.
        synchronized (server) { // holds the replies back until the tap is made
            page = start(CompanyInfoActivity.class, intent);
            page.findViewById(R.id.btnLike).performClick();
        }
        ImageView like = page.findViewById(R.id.btnLike);
        // Waits until the button is clickable and the count is shown, meaning the follow reply and
        // the header reply have both been handled.
        assertTrue(waitFor(() -> like.isClickable() && ((TextView) page.findViewById(R.id.companyLikes)).length() > 0));
        synchronized (server) { // followed, as the unsubscribed icon offered
            assertEquals(Collections.singleton(server.user(USER).get("id")), server.follows.get("51"));
        }
    }

    @Test
    public void stripAndPagerKeepInStep() {
        CompanyInfoActivity page = open("51", "老街面馆");
        HorizontalListView strip = page.findViewById(R.id.horListView);
        ViewPager pager = page.findViewById(R.id.ViewPager);

        View tab = strip.getChildAt(1);
        // A tap at the centre of the second tab, in strip coordinates. The pager must move to page
        // 1, and the highlight and the strip's selection must move with it.
        touch(strip, MotionEvent.ACTION_DOWN, tab.getLeft() + tab.getWidth() / 2f, tab.getHeight() / 2f);
        touch(strip, MotionEvent.ACTION_UP, tab.getLeft() + tab.getWidth() / 2f, tab.getHeight() / 2f);
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1 && highlighted(strip) == 1));
        assertEquals(1, strip.getSelectedItemPosition());

        // A left-to-right drag across the pager goes back one page, and the strip must follow back
        // to tab 0.
        drag(pager, 10, pager.getHeight() / 2f, pager.getWidth() - 10, pager.getHeight() / 2f);
        assertTrue(waitFor(() -> pager.getCurrentItem() == 0 && highlighted(strip) == 0));
        assertEquals(0, strip.getSelectedItemPosition());
    }
}
