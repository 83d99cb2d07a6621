/*
 * Tests the news list inside a company page. page() from CompanyInfoActivityTest gives the
 * fragment view for a category, and each test waits for that view's list to fill from the server.
 * The tests then scroll up to load more, pull down to reload, check the empty view, or open an
 * item and its share page. rows() counts a list with no adapter as zero, because an empty category
 * never gets one. Drags are made on the PtrFrameLayout with CompanyInfoActivityTest.drag.
 */
package com.fentato.xncity.business;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.CompanyInfoActivity;
import com.fentato.xncity.activity.ShareCompanyNewsActivity;
import com.fentato.xncity.util.PortUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.fentato.xncity.business.CompanyInfoActivityTest.USER;
import static com.fentato.xncity.business.CompanyInfoActivityTest.drag;
import static com.fentato.xncity.business.CompanyInfoActivityTest.open;
import static com.fentato.xncity.business.CompanyInfoActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A company's news pages (CompanyNewsFragment in CompanyInfoActivity's pager) and the news page they open. */
public class CompanyNewsFragmentTest extends AppTestBase {

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String title(ListView list, int position) {
        // Builds the row afresh with a null convertView to read its title.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.news_title)).getText().toString();
    }

    @Test
    public void pagesToTheEndAndReloadsOnPull() {
        View news = page(open("51", "老街面馆"), 0);
        ListView list = news.findViewById(R.id.listView);
        // Category 0's first page holds 7 rows; the separate empty view refreshLayout1 stays gone
        // while rows exist.
        assertTrue(waitFor(() -> rows(list) == 7));
        assertEquals("面馆新菜单上线", title(list, 0));
        assertEquals(View.GONE, news.findViewById(R.id.refreshLayout1).getVisibility());

        PtrFrameLayout refresh = news.findViewById(R.id.refreshLayout);
        // An upward drag loads the next page, and 7 rows grow to 9 with the last row from the
        // second page.
        assertTrue(waitFor(() -> scrollUp(refresh) && rows(list) == 9));
        assertEquals("春节休息通知", title(list, 8));

        // With all 9 loaded, further drags only toast that there is no more, and the count stays
        // at 9.
        assertTrue(waitFor(() -> scrollUp(refresh) && "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(9, rows(list));

        // Returns to the top and lets the list settle, so the downward drag is taken as a pull to
        // refresh rather than a scroll.
        list.setSelection(0);
        settle(50);
        drag(refresh, 100, 10, 100, 300);
        // A refresh replaces the list with the first page only, back to 7 rows. The wait also
        // requires the refresh indicator to have finished.
        assertTrue(waitFor(() -> rows(list) == 7 && !refresh.isRefreshing()));
    }

    /** A reader's upward drag on the list; true, so that it can stand in a wait. */
    private static boolean scrollUp(PtrFrameLayout refresh) {
        // waitFor re-evaluates its condition, so this drag repeats on every poll until the row
        // count matches.
        drag(refresh, 100, 200, 100, 20);
        return true;
    }

    @Test
    public void shortCategoryOpensWithoutToast() {
        View news = page(open("52", "湖边茶社"), 0);
        ListView list = news.findViewById(R.id.listView);
        // A category with a single row loads once. After settling no toast has appeared, so a
        // short first page gives no end-of-list message.
        assertTrue(waitFor(() -> rows(list) == 1));
        settle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCategoryShowsItsEmptyView() {
        View news = page(open("51", "老街面馆"), 1);
        // Category 1 has no news: the empty view shows its hint, and the list never gets an
        // adapter.
        assertTrue(waitFor(() -> news.findViewById(R.id.refreshLayout1).getVisibility() == View.VISIBLE));
        assertTrue(texts(news).contains("暂无新闻，下拉刷新"));
        assertNull(((ListView) news.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void newsItemOpensItsPage() {
        View news = page(open("51", "老街面馆"), 0);
        ListView list = news.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows(list) == 7));
        // Clicks row 1 with id 1. The started intent carries that row's news id 402, its title,
        // the user and PortUtils.shareCompanyNews with the id appended.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent intent = nextStarted();
        assertEquals(ShareCompanyNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CompanyNewsFragment", intent.getStringExtra("from"));
        assertEquals(PortUtils.shareCompanyNews + "402", intent.getStringExtra("url"));
        assertEquals("402", intent.getStringExtra("newsID"));
        assertEquals("五一营业时间", intent.getStringExtra("title"));
        assertEquals(USER, intent.getStringExtra("uName"));

        // Starting the share page with that same intent shows the title and loads the URL in its
        // WebView; back finishes it.
        ShareCompanyNewsActivity shown = start(ShareCompanyNewsActivity.class, intent);
        assertEquals("五一营业时间", ((TextView) shown.findViewById(R.id.share_news_title)).getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) shown.findViewById(R.id.share_news_web)).getLastLoadedUrl());
        assertFalse(shown.isFinishing());
        shown.findViewById(R.id.back).performClick();
        assertTrue(shown.isFinishing());
    }
}
