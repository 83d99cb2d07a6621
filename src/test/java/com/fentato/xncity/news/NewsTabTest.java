/*
 * Drives the news tab of the main screen: a horizontal category strip above one list that shows
 * either news rows or company rows. Helpers open the tab and wait for its list, read one text view
 * from every adapter row by building each row with getView, and tap rows with performItemClick so
 * the screen's own item listener runs. Tests check which activity and extras a tap starts, that
 * the business category's company rows load their news once and keep it, that a reused company row
 * never shows another company's news, and that three home-menu entries switch to this tab.
 */
package com.fentato.xncity.news;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.CompanyInfoActivity;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.ShareCompanyNewsActivity;
import com.fentato.xncity.activity.ShowNewsContentActivity;
import com.fentato.xncity.adapter.CompanyTJAdapter;
import com.fentato.xncity.adapter.MainFragmentListAdapter;
import com.fentato.xncity.bean.MenuBean;
import com.fentato.xncity.bean.SameSortCom;
import com.fentato.xncity.fragment.ShineonNewsFragment;
import com.fentato.xncity.util.PortUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** MainActivity's 新闻 tab: ShineonNewsFragment. */
public class NewsTabTest extends AppTestBase {

    /** Opens the news tab and waits for its strip and the first category's list. */
    private static MainActivity newsTab() {
        final MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.news).performClick();
        // The list is null until the tab's fragment is attached, so it is checked before its
        // children.
        assertTrue("news tab filled", waitFor(() -> list(main) != null && list(main).getChildCount() > 0));
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.listView);
    }

    private static AdapterView<?> strip(MainActivity main) {
        return main.findViewById(R.id.hor_listView);
    }

    private static List<String> rows(AdapterView<?> view, int textId) {
        List<String> out = new ArrayList<>();
        Adapter adapter = view.getAdapter();
        // Each row is built fresh with no convertView, so the result covers every adapter item,
        // including those off screen.
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, view).findViewById(textId)).getText().toString());
        return out;
    }

    private static void tap(AdapterView<?> view, int position) {
        // A freshly built view and id = position are passed, so rows beyond the visible ones can
        // be tapped too.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void newsCategoriesListTheirNewsAndOpenArticles() {
        final MainActivity main = newsTab();
        assertEquals(Arrays.asList("本地新闻", "民生关注", "通知公告", "餐饮美食", "休闲娱乐", "教育培训"),
                rows(strip(main), R.id.tv_name));
        assertTrue(list(main).getAdapter() instanceof MainFragmentListAdapter);
        assertEquals(Arrays.asList("城区新建三座公园开放", "五一假期出行提示"), rows(list(main), R.id.news_title));

        tap(list(main), 1);
        Intent article = nextStarted();
        assertEquals(ShowNewsContentActivity.class.getName(), article.getComponent().getClassName());
        // City news opens with the bare id as "url".
        assertEquals("202", article.getStringExtra("url"));

        tap(strip(main), 2);
        // Index 2 is 通知公告; its list reloads after the tap, hence the wait for its single title.
        assertTrue(waitFor(() -> rows(list(main), R.id.news_title).equals(Arrays.asList("停水通知"))));
        tap(list(main), 0);
        assertEquals("204", nextStarted().getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "h1200dp") // both companies' rows on screen
    public void businessCategoryListsItsCompaniesWithTheirNewsWithoutReloading() {
        // Signing in matters because the company screen is started with the signed-in account as
        // "uName".
        signIn("13800000000", "123456");
        final MainActivity main = newsTab();
        // Index 3 is 餐饮美食, whose list switches to company rows, each with its own inner news list.
        tap(strip(main), 3);
        assertTrue("companies and their news shown", waitFor(() -> list(main).getAdapter() instanceof CompanyTJAdapter
                && list(main).getChildCount() == 2 && newsList(main, 0).getAdapter() != null && newsList(main, 1).getAdapter() != null));
        assertEquals("老街面馆", ((TextView) list(main).getChildAt(0).findViewById(R.id.comName)).getText().toString());
        assertEquals("湖边茶社", ((TextView) list(main).getChildAt(1).findViewById(R.id.comName)).getText().toString());
        // Company 51 has 7 news items and the second company 1.
        assertEquals(7, newsList(main, 0).getAdapter().getCount());
        assertEquals(1, newsList(main, 1).getAdapter().getCount());

        // Bounded: once settled, the company list is not told to redraw again (which would bind its rows and
        // ask companyNewsList for every company once more), and no further reply replaces a row's news.
        final int[] redraws = {0};
        // Registered only once the rows are loaded, so it counts just redraws that come after that
        // point.
        list(main).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Held to compare identity: assertSame after the wait shows no later reply swapped in a
        // new adapter.
        ListAdapter first = newsList(main, 0).getAdapter(), second = newsList(main, 1).getAdapter();
        settle(1500);
        assertEquals(0, redraws[0]);
        assertSame(first, newsList(main, 0).getAdapter());
        assertSame(second, newsList(main, 1).getAdapter());

        list(main).getChildAt(0).findViewById(R.id.toCom).performClick();
        Intent company = nextStarted();
        assertEquals(CompanyInfoActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("51", company.getStringExtra("cID"));
        assertEquals("老街面馆", company.getStringExtra("cName"));
        assertEquals("13800000000", company.getStringExtra("uName"));

        tap(newsList(main, 0), 0);
        Intent news = nextStarted();
        assertEquals(ShareCompanyNewsActivity.class.getName(), news.getComponent().getClassName());
        // Company news gets a full share URL plus its id and title as separate extras, unlike city
        // news.
        assertEquals(PortUtils.shareCompanyNews + "401", news.getStringExtra("url"));
        assertEquals("401", news.getStringExtra("newsID"));
        assertEquals("面馆新菜单上线", news.getStringExtra("title"));
    }

    @Test
    public void recycledCompanyRowShowsOnlyItsOwnCompanysNews() {
        MainActivity main = start(MainActivity.class);
        // Passed as the fourth argument; the waits below count one onChanged per bound row, so
        // each call marks one finished news request.
        CompanyTJAdapter notice = new CompanyTJAdapter(main, new ArrayList<SameSortCom>(), null, null);
        final int[] replies = {0};
        notice.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        // 99: a company with no news
        CompanyTJAdapter companies = new CompanyTJAdapter(main, Arrays.asList(new SameSortCom("51", "老街面馆", "img/logo1.png"),
                new SameSortCom("99", "新开张", "img/logo2.png")), null, notice);
        ListView parent = new ListView(main);
        // Row 0 shows company 51; its inner news list is held to watch across rebinding of the
        // same row.
        View row = companies.getView(0, null, parent);
        ListView news = row.findViewById(R.id.comNewsList);
        assertTrue(waitFor(() -> replies[0] == 1));
        assertEquals(7, news.getAdapter().getCount());

        // Rebinding the same row to company 99 leaves the inner list with no adapter rather than
        // an empty one.
        companies.getView(1, row, parent);
        assertTrue(waitFor(() -> replies[0] == 2));
        assertNull(news.getAdapter());
        // rebound before the first company's reply arrives
        companies.getView(0, row, parent);
        companies.getView(1, row, parent);
        // After both replies the row still shows company 99 with no news, so company 51's reply is
        // not applied to a row rebound since it was asked.
        assertTrue(waitFor(() -> replies[0] == 4));
        assertNull(news.getAdapter());
    }

    private static ListView newsList(MainActivity main, int row) {
        return list(main).getChildAt(row).findViewById(R.id.comNewsList);
    }

    @Test
    public void homeMenuCastsOpenTheNewsTab() {
        final MainActivity main = start(MainActivity.class);
        for (String cast : new String[]{"商家会展", "阳光政务", "图说"}) {
            // Returns to the home page each round, since the previous round left the news tab
            // showing.
            main.findViewById(R.id.main).performClick();
            assertTrue(waitFor(() -> main.findViewById(R.id.main_menu) != null
                    && ((AdapterView<?>) main.findViewById(R.id.main_menu)).getAdapter() != null));
            AdapterView<?> menu = main.findViewById(R.id.main_menu);
            // Stays -1 if no entry has that title, so the tap cannot reach a real row.
            int at = -1;
            for (int i = 0; i < menu.getAdapter().getCount(); i++)
                if (((MenuBean.MytestBean) menu.getAdapter().getItem(i)).getTitle().equals(cast)) at = i;
            tap(menu, at);
            assertTrue(cast, waitFor(() -> current(main) instanceof ShineonNewsFragment
                    && strip(main) != null && strip(main).getAdapter() != null));
            // The tab label turns yellow to mark the news tab as selected.
            assertEquals(main.getResources().getColor(R.color.yellow), ((TextView) main.findViewById(R.id.news_text)).getCurrentTextColor());
        }
    }

    private static Fragment current(MainActivity main) {
        // The fragment now hosted in the main screen's container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }
}
