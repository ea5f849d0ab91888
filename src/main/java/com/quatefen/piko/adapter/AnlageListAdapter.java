/*
 * Renders each Anlage from the adapter's list as one row of the portal_connected_list_item layout,
 * filling in the item's name and showing a status icon only for entries tied to a portal account.
 */
package com.quatefen.piko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;

import java.util.List;

public class AnlageListAdapter extends ArrayAdapter<Anlage> {

	public AnlageListAdapter(Context context, int resource) {
		super(context, resource);
		
	}

	public AnlageListAdapter(Context context, int resource, List<Anlage> objects) {
		super(context, resource, objects);
		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {		    	
    	// Rows are recycled, so a new row is inflated only when the list offers none to reuse, and
    	// every field below must be set on each call.
    	if (convertView == null) {
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.portal_connected_list_item, null);
        }
    	
    	TextView facility_name = (TextView) convertView.findViewById(R.id.portalAccountName);
    	ImageView status = (ImageView) convertView.findViewById(R.id.portalStatusIndicator);
    	
    	Anlage anlage = new Anlage();
    	
    	anlage = getItem(position);
    	
    	facility_name.setText(anlage.getName());
    	
    	// Indicator only for facilities linked to a portal account
    	if ((anlage.getPortalAccountPrimaryKey() > 0) && (anlage.getPortalId().length() > 0)) {
    		status.setVisibility(View.VISIBLE);
    	}
    	else {
    		// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned. Setting
    		// visibility in both branches clears whatever a recycled row showed before.
    		status.setVisibility(View.INVISIBLE);
    	}   		
    		    	     	
    	return convertView;
    }
	
}
