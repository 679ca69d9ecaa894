/*
 * Covers the app's work outside record search. On start, a version check may post an update
 * notification and stores whether a mobile number is required. A review is requested once enough
 * screens and a result have been seen. The menu has share, rate and about items, and a record
 * screen can be left. Each test that needs the server starts StandInServer with its own flags.
 * Shared flags in CommonData, such as RESULT_SHOWN and savedContent, are set directly to reach the
 * states the screens check.
 */
package calsanix.com.saatbaara.fragments.mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import calsanix.com.saatbaara.About;
import calsanix.com.saatbaara.AppTest;
import calsanix.com.saatbaara.HomeActivity;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.StandInServer;
import calsanix.com.saatbaara.util.CommonData;

public class SideJobsTest extends AppTest {
    static final String STORE = "http://play.google.com/store/apps/details?id=calsanix.com.saatbaara";

    static Intent zone() {
        // Opens SecondScreen for zone 2 with no districts, which is enough for tests that need the
        // screen but no places.
        return new Intent(RuntimeEnvironment.getApplication(), SecondScreen.class)
                .putExtra("zoneId", "2").putExtra("zoneName", "Pune").putExtra("districts", new ArrayList<>());
    }

    static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newerVersionPostsTheUpdateNotification() throws Exception {
        // The server reports version 2, newer than the app's version 1 shown by About, so the home
        // screen posts one notification whose intent opens the store page through a market: link.
        StandInServer.start("--version", "2", "--mobile", "false");
        home();
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Version Update", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Uri.parse("market://details?id=calsanix.com.saatbaara"),
                shadowOf(notification.contentIntent).getSavedIntent().getData());

        // After a restart reporting version 1 and the clearing of all notifications, an equal
        // version posts nothing.
        StandInServer.start("--version", "1");
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        home();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void mobileFlagIsStored() throws Exception {
        StandInServer.start("--version", "2", "--mobile", "false");
        home();
        // The default passed is true, so the check fails unless the flag was actually stored as
        // false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(CommonData.SAAT_BARA_PREF, Context.MODE_PRIVATE)
                .getBoolean(CommonData.MOBILE_REQUIRED_PREF, true));
        // From the next start no mobile number goes with a record, so the site sets it no interval.
        Intent intent = RecordTest.recordIntent("Pune", "Pune", "Haveli", "Lohegaon", false, "41", "9822000018");
        RecordTest.open(LastScreen_712.class, intent);
        // If a mobile number were sent, this second open would be refused and finish, as in
        // RecordTest.
        assertFalse(RecordTest.open(LastScreen_712.class, intent).isFinishing());
    }

    static boolean reviewAsked() {
        // The review request is found through its log line under the PlayCore tag, which names the
        // app's package.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview (calsanix.com.saatbaara)")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reviewIsAskedAfterAResultOnceTheThresholdsAreMet() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        for (int i = 0; i < 3; i++) {
            // Three home screens created and a result marked shown are not yet enough for a
            // review.
            Robolectric.buildActivity(HomeActivity.class).create();
        }
        ActivityController<SecondScreen> screen = Robolectric.buildActivity(SecondScreen.class, zone()).setup();
        CommonData.RESULT_SHOWN = true;
        // The review check runs on resume, so pausing and resuming runs it again with RESULT_SHOWN
        // set.
        screen.pause().resume();
        idle();
        assertFalse(reviewAsked());

        CommonData.savedContent = "<p>saved</p>";
        // Three record screens created with saved content meet the remaining threshold. The next
        // resume asks for the review and clears RESULT_SHOWN.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(LastScreen_712.class, new Intent(app, LastScreen_712.class).putExtra("no", "1")).create();
        }
        CommonData.RESULT_SHOWN = true;
        screen.pause().resume();
        idle();
        assertTrue(reviewAsked());
        assertFalse(CommonData.RESULT_SHOWN);
    }

    @Test
    public void menuSharesRatesAndOpensAbout() {
        Application app = RuntimeEnvironment.getApplication();
        SecondScreen screen = Robolectric.buildActivity(SecondScreen.class, zone()).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(STORE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(screen).clickMenuItem(R.id.action_rateus);
        assertEquals("market://details?id=calsanix.com.saatbaara", shadowOf(screen).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starting an intent no app resolves fail. The market link
        // then fails, and the rate item falls back to the store link registered below for a
        // browser.
        shadowOf(app).checkActivities(true); // no app takes market: links here
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        shadowOf(screen).clickMenuItem(R.id.action_rateus);
        assertEquals(STORE, shadowOf(screen).getNextStartedActivity().getDataString());

        // Checking is switched off again so About can open without a resolver being registered for
        // it.
        shadowOf(app).checkActivities(false);
        shadowOf(screen).clickMenuItem(R.id.action_aboutus);
        About about = next(screen, About.class);
        // About's first text holds the app name and its version on two lines.
        assertEquals("7/12 Land Records\nVersion 1", texts(about).get(0));
    }

    @Test
    public void leavingARecordScreenAfterContentWasShownWithNoAdLoaded() {
        HomeActivity home = home();
        CommonData.savedContent = "<p>saved</p>";
        LastScreen_8a last = Robolectric.buildActivity(LastScreen_8a.class,
                new Intent(home, LastScreen_8a.class).putExtra("no", "1")).setup().get();
        // contentShown is set directly as if a record had been shown. With no ad loaded, the back
        // press must still finish the screen.
        LastScreen_8a.contentShown = true;
        last.onBackPressed();
        assertTrue(last.isFinishing());
    }
}
