/*
 * Looks up Maharashtra land-record data over HTTP and HTTPS and hands the results to whichever
 * screen hosts this object. Most public methods first check the network. If there is none, they
 * show a retry snackbar. Otherwise they start one of the inner AsyncTask classes. Its onPreExecute
 * shows the shared loading snackbar and progress bar and freezes the screen. Its doInBackground
 * returns one of four results: the response body, a non-200 status as text, "cr" for a refused
 * connection, or null. Its onPostExecute unfreezes the screen and either casts the host to the
 * expected screen type or shows an error and logs it. Site requests send the cookies held in the
 * WebView cookie jar, which setCookies fills after the setR1 request. Outer fields keep the last
 * call712/call8a arguments so that show712 and show8a can retry.
 */
package calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calsanix.com.saatbaara.DashboardActivity;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.fragments.mh.LastScreen_712;
import calsanix.com.saatbaara.fragments.mh.LastScreen_8a;
import calsanix.com.saatbaara.fragments.mh.MainFragment;
import calsanix.com.saatbaara.fragments.mh.SecondScreen;
import calsanix.com.saatbaara.models.mh.ErrorResponse;
import calsanix.com.saatbaara.models.mh.KhataCodeResponse;
import calsanix.com.saatbaara.models.mh.MHDistrict;
import calsanix.com.saatbaara.models.mh.MHZone;
import calsanix.com.saatbaara.models.mh.SearchByName8aResponse;
import calsanix.com.saatbaara.models.mh.SearchByName712Response;
import calsanix.com.saatbaara.models.mh.SurveyCodeResponse;
import calsanix.com.saatbaara.models.mh.TalukaCodeResponse;
import calsanix.com.saatbaara.models.mh.VillageCodeResponse;
import calsanix.com.saatbaara.util.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The deprecation suppression covers AsyncTask and CookieSyncManager, which the class uses
 * throughout. The inner task classes are non-static, so each task reads and writes this instance's
 * fields. Two tasks started from one instance therefore share one loading snackbar and one
 * progress bar, and whichever finishes first hides them.
 */
@SuppressWarnings("deprecation")
public class MaharashtraAsyncTasks {

    /**
     * Host screen. freezeScreen, unfreezeScreen and logFirebaseErrorEvent cast it to
     * DashboardActivity. The result handlers cast it to SecondScreen, LastScreen_712 or
     * LastScreen_8a, depending on the task. Which tasks can succeed therefore depends on the
     * concrete type of the host passed in.
     */
    private Activity activity;
    /**
     * Set only by the four-argument constructor and read only by the getZones task, which casts it
     * to MainFragment. With the three-argument constructor it stays null.
     */
    private Fragment fragment;
    /**
     * Anchor view for every snackbar the class shows, including the shared loading bar built in
     * the constructors.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * Hidden at construction. Each task that has an onPreExecute override makes it visible there
     * and hides it again at the start of onPostExecute.
     */
    ProgressBar progressBar;
    /**
     * WebView cookie jar. Site requests copy their Cookie header from it, and setCookies writes
     * the cookies it finds in rawCookieStore into it.
     */
    CookieManager webCookieManager;
    /**
     * Cookie store of the java.net CookieManager installed as the process default.
     * HttpURLConnection records response cookies there, and setCookies reads them back for a given
     * URI.
     */
    CookieStore rawCookieStore;
    /**
     * Static, so it is shared by all instances. setCookies resets it to "" and fills it only if a
     * session cookie is found. setR1() treats null or "" as "no session yet" and runs the full
     * setR1 request in that case.
     */
    public static String cookieContent;
    /**
     * Copies of the arguments of the last call712, call8a or checkRORInterval call on this
     * instance. The ids start as "", but the names, sno, kno and mobileNumber start null. show712
     * and show8a read them for their retry action and for the villageName check. The
     * checkRORInterval task reads mobileNumber from here, not from its own arguments.
     */
    String districtId = "", talukaId = "", villageId = "", districtName, talukaName, villageName, sno, mobileNumber, kno;
    /**
     * One indefinite snackbar built once per instance. Each task shows it and dismisses it instead
     * of creating its own. setR1 changes its text for the duration of that request and then puts
     * the default text back.
     */
    Snackbar loadingBar;


    /**
     * Three-argument form, for hosts that never call getZones. fragment stays null here, and
     * getZones reads fragment.
     */
    public MaharashtraAsyncTasks(Activity activity, CoordinatorLayout coordinatorLayout, ProgressBar progressBar) {
        this.activity = activity;
        this.coordinatorLayout = coordinatorLayout;
        this.progressBar = progressBar;
        this.progressBar.setVisibility(View.INVISIBLE);
        // Built but not shown. LENGTH_INDEFINITE keeps it visible until a task's onPostExecute
        // dismisses it.
        loadingBar = Snackbar.make(coordinatorLayout, this.activity.getResources().getString(R.string.loading_data_please_wait), Snackbar.LENGTH_INDEFINITE);
        loadingBar.getView().setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimaryDark));
        // Any failure in the cookie setup is only printed. That can leave webCookieManager or
        // rawCookieStore null. setCookies creates a store again if rawCookieStore is null.
        try {
            webCookieManager = CookieManager.getInstance();
            // Before Lollipop, a CookieSyncManager instance must exist before setCookies can call
            // CookieSyncManager.getInstance().sync().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.createInstance(this.activity);
            // Lets the WebView jar accept the cookies that setCookies copies into it, so the
            // Cookie headers read from it carry them.
            webCookieManager.setAcceptCookie(true);
            // Replaces the process-wide default cookie handler on every construction. Cookies
            // gathered through an earlier instance's store are therefore not in this one's store.
            CookieHandler.setDefault(new java.net.CookieManager());
            // Reads back the handler just installed so its store can be kept. The cast holds
            // because the line above set a java.net.CookieManager.
            java.net.CookieManager defaultCookieManager = (java.net.CookieManager) CookieHandler.getDefault();
            rawCookieStore = defaultCookieManager.getCookieStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as the three-argument constructor, plus the fragment that the getZones task casts
     * to MainFragment.
     */
    public MaharashtraAsyncTasks(Activity activity, Fragment fragment, CoordinatorLayout coordinatorLayout, ProgressBar progressBar) {
        this.activity = activity;
        this.fragment = fragment;
        this.coordinatorLayout = coordinatorLayout;
        this.progressBar = progressBar;
        this.progressBar.setVisibility(View.INVISIBLE);
        // Same shared loading snackbar as in the other constructor, styled with the dark primary
        // colour.
        loadingBar = Snackbar.make(coordinatorLayout, this.activity.getResources().getString(R.string.loading_data_please_wait), Snackbar.LENGTH_INDEFINITE);
        loadingBar.getView().setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimaryDark));
        try {
            webCookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.createInstance(this.activity);
            webCookieManager.setAcceptCookie(true);
            // Same cookie setup as the other constructor: a fresh process-wide handler.
            CookieHandler.setDefault(new java.net.CookieManager());
            java.net.CookieManager defaultCookieManager = (java.net.CookieManager) CookieHandler.getDefault();
            rawCookieStore = defaultCookieManager.getCookieStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the host activity to be a DashboardActivity. Called from the onPreExecute of each
     * task that overrides it.
     */
    private void freezeScreen() {
        ((DashboardActivity) activity).freezeScreen();
    }

    /**
     * Counterpart of freezeScreen. Each onPostExecute calls it inside a try, so a failing cast
     * shows up there rather than as a crash.
     */
    private void unfreezeScreen() {
        ((DashboardActivity) activity).unfreezeScreen();
    }

    /**
     * Starts the zone fetch only if CommonData reports a network. Otherwise it shows an indefinite
     * snackbar whose retry calls this method again. If the device is still offline at that moment,
     * a fresh snackbar appears.
     */
    public void getZones() {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new getZones().execute();
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getZones();
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            // snackbar_text is the id of the material Snackbar's message TextView. Its text is
            // recoloured yellow against the red action text.
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Fetches the zone list with a plain GET and passes it to MainFragment.updateListView. If the
     * fetch or the parse fails, it passes the copy bundled in the app resources instead.
     */
    public class getZones extends AsyncTask<String, Integer, String> {


        /**
         * Runs on the UI thread before doInBackground. It shows the loading UI and blocks input
         * until onPostExecute undoes it.
         */
        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        /**
         * The status code is only logged, not checked. HttpURLConnection.getInputStream throws for
         * error statuses such as 404, so those end in the catch and return null.
         */
        @Override
        protected String doInBackground(String... strings) {
            String url = "http://records-api.example/saatbara/mh/zone";
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "UTF-8"));
                String inputLine;
                // readLine strips line breaks, so the returned body is all lines joined. Lines "["
                // and "]" become "[]". That is harmless for JSON.
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread with whatever doInBackground returned.
         */
        @Override
        protected void onPostExecute(String response) {
            // If hiding the loading UI throws, for example because the host is not a
            // DashboardActivity, the result is dropped and nothing is shown.
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            Gson gson = new Gson();
            // Both a null result and a body Gson cannot parse into a list of MHZone fall back to
            // the R.string.mh_zone JSON. The list view is therefore filled even without a server
            // answer.
            if (response != null) {
                try {
                    ArrayList<MHZone> districts = gson.fromJson(response, new TypeToken<ArrayList<MHZone>>() {
                    }.getType());
                    ((MainFragment) fragment).updateListView(districts);
                } catch (Exception e) {
                    // This fallback parse and cast sit inside a catch with no handler of their
                    // own. An exception here propagates from onPostExecute.
                    ArrayList<MHZone> districts = gson.fromJson(activity.getResources().getString(R.string.mh_zone), new TypeToken<ArrayList<MHZone>>() {
                    }.getType());
                    ((MainFragment) fragment).updateListView(districts);
                }

            } else {
                ArrayList<MHZone> districts = gson.fromJson(activity.getResources().getString(R.string.mh_zone), new TypeToken<ArrayList<MHZone>>() {
                }.getType());
                ((MainFragment) fragment).updateListView(districts);
            }
        }
    }

    /**
     * Both arguments are forwarded to the task, which needs zoneId for the URL and zoneName for
     * the next screen.
     */
    public void getDistricts(String zoneId, String zoneName) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new getDistricts().execute(zoneId, zoneName);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDistricts(zoneId, zoneName);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Fetches the districts of one zone and opens SecondScreen with them. If the fetch or the
     * parse fails, it falls back to a bundled per-zone array.
     */
    public class getDistricts extends AsyncTask<String, Integer, String> {

        String zoneId;
        String zoneName;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stored in task fields because onPostExecute needs them, and it receives only the
            // response.
            zoneId = strings[0];
            zoneName = strings[1];
            // zoneId is appended to the path as given, with no encoding.
            String url = "http://records-api.example/saatbara/mh/district/" + zoneId;
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "UTF-8"));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            Gson gson = new Gson();
            if (response != null) {
                try {
                    // A body that parses into a list of MHDistrict goes to SecondScreen. A parse
                    // failure moves to the bundled fallback in the catch.
                    ArrayList<MHDistrict> districts = gson.fromJson(response, new TypeToken<ArrayList<MHDistrict>>() {
                    }.getType());
                    Intent intent = new Intent(activity, SecondScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("zoneId", zoneId);
                    bundle.putString("zoneName", zoneName);
                    // ArrayList is Serializable. Each MHDistrict in it must be serializable too
                    // for the bundle to be written when the activity starts.
                    bundle.putSerializable("districts", districts);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    try {
                        // Fallback: R.array.district_details holds one JSON string per zone,
                        // indexed from zero, so zoneId "3" reads entry 2. A zoneId that is not a
                        // number or is out of range throws. The inner catch then returns without
                        // any message.
                        ArrayList<MHDistrict> districts = gson.fromJson(activity.getResources().getStringArray(R.array.district_details)[Integer.parseInt(zoneId) - 1], new TypeToken<ArrayList<MHDistrict>>() {
                        }.getType());
                        Intent intent = new Intent(activity, SecondScreen.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("zoneId", zoneId);
                        bundle.putString("zoneName", zoneName);
                        bundle.putSerializable("districts", districts);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } catch (Exception e1) {
                        return;
                    }
                }

            } else {
                // Same bundled lookup for a null result. Any exception is swallowed, so the user
                // sees the loading UI disappear and nothing else happens.
                try {
                    ArrayList<MHDistrict> districts = gson.fromJson(activity.getResources().getStringArray(R.array.district_details)[Integer.parseInt(zoneId) - 1], new TypeToken<ArrayList<MHDistrict>>() {
                    }.getType());
                    Intent intent = new Intent(activity, SecondScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("zoneId", zoneId);
                    bundle.putString("zoneName", zoneName);
                    bundle.putSerializable("districts", districts);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Network check and retry snackbar as in getZones, forwarding districtId to the task.
     */
    public void getTalukas(String districtId) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new getTalukas().execute(districtId);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTalukas(districtId);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * POSTs a district id to the site's getTalukas method and passes the decoded list to
     * SecondScreen.showTaluka.
     */
    public class getTalukas extends AsyncTask<String, Integer, String> {
        String districtId;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Kept in a field for the retry snackbar and for logFirebaseErrorEvent in
            // onPostExecute.
            districtId = strings[0];
            // CommonData.Maharashtra.region is inserted between the host and the /Konkan path.
            // call712, call8a, setR1, setR2 and checkRORInterval use fixed paths without it.
            String url = "https://bhulekh.mahabhumi.gov.in" + CommonData.Maharashtra.region + "/Konkan/Home.aspx/getTalukas";
            HttpsURLConnection con = null;
            try {
                // getHTTPSConnection returns null on failure. The next call then throws a
                // NullPointerException, which the catch below turns into a null result. Its
                // message is null, so this task reports a generic error.
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // Host, Origin and Referer are set to the site's own values, so the request
                // carries the same headers a page on that site would send.
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                // The Cookie header is whatever the WebView jar holds for the site. setCookies
                // puts cookies there after a setR1 request.
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                // Body is a one-key object, for example {"id":"5"} for district id "5".
                JSONObject postJSON = new JSONObject();
                postJSON.put("id", districtId);
                // getOutputStream requires doOutput to be true, so this must come before the
                // stream is opened.
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode sends the request if needed and reads the status line. The
                // prints after it only log.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    // A non-200 status is returned as its decimal text, for example "503".
                    // onPostExecute recognises it by its length of four characters or fewer.
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            if (response != null) {
                // Any result of at most four characters is treated as a status code. A 200
                // response with an empty body also lands here. parseInt then fails, and
                // httpErrorDetails shows the generic error.
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                // A body containing "No Connection" gets its own message with a retry. It is also
                // logged with only the district id known.
                if (response.contains("No Connection")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_connection), Snackbar.LENGTH_LONG);
                    snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTalukas(districtId);
                            snackbar.dismiss();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                    logFirebaseErrorEvent(districtId, "", "", "");
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Removes the string wrapping of the array in field d. For example
                    // {"d":"[{\"a\":1}]"} loses its backslashes to give {"d":"[{"a":1}]"}. The
                    // next two lines turn "[ into [ and ]" into ], giving {"d":[{"a":1}]}. Every
                    // backslash in the body is removed, including any inside values.
                    String json = response.replaceAll("\\\\", "");
                    json = json.replaceAll("\\\"\\[", "[");
                    json = json.replaceAll("\\]\\\"", "]");
                    // showTaluka receives the d list. The host must be a SecondScreen. A failed
                    // cast, like a failed parse, goes to the error snackbar and log below.
                    TalukaCodeResponse talukaCodeResponse = gson.fromJson(json, TalukaCodeResponse.class);
                    ((SecondScreen) activity).showTaluka(talukaCodeResponse.getD());
                } catch (Exception e) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    logFirebaseErrorEvent(districtId, "", "", "");
                }
            } else {
                // A null result means an exception in doInBackground, such as no route or a null
                // connection.
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
                logFirebaseErrorEvent(districtId, "", "", "");
            }
        }
    }

    /**
     * Forwards both ids to the village task, or shows the offline retry snackbar.
     */
    public void getVillages(String districtId, String talukaId) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new getVillages().execute(districtId, talukaId);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getVillages(districtId, talukaId);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * POSTs district and taluka ids to getVillages and passes the decoded list to
     * SecondScreen.showVillage. Its flow and checks are the same as the taluka task.
     */
    public class getVillages extends AsyncTask<String, Integer, String> {
        String districtId, talukaId;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Both ids are kept in fields for the retry action and the error log in onPostExecute.
            districtId = strings[0];
            talukaId = strings[1];
            String url = "https://bhulekh.mahabhumi.gov.in" + CommonData.Maharashtra.region + "/Konkan/Home.aspx/getVillages";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                JSONObject postJSON = new JSONObject();
                // Body example: {"did":"5","tid":"12"} for district "5" and taluka "12".
                postJSON.put("did", districtId);
                postJSON.put("tid", talukaId);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            if (response != null) {
                // Status-text check first. A short body goes to httpErrorDetails before any
                // content checks.
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                if (response.contains("No Connection")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_connection), Snackbar.LENGTH_LONG);
                    snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getVillages(districtId, talukaId);
                            snackbar.dismiss();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                    // Logged with the district and taluka known and blanks for village and search
                    // text.
                    logFirebaseErrorEvent(districtId, talukaId, "", "");
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Same unwrapping of the d array as in the taluka task, for example "[..]"
                    // inside d becoming a real array.
                    String json = response.replaceAll("\\\\", "");
                    json = json.replaceAll("\\\"\\[", "[");
                    json = json.replaceAll("\\]\\\"", "]");
                    VillageCodeResponse villageCodeResponse = gson.fromJson(json, VillageCodeResponse.class);
                    ((SecondScreen) activity).showVillage(villageCodeResponse.getD());
                } catch (Exception e) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    logFirebaseErrorEvent(districtId, talukaId, "", "");
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
                logFirebaseErrorEvent(districtId, talukaId, "", "");
            }
        }
    }

    /**
     * Survey-number search. The four values are forwarded in the order the task reads them:
     * district, taluka, village, then search text.
     */
    public void getSurveyNo(String districtId, String talukaId, String villageId, String input) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new searchByServeyNumber().execute(districtId, talukaId, villageId, input);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSurveyNo(districtId, talukaId, villageId, input);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Khata-number search, with the same four arguments in the same order as getSurveyNo.
     */
    public void getKhataNo(String districtId, String talukaId, String villageId, String input) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new searchByKhataNumber().execute(districtId, talukaId, villageId, input);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getKhataNo(districtId, talukaId, villageId, input);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Owner-name search for the 7/12 record. opt is passed through unchanged as the request's
     * "opt" value.
     */
    public void getNames_712(String districtId, String talukaId, String villageId, String input, String opt) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new searchByName_712().execute(districtId, talukaId, villageId, input, opt);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNames_712(districtId, talukaId, villageId, input, opt);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Owner-name search for the 8a record. It has the same arguments as getNames_712 and is sent
     * to a different endpoint.
     */
    public void getNames_8a(String districtId, String talukaId, String villageId, String input, String opt) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            new searchByName_8a().execute(districtId, talukaId, villageId, input, opt);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNames_8a(districtId, talukaId, villageId, input, opt);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * POSTs the village and search text to getSnos. On success it shows the survey numbers and
     * then fires setR2. On failure it shows the server's own message if one can be decoded.
     */
    public class searchByServeyNumber extends AsyncTask<String, Integer, String> {
        String districtId, talukaId, villageId, input;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            districtId = strings[0];
            talukaId = strings[1];
            villageId = strings[2];
            input = strings[3];
            String url = "https://bhulekh.mahabhumi.gov.in" + CommonData.Maharashtra.region + "/Konkan/Home.aspx/getSnos";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                // Body example: {"did":"5","tid":"12","vid":"300","ptxt":"45"}. All four values
                // are strings as received.
                JSONObject postJSON = new JSONObject();
                postJSON.put("did", districtId);
                postJSON.put("tid", talukaId);
                postJSON.put("vid", villageId);
                postJSON.put("ptxt", input);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            if (response != null) {
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                Gson gson = new Gson();
                // The cleanup is done before the try so that the error branch can parse the same
                // cleaned text as an ErrorResponse.
                String json = response.replaceAll("\\\\", "");
                json = json.replaceAll("\\\"\\[", "[");
                json = json.replaceAll("\\]\\\"", "]");
                try {
                    SurveyCodeResponse surveyCodeResponse = gson.fromJson(json, SurveyCodeResponse.class);
                    ((SecondScreen) activity).showSurvey(surveyCodeResponse.getD());
                    // setR2 runs only after showSurvey returned without throwing. A parse or
                    // display failure skips it.
                    new setR2().execute();
                } catch (Exception e) {
                    // The message shown is the d field of an ErrorResponse if the cleaned body
                    // parses as one. Otherwise it is the generic error string.
                    String errorComment;
                    try {
                        errorComment = gson.fromJson(json, ErrorResponse.class).getD();
                    } catch (Exception e1) {
                        errorComment = activity.getString(R.string.sorry_error_occured);
                    }
                    // The retry calls getSurveyNo with the same four values, which runs the
                    // network check again and starts a new task.
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, errorComment, Snackbar.LENGTH_LONG);
                    snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSurveyNo(districtId, talukaId, villageId, input);
                            snackbar.dismiss();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                    logFirebaseErrorEvent(districtId, talukaId, villageId, input);
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
                logFirebaseErrorEvent(districtId, talukaId, villageId, input);
            }
        }
    }

    /**
     * Same flow as the survey-number task, against getKnos, with the result shown through
     * SecondScreen.showKhataNumbers.
     */
    public class searchByKhataNumber extends AsyncTask<String, Integer, String> {
        String districtId, talukaId, villageId, input;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            districtId = strings[0];
            talukaId = strings[1];
            villageId = strings[2];
            input = strings[3];
            String url = "https://bhulekh.mahabhumi.gov.in" + CommonData.Maharashtra.region + "/Konkan/Home.aspx/getKnos";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                JSONObject postJSON = new JSONObject();
                postJSON.put("did", districtId);
                postJSON.put("tid", talukaId);
                postJSON.put("vid", villageId);
                postJSON.put("ptxt", input);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            if (response != null) {
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                Gson gson = new Gson();
                String json = response.replaceAll("\\\\", "");
                json = json.replaceAll("\\\"\\[", "[");
                json = json.replaceAll("\\]\\\"", "]");
                // Assigned in both catch branches below before it is used, so the snackbar always
                // receives a value from one of them.
                String errorComment = null;
                try {
                    // This local kno is the parsed response. It is separate from the outer kno
                    // field that call8a sets.
                    KhataCodeResponse kno = gson.fromJson(json, KhataCodeResponse.class);
                    ((SecondScreen) activity).showKhataNumbers(kno.getD());
                    new setR2().execute();
                } catch (Exception e) {
                    try {
                        final ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        errorComment = errorResponse.getD();
                    } catch (Exception e1) {
                        errorComment = activity.getString(R.string.sorry_error_occured);
                    }
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, errorComment, Snackbar.LENGTH_LONG);
                    snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getKhataNo(districtId, talukaId, villageId, input);
                            snackbar.dismiss();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                    logFirebaseErrorEvent(districtId, talukaId, villageId, input);
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
                logFirebaseErrorEvent(districtId, talukaId, villageId, input);
            }
        }
    }

    /**
     * Owner-name search for 7/12. It adds the opt value to the request, and on failure it tells a
     * decodable server message apart from an undecodable body.
     */
    public class searchByName_712 extends AsyncTask<String, Integer, String> {
        String districtId, talukaId, villageId, input, type;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            districtId = strings[0];
            talukaId = strings[1];
            villageId = strings[2];
            input = strings[3];
            // The fifth argument travels as "opt" and is kept so the retry can send it again.
            type = strings[4];
            String url = "https://bhulekh.mahabhumi.gov.in" + CommonData.Maharashtra.region + "/Konkan/Home.aspx/getSnames";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                JSONObject postJSON = new JSONObject();
                postJSON.put("did", districtId);
                postJSON.put("tid", talukaId);
                postJSON.put("vid", villageId);
                postJSON.put("ptxt", input);
                postJSON.put("opt", type);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            if (response != null) {
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                Gson gson = new Gson();
                String json = response.replaceAll("\\\\", "");
                json = json.replaceAll("\\\"\\[", "[");
                json = json.replaceAll("\\]\\\"", "]");
                try {
                    SearchByName712Response searchByName712Response = gson.fromJson(json, SearchByName712Response.class);
                    ((SecondScreen) activity).showNames712(searchByName712Response.getD());
                    new setR2().execute();
                } catch (Exception e) {
                    // If the body decodes as an ErrorResponse, its d text is shown with a retry.
                    // If even that fails, error_in_all_names is shown without a retry. Both cases
                    // are logged.
                    try {
                        final ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, errorResponse.getD(), Snackbar.LENGTH_LONG);
                        snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getNames_712(districtId, talukaId, villageId, input, type);
                                snackbar.dismiss();
                            }
                        });
                        snackbar.setActionTextColor(Color.RED);
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        snackbar.show();
                        logFirebaseErrorEvent(districtId, talukaId, villageId, input);
                    } catch (Exception e1) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.error_in_all_names), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        logFirebaseErrorEvent(districtId, talukaId, villageId, input);
                    }
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
                logFirebaseErrorEvent(districtId, talukaId, villageId, input);
            }
        }
    }

    /**
     * Same as the 7/12 name search but posts to getKnames, and results go to
     * SecondScreen.showNames8a.
     */
    public class searchByName_8a extends AsyncTask<String, Integer, String> {
        String districtId, talukaId, villageId, input, type;

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            districtId = strings[0];
            talukaId = strings[1];
            villageId = strings[2];
            input = strings[3];
            type = strings[4];
            String url = "https://bhulekh.mahabhumi.gov.in" + CommonData.Maharashtra.region + "/Konkan/Home.aspx/getKnames";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                JSONObject postJSON = new JSONObject();
                postJSON.put("did", districtId);
                postJSON.put("tid", talukaId);
                postJSON.put("vid", villageId);
                postJSON.put("ptxt", input);
                postJSON.put("opt", type);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
                return;
            }
            if (response != null) {
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                Gson gson = new Gson();
                String json = response.replaceAll("\\\\", "");
                json = json.replaceAll("\\\"\\[", "[");
                json = json.replaceAll("\\]\\\"", "]");
                try {
                    SearchByName8aResponse searchByName8aResponse = gson.fromJson(json, SearchByName8aResponse.class);
                    ((SecondScreen) activity).showNames8a(searchByName8aResponse.getD());
                    // As in the other searches, setR2 follows only a successful display.
                    new setR2().execute();
                } catch (Exception e) {
                    try {
                        final ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, errorResponse.getD(), Snackbar.LENGTH_LONG);
                        snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getNames_8a(districtId, talukaId, villageId, input, type);
                                snackbar.dismiss();
                            }
                        });
                        snackbar.setActionTextColor(Color.RED);
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        snackbar.show();
                        logFirebaseErrorEvent(districtId, talukaId, villageId, input);
                    } catch (Exception e1) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.error_in_all_names), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        logFirebaseErrorEvent(districtId, talukaId, villageId, input);
                    }
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
                logFirebaseErrorEvent(districtId, talukaId, villageId, input);
            }
        }
    }

    /**
     * Stores every argument in the outer fields before starting the task, so show712 can retry
     * with them later. The offline branch stores nothing and only retries this call.
     */
    public void call712(String districtId, String talukaId, String villageId, String districtName, String talukaName, String
            villageName, String sno, String mobileNumber) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            this.districtId = districtId;
            this.talukaId = talukaId;
            this.villageId = villageId;
            this.districtName = districtName;
            this.talukaName = talukaName;
            this.villageName = villageName;
            this.sno = sno;
            this.mobileNumber = mobileNumber;
            new call712().execute(districtId, talukaId, villageId, districtName, talukaName, villageName, sno, mobileNumber);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call712(districtId, talukaId, villageId, districtName, talukaName, villageName, sno, mobileNumber);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Requests the 7/12 record and displays it in LastScreen_712. It reads its values by position
     * from the execute arguments and keeps no fields of its own.
     */
    public class call712 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fixed path with no region segment, unlike the list and search requests.
            String url = "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx/call712";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                JSONObject postJSON = new JSONObject();
                // Positions: 0 district id, sent as both dc and did; 1 taluka id, sent as tc and
                // tid; 2 village id; 3 to 5 district, taluka and village names; 6 survey number.
                // Position 7 is the mobile number.
                postJSON.put("sno", strings[6]);
                postJSON.put("vid", strings[2]);
                postJSON.put("dn", strings[3]);
                postJSON.put("tn", strings[4]);
                postJSON.put("vn", strings[5]);
                postJSON.put("tc", strings[1]);
                postJSON.put("dc", strings[0]);
                postJSON.put("tid", strings[1]);
                postJSON.put("did", strings[0]);
                // The mobile number is sent only when CommonData.IS_MOBILE_REQUIRED is set.
                // Callers still pass eight values either way.
                if (CommonData.IS_MOBILE_REQUIRED)
                    postJSON.put("mno", strings[7]);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                // A refused connection is reported as "cr" so onPostExecute can show a
                // check-internet message. Other exceptions return null.
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Unlike the list tasks, a failure to unfreeze is ignored here and the result is still
            // handled.
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
            }
            if (response != null) {
                // Any body containing the text false is read as the viewing limit being reached.
                // The screen is then closed with onBackPressed. This is checked before everything
                // else, and neither "cr" nor a status text contains it.
                if (response.contains("false")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.viewing_limit), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    activity.onBackPressed();
                    return;
                }
                // "cr" is only two characters long, so after this message it also passes the
                // length check below. httpErrorDetails then shows the generic error over it.
                if (response.equals("cr")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                // Display failures, including a host that is not a LastScreen_712, are dropped
                // silently.
                try {
                    ((LastScreen_712) activity).displayInWebView(response);
                } catch (Exception e) {
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    /**
     * Same as call712 but with the khata number, which is stored in kno for show8a's retry.
     */
    public void call8a(String districtId, String talukaId, String villageId, String districtName, String talukaName, String
            villageName, String kno, String mobileNumber) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            this.districtId = districtId;
            this.talukaId = talukaId;
            this.villageId = villageId;
            this.districtName = districtName;
            this.talukaName = talukaName;
            this.villageName = villageName;
            this.kno = kno;
            this.mobileNumber = mobileNumber;
            new call8a().execute(districtId, talukaId, villageId, districtName, talukaName, villageName, kno, mobileNumber);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call8a(districtId, talukaId, villageId, districtName, talukaName, villageName, kno, mobileNumber);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Requests the 8a record and displays it in LastScreen_8a, with the same result handling as
     * the call712 task.
     */
    public class call8a extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx/call8a";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                // Declares application/json without a charset, unlike the other JSON posts. The
                // body is still written as UTF-8 below.
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");

                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));

                JSONObject postJSON = new JSONObject();
                // Same positions as in the call712 task, except that position 6 is the khata
                // number and is sent as "kno".
                postJSON.put("kno", strings[6]);
                postJSON.put("vid", strings[2]);
                postJSON.put("dn", strings[3]);
                postJSON.put("tn", strings[4]);
                postJSON.put("vn", strings[5]);
                postJSON.put("tc", strings[1]);
                postJSON.put("dc", strings[0]);
                postJSON.put("tid", strings[1]);
                postJSON.put("did", strings[0]);
                if (CommonData.IS_MOBILE_REQUIRED)
                    postJSON.put("mno", strings[7]);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    new URI(url);
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
            }
            if (response != null) {
                if (response.contains("false")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.viewing_limit), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    activity.onBackPressed();
                    return;
                }
                if (response.equals("cr")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                if (response.length() <= 4) { //HTTP Response Code
                    httpErrorDetails(response);
                    return;
                }
                try {
                    ((LastScreen_8a) activity).displayInWebView(response);
                } catch (Exception e) {
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    /**
     * GETs the 7/12 page and shows it in LastScreen_712. It has no loading UI or freeze. Its
     * retries call call712 with the values in the outer fields, so they carry data only after a
     * call712 on this instance.
     */
    public class show712 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://www.mahabhulekh.maharashtra.gov.in/Konkan/pg712_changes.aspx";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "text/html; charset=utf-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                // Sends the WebView jar's cookies for the site, as the POST tasks do.
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Everything below runs inside one try. Any exception, for example from a host that is
            // not a LastScreen_712, is swallowed.
            if (response != null) {
                try {
                    if (response.equals("cr")) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    if (response.length() <= 4) { //HTTP Response Code
                        // httpErrorDetails returns true only for 500 and 503. Only those get an
                        // extra indefinite snackbar offering to rerun call712.
                        if (httpErrorDetails(response)) {
                            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Service Unavailable. Try after some time.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    call712(districtId, talukaId, villageId, districtName, talukaName, villageName, sno, mobileNumber);
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.setActionTextColor(Color.RED);
                            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.YELLOW);
                            snackbar.show();
                        }
                        return;
                    }
                    ((LastScreen_712) activity).displayInWebView(response);
                    if (!response.contains(villageName)) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Some Issue!!!", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                call712(districtId, talukaId, villageId, districtName, talukaName, villageName, sno, mobileNumber);
                                snackbar.dismiss();
                            }
                        });
                        snackbar.setActionTextColor(Color.RED);
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        snackbar.show();
                    }
                } catch (Exception e) {
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    /**
     * The 8a counterpart of show712. Its retries call call8a with the stored kno.
     */
    public class show8a extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://www.mahabhulekh.maharashtra.gov.in/Konkan/8a.aspx";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "text/html; charset=utf-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                try {
                    if (response.equals("cr")) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    if (response.length() <= 4) { //HTTP Response Code
                        if (httpErrorDetails(response)) {
                            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Service Unavailable. Try after some time.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // kno and the other values come from the last call8a on this
                                    // instance.
                                    call8a(districtId, talukaId, villageId, districtName, talukaName, villageName, kno, mobileNumber);
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.setActionTextColor(Color.RED);
                            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.YELLOW);
                            snackbar.show();
                        }
                        return;
                    }
                    ((LastScreen_8a) activity).displayInWebView(response);
                    if (!response.contains(villageName)) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Some Issue!!!", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                call8a(districtId, talukaId, villageId, districtName, talukaName, villageName, kno, mobileNumber);
                                snackbar.dismiss();
                            }
                        });
                        snackbar.setActionTextColor(Color.RED);
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        snackbar.show();
                    }
                } catch (Exception e) {
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    /**
     * If no session cookie has been captured yet, in this instance or any other, it runs the full
     * setR1 request. Otherwise it runs only setR2.
     */
    public void setR1() {
        if (cookieContent == null || "".equals(cookieContent))
            new setR1().execute();
        else
            new setR2().execute();
    }

    /**
     * Opens a session with the site. It POSTs to getR1.aspx, copies the cookies the response set
     * into the WebView jar, and then chains setR2.
     */
    public class setR1 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Swaps the shared loading snackbar's text for this request. onPostExecute puts the
            // default text back.
            loadingBar.setText(activity.getResources().getString(R.string.initializing));
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The r1 value is a fresh six-character random string from getSaltString, so each call
            // requests a different URL.
            String url = "https://bhulekh.mahabhumi.gov.in/Konkan/getR1.aspx?r1=" + getSaltString();
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                // No Cookie header is set here, unlike the other site requests. Cookies the
                // default handler already holds may still be added by HttpURLConnection.
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setDoOutput(true);
                // Writes an empty body. The stream is still opened and closed so the POST is sent
                // with zero length.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                writer.write("");
                writer.flush();
                writer.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : ");
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    // Cookies are copied only after a 200 response. A non-200 returns its status
                    // text and skips setCookies.
                    URI uri = new URI(url);
                    setCookies(uri);
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
                // Restores the default text so later tasks do not show the initializing message.
                loadingBar.setText(activity.getResources().getString(R.string.loading_data_please_wait));
            } catch (Exception e) {
            }
            // Any non-null result starts setR2, including a status text or "cr". Only null shows
            // an error.
            if (response != null) {
                new setR2().execute();
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }

    }

    /**
     * Second session request, with r2 and a fresh random value. It has no onPreExecute override,
     * so it runs without the loading UI or a freeze.
     */
    public class setR2 extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = "https://bhulekh.mahabhumi.gov.in/Konkan/getR1.aspx?r2=" + getSaltString();
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                // Unlike setR1, this request sends the WebView jar's cookies, which setR1 has just
                // filled.
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                con.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                writer.write("");
                writer.flush();
                writer.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : ");
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        /**
         * Only a null result is reported. A body, a status text or "cr" are all ignored.
         */
        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    /**
     * Stores the mobile number in the outer field before starting the task, because onPostExecute
     * passes that field to callNextActivity.
     */
    public void checkRORInterval(String mobileNumber) {
        if (CommonData.isNetworkAvailable(activity.getApplicationContext())) {
            this.mobileNumber = mobileNumber;
            new checkRORInterval().execute(mobileNumber);
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRORInterval(mobileNumber);
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Asks the site whether this mobile number may request another record. If so, it calls
     * SecondScreen.callNextActivity. If not, it closes the screen and shows how long to wait.
     */
    public class checkRORInterval extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingBar.show();
            progressBar.setVisibility(View.VISIBLE);
            freezeScreen();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx/callRORInterval";
            HttpsURLConnection con = null;
            try {
                con = getHTTPSConnection(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Host", "bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Origin", "https://bhulekh.mahabhumi.gov.in");
                con.setRequestProperty("Referer", "https://bhulekh.mahabhumi.gov.in/Konkan/Home.aspx");
                con.setRequestProperty("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in"));
                JSONObject postJSON = new JSONObject();
                // Body example: {"mno":"9000000000"}. It carries only the number passed to
                // execute.
                postJSON.put("mno", strings[0]);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postJSON.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + postJSON.toString());
                System.out.println("Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    return Integer.toString(responseCode);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
                    return "cr";
                } else {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                unfreezeScreen();
                loadingBar.dismiss();
            } catch (Exception e) {
            }
            if (response != null) {
                if (response.equals("cr")) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // A status text, or "cr" after its own message, goes to httpErrorDetails. Only
                // longer bodies are inspected.
                if (response.length() <= 4) //HTTP Response Code
                    httpErrorDetails(response);
                else {
                    try {
                        // A body containing TRUE or true allows the request. Any other body is
                        // read as the limit having been reached.
                        if (response.contains("TRUE") || response.contains("true")) { //Mobile Number registered within allowed limit
                            ((SecondScreen) activity).callNextActivity(mobileNumber);
                        } else { //Mobile Number attempts exceeded
                            // The screen is closed before the message is built. If the substring
                            // below throws, the catch hides the message, but the screen is still
                            // closed.
                            activity.onBackPressed();
                            // Takes the text between the first :" and the last quote. For {"d":"2
                            // hours"}, indexOf gives 4, so start is 6, and lastIndexOf gives 13,
                            // so the result is "2 hours". Without :" the start becomes -1 + 2 = 1.
                            String errorString = response.substring(response.indexOf(":\"") + 2, response.lastIndexOf("\""));
                            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Next request from " + mobileNumber + " can be served only after " + errorString, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.setActionTextColor(Color.RED);
                            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.YELLOW);
                            snackbar.show();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    private HttpsURLConnection getHTTPSConnection(String Url) {
        try {
            URL obj = new URL(Url);
            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            return con;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears cookieContent first, so it stays "" unless a session cookie is found. setR1() then
     * runs the full setR1 request again next time.
     */
    private void setCookies(URI uri) {
        cookieContent = "";
        try {
            // Recreates the default handler and its store if the constructor's setup failed. That
            // replaces the process-wide handler again.
            if (rawCookieStore == null) {
                CookieHandler.setDefault(new java.net.CookieManager());
                java.net.CookieManager defaultCookieManager = (java.net.CookieManager) CookieHandler.getDefault();
                rawCookieStore = defaultCookieManager.getCookieStore();
            }
            if (rawCookieStore != null) {
                // Goes through the cookies the store holds for this URI. The text built for each
                // has the form "name=value; domain=D; path=P".
                for (HttpCookie cookie : rawCookieStore.get(uri)) {
                    String cCContent = cookie.toString() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath();
                    // Matched on the cookie's text, not its name alone. If several match, the last
                    // one wins.
                    if (cookie.toString().contains("ASP.NET_SessionId"))
                        cookieContent = cCContent;
                    // The same cookie line is stored for the two record pages and the site root,
                    // so the WebView and later Cookie headers read from the jar include it.
                    webCookieManager.setCookie("https://bhulekh.mahabhumi.gov.in/Konkan/pg712_changes.aspx", cCContent);
                    webCookieManager.setCookie("https://bhulekh.mahabhumi.gov.in/Konkan/8a.aspx", cCContent);
                    webCookieManager.setCookie("https://bhulekh.mahabhumi.gov.in", cCContent);
                    // Before Lollipop the jar is flushed with CookieSyncManager after each cookie.
                    // Later versions need no explicit sync here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().sync();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds six characters picked at random from the 36-character set. The index is the float in
     * [0,1) times 36, rounded down to 0..35, so 0.5 gives index 18, which is 's'. A new Random is
     * created on each call.
     */
    protected String getSaltString() {
        String SALTCHARS = "abcdefghijklmnopqrstuvwzyz1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 6) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

    /**
     * Shows a message for a status code passed as text. 404 and 400 share one message, and so do
     * 500 and 503. Any other number gets the generic error, and so does text that is not a number,
     * such as "cr". Returns true only for 500 and 503, for which show712 and show8a offer a retry.
     */
    private boolean httpErrorDetails(String response) {
        // The text comes from doInBackground: a status such as "404", or "cr", or a short body.
        // Only the first can be parsed.
        try {
            switch (Integer.parseInt(response)) {
                case HttpURLConnection.HTTP_NOT_FOUND: //not found
                case HttpURLConnection.HTTP_BAD_REQUEST: //bad-request
                    final Snackbar snackbar1 = Snackbar.make(coordinatorLayout, "Server not responding. Try after some time.", Snackbar.LENGTH_LONG);
                    snackbar1.show();
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR: //internal server error
                case HttpURLConnection.HTTP_UNAVAILABLE: //unavailable
                    final Snackbar snackbar2 = Snackbar.make(coordinatorLayout, "Server not responding. Try after some time.", Snackbar.LENGTH_LONG);
                    snackbar2.show();
                    return true;
                default:
                    final Snackbar snackbar3 = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
                    snackbar3.show();
                    break;
            }
        } catch (Exception e) {
            final Snackbar snackbar4 = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.sorry_error_occured), Snackbar.LENGTH_LONG);
            snackbar4.show();
        }
        return false;
    }

    /**
     * Forwards the four lookup values to the host's logging, so the host must be a
     * DashboardActivity. Callers pass "" for the values they do not have, as the taluka task does
     * for village and search text.
     */
    public void logFirebaseErrorEvent(String did, String tid, String vid, String ptxt) {
        ((DashboardActivity) activity).logFirebaseErrorEvent(did, tid, vid, ptxt);
    }
}
