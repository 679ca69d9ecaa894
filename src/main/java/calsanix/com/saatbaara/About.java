/*
 * Shows one padded text view holding the app name and, on the next line, the version number from
 * CommonData.getAppVersion.
 */
package calsanix.com.saatbaara;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import calsanix.com.saatbaara.util.CommonData;

/**
 * Names the app and its version.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // Converts 16dp to pixels; the cast drops fractions, so density 2.0 gives 32 and 1.33
        // gives 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getString(R.string.app_name) + "\nVersion " + CommonData.getAppVersion(this));
        setContentView(textView);
    }
}
