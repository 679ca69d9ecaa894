/*
 * Walks the whole flow from zone choice to a shown record against StandInServer, which is started
 * before each test. recordIntent goes through SecondScreen to the intent it would start, open
 * builds the record screen, loadPage fetches the URL the WebView was given along with its headers,
 * and processHTML passes that HTML to the page's HTMLOUT interface on a looper thread. After
 * processing, a record page makes the screen finish and open ResultDisplay. An error page or a
 * zone-choice page drops the session cookie and finishes. A captcha page keeps the screen open.
 */
package calsanix.com.saatbaara.fragments.mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import calsanix.com.saatbaara.AppTest;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.ResultDisplay;
import calsanix.com.saatbaara.StandInServer;
import calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh.MaharashtraAsyncTasks;
import calsanix.com.saatbaara.util.CommonData;

public class RecordTest extends AppTest {
    @Before
    public void server() throws Exception {
        // Every search and record page in these tests needs the server to answer, so it is started
        // before each test.
        StandInServer.start();
    }

    /** From the start, the intent with which SecondScreen opens a record screen for this entry. */
    static Intent recordIntent(String zone, String district, String taluka, String village, boolean eightA,
                               String number, String mobile) {
        SecondScreen screen = SearchTest.village(zone, district, taluka, village);
        // The 8A toggle is clicked before the survey-number option, so the search and the dialog
        // work on khata numbers. The number is then both searched for and chosen, so the search
        // must return it as an item.
        if (eightA) {
            screen.eightA.performClick();
        }
        screen.surveyNo.performClick();
        SearchTest.search(screen, number);
        choose(screen.finalList, number);
        // Choosing a number opens the mobile-number dialog; its see button checks the number and
        // starts the record screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(mobile);
        dialog.findViewById(R.id.seeResult).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so a later check on the same
        // screen finds nothing left.
        return shadowOf(screen).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume. idle then lets the screen's
        // first request and its posted results finish before the caller goes on.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Does the WebView's part, which Robolectric leaves out: fetches the page it was told to load,
     * with its headers, and hands the page to the HTMLOUT interface as the page's script would.
     */
    static String loadPage(Activity screen) throws Exception {
        WebView webView = screen.findViewById(R.id.webview1);
        ShadowWebView web = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        web.getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        // A response of 400 or more carries its body on the error stream. Reading that stream lets
        // error pages reach HTMLOUT like any other page.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // onPageFinished runs before the HTML is handed over, which keeps the order of a real page
        // load.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        processHTML(screen, html);
        return html;
    }

    /** Calls HTMLOUT on a looper thread of its own, as the WebView's JavaBridge thread does. */
    static void processHTML(Activity screen, String html) throws Exception {
        Object page = shadowOf((WebView) screen.findViewById(R.id.webview1)).getJavascriptInterface("HTMLOUT");
        // This holds a failure raised on the bridge thread, so the assertion on the test thread
        // can report it.
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        new Handler(bridge.getLooper()).post(() -> {
            try {
                // The interface is called through reflection by its method name.
                // InvocationTargetException is unwrapped so that a failure shows the app's own
                // exception.
                page.getClass().getMethod("processHTML", String.class).invoke(page, "<head>" + html + "</head>");
            } catch (InvocationTargetException e) {
                thrown[0] = e.getTargetException();
            } catch (ReflectiveOperationException e) {
                thrown[0] = e;
            }
            done.countDown();
        });
        // await blocks until the posted call has run, so quitting the thread and checking the
        // failure never race with it.
        done.await();
        bridge.quit();
        assertNull(thrown[0]);
        // idle then runs whatever HTMLOUT posted to the main looper, such as finishing the screen
        // or starting the next one.
        idle();
    }

    static String shown(ResultDisplay result) {
        // ResultDisplay shows its content through loadDataWithBaseURL, so the last such call holds
        // the rendered record.
        return shadowOf((WebView) result.findViewById(R.id.result)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void sevenTwelveRecord() throws Exception {
        LastScreen_712 last = open(LastScreen_712.class,
                recordIntent("Pune", "Pune", "Haveli", "Wagholi", false, "31/2", "9822000011"));
        assertEquals("https://bhulekh.mahabhumi.gov.in/Konkan/pg712_changes.aspx",
                shadowOf((WebView) last.findViewById(R.id.webview1)).getLastLoadedUrl());
        loadPage(last);
        // Finishing is the result of processing the record page; the record text is then read from
        // the ResultDisplay that the page started.
        assertTrue(last.isFinishing());
        String shown = shown(next(last, ResultDisplay.class));
        assertTrue(shown, shown.contains("Village: Wagholi") && shown.contains("Survey Number: 31/2")
                && shown.contains("Shobha Dnyaneshwar Kale"));
    }

    @Test
    public void eightARecord() throws Exception {
        LastScreen_8a last = open(LastScreen_8a.class,
                recordIntent("Konkan", "Raigad", "Alibag", "Chondhi", true, "202", "9822000012"));
        assertEquals("https://bhulekh.mahabhumi.gov.in/Konkan/8a.aspx",
                shadowOf((WebView) last.findViewById(R.id.webview1)).getLastLoadedUrl());
        loadPage(last);
        assertTrue(last.isFinishing());
        String shown = shown(next(last, ResultDisplay.class));
        assertTrue(shown, shown.contains("Village: Chondhi") && shown.contains("Khata Number: 202")
                && shown.contains("Vandana Suresh Mhatre") && shown.contains("22/2"));
    }

    @Test
    public void refusedCallShowsTheViewingLimitAndLeaves() {
        // The same intent is opened twice. The first open starts the number's interval at the
        // site, so the second call is refused, shows the viewing-limit snackbar and finishes.
        Intent intent = recordIntent("Pune", "Pune", "Haveli", "Lohegaon", false, "41", "9822000013");
        open(LastScreen_712.class, intent);
        LastScreen_712 again = open(LastScreen_712.class, intent);
        assertEquals(lastSnackbar(again), "Viewing limit reached for this mobile number. Please try later.");
        assertTrue(again.isFinishing());
    }

    @Test
    public void errorOrZoneChoicePageEndsTheSession() throws Exception {
        Intent intent = recordIntent("Pune", "Pune", "Haveli", "Lohegaon", true, "401", "9822000014");
        // Overriding the number with 499 makes the page come back as a server error, as the first
        // assertion checks.
        intent.putExtra("no", "499");
        LastScreen_8a last = open(LastScreen_8a.class, intent);
        assertTrue(loadPage(last).contains("Server Error"));
        assertEquals("Sorry, an error occurred.; Retry", ShadowToast.getTextOfLatestToast());
        // On an error page the session cookie kept in MaharashtraAsyncTasks is dropped, as well as
        // a retry toast being shown.
        assertNull(MaharashtraAsyncTasks.cookieContent);
        assertTrue(last.isFinishing());

        intent = recordIntent("Pune", "Pune", "Haveli", "Lohegaon", false, "42/1", "9822000015");
        LastScreen_712 last712 = open(LastScreen_712.class, intent);
        // The server is restarted between opening the screen and loading its page, so the session
        // cookie no longer matches and the site answers with its zone-choice page.
        StandInServer.stop();
        StandInServer.start(); // the site forgot the session
        assertTrue(loadPage(last712).contains("Choose Zone"));
        assertEquals("Sorry, an error occurred.; Retry", ShadowToast.getTextOfLatestToast());
        assertNull(MaharashtraAsyncTasks.cookieContent);
        assertTrue(last712.isFinishing());
    }

    @Test
    public void captchaPageStays() throws Exception {
        LastScreen_712 last = open(LastScreen_712.class,
                recordIntent("Konkan", "Raigad", "Alibag", "Kihim", false, "12", "9822000016"));
        // No page is fetched here; the captcha HTML goes straight to HTMLOUT. The 7/12 variant
        // carries an image element and the 8A one does not. Both give the captcha toast, keep the
        // screen open and start nothing.
        processHTML(last, "<body>Verify Captcha <img id=\"Img712\" src=\"\"></body>");
        assertEquals("Please enter the captcha.", ShadowToast.getTextOfLatestToast());
        assertFalse(last.isFinishing());
        assertNull(shadowOf(last).getNextStartedActivity());

        LastScreen_8a last8a = open(LastScreen_8a.class,
                recordIntent("Konkan", "Raigad", "Alibag", "Kihim", true, "101", "9822000017"));
        processHTML(last8a, "<body>Verify Captcha</body>");
        assertEquals("Please enter the captcha.", ShadowToast.getTextOfLatestToast());
        assertFalse(last8a.isFinishing());
        assertNull(shadowOf(last8a).getNextStartedActivity());
    }
}
