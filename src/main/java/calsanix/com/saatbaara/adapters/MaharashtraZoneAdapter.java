/*
 * Shows zones as rows of a name plus parenthesized details and hands a tapped zone to the owning
 * fragment. getView tags each row with its position and registers the adapter as its listener.
 * onClick looks the zone up by that tag and calls MainFragment.getZoneDistricts with the id as a
 * string and the display name. The fragment given to the constructor must therefore be a
 * MainFragment, or the cast in onClick throws.
 */
package calsanix.com.saatbaara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.fragments.mh.MainFragment;
import calsanix.com.saatbaara.models.mh.MHZone;
import calsanix.com.saatbaara.util.CommonData;

import java.util.ArrayList;

public class MaharashtraZoneAdapter extends BaseAdapter implements View.OnClickListener 
 {
	private Context activity;
	private ArrayList<MHZone> zones;
	/**
	 * Static, so each new adapter replaces the shared inflater with one from its own context.
	 */
	private static LayoutInflater inflater=null;
	Fragment fragment;
	
	public MaharashtraZoneAdapter(Context c, Fragment f, ArrayList<MHZone> zone)
	{
		activity = c;
		fragment=f;
        zones = zone;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
 @Override
 public int getCount() 
 {
  return zones.size();
 }
 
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
  if (convertView==null)
  vi = inflater.inflate(R.layout.zone_item, null);
  TextView zone_title=vi.findViewById(R.id.zone_title);
  TextView zone_details=vi.findViewById(R.id.zone_details);
  zone_title.setText(zones.get(position).getZoneName());
  // Details "Pune" display as "(Pune)"; null details display as "(null)" through string
  // concatenation.
  zone_details.setText("(" + zones.get(position).getZoneDetails() + ")");
  vi.setTag(position);
  vi.setOnClickListener(this);
  return vi;
 }

 @Override
 public void onClick(View v) 
 {
	 int position=(Integer) v.getTag();
	 String zoneName=zones.get(position).getZoneName();
	 // The numeric id is passed on as text, e.g. 3 becomes "3".
	 String zoneId= Integer.toString( zones.get(position).getId());
	 CommonData.Maharashtra.region = zones.get(position).getZoneNameEnglish();
	 CommonData.Maharashtra.region = "";
	 ((MainFragment)fragment).getZoneDistricts(zoneId,zoneName); 
 }
}
