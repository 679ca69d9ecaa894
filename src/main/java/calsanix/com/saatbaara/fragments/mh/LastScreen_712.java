/*
 * Displays a record page in a WebView and forwards the finished page to ResultDisplay. The page
 * comes either from content saved earlier or from a live fetch through MaharashtraAsyncTasks.
 * onCreate reads the location and number extras, sets up the WebView with a JavaScript bridge
 * named HTMLOUT, then either starts call712 or loads CommonData.savedContent directly. After every
 * page finish, injected script passes the page HTML to processHTML, which either exits on an error
 * page, leaves a captcha page for the user, or launches ResultDisplay. While a load runs the
 * screen is frozen with the loading snackbar and progress bar shown; back presses made then are
 * counted, and the fourth one finishes the activity.
 */
package calsanix.com.saatbaara.fragments.mh;

import android.annotation.SuppressLint;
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

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.util.HashMap;
import java.util.Map;

public class LastScreen_712 extends DashboardActivity
{
	 /**
	  * The three ids start as empty strings; the other fields stay null until onCreate reads the
	  * extras.
	  */
	 String districtId="",talukaId="",villageId="",districtName,talukaName,villageName,sno,chosenName,opt,mobileNumber;
	public CoordinatorLayout coordinatorLayout;MaharashtraAsyncTasks maharashtraAsyncTasks;
	 WebView webView;String result,savedContent;CookieStore rawCookieStore;CookieManager webCookieManager;
    Snackbar loadingBar;ProgressBar progressBar;
    /**
     * Set by processHTML when a captcha form is showing; onLoadResource uses it to show the
     * loading state again once the form is submitted.
     */
    boolean captchaPageDisplayed =false;
    /**
     * Counts back presses made while the screen is frozen; nothing resets it.
     */
    int noOfTimes=0;

    @SuppressLint({"NewApi", "JavascriptInterface"})
	@Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	  	super.onCreate(savedInstanceState);
		DashboardActivity.showAd=false;
	  	setContentView(R.layout.mh_last_screen);
        Appirater.significantEvent(getApplicationContext(), this);
	    try
	    {
	    	ViewConfiguration config = ViewConfiguration.get(this);
	    	// Sets the framework's private flag to false through reflection so the device is
	    	// treated as having no hardware menu key; any failure, such as the field not existing,
	    	// is ignored.
	    	Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	    	if(menuKeyField != null)
	    	{
	    		menuKeyField.setAccessible(true);
	    		menuKeyField.setBoolean(config, false);
	    	}
	    }
	    catch(Exception ex)
	    {
	      // Ignore
	    }
        coordinatorLayout= findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressbar);
        maharashtraAsyncTasks = new MaharashtraAsyncTasks(this,coordinatorLayout,progressBar);
	    Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	// Missing "opt" or "mobileNumber" extras leave those fields null, and they are passed
	    	// on as null.
	    	Bundle extras = getIntent().getExtras();
    		districtId=extras.getString("districtId");
    	    talukaId=extras.getString("talukaId");
    	    villageId=extras.getString("villageId");
    	    districtName=extras.getString("districtName");
    	    talukaName=extras.getString("talukaName");
    	    villageName=extras.getString("villageName");
		    chosenName=extras.getString("chosenName");
		    sno=extras.getString("no");
		    // Set by the saved-list adapter; null means the record must be fetched live.
		    savedContent= CommonData.savedContent;
		    opt=extras.getString("opt");
            mobileNumber=extras.getString("mobileNumber");

	    // Indefinite, so the bar stays until onPageFinished or processHTML dismisses it.
	    loadingBar= Snackbar.make(coordinatorLayout, getResources().getString(R.string.loading_data)+getResources().getString(R.string.long_time)+getResources().getString(R.string.patient), Snackbar.LENGTH_INDEFINITE);
	    View sbView = loadingBar.getView();
	    sbView.setBackgroundColor(ContextCompat.getColor(LastScreen_712.this, R.color.colorPrimaryDark));
	    webView = findViewById(R.id.webview1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// The name "HTMLOUT" must match the object used in the script injected in onPageFinished.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		webView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url) 
			{
				try
				{
		    	  loadingBar.dismiss();
		    	  progressBar.setVisibility(View.INVISIBLE);
				  unfreezeScreen();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		    	// Runs after every finished page, saved content included, and sends the whole
		    	// document markup wrapped in head tags to processHTML.
		    	webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');"); //pass the page's HTML to the JavaScript interface
		      }

		      @Override
		      public void onPageStarted(WebView view, String url, Bitmap favicon) 
		      {
		    	      super.onPageStarted(view, url, favicon);
		    	      try
		    	      {
					  loadingBar.show();
		    	      progressBar.setVisibility(View.VISIBLE);
					  freezeScreen();
		    	      }
		    	      catch (Exception e)
		    	      {
					  e.printStackTrace();
		    	      }
		      }
		      @Override
			  public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Only while a captcha page is up does a request for the record page mean the
				// captcha was submitted, so the loading state is shown again.
				if ((captchaPageDisplayed) && (url.equals("https://bhulekh.mahabhumi.gov.in/Konkan/pg712_changes.aspx")))
				{
					try {
						freezeScreen();
						loadingBar.show();
						progressBar.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
      // The superclass call cancels the load, and the dialog offers only Cancel, which goes back.
      public void onReceivedSslError(WebView v, final SslErrorHandler handler,
			  SslError error) {
		super.onReceivedSslError(v, handler, error);
		AlertDialog.Builder builder = new AlertDialog.Builder(LastScreen_712.this);
		builder.setMessage(R.string.notification_error_ssl_cert_invalid);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
		});
		if (savedContent == null)
		{
		maharashtraAsyncTasks.call712 (districtId,talukaId,villageId,districtName,talukaName,villageName,sno,mobileNumber);
		}
		else
			{
				result = savedContent;
				// The base URL makes relative image and style paths in the saved page resolve
				// against the app's assets folder.
				webView.loadDataWithBaseURL("file:///android_asset/", savedContent, "text/html; application/xhtml+xml; image/jxr; */*; charset=UTF-8", "UTF-8", null);
			}
		try
		{
			// Before Lollipop, CookieSyncManager must exist before CookieManager is used. Each
			// onCreate installs a new process-wide java.net.CookieManager and keeps its store in
			// rawCookieStore.
			webCookieManager = CookieManager.getInstance();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.createInstance(this);
			}
			webCookieManager.setAcceptCookie(true);
			CookieHandler.setDefault(new java.net.CookieManager());
			rawCookieStore = ((java.net.CookieManager)CookieHandler.getDefault()).getCookieStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
	    	onBackPressed(); 
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }	
	}
	
	/**
	 * The html argument is not used; the method shows the loading state and loads the record page
	 * with a Cookie header copied from the WebView's cookie store for that same address.
	 */
	public void displayInWebView(String html)
	{
		loadingBar.show();
		progressBar.setVisibility(View.VISIBLE);
		freezeScreen();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", webCookieManager.getCookie("https://bhulekh.mahabhumi.gov.in/Konkan/pg712_changes.aspx"));
		webView.loadUrl("https://bhulekh.mahabhumi.gov.in/Konkan/pg712_changes.aspx", headers);
	}

    @Override
    public void onBackPressed()
    {
        // When not frozen, it leaves normally and then shows the interstitial, but only if one is
        // loaded and some content was displayed.
        if (!isScreenFreezed())
		{
			super.onBackPressed();
            if (mInterstitialAd.isLoaded() && DashboardActivity.contentShown)
                mInterstitialAd.show();
		}
        else
        {
            // With noOfTimes starting at 0, presses one to three only toast; on the fourth the
            // count is 3 and the activity finishes.
            if (noOfTimes>=3)
                finish();
            toast_short(getResources().getString(R.string.working_on_request));
            noOfTimes++;
        }
    }
	
	class MyJavaScriptInterface 
	{
		
	  @JavascriptInterface
	  public void processHTML(final String html) 
	  {
		// Called on the WebView's JavaBridge thread; views and the WebView belong to the UI thread.
		runOnUiThread(new Runnable() { public void run() {
			loadingBar.dismiss();
			progressBar.setVisibility(View.INVISIBLE);
			unfreezeScreen();
	      // Only freshly fetched pages are rewritten: a viewport meta tag is added into head and
	      // two image paths are remapped. replaceAll treats its patterns as regular expressions,
	      // so each '.' matches any character.
	      if (savedContent==null)
	      {
	      result = html;
	      result = result.replaceAll("<head>", "<head> <meta name=\"viewport\"  user-scalable=yes />");
	      result = result.replaceAll("IMAGES/trns-logo.jpg", "Images/logo_trans.png");
	      result = result.replaceAll("IMAGES/logo_trans_test.png", "Images/logo_trans_test.png");
	      }
	      // An error page or a return to the zone-choice page clears the shared cookie value and
	      // closes the screen.
	      if (html.contains("Server Error") || html.contains(getString(R.string.choose_zone)))
	      {
			  MaharashtraAsyncTasks.cookieContent=null;
			  toast_long(getResources().getString(R.string.sorry_error_occured)+ "; "+ getResources().getString(R.string.retry));
			  finish();
	      }
	      else
	      {
	    	  // Both the captcha text and an empty Img712 image must be present; the page then
	    	  // stays for the user, zoomed to 250 percent.
	    	  if ((html.contains("Verify Captcha")) && (html.contains("<img id=\"Img712\" src=\"\">")))
	    	  {
	    		toast_short(getApplicationContext().getString(R.string.enter_captcha));
					captchaPageDisplayed = true;
					webView.setInitialScale(250);
	    	  }
	    	  else
	    	  {
				  // Any other page counts as the result and is handed on.
				  captchaPageDisplayed = false;
				  contentShown = true;
                  logFirebaseEvent("712_Displayed");
	    		  Intent i=new Intent(LastScreen_712.this,ResultDisplay.class);
	    		  Bundle mBundle = new Bundle();
			    	mBundle.putString("districtId", districtId);
			    	mBundle.putString("talukaId", talukaId);
			    	mBundle.putString("villageId", villageId);
		    	  	mBundle.putString("districtName", districtName);
		    	  	mBundle.putString("talukaName", talukaName);
		    	  	mBundle.putString("villageName", villageName);
			    	mBundle.putString("no", sno);
			    	mBundle.putString("chosenName", chosenName);
				    mBundle.putString("opt", opt);
	    		  // The HTML goes through the static CommonData.result instead of the Bundle,
	    		  // while savedContent, null after a live fetch, rides in the Bundle.
	    		  CommonData.result=result;
	    		  mBundle.putString("savedContent", savedContent);
				  mBundle.putString("type", getResources().getString(R.string.seven_twlwve));
			      i.putExtras(mBundle);
			      startActivity(i);
	    		  // Finishing removes this screen, so going back from ResultDisplay skips it.
	    		  finish();
	    	  }	   
	      	}
		}});
	  }
	}
}
