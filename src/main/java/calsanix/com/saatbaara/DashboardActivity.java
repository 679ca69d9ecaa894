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
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        firebaseAnalytics.logEvent("record_event", bundle);
    }

    public void logFirebaseEvent(String type, String zone, String district, String taluka, String village) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("zone", zone);
        bundle.putString("district", district);
        bundle.putString("taluka", taluka);
        bundle.putString("village", village);
        firebaseAnalytics.logEvent("record_search", bundle);
    }

    public void logFirebaseErrorEvent(String did, String tid, String vid, String ptxt) {
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putString("tid", tid);
        bundle.putString("vid", vid);
        bundle.putString("ptxt", ptxt);
        firebaseAnalytics.logEvent("search_error", bundle);
    }
}
