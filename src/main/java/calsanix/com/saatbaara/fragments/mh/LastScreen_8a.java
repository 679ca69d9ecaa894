/*
 * Shows a land record for the chosen district, taluka and village in a WebView. When
 * CommonData.savedContent is null it asks MaharashtraAsyncTasks.call8a to fetch the record;
 * otherwise it loads the saved HTML directly. Every finished page load is sent back through the
 * "HTMLOUT" JavaScript bridge to processHTML. That method reads the page text and either closes on
 * an error, zooms in for a captcha, or hands the reworked HTML to ResultDisplay. While a page
 * loads, the screen is frozen and a loading snackbar and progress bar are shown; onPageFinished
 * clears that state.
 */
package calsanix.com.saatbaara.fragments.mh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import calsanix.com.saatbaara.DashboardActivity;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.ResultDisplay;
import calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh.MaharashtraAsyncTasks;
import calsanix.com.saatbaara.util.Appirater;
import calsanix.com.saatbaara.util.CommonData;
import calsanix.com.saatbaara.util.DbOperation;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.util.HashMap;
import java.util.Map;

public class LastScreen_8a extends DashboardActivity {

    ProgressBar progressBar;
    MaharashtraAsyncTasks maharashtraAsyncTasks;
    public CoordinatorLayout coordinatorLayout;
    String districtName, talukaName, villageName;
    String kno, mobileNumber;
    String districtId = "", talukaId = "", villageId = "";
    String savedContent, opt;
    WebView webView;
    private String result;

    /**
     * Only while this is true does onLoadResource bring back the loading state for the record
     * page; it starts false.
     */
    boolean captchaPageDisplayed = false;
    /**
     * Counts back presses refused while the screen is frozen; onBackPressed closes the screen once
     * three have been refused.
     */
    int noOfTimes = 0;
    DbOperation op;
    Snackbar loadingBar;
    CookieManager webCookieManager;
    CookieStore rawCookieStore;
    String chosenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_last_screen);
        Appirater.significantEvent(getApplicationContext(), this);
        // Clears the platform's private permanent-menu-key flag by reflection, so this view
        // configuration reports no hardware menu key. Any failure, such as the field being absent,
        // is ignored and leaves the default.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
        op = new DbOperation(this);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressbar);
        maharashtraAsyncTasks = new MaharashtraAsyncTasks(this, coordinatorLayout, progressBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching screen must supply these extras; without any extras b is null and the
        // first getString throws.
        Bundle b = getIntent().getExtras();
        districtId = b.getString("districtId");
        talukaId = b.getString("talukaId");
        villageId = b.getString("villageId");
        districtName = b.getString("districtName");
        talukaName = b.getString("talukaName");
        villageName = b.getString("villageName");
        chosenName = b.getString("chosenName");
        kno = b.getString("no");
        // Taken from the shared static CommonData rather than the intent; a non-null value means
        // stored HTML is shown and nothing is fetched.
        savedContent = CommonData.savedContent;
        opt = b.getString("opt");
        mobileNumber = b.getString("mobileNumber");
        // The message is the loading, long-time and patience strings joined together. It stays
        // until dismissed, because of LENGTH_INDEFINITE, which onPageFinished and the captcha
        // branch rely on.
        loadingBar = Snackbar.make(coordinatorLayout, getResources()
                .getString(R.string.loading_data) + getResources().getString(R.string.long_time) + getResources()
                .getString(R.string.patient), Snackbar.LENGTH_INDEFINITE);
        loadingBar.getView().setBackgroundColor(ContextCompat.getColor(LastScreen_8a.this, R.color.colorPrimaryDark));
        webView = findViewById(R.id.webview1);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        // The name "HTMLOUT" must match window.HTMLOUT in the script run from onPageFinished.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // UI updates here may throw if the activity is going away; such failures are
                // swallowed so the HTML hand-off below still runs.
                try {
                    unfreezeScreen();
                    loadingBar.dismiss();
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    // Ignore
                }
                // Runs a script in the page that passes the html element's inner HTML, wrapped in
                // head tags, to processHTML. The leading head tag gives the viewport rewrite there
                // a tag to match.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    freezeScreen();
                    loadingBar.show();
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Only a request for the record page itself, and only while captchaPageDisplayed
                // is set, shows the loading state. Other resources leave the screen as is.
                if (captchaPageDisplayed && url.equals("https://bhulekh.mahabhumi.gov.in/Konkan/8a.aspx")) {
                    try {
                        freezeScreen();
                        loadingBar.show();
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError er) {
                super.onReceivedSslError(view, handler, er);
                AlertDialog.Builder builder = new AlertDialog.Builder(LastScreen_8a.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
        if (savedContent == null) {
            maharashtraAsyncTasks.call8a(districtId, talukaId, villageId, districtName, talukaName, villageName, kno, mobileNumber);
        } else {
            result = savedContent;
            // Uses the app's asset folder as the base URL, so relative references in the stored
            // HTML resolve against bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
        }

        try {
            webCookieManager = CookieManager.getInstance();
            // Below Lollipop, CookieSyncManager must be created before CookieManager is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
            }
            webCookieManager.setAcceptCookie(true);
            // Installs a fresh in-memory cookie manager as the JVM-wide default. Connections that
            // honour CookieHandler in this process then share one store, which rawCookieStore
            // keeps.
            java.net.CookieManager defaultCookieManager = new java.net.CookieManager();
            CookieHandler.setDefault(defaultCookieManager);
            rawCookieStore = defaultCookieManager.getCookieStore();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response argument is not read. It loads the record page and sends the cookie the WebView
     * holds for the site's pg712_changes page, so the request carries that page's session.
     */
    public void displayInWebView(String response) {
        loadingBar.show();
        progressBar.setVisibility(View.VISIBLE);
        freezeScreen();
        Map<String, String> map = new HashMap<String, String>();
        map.put("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in/Konkan/pg712_changes.aspx"));
        webView.loadUrl("https://bhulekh.mahabhumi.gov.in/Konkan/8a.aspx", map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Worked example while frozen: the first three presses toast and raise noOfTimes to 3. The
        // fourth finds 3 >= 3 and finishes.
        if (!isScreenFreezed()) {
            super.onBackPressed();
            // The interstitial inherited from DashboardActivity appears only after a record has
            // been shown, since processHTML sets contentShown.
            if (mInterstitialAd.isLoaded() && contentShown)
                mInterstitialAd.show();
        } else {
            if (noOfTimes >= 3) {
                finish();
            }
            toast_short(getResources().getString(R.string.working_on_request));
            noOfTimes++;
        }
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(final String html) {
            // Called on the WebView's JavaBridge thread; views and the WebView belong to the UI thread.
            runOnUiThread(new Runnable() { public void run() {
            // Saved content is shown unchanged. A fetched page gets a user-scalable viewport meta,
            // centred village and taluka header cells, and full-width tables. replaceAll treats
            // these patterns as regular expressions, and they hold no special characters.
            if (savedContent == null) {
                result = html;
                result = result.replaceAll("<head>", "<head> <meta name=\"viewport\"  user-scalable=yes />");
                result = result.replaceAll("<td ><b>गाव", "<td style=\"text-align:center\"><b>गाव");
                result = result.replaceAll("<td><b>तालुका", "<td style=\"text-align:center\"><b>तालुका");
                result = result.replaceAll("<table", "<table width=\"100%\"");
            }
            // Checked first, so an error page that also names the village is still handled as a
            // failure. Clearing cookieContent makes the next request start without the stored
            // cookie.
            if (html.contains("Server Error") || html.contains(getString(R.string.choose_zone))) {
                MaharashtraAsyncTasks.cookieContent = null;
                toast_long(getResources().getString(R.string.sorry_error_occured) + "; "
                        + getResources().getString(R.string.retry));
                finish();
            } else if (html.contains(villageName)) {
                contentShown = true;
                logFirebaseEvent("8a_Displayed");
                Intent i = new Intent(LastScreen_8a.this, ResultDisplay.class);
                Bundle b = new Bundle();
                b.putString("districtId", districtId);
                b.putString("talukaId", talukaId);
                b.putString("villageId", villageId);
                b.putString("districtName", districtName);
                b.putString("talukaName", talukaName);
                b.putString("villageName", villageName);
                b.putString("no", kno);
                b.putString("chosenName", chosenName);
                b.putString("opt", opt);
                // The reworked HTML travels through the static CommonData.result rather than the
                // bundle, so ResultDisplay must read it there.
                CommonData.result = result;
                b.putString("savedContent", savedContent);
                b.putString("type", getResources().getString(R.string.eight_a));
                i.putExtras(b);
                startActivity(i);
                LastScreen_8a.this.finish();
            } else if (html.contains("Verify Captcha")) {
                toast_short(getApplicationContext().getString(R.string.enter_captcha));
                loadingBar.setText(getResources()
                        .getString(R.string.loading_data) + " "
                        + getResources().getString(R.string.long_time));
                webView.setInitialScale(250);
            }
            }});
        }
    }
}
