/*
 * Exercises SecondScreen's place choice and its searches against StandInServer, which is started
 * before each test. RecordTest reuses village and search. village opens a zone and then chooses
 * district, taluka and village in that order. search types the text, presses search and lets the
 * request finish. The tests check the spinners' items, which controls become visible, the snackbar
 * and toast messages, the mobile-number dialog with its per-number interval, and the retry once
 * the network is back.
 */
package calsanix.com.saatbaara.fragments.mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import calsanix.com.saatbaara.AppTest;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.StandInServer;
import calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh.MaharashtraAsyncTasks;

public class SearchTest extends AppTest {
    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    /** From the start, the screen with a village chosen. */
    static SecondScreen village(String zone, String district, String taluka, String village) {
        SecondScreen screen = openZone(zone);
        // Order matters here. Each spinner is filled from the response to the choice above it, so
        // choosing out of order would find no matching item.
        choose(screen.chooseDistrict, district);
        choose(screen.chooseTaluka, taluka);
        choose(screen.chooseVillage, village);
        return screen;
    }

    static void search(SecondScreen screen, String text) {
        screen.input.setText(text);
        screen.search.performClick();
        // idle runs the queued request and its result on the main looper before the caller reads
        // the lists.
        idle();
    }

    @Test
    public void sessionAndPlaces() {
        SecondScreen screen = openZone("Konkan");
        // Opening a zone already sets up the session. The cookie is held both in
        // MaharashtraAsyncTasks and in the WebView CookieManager for the site, so record pages
        // loaded later carry it.
        assertTrue(MaharashtraAsyncTasks.cookieContent.startsWith("ASP.NET_SessionId="));
        assertTrue(CookieManager.getInstance().getCookie("https://bhulekh.mahabhumi.gov.in").contains("ASP.NET_SessionId="));
        // The search options stay invisible until a village has been chosen.
        assertEquals(View.INVISIBLE, screen.searchOption.getVisibility());
        choose(screen.chooseDistrict, "Raigad");
        assertEquals(Arrays.asList("Choose Taluka", "Alibag", "Pen"), items(screen.chooseTaluka));
        assertEquals(View.VISIBLE, screen.chooseTaluka.getVisibility());
        choose(screen.chooseTaluka, "Alibag");
        assertEquals(Arrays.asList("Choose Village", "Kihim", "Chondhi"), items(screen.chooseVillage));
        choose(screen.chooseVillage, "Chondhi");
        assertEquals(View.VISIBLE, screen.searchOption.getVisibility());
    }

    @Test
    public void surveyNumberSearch() {
        SecondScreen screen = village("Pune", "Pune", "Haveli", "Wagholi");
        screen.surveyNo.performClick();
        search(screen, "31");
        assertEquals(Arrays.asList("Choose Survey Number", "31/1", "31/2"), items(screen.finalList));
        assertEquals(View.VISIBLE, screen.finalList.getVisibility());
        search(screen, "9");
        assertEquals("No survey number begins with 9", lastSnackbar(screen));
        // Whitespace-only input is rejected with a snackbar before any request is made, and the
        // earlier results stay in the list.
        search(screen, "  ");
        assertEquals("Please write your input.", lastSnackbar(screen));
        assertEquals(Arrays.asList("Choose Survey Number", "31/1", "31/2"), items(screen.finalList));
    }

    @Test
    public void khataNumberSearch() {
        SecondScreen screen = village("Konkan", "Raigad", "Alibag", "Kihim");
        screen.eightA.performClick();
        screen.surveyNo.performClick();
        // With 8A chosen, the survey-number option searches khata numbers instead, as the input's
        // hint shows.
        assertEquals("Account (Khata) Number", screen.input.getHint().toString());
        search(screen, "10");
        assertEquals(Arrays.asList("Account (Khata) Number", "101", "102", "103"), items(screen.finalList));
        search(screen, "7");
        assertEquals("No khata number begins with 7", lastSnackbar(screen));
    }

    @Test
    public void nameSearchesFor712() {
        SecondScreen screen = village("Pune", "Pune", "Haveli", "Wagholi");
        screen.firstName.performClick();
        search(screen, "Dny");
        // The same name can appear twice. The count in the prompt's text, [2], counts entries with
        // duplicates included.
        assertEquals(Arrays.asList("Villagers matching the name", "Dnyaneshwar Balu Kale", "Dnyaneshwar Balu Kale"),
                items(screen.finalList));
        assertTrue(texts(screen.finalList).contains("Villagers matching the name [2]"));
        screen.middleName.performClick();
        // The lower-case "balu" still matches "Balu", and the results now come from the
        // middle-name search.
        search(screen, "balu");
        assertEquals(Arrays.asList("Villagers matching the name", "Dnyaneshwar Balu Kale", "Dnyaneshwar Balu Kale",
                "Vijay Balu Kale"), items(screen.finalList));
        screen.lastName.performClick();
        search(screen, "Sat");
        assertEquals(Arrays.asList("Villagers matching the name", "Sachin Arun Sathe"), items(screen.finalList));
        // The full-name option needs no input. Clicking it hides the input layout and lists all 6
        // names of the village, with no search press.
        screen.fullName.performClick();
        idle();
        assertEquals(View.GONE, screen.inputLayout.getVisibility());
        assertTrue(texts(screen.finalList).contains("Villagers matching the name [6]"));
    }

    @Test
    public void nameSearchesFor8A() {
        SecondScreen screen = village("Konkan", "Raigad", "Alibag", "Chondhi");
        screen.eightA.performClick();
        screen.lastName.performClick();
        search(screen, "Mhatre");
        assertEquals(Arrays.asList("Villagers matching the name", "Prakash Dattatray Mhatre", "Suresh Dattatray Mhatre",
                "Vandana Suresh Mhatre"), items(screen.finalList));
        assertTrue(texts(screen.finalList).contains("Villagers matching the name [3]"));
        screen.firstName.performClick();
        search(screen, "Su");
        assertEquals(Arrays.asList("Villagers matching the name", "Suresh Dattatray Mhatre"), items(screen.finalList));
        screen.middleName.performClick();
        search(screen, "Xyz");
        assertEquals("No owner's name begins with Xyz", lastSnackbar(screen));
        screen.fullName.performClick();
        idle();
        // The result is 4 items: the prompt plus the three names of Chondhi.
        assertEquals(4, items(screen.finalList).size());
    }

    @Test
    public void mobileNumberCheck() {
        SecondScreen screen = village("Pune", "Pune", "Haveli", "Wagholi");
        screen.surveyNo.performClick();
        search(screen, "31");
        choose(screen.finalList, "31/1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.input);
        Button see = dialog.findViewById(R.id.seeResult);
        assertEquals("See 7/12", see.getText().toString());
        // Five digits fail the 10-digit check, so a toast appears and no screen is started.
        number.setText("98765");
        see.performClick();
        idle();
        assertEquals("Please enter a 10 digit mobile number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        number.setText("9822000001");
        see.performClick();
        idle();
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals(LastScreen_712.class.getName(), intent.getComponent().getClassName());
        // The intent carries the ids of the chosen places. "no" holds the site's id for the survey
        // number (3101), while "chosenName" keeps the shown text (31/1).
        assertEquals(Arrays.asList("8", "1", "272101", "Wagholi", "3101", "31/1", "9822000001"), Arrays.asList(
                intent.getStringExtra("districtId"), intent.getStringExtra("talukaId"), intent.getStringExtra("villageId"),
                intent.getStringExtra("villageName"), intent.getStringExtra("no"), intent.getStringExtra("chosenName"),
                intent.getStringExtra("mobileNumber")));
        // The record screen must actually be created, because its request is what registers the
        // number's interval with the site.
        next(screen, LastScreen_712.class); // its call712 starts the number's interval

        choose(screen.finalList, "31/2");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog comes back filled with the number used last.
        assertEquals("9822000001", ((EditText) dialog.findViewById(R.id.input)).getText().toString());
        dialog.findViewById(R.id.seeResult).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        // A second request inside the interval is refused before any screen starts. The dialog is
        // dismissed and the snackbar gives the wait in seconds.
        assertTrue(lastSnackbar(screen).matches("Next request from 9822000001 can be served only after \\d+ seconds"));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void offlineFetchRetriesWhenTheNetworkIsBack() {
        SecondScreen screen = openZone("Konkan");
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network info makes the screen see no connection, so the taluka fetch
        // is not made and the taluka spinner stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choose(screen.chooseDistrict, "Raigad");
        assertEquals("No internet connection.", lastSnackbar(screen));
        assertEquals(View.INVISIBLE, screen.chooseTaluka.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The snackbar's action repeats the same fetch, and with the network restored the talukas
        // arrive.
        screen.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(Arrays.asList("Choose Taluka", "Alibag", "Pen"), items(screen.chooseTaluka));
    }
}
