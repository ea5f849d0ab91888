package com.quatefen.piko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Wechselrichter;

import java.util.ArrayList;

/**
 * Adapts a list of inverters to rows showing the name and a portal-link indicator.
 */
public class WechselrichterListAdapter extends ArrayAdapter<Wechselrichter> {

	/**
	 * Layout passed to the constructor; it must contain portalAccountName and
	 * portalStatusIndicator, since getView casts both without a null check.
	 */
	private final int mResource;

	public WechselrichterListAdapter(Context context, int resource, ArrayList<Wechselrichter> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself; recycled rows skip this
			// and get their text and visibility set again below.
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}

		TextView name = (TextView) convertView.findViewById(R.id.portalAccountName);
		ImageView status = (ImageView) convertView.findViewById(R.id.portalStatusIndicator);

		Wechselrichter wr = getItem(position);

		// toString gives the name, or host:port when no name is set
		name.setText(wr.toString());

		// Indicator only for inverters linked to a portal account; INVISIBLE keeps names aligned
		if ((wr.getPortalAccountPrimaryKey() > 0) && (wr.getPortalId().length() > 0)) {
			status.setVisibility(View.VISIBLE);
		} else {
			status.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
