/*
 * Checks the fresh-result path of ResultDisplay. The base class clears CommonData.savedContent, so
 * the screen must show CommonData.result and keep the delete button hidden. It must also set
 * RESULT_SHOWN and replace an older saved copy of the same record with the new page, opt and
 * chosen name.
 */
package calsanix.com.saatbaara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import calsanix.com.saatbaara.models.mh.MHDbContent;
import calsanix.com.saatbaara.util.CommonData;
import calsanix.com.saatbaara.util.DbOperation;

public class ResultDisplayTest extends AppTest {
    @Test
    public void aFreshRecordIsShownAndSavedOverAnOlderCopy() {
        DbOperation db = new DbOperation(RuntimeEnvironment.getApplication()).Open();
        // The older copy has the same district, taluka, village, number and type, but a different
        // page, opt and chosen name, so the assertions can tell the two rows apart.
        db.insertIntoSavedDb("8", "1", "272101", "Pune", "Haveli", "Wagholi", "3101", "31/1", "7/12", "", "<p>old</p>", "");
        db.close();
        CommonData.result = "<p>new</p>";
        // The savedContent extra has no effect; ResultDisplay reads CommonData.savedContent, not
        // the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultDisplay.class)
                .putExtra("districtId", "8").putExtra("talukaId", "1").putExtra("villageId", "272101")
                .putExtra("districtName", "Pune").putExtra("talukaName", "Haveli").putExtra("villageName", "Wagholi")
                .putExtra("no", "3101").putExtra("chosenName", "Shobha Dnyaneshwar Kale").putExtra("opt", "Name")
                .putExtra("savedContent", (String) null).putExtra("type", "7/12");
        ResultDisplay result = Robolectric.buildActivity(ResultDisplay.class, intent).setup().get();
        assertEquals("<p>new</p>", shadowOf((WebView) result.findViewById(R.id.result)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, result.findViewById(R.id.delete).getVisibility());
        assertTrue(CommonData.RESULT_SHOWN);
        List<MHDbContent> rows = new DbOperation(result).Open().getContent();
        // One row, not two: saving the same record again replaced the older copy.
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("<p>new</p>", "Name", "Shobha Dnyaneshwar Kale"),
                Arrays.asList(rows.get(0).getContent(), rows.get(0).getOpt(), rows.get(0).getChosenName()));
    }
}
