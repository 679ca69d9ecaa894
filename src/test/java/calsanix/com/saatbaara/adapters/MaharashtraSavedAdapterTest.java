/*
 * Checks that the saved-list adapter takes the label, the icon and the type it passes on open from
 * each row's type and opt, for both spellings of each type.
 */
package calsanix.com.saatbaara.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.models.mh.MHDbContent;

/** The saved list tells a 7/12 from an 8A by the row's type, old or new. */
@RunWith(RobolectricTestRunner.class)
public class MaharashtraSavedAdapterTest {
    /**
     * Only type and opt vary between rows; chosenName is set so each row has text to show.
     */
    private static MHDbContent row(String type, String opt) {
        MHDbContent content = new MHDbContent();
        content.setType(type);
        content.setOpt(opt);
        content.setChosenName("x");
        return content;
    }

    @Test
    public void labelIconAndOpenedTypeFollowTheRowsType() {
        Activity app = Robolectric.setupActivity(Activity.class);
        // Four rows: each type in both spellings, with opt empty, "Name" or null.
        MaharashtraSavedAdapter adapter = new MaharashtraSavedAdapter(app, null, new ArrayList<>(Arrays.asList(
                row("712", ""), row("7/12", "Name"), row("8a", ""), row("8A", null))));
        // For each row, the expected label and the type the opened screen receives. "712" becomes
        // "7/12" and "8a" becomes "8A". Opt "Name" gives the Name label; empty or null opt falls
        // back to the type's number label.
        String[][] expected = {{"Survey Number", "7/12"}, {"Name", "7/12"}, {"Account (Khata) Number", "8A"},
                {"Account (Khata) Number", "8A"}};
        for (int i = 0; i < expected.length; i++) {
            View view = adapter.getView(i, null, new FrameLayout(app));
            assertEquals(expected[i][0], ((TextView) view.findViewById(R.id.namelable)).getText().toString());
            int icon = expected[i][1].equals("7/12") ? R.drawable.a_712 : R.drawable.a_8a;
            assertEquals(icon, shadowOf(view.findViewById(R.id.imageView).getBackground()).getCreatedFromResId());
            // A click starts an activity whose type extra must be the normalised spelling,
            // whichever spelling the row stored.
            view.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[i][1], opened.getStringExtra("type"));
        }
    }
}
