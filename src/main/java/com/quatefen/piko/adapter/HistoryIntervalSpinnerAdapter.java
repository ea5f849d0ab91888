/*
 * Offers a spinner of five history intervals, DAY, WEEK, MONTH, YEAR and OVERALL in that order,
 * each shown with a label from string resources. The constructor fills the ordered list and the
 * interval-to-label map together. getView shows the label for the item at a position, and
 * getPosition maps an interval back to its index.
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
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.LogDatenEntity.LOGINTERVAL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryIntervalSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private LayoutInflater inflater;
	private int ViewId;
	
	/**
	 * Position 0 is DAY and position 4 is OVERALL.
	 */
	private List<LOGINTERVAL> list;
	/**
	 * Needs an entry for each listed interval, or that row gets no label.
	 */
	private Map<LOGINTERVAL, String> translation;
	
	
	public HistoryIntervalSpinnerAdapter(Context context, int spinnerItemViewId) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ViewId = spinnerItemViewId;
		
		this.list = new ArrayList<LOGINTERVAL>();
		
		list.add(LOGINTERVAL.DAY);
		list.add(LOGINTERVAL.WEEK);
		list.add(LOGINTERVAL.MONTH);
		list.add(LOGINTERVAL.YEAR);
		list.add(LOGINTERVAL.OVERALL);
		
		this.translation = new HashMap<LogDatenEntity.LOGINTERVAL,String>();
		
		translation.put(LOGINTERVAL.DAY, context.getResources().getString(R.string.history_interval_day));		
		translation.put(LOGINTERVAL.WEEK, context.getResources().getString(R.string.history_interval_week));
		translation.put(LOGINTERVAL.MONTH, context.getResources().getString(R.string.history_interval_month));
		translation.put(LOGINTERVAL.YEAR, context.getResources().getString(R.string.history_interval_year));
		translation.put(LOGINTERVAL.OVERALL, context.getResources().getString(R.string.history_interval_overall));
		
	}
	
	/**
	 * indexOf gives -1 for an interval not added above; the result is also printed to standard
	 * output.
	 */
	public int getPosition(LOGINTERVAL type) {
		System.out.println("Pos for " + type.toString() + " is " + list.indexOf(type));
		return (list.indexOf(type));
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are all 0, so rows are told apart by position only.
		return 0;
	}
	
	public boolean hasItems () {
		return (this.list.size() > 0);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    { 
        // This also serves the dropdown, since BaseAdapter's getDropDownView delegates here.
        if (convertView == null) {
        	convertView = this.inflater.inflate(ViewId, null);	
        }
        
        TextView type = (TextView) convertView.findViewById(R.id.history_interval_spinner_name);
                
        type.setText(this.translation.get(getItem(position)));
        
        return convertView;
        
    }

}
