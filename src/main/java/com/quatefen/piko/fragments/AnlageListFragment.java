/*
 * Lists every installation record from the database and reports the chosen one to the host
 * activity, which must implement OnAnlageSelectedListener; onAttach checks this. Tapping an item
 * passes its primary key, and the add menu item passes 0, the value AnlageFormFragment treats as a
 * new record.
 */
package com.quatefen.piko.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quatefen.piko.adapter.AnlageListAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

public class AnlageListFragment extends ListFragment {

	/**
	 * Set in onAttach; it is the host activity itself.
	 */
	private OnAnlageSelectedListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_anlage_list,
				container, false);
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Uses the shared settings_navigation menu but hides search, save and delete, which do not
	 * apply to a list.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.settings_navigation, menu);

		MenuItem search = menu.findItem(R.id.settings_search);
		search.setVisible(false);

		MenuItem add = menu.findItem(R.id.settings_save);
		add.setVisible(false);

		MenuItem delete = menu.findItem(R.id.settings_delete);
		delete.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.settings_add) {
			mListener.onAnlageSelected(0);

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The adapter is rebuilt on every resume, so records saved or deleted on another screen appear
	 * when the user returns here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setListAdapter(new AnlageListAdapter(getActivity(),
				R.layout.portal_connected_list_item,
				ConfigurationDatabaseHelper.getInstance(
						getActivity().getApplicationContext()).getAllAnlagen()));
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host without the interface fails at attach time, with its name in the message, rather
		// than on the first click.
		try {
			mListener = (OnAnlageSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " muss OnAnlageSelectedListener implementieren");
		}
	}

	@Override
	public void onListItemClick(ListView LV, View Parent, int Pos, long Id) {

		// Relies on the adapter returning Anlage objects from getItem.
		Anlage anlage = ((Anlage) ((LV.getAdapter())).getItem(Pos));
		mListener.onAnlageSelected(anlage.getPrimaryKey());
	}

	public interface OnAnlageSelectedListener {
		void onAnlageSelected(int id);
	}
}
