/*
 * Home list of Maharashtra zones. onCreateView builds the async-task helpers bound to the host's
 * coordinator layout, loads a banner ad, reads the stored mobile-required flag and starts the app
 * version check. onResume fetches zones whenever none are held. updateListView shows a zone list
 * and keeps it, so later resumes skip the fetch. Picking a zone goes to getZoneDistricts, which
 * forwards it to getDistricts. displaNotification posts a version-update notification that opens
 * the app's store page.
 */
package calsanix.com.saatbaara.fragments.mh;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import calsanix.com.saatbaara.HomeActivity;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.adapters.MaharashtraZoneAdapter;
import calsanix.com.saatbaara.asynctask.CommonAsyncTask;
import calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh.MaharashtraAsyncTasks;
import calsanix.com.saatbaara.models.mh.MHZone;
import calsanix.com.saatbaara.util.CommonData;

import java.util.ArrayList;

public class MainFragment extends Fragment {
    ListView lv;
    ArrayList<MHZone> zones;
    MaharashtraAsyncTasks maharashtraAsyncTasks;
    MaharashtraZoneAdapter maharashtraZoneAdapter;
    ProgressBar progressBar;
    Activity activity;
    CommonAsyncTask commonAsyncTask;
    AdView adView;

    public MainFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        TextView textView = rootView.findViewById(R.id.section_label);
        lv = rootView.findViewById(R.id.zone_list);
        progressBar = rootView.findViewById(R.id.progressbar);
        activity = getActivity();
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        maharashtraAsyncTasks = new MaharashtraAsyncTasks(activity, this, ((HomeActivity) activity).coordinatorLayout, progressBar);
        commonAsyncTask = new CommonAsyncTask(activity, this, ((HomeActivity) activity).coordinatorLayout);
        adView=rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The flag holds the stored preference (default true); checkAppVersion stores the records
        // API's newest answer for the next start.
        CommonData.IS_MOBILE_REQUIRED = activity.getApplicationContext().getSharedPreferences(CommonData.SAAT_BARA_PREF, Context.MODE_PRIVATE).getBoolean("MOBILE_REQUIRED_PREF", true);
        commonAsyncTask.checkAppVersion();
        // A view made again for a fragment that still holds its zones shows them: onResume fetches none.
        if (zones != null)
            updateListView(zones);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both null and an empty list trigger a fetch, so an empty zone answer is requested again
        // on every resume.
        if (zones == null || zones.size() == 0) {
            maharashtraAsyncTasks.getZones();
        }
    }

    public void updateListView(ArrayList<MHZone> zones) {
        // The old adapter is detached before the new list and adapter replace it.
        lv.setAdapter(null);
        this.zones = zones;
        maharashtraZoneAdapter = new MaharashtraZoneAdapter(activity, this, zones);
        lv.setAdapter(maharashtraZoneAdapter);
    }

    public void getZoneDistricts(String zoneId, String zoneName) {
        maharashtraAsyncTasks.getDistricts(zoneId, zoneName);
    }

    /**
     * Synchronized on the fragment, so concurrent callers post one notification at a time.
     */
    public synchronized void displaNotification() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        //building notification.
        String title = this.activity.getResources().getString(R.string.app_name);
        long time = System.currentTimeMillis();
        // The market scheme opens the store listing for this app's package.
        Intent dashboard = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=calsanix.com.saatbaara"));
        // A random value from 0 to 999 serves as both the PendingIntent request code and the
        // notification id. Successive notifications usually get distinct ids, but two can share
        // one and replace each other.
        int requestId = (int) (Math.random() * 1000);
        PendingIntent pIntent = PendingIntent.getActivity(this.activity, requestId, dashboard, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.activity)
                .setSmallIcon(R.mipmap.logofinal)
                .setAutoCancel(true)
                .setSound(uri)
                .setContentTitle("Version Update")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setContentText("New Version of app is available.");
        notificationBuilder.setContentIntent(pIntent);
        notificationManager.notify(requestId, notificationBuilder.build());
    }
}
