/*
 * Offers a spinner of four history data types in the fixed order YIELD, OUTPUT, BATTERY,
 * HOMECONSUMPTION, each shown with its label from string resources. The constructor builds both
 * the ordered list and the type-to-label map. getView looks up the label for the item at a
 * position, and getPosition maps a type back to its index for preselecting.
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
import com.quatefen.piko.models.LogDatenEntity.LOGDATATYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDatatypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private LayoutInflater inflater;
	private int ViewId;
	
	/**
	 * Sets the row order: position 0 is YIELD and position 3 is HOMECONSUMPTION.
	 */
	private List<LOGDATATYPE> list;
	/**
	 * Must hold a label for every type in the list, or that row gets no label.
	 */
	private Map<LOGDATATYPE, String> translation;
	
	
	public HistoryDatatypeSpinnerAdapter(Context context, int spinnerItemViewId) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ViewId = spinnerItemViewId;
		
		this.list = new ArrayList<LOGDATATYPE>();
		
		list.add(LOGDATATYPE.YIELD);
		list.add(LOGDATATYPE.OUTPUT);
		list.add(LOGDATATYPE.BATTERY);
		list.add(LOGDATATYPE.HOMECONSUMPTION);
		
		this.translation = new HashMap<LogDatenEntity.LOGDATATYPE, String>();
		
		translation.put(LOGDATATYPE.YIELD, context.getResources().getString(R.string.history_datatype_label_YIELD));		
		translation.put(LOGDATATYPE.OUTPUT, context.getResources().getString(R.string.history_datatype_label_OUTPUT));
		translation.put(LOGDATATYPE.BATTERY, context.getResources().getString(R.string.history_datatype_label_BATTERY));
		translation.put(LOGDATATYPE.HOMECONSUMPTION, context.getResources().getString(R.string.history_datatype_label_HOMECONSUMPTION));
		
	}
	
	/**
	 * Returns -1 for any type other than the four added above. Both prints go to standard output.
	 */
	public int getPosition(LOGDATATYPE type) {
		System.out.println("Pos for " + type.toString() + " is (having " + list.size() + " items...");
		System.out.println(" ... is " + list.indexOf(type));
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
		// Every row reports id 0, so ids cannot tell rows apart; go by position.
		return 0;
	}
	
	public boolean hasItems () {
		return (this.list.size() > 0);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    { 
        // BaseAdapter's getDropDownView calls getView, so the open dropdown uses this same layout.
        if (convertView == null) {
        	convertView = this.inflater.inflate(ViewId, null);	
        }
        
        TextView type = (TextView) convertView.findViewById(R.id.history_datatype_spinner_name);
                
        type.setText(this.translation.get(getItem(position)));
        
        return convertView;
        
    }

}
