/*
 * Fetches two plain-text bodies in the background, but only when a network is reported: the newest
 * version code and a true/false mobile flag. Back on the main thread, the version is compared with
 * the installed one; if it is newer, the fragment is asked to show a notification. The fragment
 * must be a MainFragment. The flag is stored in shared preferences under MOBILE_REQUIRED_PREF. If
 * either request fails, both results are dropped; an unparsable version skips only the
 * notification.
 */
package calsanix.com.saatbaara.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import calsanix.com.saatbaara.fragments.mh.MainFragment;
import calsanix.com.saatbaara.util.CommonData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Start-up checks against the records API: the newest app version and whether the site needs a
 * mobile number. Failures are silent; the home screen works without them.
 */
@SuppressWarnings("deprecation")
public class CommonAsyncTask {
    private Activity activity;
    private Fragment fragment;
    CoordinatorLayout coordinatorLayout;

    public CommonAsyncTask(Activity activity, Fragment fragment, CoordinatorLayout coordinatorLayout) {
        this.activity = activity;
        this.fragment = fragment;
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * Must be called on the main thread, as AsyncTask.execute requires. When offline nothing is
     * fetched, and the stored flag keeps its earlier value.
     */
    public void checkAppVersion() {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            // The order matters: doInBackground treats index 0 as the version URL and index 1 as
            // the mobile URL.
            new checkAppVersion().execute(CommonData.versionUrl, CommonData.mobileUrl);
        }
    }

    /**
     * Returns the newest version code and the mobile flag, each the trimmed body of its URL.
     */
    public class checkAppVersion extends AsyncTask<String, Integer, String[]> {
        @Override
        protected String[] doInBackground(String... urls) {
            try {
                // The requests run one after the other; if the first throws, the second is never
                // made.
                return new String[]{readBody(urls[0]), readBody(urls[1])};
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] response) {
            // null means a request failed; returning here leaves the stored flag untouched.
            if (response == null) {
                return;
            }
            try {
                // E.g. body "42" with installed version 41 shows the notification; "41" does not,
                // and "abc" lands in the catch below.
                if (Integer.parseInt(response[0]) > CommonData.getAppVersion(activity)) {
                    ((MainFragment) fragment).displaNotification();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // parseBoolean is true only for "true" in any case, so an empty or unexpected body
            // stores false.
            activity.getApplicationContext().getSharedPreferences(CommonData.SAAT_BARA_PREF, Context.MODE_PRIVATE).edit()
                    .putBoolean(CommonData.MOBILE_REQUIRED_PREF, Boolean.parseBoolean(response[1])).apply();
        }
    }

    /**
     * Lines are joined with no separator and the result is trimmed, so "42\n" becomes "42". An
     * HTTP error status makes getInputStream throw, and the caller turns that into null.
     */
    private static String readBody(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Must come before getInputStream, which connects; setting a header on an open connection
        // throws.
        con.setRequestProperty("User-Agent", CommonData.USER_AGENT);
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString().trim();
    }
}
