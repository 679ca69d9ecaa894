/*
 * Drives the list tasks of MaharashtraAsyncTasks straight through onPostExecute with canned
 * response bodies, with no network involved, and checks what reaches the screen's spinners and
 * snackbar. Before each test a fresh SecondScreen is built and its coordinator layout and progress
 * bar are handed to the tasks, so every result lands on that screen's views. The tests feed three
 * kinds of body: a JSON object whose "d" holds an escaped array string, a bare HTTP status code,
 * and anything else (a plain message in "d", HTML, or null).
 */
package calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.satsuware.usefulviews.LabelledSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import calsanix.com.saatbaara.AppTest;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.fragments.mh.SecondScreen;

/** How the list tasks read the site's answers. */
public class MaharashtraAsyncTasksTest extends AppTest {
    SecondScreen screen;
    MaharashtraAsyncTasks tasks;

    @Before
    public void screen() {
        // An empty district list is enough here, because each test feeds the taluka, village and
        // number lists itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondScreen.class)
                .putExtra("zoneId", "1").putExtra("zoneName", "Konkan").putExtra("districts", new ArrayList<>());
        screen = Robolectric.buildActivity(SecondScreen.class, intent).create().get();
        tasks = new MaharashtraAsyncTasks(screen, screen.findViewById(R.id.coordinatorLayout), screen.findViewById(R.id.progressbar));
    }

    @Test
    public void escapedArraysInDAreRead() {
        // "d" carries the array as a string, so the inner quotes are escaped twice in the Java
        // literal and the task must parse "d" a second time; each spinner gets its prompt first,
        // then the names in the order given.
        tasks.new getTalukas().onPostExecute("{\"d\":\"[{\\\"talukacode\\\":3,\\\"dtname\\\":\\\"Murud\\\"},{\\\"talukacode\\\":4,\\\"dtname\\\":\\\"Roha\\\"}]\"}");
        assertEquals(Arrays.asList("Choose Taluka", "Murud", "Roha"), items(screen.findViewById(R.id.taluka_spinner)));
        tasks.new getVillages().onPostExecute("{\"d\":\"[{\\\"ccode\\\":\\\"9\\\",\\\"village_name\\\":\\\"किहिम\\\"}]\"}");
        assertEquals(Arrays.asList("Choose Village", "किहिम"), items(screen.findViewById(R.id.area_spinner)));
        // The body holds "12\/3" and the spinner must show "12/3", so the inner string is
        // JSON-decoded, not merely copied.
        tasks.new searchByKhataNumber().onPostExecute("{\"d\":\"[{\\\"khata_no\\\":\\\"12\\/3\\\"}]\"}");
        LabelledSpinner last = screen.findViewById(R.id.last_list);
        assertEquals(Arrays.asList("Account (Khata) Number", "12/3"), items(last));
    }

    @Test
    public void statusCodesGetTheirMessage() {
        // A body that is only a status code: 404 and 503 both give the server-not-responding
        // message, while 403 falls to the generic error.
        tasks.new getTalukas().onPostExecute("404");
        assertEquals("Server not responding. Try after some time.", lastSnackbar(screen));
        tasks.new getVillages().onPostExecute("503");
        assertEquals("Server not responding. Try after some time.", lastSnackbar(screen));
        tasks.new searchByName_8a().onPostExecute("403");
        assertEquals("Sorry, an error occurred.", lastSnackbar(screen));
    }

    @Test
    public void aMessageInDIsShownElseAGenericError() {
        // When "d" holds plain text instead of an array, that text is shown as it is. A non-JSON
        // body gives the generic error, except in the 7/12 name search, which has its own message.
        // A null body also gives the generic error.
        tasks.new searchByServeyNumber().onPostExecute("{\"d\":\"No survey number begins with 9\"}");
        assertEquals("No survey number begins with 9", lastSnackbar(screen));
        tasks.new searchByServeyNumber().onPostExecute("<html>Server Error</html>");
        assertEquals("Sorry, an error occurred.", lastSnackbar(screen));
        tasks.new searchByName_712().onPostExecute("<html>Server Error</html>");
        assertEquals("Could not load the names. Please search by a part of the name.", lastSnackbar(screen));
        tasks.new getTalukas().onPostExecute(null);
        assertEquals("Sorry, an error occurred.", lastSnackbar(screen));
    }
}
