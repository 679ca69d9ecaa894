/*
 * Builds the home screen. It installs the toolbar as the action bar with the logo, then puts two
 * pages in a ViewPager, zones first and saved searches second, and ties the tab titles to them.
 * Then it records a launch with Appirater and runs DbOperation.updateType once, opening and
 * closing the database around that call. Because it extends DashboardActivity, super.onCreate has
 * already prepared analytics and the interstitial ad.
 */
package calsanix.com.saatbaara;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import calsanix.com.saatbaara.fragments.mh.MainFragment;
import calsanix.com.saatbaara.fragments.mh.SavedSearchFragment;
import calsanix.com.saatbaara.util.Appirater;
import calsanix.com.saatbaara.util.DbOperation;

/**
 * The launcher: a zone tab (MainFragment) and a saved-searches tab (SavedSearchFragment). Both
 * fragments are resumed with the activity, so the saved list is rebuilt on every return.
 */
public class HomeActivity extends DashboardActivity {
    public CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set before the fragments are created: MainFragment reads it in onCreateView.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls rely on setSupportActionBar above having made the toolbar the action bar.
        getSupportActionBar().setLogo(R.mipmap.logofinal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        final String[] titles = {getString(R.string.tab_zones), getString(R.string.tab_saved)};
        ViewPager viewPager = findViewById(R.id.container);
        // FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so
        // getItem must build a new instance each time.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the zone tab; any other position, which with a count of 2 can only
                // be 1, is the saved tab.
                return position == 0 ? new MainFragment() : new SavedSearchFragment();
            }

            @Override
            public int getCount() {
                // The page count follows the titles array, so a new tab needs both a title and a
                // case in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        Appirater.appLaunched(getApplicationContext(), this);
        DbOperation operation = new DbOperation(this);
        // updateType runs on the main thread at start-up, between Open and close, on a DbOperation
        // used only here.
        operation.Open();
        operation.updateType();
        operation.close();
    }
}
