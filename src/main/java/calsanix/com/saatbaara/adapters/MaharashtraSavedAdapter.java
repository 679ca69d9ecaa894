/*
 * Shows saved land-record entries as list rows and reopens a tapped one in ResultDisplay. getView
 * fills each row from the MHDbContent at that position, picking the label text and icon from the
 * record's type and opt values. It stores the position as the row's tag and registers the adapter
 * itself as the click listener. onClick reads that tag back, copies the record's ids and names
 * into a Bundle, puts its stored content in CommonData.savedContent and starts ResultDisplay. The
 * list is held by reference, so row positions index straight into it.
 */
package calsanix.com.saatbaara.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.ResultDisplay;
import calsanix.com.saatbaara.models.mh.MHDbContent;
import calsanix.com.saatbaara.util.CommonData;

import java.util.ArrayList;

public class MaharashtraSavedAdapter extends BaseAdapter implements View.OnClickListener 
 {
	private Context activity;
	private ArrayList<MHDbContent> MhDbContent;
	/**
	 * Static, so every new instance replaces the shared inflater with one from its own context in
	 * the constructor.
	 */
	private static LayoutInflater inflater=null;
	Fragment fragment;
	
	public MaharashtraSavedAdapter(Context c, Fragment f, ArrayList<MHDbContent> Dbcontent)
	{
		activity = c;
		fragment=f;
        MhDbContent=Dbcontent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
 @Override
 public int getCount() 
 {
  return MhDbContent.size();
 }
 
 /**
  * Returns the position rather than the record; onClick looks records up in MhDbContent directly.
  */
 @Override
 public Object getItem(int position)
 {
  return position;
 }
 
 @Override
 public long getItemId(int position) 
 {
  return position;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent)
 {
  View vi=convertView;
  // A recycled row is reused as is; every text, label and icon is overwritten below, so no value
  // from its previous record remains.
  if (convertView==null)
  vi = inflater.inflate(R.layout.saved_list_item, null);
  TextView district=vi.findViewById(R.id.district);
  TextView taluka=vi.findViewById(R.id.taluka);
  TextView village=vi.findViewById(R.id.village);
  TextView name=vi.findViewById(R.id.name);
  TextView namelable=vi.findViewById(R.id.namelable);
  ImageView imageView = vi.findViewById(R.id.imageView);
  district.setText(MhDbContent.get(position).getDistrictName());
  taluka.setText(MhDbContent.get(position).getTalukaName());
  village.setText(MhDbContent.get(position).getVillageName());
  // opt equal to "Name" wins; otherwise type "712" or the localized seven_twlwve string gets the
  // survey-number label, and any other type gets the account-number label. opt may be null here,
  // but getType() must not be.
  if (MhDbContent.get(position).getOpt()!=null && MhDbContent.get(position).getOpt().equals("Name"))
      namelable.setText(activity.getResources().getString((R.string.name)));
    else {
      if (MhDbContent.get(position).getType().equals("712") || MhDbContent.get(position).getType().equals(activity.getResources().getString(R.string.seven_twlwve)))
          namelable.setText(activity.getResources().getString((R.string.survey_number)));
      else
          namelable.setText(activity.getResources().getString(R.string.account_number));
  }
  name.setText(MhDbContent.get(position).getChosenName());
    if (MhDbContent.get(position).getType().equals("712") || MhDbContent.get(position).getType().equals(activity.getResources().getString(R.string.seven_twlwve)))
        imageView.setBackgroundResource(R.drawable.a_712);
    else
        imageView.setBackgroundResource(R.drawable.a_8a);
   // The tag tracks the position the view currently shows, so a recycled view opens its current
   // record, not the one it was first built for.
   vi.setTag(position);
  vi.setOnClickListener(this);
  return vi;
 }

 @Override
 public void onClick(View v) 
 {
	 int position=(Integer) v.getTag();
			 Intent intent=new Intent(activity,ResultDisplay.class);
			    Bundle mBundle = new Bundle();
				 // Both spellings of the first type become the localized seven_twlwve string, and
				 // every other type becomes eight_a, so ResultDisplay always gets one of two
				 // values.
				 if (MhDbContent.get(position).getType().equals("712") || MhDbContent.get(position).getType().equals(activity.getResources().getString(R.string.seven_twlwve)))
                     mBundle.putString("type", activity.getResources().getString(R.string.seven_twlwve));
				else
                    mBundle.putString("type", activity.getResources().getString(R.string.eight_a));
			 CommonData.Maharashtra.region = MhDbContent.get(position).getRegion();
			 CommonData.Maharashtra.region = "";
			 mBundle.putString("districtId", MhDbContent.get(position).getDistrictId());
			 mBundle.putString("talukaId", MhDbContent.get(position).getTalukaId());
			 mBundle.putString("villageId", MhDbContent.get(position).getVillageId());
			 mBundle.putString("districtName", MhDbContent.get(position).getDistrictName());
			 mBundle.putString("talukaName", MhDbContent.get(position).getTalukaName());
			 mBundle.putString("villageName", MhDbContent.get(position).getVillageName());
			 mBundle.putString("no", MhDbContent.get(position).getNo());
			 mBundle.putString("chosenName", MhDbContent.get(position).getChosenName());
			 // The stored content travels through a static field, not the Bundle; LastScreen_712,
			 // for example, reads CommonData.savedContent and shows it instead of fetching when it
			 // is non-null.
			 CommonData.savedContent=MhDbContent.get(position).getContent();
		  	 intent.putExtras(mBundle);
			 activity.startActivity(intent);
 }
}
