package calsanix.com.saatbaara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void startListsTheBundledZonesAndHasASavedTab() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            ListView zones = home.findViewById(R.id.zone_list);
            if (zones.getAdapter() != null) break;
            Thread.sleep(50);
        }
        ListView zones = home.findViewById(R.id.zone_list);
        assertEquals(6, zones.getAdapter().getCount());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Saved", tabs.getTabAt(1).getText().toString());
    }
}
