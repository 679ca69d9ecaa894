/*
 * Drives a cascading land-record lookup: a district spinner built from the extras list leads to
 * taluka and village spinners, then a choice between 712 and 8a records and a search by
 * survey/account number or by part of a name, and finally a chosen entry that opens a
 * mobile-number dialog. Spinner, radio-button and click callbacks all land in this one activity,
 * which sends every request through the shared maharashtraAsyncTasks object. The public show
 * methods take result lists, keep them in fields and fill the next spinner; each spinner's
 * position minus one indexes back into that same list. The chosen ids and names, plus mainOption
 * and opt, are the shared state that later requests and callNextActivity read, so selections have
 * to be made from district downwards before a search makes sense.
 */
package calsanix.com.saatbaara.fragments.mh;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.satsuware.usefulviews.LabelledSpinner;

import calsanix.com.saatbaara.About;
import calsanix.com.saatbaara.DashboardActivity;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.calsanix.com.saatbaara.asynctask.mh.MaharashtraAsyncTasks;
import calsanix.com.saatbaara.models.mh.MH712_Survey;
import calsanix.com.saatbaara.models.mh.MH8A_Khata;
import calsanix.com.saatbaara.models.mh.MHDistrict;
import calsanix.com.saatbaara.models.mh.MHTaluka;
import calsanix.com.saatbaara.models.mh.MHVillage;
import calsanix.com.saatbaara.models.mh.MH_Name_712;
import calsanix.com.saatbaara.models.mh.MH_Name_8a;
import calsanix.com.saatbaara.util.Appirater;
import calsanix.com.saatbaara.util.CommonData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecondScreen extends DashboardActivity implements LabelledSpinner.OnItemChosenListener, RadioButton.OnCheckedChangeListener, View.OnClickListener {
    private boolean paused;
    /**
     * Keeps the last mobile-number dialog so onBackPressed can cancel it instead of leaving the
     * screen.
     */
    AlertDialog alertDialog;

    ProgressBar progressBar;
    AdView adView;

    /**
     * surveyNo and the four name buttons are kept mutually exclusive by hand in onCheckedChanged,
     * and sevelTwelve and eightA set mainOption; no radio group enforces either rule here.
     */
    RadioButton surveyNo, firstName, middleName, lastName, fullName, sevelTwelve, eightA;

    /**
     * finalList is reused for survey numbers, khata numbers and name matches. Every spinner's
     * first item is a prompt, so the positions handed to onItemChosen are one ahead of the list
     * indexes.
     */
    LabelledSpinner chooseDistrict, chooseTaluka, chooseVillage, finalList;
    NestedScrollView nestedScrollView;

    /**
     * Each list backs the spinner built from it, and each show method replaces its list wholesale.
     * Position p in a spinner maps to index p - 1 in its list.
     */
    ArrayList<MHDistrict> districts;
    ArrayList<MHTaluka> talukas;
    ArrayList<MHVillage> villages;
    ArrayList<MH712_Survey> surveyNos;
    ArrayList<MH_Name_712> names712;
    ArrayList<MH_Name_8a> names8a;
    ArrayList<MH8A_Khata> khataNos;

    LinearLayout searchOption, inputLayout;
    EditText input;
    Button search, seeResult;
    /**
     * Ids of the current selection, sent with every request; they stay empty strings until the
     * matching spinner entry is chosen.
     */
    String districtId = "", talukaId = "", villageId = "";
    public CoordinatorLayout coordinatorLayout;

    MaharashtraAsyncTasks maharashtraAsyncTasks;
    /**
     * mainOption is "712" or "8a", and opt is "fn", "mn", "ln" or "an". The two are joined to form
     * the request kind, e.g. "712" + "ln" gives "712ln". sno holds the chosen 712 entry and kno
     * the chosen 8a entry.
     */
    String sno, kno, opt, chosenName, zoneName, zoneId, mainOption = "712";
    String districtName,talukaName,villageName;


    /**
     * Counts back presses that got past the dialog check in onBackPressed.
     */
    int noOfTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on creation so the review prompt in onResume waits until the flag is set true
        // again.
        CommonData.RESULT_SHOWN = false;
        setContentView(R.layout.mh_second_screen);

        nestedScrollView = findViewById(R.id.nestedScrollView);
        progressBar = findViewById(R.id.progressbar);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Force the overflow menu to show even on devices with a hardware menu key
        try{
            ViewConfiguration config = ViewConfiguration.get(this);
            // If the private field does not exist on the device, getDeclaredField throws, and the
            // catch below leaves the platform's default menu behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {}

        Bundle extras = getIntent().getExtras();
        // Requires the starting intent to carry extras; getExtras returns null without them, and
        // this line would then throw before the districts check.
        zoneId = extras.getString("zoneId");
        zoneName = extras.getString("zoneName");
        districts = (ArrayList<MHDistrict>) extras.getSerializable("districts");

        // Without a district list nothing can be chosen, so the screen reports the error and backs
        // out. The return keeps the rest of setup from running against null data.
        if (districts == null) {
            toast_long(getResources().getString(R.string.sorry_error_occured) + " " + getResources().getString(R.string.retry));
            onBackPressed();
            return;
        }

        // Built before any listener is attached, since every selection and search handler calls
        // into it.
        maharashtraAsyncTasks = new MaharashtraAsyncTasks(SecondScreen.this, coordinatorLayout, progressBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logofinal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(" " + zoneName + " " + getResources().getString(R.string.department));

        // Index 0 is a prompt, so district position p matches districts.get(p - 1), and
        // onItemChosen treats position 0 as a reset.
        List<String> listSpinner = new ArrayList<>();

        listSpinner.add(getResources().getString(R.string.choose_disctrict));

        for(int i=0;i<districts.size();i++) {
            listSpinner.add(districts.get(i).getDistrictName());
        }

        chooseDistrict = findViewById(R.id.district_spinner);
        chooseTaluka = findViewById(R.id.taluka_spinner);
        chooseVillage = findViewById(R.id.area_spinner);

        finalList = findViewById(R.id.last_list);

        chooseDistrict.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        chooseDistrict.setLabelText(getResources().getString(R.string.district));
        chooseDistrict.setColor(R.color.colorPrimaryDark);
        chooseDistrict.setOnItemChosenListener(this);

        searchOption   = findViewById(R.id.search_option);

        surveyNo    = findViewById(R.id.survey_no);
        firstName   = findViewById(R.id.first_name);
        middleName  = findViewById(R.id.middle_name);
        lastName    = findViewById(R.id.last_name);
        fullName    = findViewById(R.id.full_name);

        sevelTwelve = findViewById(R.id.seven_twelve);
        eightA      = findViewById(R.id.eight_a);

        inputLayout = findViewById(R.id.inputLayout);

        input       = findViewById(R.id.input);
        search      = findViewById(R.id.search);
        seeResult   = findViewById(R.id.seeResult);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the same path as tapping the search
                // button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(search);
                    return true;
                }
                return false;
            }
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A hardware Enter key also runs the search, then toggles the soft keyboard so
                    // it is hidden.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        onClick(search);
                        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        return true;
                    }
                }
                return false;
            }
        });

        // All seven radio buttons share onCheckedChanged, which branches on the view id.
        sevelTwelve.setOnCheckedChangeListener(this);
        eightA.setOnCheckedChangeListener(this);

        surveyNo.setOnCheckedChangeListener(this);
        firstName.setOnCheckedChangeListener(this);
        middleName.setOnCheckedChangeListener(this);
        lastName.setOnCheckedChangeListener(this);
        fullName.setOnCheckedChangeListener(this);

        fullName.setOnClickListener(this);
        search.setOnClickListener(this);
        seeResult.setOnClickListener(this);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Each screen starts with no stored cookie content on the shared task object.
        maharashtraAsyncTasks.cookieContent = null;

        // The show methods register this listener again each time they refill finalList.
        finalList.setOnItemChosenListener(this);
    }

    @Override
    public void onBackPressed() {
        try {
            // An open dialog is closed first, and the back press stops there.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                return;
            }
        } catch(Exception e) {}

        // isScreenFreezed comes from the base class. Once it reports true and back has already
        // passed here three times (noOfTimes is 3 on the fourth press), finish() runs before the
        // normal back handling.
        if(isScreenFreezed() && (noOfTimes >= 3) ) {
            finish();
        }

        super.onBackPressed();

        noOfTimes = noOfTimes + 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Show icons in the overflow menu
        if (menu != null) {
            // The private setOptionalIconsVisible call is tried only on a menu whose class is
            // named MenuBuilder; any reflection failure is ignored and the icons stay hidden.
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception ignored) {}
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                onClickShareApp();
                break;
            case R.id.action_rateus:
                // Tries the store app's scheme first; if no activity handles it,
                // ActivityNotFoundException falls back to opening the web page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=calsanix.com.saatbaara")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=calsanix.com.saatbaara")));
                }
                break;
            case R.id.action_aboutus:
                Intent about = new Intent(getApplicationContext(),About.class);
                startActivity(about);
                break;
            // The Up arrow behaves exactly like the back key, and returning true skips the base
            // class handling.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickShareApp() {
        // Any failure to start the share chooser is swallowed, so sharing then does nothing
        // visible.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String message = "http://play.google.com/store/apps/details?id=calsanix.com.saatbaara";
            i.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(i, "Share"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id)
    {
        // Position 0 is each spinner's prompt, so a real choice is only positions 1 and up;
        // choosing the prompt takes the reset branch below.
        if(position>0) {
            String chooseItem = adapterView.getItemAtPosition(position).toString();

            switch(labelledSpinner.getId()) {
                case R.id.district_spinner:
                    districtName = chooseItem;
                    // Matches by display name, not by index. The loop does not break, so if two
                    // districts share a name, each match fires getTalukas and the last match sets
                    // districtId.
                    for(int i=0;i<districts.size();i++) {
                        if(districts.get(i).getDistrictName().equals(chooseItem)) {
                            districtId = Integer.toString(districts.get(i).getId());
                            maharashtraAsyncTasks.getTalukas(districtId);
                        }
                    }
                    break;

                case R.id.taluka_spinner:
                    talukaName = chooseItem;
                    // Taluka names come from getDtname, and the taluka id is sent together with
                    // the already chosen districtId.
                    for(int i=0;i<talukas.size();i++) {
                        if (talukas.get(i).getDtname().equals(chooseItem)) {
                            talukaId = Integer.toString(talukas.get(i).getTalukacode());
                            maharashtraAsyncTasks.getVillages(districtId, talukaId);
                        }
                    }
                    break;

                case R.id.area_spinner:
                    villageName = chooseItem;
                    // Choosing a village sends no request; it only stores the village id and opens
                    // the search options. The last name match wins, as above.
                    for(int i=0;i<villages.size();i++) {
                        if(villages.get(i).getVillage_name().equals(chooseItem)){
                            villageId = villages.get(i).getCcode();
                        }
                    }

                    searchOption.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.INVISIBLE);
                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);

                    // Clearing every search button and the input makes the user pick a search kind
                    // again for the new village.
                    surveyNo.setChecked(false);
                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);
                    input.setText("");

                    break;

                case R.id.last_list:
                    chosenName = chooseItem;
                    seeResult.setVisibility(View.VISIBLE);

                    // seeResult's grandparent is taken as the row that holds it. Adding the
                    // button's top and bottom to the row's top gives a scroll target below the
                    // button: row top 800, button top 20 and bottom 80 scroll to 900.
                    View rowView = ((View) seeResult.getParent().getParent());
                    int top = rowView.getTop() + seeResult.getTop() + seeResult.getBottom();
                    nestedScrollView.smoothScrollTo(0, top);

                    seeResult.requestFocus();

                    // mainOption and surveyNo decide which list the position indexes: position 3
                    // reads element 2 of surveyNos, names712, khataNos or names8a. A list that
                    // does not match the spinner throws, and the catch shows an error toast
                    // instead.
                    try {
                        if (mainOption.equals("712")) {
                            if (surveyNo.isChecked()) {
                                sno = surveyNos.get(position - 1).getSnov();
                            } else {
                                sno = names712.get(position - 1).getSurveypins();
                            }
                        } else {
                            if (surveyNo.isChecked()) {
                                kno = khataNos.get(position - 1).getKhata_no();
                            } else {
                                kno = names8a.get(position - 1).getKhata_no();
                            }
                        }

                        // Choosing an entry opens the mobile-number dialog at once, as if See
                        // Result had been tapped.
                        onClick(seeResult);
                    } catch (Exception e) {
                        toast_short(getResources().getString(R.string.sorry_error_occured));
                    }
                    break;
            }
        } else {
            // Choosing a prompt hides and resets every level below that spinner, so no stale
            // search can run against a cleared selection.
            switch(labelledSpinner.getId()) {
                case R.id.district_spinner:
                    chooseTaluka.setVisibility(View.INVISIBLE);
                    chooseVillage.setVisibility(View.INVISIBLE);
                    searchOption.setVisibility(View.INVISIBLE);
                    inputLayout.setVisibility(View.INVISIBLE);
                    input.setText("");
                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);
                    surveyNo.setChecked(false);
                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);
                    break;

                case R.id.taluka_spinner:
                    chooseVillage.setVisibility(View.INVISIBLE);
                    searchOption.setVisibility(View.INVISIBLE);
                    inputLayout.setVisibility(View.INVISIBLE);
                    input.setText("");
                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);
                    surveyNo.setChecked(false);
                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);
                    break;

                // The results prompt only hides the button; the list and search state stay as they
                // are.
                case R.id.last_list:
                    seeResult.setVisibility(View.INVISIBLE);
                    break;

                // Reached by the village spinner's prompt, and by any other spinner id not listed
                // above.
                default:
                    searchOption.setVisibility(View.INVISIBLE);
                    inputLayout.setVisibility(View.INVISIBLE);
                    input.setText("");
                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);
                    surveyNo.setChecked(false);
                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);
                    break;
            }
        }
    }

    public void showTaluka(ArrayList<MHTaluka> t) {
        // Replaces the taluka list that onItemChosen searches by name, then rebuilds the spinner
        // with a prompt at position 0.
        talukas = t;
        List<String> listSpinner = new ArrayList<>();

        listSpinner.add(getResources().getString(R.string.choose_taluka));

        for(int i=0;i<talukas.size();i++) {
            listSpinner.add(talukas.get(i).getDtname());
        }

        chooseTaluka.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        chooseTaluka.setLabelText(getResources().getString(R.string.taluka));
        chooseTaluka.setColor(R.color.colorPrimaryDark);
        chooseTaluka.setOnItemChosenListener(this);
        chooseTaluka.setVisibility(View.VISIBLE);

        // A new taluka list makes any earlier results stale, so they are hidden.
        finalList.setVisibility(View.INVISIBLE);
        seeResult.setVisibility(View.INVISIBLE);
    }

    public void showVillage(ArrayList<MHVillage> v) {
        // Replaces the village list that onItemChosen searches for the village id.
        villages = v;
        List<String> listSpinner = new ArrayList<>();

        listSpinner.add(getResources().getString(R.string.choose_village));

        for(int i=0;i<villages.size();i++) {
            listSpinner.add(villages.get(i).getVillage_name());
        }

        chooseVillage.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        chooseVillage.setLabelText(getResources().getString(R.string.village));
        chooseVillage.setColor(R.color.colorPrimaryDark);
        chooseVillage.setOnItemChosenListener(this);
        chooseVillage.setVisibility(View.VISIBLE);

        finalList.setVisibility(View.INVISIBLE);
        seeResult.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) { }

    @Override
    public void onCheckedChanged(CompoundButton  buttonView, boolean isChecked) {
        // Only checks are handled. The setChecked(false) calls inside fire this method again with
        // isChecked false, which does nothing, and setChecked(true) on the button already checked
        // causes no change, so nothing recurses.
        if (isChecked) {
            switch(buttonView.getId()) {
                // A number search leaves opt unchanged; the hint follows mainOption, so the same
                // button asks for a survey number or an account number.
                case R.id.survey_no:
                    surveyNo.setChecked(true);

                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);

                    inputLayout.setVisibility(View.VISIBLE);
                    if (mainOption.equals("712")) {
                        input.setHint(getResources().getString(R.string.survey_number));
                    } else {
                        input.setHint(getResources().getString(R.string.account_number));
                    }

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);

                    break;
                case R.id.first_name:
                    surveyNo.setChecked(false);

                    firstName.setChecked(true);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);

                    inputLayout.setVisibility(View.VISIBLE);
                    input.setHint(getResources().getString(R.string.first_name));
                    // opt is read later by onClick when the search is sent.
                    opt = "fn";

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);

                    break;
                case R.id.middle_name:
                    surveyNo.setChecked(false);

                    firstName.setChecked(false);
                    middleName.setChecked(true);
                    lastName.setChecked(false);
                    fullName.setChecked(false);

                    inputLayout.setVisibility(View.VISIBLE);
                    opt = "mn";
                    input.setHint(getResources().getString(R.string.middle_name));

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);

                    break;
                case R.id.last_name:
                    surveyNo.setChecked(false);

                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(true);
                    fullName.setChecked(false);

                    inputLayout.setVisibility(View.VISIBLE);
                    opt = "ln";
                    input.setHint(getResources().getString(R.string.last_name));

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);

                    break;
                // A full-name search needs no typed input. It hides the input and sends the
                // literal text "null" at once, with the kind "712an" or "8aan".
                case R.id.full_name:
                    surveyNo.setChecked(false);

                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(true);

                    inputLayout.setVisibility(View.GONE);
                    opt = "an";

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);

                    if (mainOption.equals("712")) {
                        maharashtraAsyncTasks.getNames_712(
                                districtId,
                                talukaId,
                                villageId,
                                "null",
                                "712" + opt
                        );
                    } else {
                        maharashtraAsyncTasks.getNames_8a(
                                districtId,
                                talukaId,
                                villageId,
                                "null",
                                "8a" + opt
                        );
                    }
                    break;

                // Switching the record type relabels the number button, clears any typed input and
                // checked search kind, and hides results built for the other type.
                case R.id.seven_twelve:
                    mainOption = "712";

                    surveyNo.setText(getResources().getString(R.string.survey_number));

                    inputLayout.setVisibility(View.INVISIBLE);
                    input.setText("");

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);
                    seeResult.setText(getResources().getString(R.string.see_sevel_twelve));

                    surveyNo.setChecked(false);

                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);


                    break;

                case R.id.eight_a:
                    // From here on every request, hint and result label uses the 8a variant until
                    // 712 is chosen again.
                    mainOption = "8a";

                    surveyNo.setText(getResources().getString(R.string.account_number));

                    inputLayout.setVisibility(View.INVISIBLE);
                    input.setText("");

                    finalList.setVisibility(View.INVISIBLE);
                    seeResult.setVisibility(View.INVISIBLE);
                    seeResult.setText(getResources().getString(R.string.see_eight_a));

                    surveyNo.setChecked(false);

                    firstName.setChecked(false);
                    middleName.setChecked(false);
                    lastName.setChecked(false);
                    fullName.setChecked(false);


                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.search:
                // Blank or whitespace-only input shows a snackbar and sends nothing.
                if(input.getText().toString().trim().equals("")) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.write_your_input), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }

                // The checked button and mainOption pick one of four requests. A 712 first-name
                // search, for example, sends the raw input with the kind "712fn".
                if(surveyNo.isChecked()) {
                    if (mainOption.equals("712")) {
                        maharashtraAsyncTasks.getSurveyNo(
                                districtId,
                                talukaId,
                                villageId,
                                input.getText().toString()
                        );
                    } else {
                        maharashtraAsyncTasks.getKhataNo(
                                districtId,
                                talukaId,
                                villageId,
                                input.getText().toString()
                        );
                    }
                } else {
                    if (mainOption.equals("712")) {
                        maharashtraAsyncTasks.getNames_712(
                                districtId,
                                talukaId,
                                villageId,
                                input.getText().toString(),
                                "712" + opt
                        );
                    } else {
                        maharashtraAsyncTasks.getNames_8a(
                                districtId,
                                talukaId,
                                villageId,
                                input.getText().toString(),
                                "8a" + opt
                        );
                    }
                }
                break;
            case R.id.seeResult:
                // The dialog button's label follows mainOption.
                showAlertDailogToTakeMobileNumber(mainOption);
                break;
        }
    }

    public void showSurvey(ArrayList<MH712_Survey> s) {
        // Shows getSno for each entry, while onItemChosen reads getSnov from the same index.
        surveyNos = s;
        List<String> listSpinner = new ArrayList<>();

        listSpinner.add(getResources().getString(R.string.choose_survey_number));

        for(int i=0;i<surveyNos.size();i++) {
            listSpinner.add(surveyNos.get(i).getSno());
        }

        finalList.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        finalList.setLabelText(getResources().getString(R.string.choose_survey_number));
        finalList.setColor(R.color.colorPrimaryDark);
        finalList.setOnItemChosenListener(this);
        finalList.setVisibility(View.VISIBLE);
        // Focus moves to the new list so the user can pick a result next.
        finalList.requestFocus();
    }

    public void showKhataNumbers(ArrayList<MH8A_Khata> k) {
        khataNos = k;
        List<String> listSpinner = new ArrayList<>();

        // The account-number string is both the prompt at position 0 and the label.
        listSpinner.add(getResources().getString(R.string.account_number));

        for(int i=0;i<khataNos.size();i++) {
            listSpinner.add(khataNos.get(i).getKhata_no());
        }

        finalList.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        finalList.setLabelText(getResources().getString(R.string.account_number));
        finalList.setColor(R.color.colorPrimaryDark);
        finalList.setOnItemChosenListener(this);
        finalList.setVisibility(View.VISIBLE);
        finalList.requestFocus();
    }

    public void showNames712(ArrayList<MH_Name_712> n) {
        names712 = n;
        List<String> listSpinner = new ArrayList<>();

        listSpinner.add(getResources().getString(R.string.villager_matching_name));

        for(int i=0;i<names712.size();i++) {
            // The label shows the match count as the list size minus the prompt: five names give
            // "[5]".
            listSpinner.add(names712.get(i).getFullname());
        }

        finalList.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        finalList.setLabelText(getResources().getString(R.string.villager_matching_name) + " [" + (listSpinner.size() - 1) + "]");
        finalList.setColor(R.color.colorPrimaryDark);
        finalList.setOnItemChosenListener(this);
        finalList.setVisibility(View.VISIBLE);
        finalList.requestFocus();
    }

    public void showNames8a(ArrayList<MH_Name_8a> n) {
        names8a = n;
        List<String> listSpinner = new ArrayList<>();

        listSpinner.add(getResources().getString(R.string.villager_matching_name));

        for(int i=0;i<names8a.size();i++) {
            listSpinner.add(names8a.get(i).getFull_name());
        }

        finalList.setItemsArray(listSpinner.toArray(new String[listSpinner.size()]));

        finalList.setLabelText(getResources().getString(R.string.villager_matching_name) + " [" + (listSpinner.size() - 1) + "]");
        finalList.setColor(R.color.colorPrimaryDark);
        finalList.setOnItemChosenListener(this);
        finalList.setVisibility(View.VISIBLE);
        finalList.requestFocus();
    }


    private void showAlertDailogToTakeMobileNumber(String from) {
        // The dialog's button, not a dialog action, accepts the number, so the dialog stays open
        // until back is pressed or it is cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Mobile No.");
        final View dialogView = getLayoutInflater().inflate(R.layout.input_mobile_no, null);
        builder.setView(dialogView);
        // The number stored under this key by an earlier accepted entry prefills the input.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("7-12-Pref", Context.MODE_PRIVATE);

        // The key is null until a number has been accepted once, and then the input starts empty.
        String mobileNumber = pref.getString("mobile_number", null);

        final EditText input = dialogView.findViewById(R.id.input);
        final Button button = dialogView.findViewById(R.id.seeResult);

        if(mobileNumber != null) {
            input.setText(mobileNumber);
        }

        if ("712".equals(from)) {
            button.setText(getResources().getString(R.string.see_sevel_twelve));
        } else {
            button.setText(getResources().getString(R.string.see_eight_a));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: any entry of exactly ten characters is accepted.
                if(input.getText().toString().length() != 10) {
                    toast_short(getApplicationContext().getResources().getString(R.string.check_mobile_number));

                } else {
                    // commit writes synchronously, so the number is stored before the interval
                    // check is sent.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("mobile_number", input.getText().toString());
                    editor.commit();

                    checkRORInterval(input.getText().toString());
                }
            }
        });

        // Showing Alert Message
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void checkRORInterval (String mobileNumber) {
        // Passes the accepted number to the shared task object; this screen does nothing more with
        // it here.
        maharashtraAsyncTasks.checkRORInterval(mobileNumber);
    }

    /**
     * Opens the result screen for the current record type, passing the chosen ids, names, record
     * entry and mobile number as extras.
     */
    public void callNextActivity(String mobileNumber)  {
        Intent in;
        Bundle data;
        // The local opt shadows the field: here it is "" for number searches and "Name" for name
        // searches, not a request kind.
        String opt;

        if (mainOption.equals("712")) {
            // Calls logFirebaseEvent with the record type and the chosen zone, district, taluka
            // and village names before building the extras.
            logFirebaseEvent("712", zoneName, districtName, talukaName,villageName);

            in = new Intent(getApplicationContext(),LastScreen_712.class);
            data = new Bundle();

            data.putString("districtId",districtId);
            data.putString("talukaId", talukaId);
            data.putString("villageId",villageId);

            data.putString("districtName",districtName);
            data.putString("talukaName",talukaName);
            data.putString("villageName",villageName);

            // The 712 screen receives sno under "no", while the 8a branch below sends kno under
            // the same key.
            data.putString("no", this.sno);
            data.putString("chosenName",chosenName);
            data.putString("mobileNumber", mobileNumber);

            if(surveyNo.isChecked()) {
                opt = "";
            } else {
                opt = "Name";
            }
            data.putString("opt", opt);

            in.putExtras(data);
            startActivity(in);
        } else {
            logFirebaseEvent("8a", zoneName, districtName, talukaName,villageName);

            in = new Intent(getApplicationContext(),LastScreen_8a.class);
            data = new Bundle();

            data.putString("districtId",districtId);
            data.putString("talukaId", talukaId);
            data.putString("villageId",villageId);

            data.putString("districtName",districtName);
            data.putString("talukaName",talukaName);
            data.putString("villageName",villageName);

            data.putString("no", this.kno);
            data.putString("chosenName",chosenName);

            data.putString("mobileNumber", mobileNumber);

            if(surveyNo.isChecked()) {
                opt = "";
            } else {
                opt = "Name";
            }
            data.putString("opt", opt);

            in.putExtras(data);
            startActivity(in);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setR1 runs on every resume, before the review check.
        maharashtraAsyncTasks.setR1();
        // Asks for an in-app review once each time the flag is found set, then clears it so later
        // resumes do not ask again.
        if (CommonData.RESULT_SHOWN) {
            Appirater.showInAppReview(getApplicationContext(), SecondScreen.this);
            CommonData.RESULT_SHOWN = false;
        }
    }
}
