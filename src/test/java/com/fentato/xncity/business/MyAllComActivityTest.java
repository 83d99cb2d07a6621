/*
 * Checks the list of followed companies. The test writes follow records for two companies straight
 * into server.follows, signs in and starts MyAllComActivity. It then reads the rows and taps one
 * row's toCom view to check the intent for CompanyInfoActivity. unfollowAll clears the follows
 * after the test under the server lock.
 */
package com.fentato.xncity.business;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.CompanyInfoActivity;
import com.fentato.xncity.activity.MyAllComActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

import static com.fentato.xncity.business.CompanyInfoActivityTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MyAllComActivity: the companies the signed-in user follows. */
public class MyAllComActivityTest extends AppTestBase {

    @After
    public void unfollowAll() {
        synchronized (server) {
            server.follows.clear();
        }
    }

    @Test
    public void listsFollowedCompaniesAndOpensOne() {
        String uid = server.user(USER).get("id");
        // Each company id maps to a set of user ids. The sets are written under the lock the
        // server holds while answering.
        synchronized (server) {
            for (String company : new String[]{"51", "53"}) {
                Set<String> fans = new LinkedHashSet<>();
                fans.add(uid);
                server.follows.put(company, fans);
            }
        }
        signIn(USER, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAllComActivity.class);
        intent.putExtra("uName", USER);
        MyAllComActivity mine = start(MyAllComActivity.class, intent);
        ListView list = mine.findViewById(R.id.listView);
        // The adapter is set only once the reply arrives; row 0 is company 51.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("老街面馆", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comName)).getText().toString());

        // The tap goes to toCom inside the second row, and its intent passes the company id,
        // company name and user name on.
        list.getAdapter().getView(1, null, list).findViewById(R.id.toCom).performClick();
        Intent next = nextStarted();
        assertEquals(CompanyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("53", next.getStringExtra("cID"));
        assertEquals("星光影城", next.getStringExtra("cName"));
        assertEquals(USER, next.getStringExtra("uName"));
    }
}
