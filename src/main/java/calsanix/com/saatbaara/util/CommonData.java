/*
 * Central holder for service URLs, request header values, preference keys and ad unit identifiers
 * used elsewhere, plus a few mutable static fields that act as process-wide shared state. The
 * nested Maharashtra class groups the endpoints for that region, and two helpers check
 * connectivity and read the app's version code.
 */
package calsanix.com.saatbaara.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonData {

    static final String baseURL = "http://api.example/saatbara/";
    public static final String versionUrl = baseURL + "version";
    public static final String mobileUrl = baseURL + "mobile";
    /**
     * savedContent, result, RESULT_SHOWN, IS_MOBILE_REQUIRED and Maharashtra.region are non-final
     * statics, so any class can change them and every reader in the process sees the latest write;
     * they return to these initial values when the process restarts.
     */
    public static String savedContent = null;
    public static String SAAT_BARA_PREF = "SAAT_BARA_PREF";
    public static final String MOBILE_REQUIRED_PREF = "MOBILE_REQUIRED_PREF";
    public static boolean RESULT_SHOWN = false;
    public static final String appName = "calsanix.com.saatbaara";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String CONTENT_TYPE = "application/json;charset=UTF-8";
    public static final String USER_AGENT = "Mozilla/4.0";
    public static boolean IS_MOBILE_REQUIRED = true;
    public static final String banner = "YOUR_BANNER_AD_UNIT_ID";
    public static final String appInterstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String result = null;


    public static final class Maharashtra {
        public static String region = "";
        /**
         * These two name CommonData.baseURL explicitly because the nested baseURL declared below
         * shadows the outer one inside this class; the other full URLs here build on the nested
         * one.
         */
        public static final String districtDetails = CommonData.baseURL + "mh/district/";
        public static final String zoneDetails = CommonData.baseURL + "mh/zone";
        public static final String oldBaseURL = "https://mahabhulekh.maharashtra.gov.in/";
        public static final String baseURL = "https://bhulekh.mahabhumi.gov.in";
        public static final String host = "bhulekh.mahabhumi.gov.in";
        public static final String origin = baseURL;
        public static final String referer = baseURL + "/Konkan/Home.aspx";
        /**
         * The paths from here down to _8a are relative and carry no host, while the call_, show_,
         * set and check entries below are full URLs.
         */
        public static final String getTalukas = "/Konkan/Home.aspx/getTalukas";
        public static final String getVillages = "/Konkan/Home.aspx/getVillages";
        public static final String _712_no = "/Konkan/Home.aspx/getSnos";
        public static final String _712 = "/Konkan/Home.aspx/getSnames";
        public static final String _8a_no = "/Konkan/Home.aspx/getKnos";
        public static final String _8a = "/Konkan/Home.aspx/getKnames";
        public static final String call_712 = baseURL + "/Konkan/Home.aspx/call712";
        public static final String call_8a = baseURL + "/Konkan/Home.aspx/call8a";
        public static final String show_712 = baseURL + "/Konkan/pg712_changes.aspx";
        public static final String show_8a = baseURL + "/Konkan/8a.aspx";
        /**
         * Both end in a query parameter name, so a caller appends the value, as in setR1 + value.
         */
        public static final String setR1 = baseURL + "/Konkan/getR1.aspx?r1=";
        public static final String setR2 = baseURL + "/Konkan/getR1.aspx?r2=";
        public static final String checkROR = baseURL + "/Konkan/Home.aspx/callRORInterval";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 doubles as the result when the package cannot be found.
            return 0;
        }
    }
}
