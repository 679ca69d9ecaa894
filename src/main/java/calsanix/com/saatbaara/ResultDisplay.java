/*
 * Shows one record page and picks its mode from CommonData.savedContent. When it is null, the page
 * is CommonData.result and is written to the saved table at once. Otherwise the saved copy is
 * shown with a delete button. The identity extras read at the start are kept in fields so that
 * onClick can delete the same row. The page loads into a zoomable WebView, and RESULT_SHOWN is
 * raised in both modes.
 */
package calsanix.com.saatbaara;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import calsanix.com.saatbaara.util.CommonData;
import calsanix.com.saatbaara.util.DbOperation;

/**
 * Shows a record's page. Opened from the saved list it shows CommonData.savedContent and offers to
 * delete the saved copy; opened from LastScreen_712 or LastScreen_8a it shows the fresh
 * CommonData.result and saves it at once.
 */
public class ResultDisplay extends DashboardActivity implements View.OnClickListener {
    String districtId, talukaId, villageId, no, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // getExtras returns null when the intent carries no extras, so starting this screen
        // without them throws here.
        Bundle extras = getIntent().getExtras();
        districtId = extras.getString("districtId");
        talukaId = extras.getString("talukaId");
        villageId = extras.getString("villageId");
        no = extras.getString("no");
        type = extras.getString("type");
        String villageName = extras.getString("villageName");
        String chosenName = extras.getString("chosenName");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing extra is joined in as "null", e.g. "7/12 Wagholi null".
        getSupportActionBar().setTitle(type + " " + villageName + " " + chosenName);

        String content = CommonData.savedContent;
        if (content == null) {
            content = CommonData.result;
            DbOperation operation = new DbOperation(this);
            operation.Open();
            // Saving a record that is already stored with the same ids, number and type leaves one
            // row holding the new page, as ResultDisplayTest checks.
            operation.insertIntoSavedDb(districtId, talukaId, villageId, extras.getString("districtName"),
                    extras.getString("talukaName"), villageName, no, chosenName, type,
                    extras.getString("opt"), content, CommonData.Maharashtra.region);
            operation.close();
        } else {
            Button delete = findViewById(R.id.delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        }
        WebView webView = findViewById(R.id.result);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
        CommonData.RESULT_SHOWN = true;
    }

    @Override
    public void onClick(View view) {
        DbOperation operation = new DbOperation(this);
        operation.Open();
        // Deletes by the same district, taluka, village, number and type used when saving;
        // chosenName and opt are not part of the match.
        operation.deleteSaved(districtId, talukaId, villageId, no, type);
        operation.close();
        // Returns to the saved list, which is rebuilt when it resumes, so the deleted row
        // disappears.
        finish();
    }
}
