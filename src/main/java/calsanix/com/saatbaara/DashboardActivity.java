package calsanix.com.saatbaara;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import calsanix.com.saatbaara.util.CommonData;

/**
 * Base of every screen: blocks touches while a request runs, shows toasts, logs analytics events
 * and holds the interstitial ad shown when a record screen is left.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * showAd is cleared once a record screen opened; contentShown is set once a record was shown.
     */
    public static boolean showAd = true;
    public static boolean contentShown = false;
    public InterstitialAd mInterstitialAd;
    private boolean screenFreezed = false;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(CommonData.appInterstitial);
        if (showAd) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void freezeScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        screenFreezed = true;
    }

    public void unfreezeScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        screenFreezed = false;
    }

    public boolean isScreenFreezed() {
        return screenFreezed;
    }

    public void toast_short(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void toast_long(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Event names must start with a letter, so the app's own names ("712_Displayed") go in as the
     * type parameter of one event.
     */
    public void logFirebaseEvent(String type) {
        logEvent("record_displayed", "type", type);
    }

    public void logFirebaseEvent(String type, String zone, String district, String taluka, String village) {
        logEvent("record_search", "type", type, "zone", zone, "district", district, "taluka", taluka, "village", village);
    }

    public void logFirebaseErrorEvent(String did, String tid, String vid, String ptxt) {
        logEvent("search_error", "did", did, "tid", tid, "vid", vid, "ptxt", ptxt);
    }

    /**
     * Logs the event with each key and value pair as a parameter.
     */
    private void logEvent(String event, String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        firebaseAnalytics.logEvent(event, bundle);
    }
}
