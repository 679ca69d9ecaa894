/*
 * Decides when to ask for an in-app review using counters and timestamps kept in a private
 * preferences file named after the package plus ".appirater". appLaunched is meant to run on each
 * start to count launches, reset counts when the version code changes and stamp the first-launch
 * time; significantEvent adds to an event count. showInAppReview reads those values and, when
 * thresholds taken from resources are met, asks the Play review API for a review flow. The methods
 * share state only through that preferences file, so showInAppReview sees nothing until the others
 * have written to it.
 */
package calsanix.com.saatbaara.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import calsanix.com.saatbaara.R;

public class Appirater {

    private static final String PREF_APP_VERSION_CODE = "versioncode";
    private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_EVENT_COUNT = "event_count";
    private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    private static final String PREF_DONT_SHOW = "dontshow";
    private static final String PREF_RATE_CLICKED = "rateclicked";
    /**
     * Holds the earliest time the next prompt may appear, not the time the last one was shown.
     */
    private static final String PREF_DATE_IN_APP_REVIEW_SHOWN = "date_in_app_review_shown";

    public static void appLaunched(Context mContext, Activity mActivity) {
        // Test mode comes from a boolean resource; when true, the opt-out flags below are ignored
        // and no counter changes.
        final boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        if (!testMode && (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // In test mode only a toast appears and the method returns before any counter is read or
        // written, so the editor is dropped without a commit.
        if (testMode) {
            Toast.makeText(mContext, "in Test mode. In app review", Toast.LENGTH_SHORT).show();
            return;
        }
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
        long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
        long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        long date_in_app_review_shown = prefs.getLong(PREF_DATE_IN_APP_REVIEW_SHOWN, 0);
        long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
        try {
            int currentAppVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            int previousAppVersionCode = prefs.getInt(PREF_APP_VERSION_CODE, 0);
            // A stored code of 0 (first run) or any change in versionCode restarts the counts: for
            // example launch_count 7 becomes 0 here and is saved as 1 below. The event count is
            // written now because nothing later in this method writes it.
            if (previousAppVersionCode != currentAppVersionCode) {
                launch_count = 0;
                event_count = 0;
                editor.putLong(PREF_EVENT_COUNT, event_count);
            }
            editor.putInt(PREF_APP_VERSION_CODE, currentAppVersionCode);
        } catch (Exception e) {
        }
        // Pre-increment so the stored value already includes this launch.
        editor.putLong(PREF_LAUNCH_COUNT, ++launch_count);

        //store first launch date
        if (date_firstLaunch == 0) {
            // Set once and kept across version changes, so the day-based wait in showInAppReview
            // is measured from the very first launch.
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
        }

        // commit writes synchronously, so a showInAppReview call right after sees the new values.
        editor.commit();
    }

    public static void significantEvent(Context mContext, Activity mActivity) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        // Adds one to the stored event count without checking the opt-out flags; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        long event_count = prefs.getLong(PREF_EVENT_COUNT, 0) + 1;
        prefs.edit().putLong(PREF_EVENT_COUNT, event_count).apply();
    }

    public static void showInAppReview(Context mContext, Activity mActivity) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
        long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        long date_in_app_review_shown = prefs.getLong(PREF_DATE_IN_APP_REVIEW_SHOWN, 0);

        // Three gates in turn: enough launches, then either the day wait since first launch has
        // passed or enough events were counted, then the current time is past the stored
        // next-allowed time.
        if (launch_count >= mContext.getResources().getInteger(R.integer.appirator_launches_until_prompt)) {
            // Days turned into milliseconds; for example 3 days gives 3 × 86,400,000 = 259,200,000
            // ms, and the L suffix makes the last multiplication long.
            final long breathingTime = mContext.getResources().getInteger(R.integer.appirator_days_until_prompt) * 24 * 60 * 60 * 1000L;
            if (System.currentTimeMillis() >= (date_firstLaunch + breathingTime) || event_count >= mContext.getResources().getInteger(R.integer.appirator_events_until_prompt)) {
                // A stored value of 0 means no prompt has been requested yet, so any real clock
                // passes this check.
                if (System.currentTimeMillis() > date_in_app_review_shown) {
                    ReviewManager manager = ReviewManagerFactory.create(mContext);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        // On a failed request nothing is stored, so a later call may try again.
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stores now plus the same breathing time before launching the flow,
                            // so the next prompt waits at least that long whatever the flow's
                            // outcome.
                            editor.putLong(PREF_DATE_IN_APP_REVIEW_SHOWN, System.currentTimeMillis() + breathingTime);
                            editor.commit();

                            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                            flow.addOnCompleteListener(task1 -> {
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                            });
                        }
                    });
                }
            }
        }
    }
}
