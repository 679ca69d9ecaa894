/*
 * Seeds two saved records and opens home. Each row must show district, taluka, village, a label
 * and the chosen name: the 7/12 with no opt is labelled Survey Number, and the 8A searched by name
 * is labelled Name. With the network cut, the 8A row still opens its stored page; its delete
 * button finishes the screen. A pause and resume of home must then leave only the other row.
 */
package calsanix.com.saatbaara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import calsanix.com.saatbaara.util.DbOperation;

public class SavedSearchesTest extends AppTest {
    @Test
    public void savedRecordsOpenOfflineAndCanBeDeleted() {
        DbOperation db = new DbOperation(org.robolectric.RuntimeEnvironment.getApplication()).Open();
        db.insertIntoSavedDb("8", "1", "272101", "Pune", "Haveli", "Wagholi", "3101", "31/1", "7/12", "",
                "<p>7/12 of 31/1</p>", "");
        db.insertIntoSavedDb("5", "1", "271101", "Raigad", "Alibag", "Kihim", "103", "Kavita Anil Joshi", "8A", "Name",
                "<p>8A of 103</p>", "");
        db.close();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle();
        ListView list = home.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals(Arrays.asList("Pune", "Haveli", "Wagholi", "Survey Number", "31/1"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Raigad", "Alibag", "Kihim", "Name", "Kavita Anil Joshi"), texts(list.getChildAt(1)));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the saved page must still open, because it comes from the database.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapRow(list, "Kavita Anil Joshi");
        ResultDisplay result = next(home, ResultDisplay.class);
        assertEquals("<p>8A of 103</p>", shadowOf((WebView) result.findViewById(R.id.result)).getLastLoadDataWithBaseURL().data);
        result.findViewById(R.id.delete).performClick();
        assertTrue(result.isFinishing());
        // The saved list is rebuilt on resume, so this pause and resume is what makes the deletion
        // visible.
        controller.pause().resume();
        idle();
        assertEquals(1, list.getChildCount());
        assertFalse(texts(list).contains("Kavita Anil Joshi"));
    }
}
