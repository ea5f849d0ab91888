/*
 * Works directly on the caller's list of PlantInverterHolder; each holder pairs one plant with its
 * inverters. Groups draw from getMyPlant and children from getMyInverter. Group and child rows
 * both go through bindCheckBox, which keys the selection by the plant's id or the inverter's id
 * string inside the same holder. The listener must not be null, because the constructor calls it
 * right away.
 */
package com.quatefen.piko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quatefen.piko.api.models.Inverter;
import com.quatefen.piko.api.models.PlantDetails;
import com.quatefen.piko.api.models.PlantInverterHolder;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.AdapterDataChangedListener;

import java.util.ArrayList;

/**
 * Portal plants as groups and their inverters as children, each with a checkbox bound to the
 * holder's selection. The listener gets the whole list once right after construction (so an
 * untouched pre-selection can be saved) and again after every tick.
 */
public class PlantInverterAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * The list is not copied, so the selection changes made through the holders are visible to the
	 * caller.
	 */
	private ArrayList<PlantInverterHolder> mData;
	private AdapterDataChangedListener mListener;

	public PlantInverterAdapter(Context context, ArrayList<PlantInverterHolder> data, AdapterDataChangedListener listener) {
		mContext = context;
		mData = data;
		mListener = listener;

		// This call happens before the adapter is attached to any list view.
		mListener.onDataChanged(mData);
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).getMyInverter().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getMyInverter().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so the view does not rely on them across
		// changes. Child ids repeat between groups, because child 0 of every group has id 0.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plant_inverter_group_item, parent, false);
		}

		PlantInverterHolder holder = mData.get(groupPosition);
		PlantDetails plant = holder.getMyPlant();

		((TextView) convertView.findViewById(R.id.plant_inverter_group_name)).setText(plant.getName());
		((TextView) convertView.findViewById(R.id.plant_inverter_group_details)).setText(
				(plant.getPostalCode() + " " + plant.getCity()).trim());

		bindCheckBox((CheckBox) convertView.findViewById(R.id.plant_inverter_group_check), holder, plant.getId());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plant_inverter_child_item, parent, false);
		}

		PlantInverterHolder holder = mData.get(groupPosition);
		Inverter inverter = holder.getMyInverter().get(childPosition);

		((TextView) convertView.findViewById(R.id.plant_inverter_child_name)).setText(inverter.getDeviceName());
		((TextView) convertView.findViewById(R.id.plant_inverter_child_serial)).setText(inverter.getDeviceId());

		bindCheckBox((CheckBox) convertView.findViewById(R.id.plant_inverter_child_check), holder, inverter.getId());

		return convertView;
	}

	/**
	 * A tick selects or clears the id in the holder (a plant cascades to its inverters), redraws the
	 * rows and hands the list to the listener.
	 */
	private void bindCheckBox(CheckBox box, final PlantInverterHolder holder, final String id) {
		// The state is set through setChecked before the click listener is replaced. A click
		// listener, not a checked-change listener, is used, so setting the state for a recycled
		// row records no selection.
		box.setChecked(holder.isItemSelected(id));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the box has already toggled, so isChecked is the new
				// state.
				holder.selectItem(id, ((CheckBox) v).isChecked());
				// A redraw is needed so children show the cascade after a plant tick.
				notifyDataSetChanged();
				mListener.onDataChanged(mData);
			}
		});
	}
}
