/*
 * Feeds a spinner with Anlage items, showing each one's name and Besitzer in a layout the caller
 * chooses, and keeps a selected position alongside. The list is held by reference, so the caller's
 * later changes appear once the adapter is told of them through notifyDataSetChanged. Item ids
 * come from each item's primary key, and getPositionForItem maps an item back to its row.
 */
package com.quatefen.piko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;

import java.util.List;

public class AnlageSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private LayoutInflater inflater;
	private int ViewId;
	
	private List<Anlage> list;
	
	/**
	 * Holds the stored selection. It starts at 0 and is not range-checked, so callers must keep it
	 * within getCount().
	 */
	private int CurrentPosition = 0;
	
	public AnlageSpinnerAdapter(Context context, List<Anlage> list , int spinnerItemViewId) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ViewId = spinnerItemViewId;
		
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.list.get(position).getPrimaryKey();
	}
	
	public int getPositionForItem(Anlage item) {
		// List.indexOf matches by Anlage.equals and returns -1 when the item is not in the list.
		return (this.list.indexOf(item));
	}
	
	public boolean hasItems () {
		return (this.list.size() > 0);
	}
	
	public int getCurrentPosition() {
		// An empty list reports -1 whatever was stored, so callers can test for no selection.
		if (!hasItems()) return -1;
		return CurrentPosition;
	}
	
	public void setCurrentPosition (int currentPosition) {		
		this.CurrentPosition = currentPosition;		
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    { 
        if (convertView == null) {
        	convertView = this.inflater.inflate(ViewId, null);	
        }  		
        
        TextView facility_name = (TextView) convertView.findViewById(R.id.anlage_spinner_name);
        TextView facility_besitzer = (TextView) convertView.findViewById(R.id.anlage_spinner_besitzer);
    		            
        facility_name.setText(this.list.get(position).getName());
        facility_besitzer.setText(this.list.get(position).getBesitzer());
        
        return convertView;
    }

}
