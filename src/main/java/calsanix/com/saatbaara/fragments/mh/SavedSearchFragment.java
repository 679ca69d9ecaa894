/*
 * Lists saved searches. On every resume it reads all stored rows through a new DbOperation,
 * opening it before the query and closing it after, and shows them in a new adapter. It also
 * resets CommonData.savedContent. LastScreen_8a reads that value to choose between showing stored
 * HTML and fetching afresh, so stored HTML set earlier is not carried into a later record screen
 * unless it is set again.
 */
package calsanix.com.saatbaara.fragments.mh;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.adapters.MaharashtraSavedAdapter;
import calsanix.com.saatbaara.models.mh.MHDbContent;
import calsanix.com.saatbaara.util.CommonData;
import calsanix.com.saatbaara.util.DbOperation;

import java.util.ArrayList;

public class SavedSearchFragment extends Fragment {
    ListView lv;
    ArrayList<MHDbContent> mhDbContents;
    MaharashtraSavedAdapter maharashtraSavedAdapter;
    AdView adView;
    public SavedSearchFragment() {
    }

    Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved, container, false);
        lv=rootView.findViewById(R.id.list);
        activity=getActivity();
        adView=rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // The previous adapter is detached before the list is rebuilt from the database.
        lv.setAdapter(null);
        DbOperation operation = new DbOperation(activity);
        operation.Open();
        mhDbContents = operation.getContent();// fetches the saved searches
        operation.close();
        maharashtraSavedAdapter = new MaharashtraSavedAdapter(activity, this, mhDbContents);
        lv.setAdapter(maharashtraSavedAdapter);
        CommonData.savedContent = null;

    }
}
