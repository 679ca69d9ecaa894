/*
 * Checks the home screen with the server stopped: the zone list still has six entries, the first
 * reading Konkan with its districts, and the second tab is titled Saved.
 */
package calsanix.com.saatbaara;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class HomeActivityTest extends AppTest {
    @Test
    public void startListsTheBundledZonesAndHasASavedTab() throws Exception {
        // With the server stopped, the records API cannot answer.
        StandInServer.stop();
        HomeActivity home = home();
        ListView zones = home.findViewById(R.id.zone_list);
        assertEquals(6, zones.getAdapter().getCount());
        assertEquals(texts(zones).subList(0, 2), java.util.Arrays.asList("Konkan",
                "(Mumbai City, Mumbai Suburban, Thane, Palghar, Raigad, Ratnagiri, Sindhudurg)"));
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Saved", tabs.getTabAt(1).getText().toString());
    }
}
