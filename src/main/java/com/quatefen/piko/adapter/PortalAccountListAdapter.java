/*
 * ArrayAdapter over the caller's account list that inflates the given row layout and fills only
 * its e-mail TextView. The row layout must contain portal_account_email.
 */
package com.quatefen.piko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.PortalAccount;

import java.util.List;

/**
 * Adapts the stored portal accounts to rows showing the e-mail.
 */
public class PortalAccountListAdapter extends ArrayAdapter<PortalAccount> {

	/**
	 * The id is kept here because ArrayAdapter keeps its own copy private.
	 */
	private int mResource;

	public PortalAccountListAdapter(Context context, int resource, List<PortalAccount> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}

		TextView email = (TextView) convertView.findViewById(R.id.portal_account_email);
		// getItem reads from the list passed to the constructor, at the row's position.
		email.setText(getItem(position).getEmail());

		return convertView;
	}
}
