package calsanix.com.saatbaara;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.satsuware.usefulviews.LabelledSpinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh.MaharashtraAsyncTasks;
import calsanix.com.saatbaara.fragments.mh.SecondScreen;
import calsanix.com.saatbaara.util.CommonData;

/**
 * Base of the tests: a fresh app state, AsyncTasks whose doInBackground runs at once (onPostExecute
 * waits for the main looper, as on a device) and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MaharashtraAsyncTasks.cookieContent = null;
        CommonData.savedContent = null;
        CommonData.result = null;
        CommonData.RESULT_SHOWN = false;
        CommonData.IS_MOBILE_REQUIRED = true;
        DashboardActivity.contentShown = false;
        DashboardActivity.showAd = true;
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Runs what the main looper has due, layout passes included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The items of a LabelledSpinner, its header first. */
    public static List<String> items(LabelledSpinner labelled) {
        Spinner spinner = (Spinner) labelled.getChildAt(1);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** Picks an item of a LabelledSpinner as a user does. */
    public static void choose(LabelledSpinner labelled, String item) {
        int position = items(labelled).indexOf(item);
        if (position < 0) {
            throw new AssertionError(item + " is not in " + items(labelled));
        }
        ((Spinner) labelled.getChildAt(1)).setSelection(position);
        idle();
    }

    /** Taps the row of a list that shows this text. */
    public static void tapRow(ListView list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** The texts of the snackbars shown on the activity, the newest last. */
    public static List<String> snackbars(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getId() == R.id.snackbar_text) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The text of the newest snackbar shown on the activity. */
    public static String lastSnackbar(Activity activity) {
        idle();
        List<String> found = snackbars(activity);
        return found.get(found.size() - 1);
    }

    /** Starts the activity that this one started last, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The home screen, its zone list loaded. */
    public static HomeActivity home() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idle();
        return home;
    }

    /** From the start, the screen of one zone, its session opened. */
    public static SecondScreen openZone(String zone) {
        HomeActivity home = home();
        tapRow(home.findViewById(R.id.zone_list), zone);
        return next(home, SecondScreen.class);
    }
}
