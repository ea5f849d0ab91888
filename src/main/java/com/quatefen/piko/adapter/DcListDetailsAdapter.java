/*
 * Builds one DC detail row per WechselrichterStatus, showing its name, the three DC strings with
 * their power, voltage and current, and the total DC power. Each string line turns grey when its
 * power is zero.
 */
package com.quatefen.piko.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.WechselrichterStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DcListDetailsAdapter extends BaseAdapter{

	/**
	 * Prints at most one decimal, e.g. 400.0 prints "400" and 3.08 prints "3.1".
	 */
	private DecimalFormat df = new DecimalFormat("0.#");
	
    private Activity activity;
    private ArrayList<WechselrichterStatus> data;
    /**
     * The field is static, so it is shared by all instances and replaced by each constructor with
     * its Activity's inflater.
     */
    private static LayoutInflater inflater=null;
    
    public DcListDetailsAdapter(Activity a, ArrayList<WechselrichterStatus> d) {
        activity = a;
        data=d;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getWechselrichterPrimaryKey();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Recycled rows keep their old colours, so each string's colour is set on every call in
        // both branches.
        if (convertView==null)
            vi = inflater.inflate(R.layout.dc_detail_list_row, null);
    		
 		TextView name = (TextView)vi.findViewById(R.id.wr_name);
    	TextView string1 = (TextView)vi.findViewById(R.id.dc_string1_value);
    	TextView string2 = (TextView)vi.findViewById(R.id.dc_string2_value);
    	TextView string3 = (TextView)vi.findViewById(R.id.dc_string3_value);
    	TextView dc_overall = (TextView)vi.findViewById(R.id.dc_overall);
    	
        WechselrichterStatus status = new WechselrichterStatus();
        status = data.get(position);
        
        name.setText(status.getWechselrichterName());
        // The text reads "P W (U V, I A)": readings of 1234.56, 400 and 3.08 give "1234.6W (400V,
        // 3.1A)".
        string1.setText(df.format(status.getDC1_P()) + "W" + " (" + df.format(status.getDC1_U()) + "V, " + df.format(status.getDC1_I()) + "A" + ")");
        // Grey when power is zero, else the row's black.
        if (status.getDC1_P() == 0) string1.setTextColor(vi.getResources().getColor(R.color.gray_light));
        else string1.setTextColor(vi.getResources().getColor(android.R.color.black));
        // Strings 2 and 3 repeat the same text and colour rule with their own readings.
        string2.setText(df.format(status.getDC2_P()) + "W" + " (" + df.format(status.getDC2_U()) + "V, " + df.format(status.getDC2_I()) + "A" + ")");
        if (status.getDC2_P() == 0) string2.setTextColor(vi.getResources().getColor(R.color.gray_light));
        else string2.setTextColor(vi.getResources().getColor(android.R.color.black));
        string3.setText(df.format(status.getDC3_P()) + "W" + " (" + df.format(status.getDC3_U()) + "V, "+ df.format(status.getDC3_I()) + "A" + ")");
        if (status.getDC3_P() == 0) string3.setTextColor(vi.getResources().getColor(R.color.gray_light));
        else string3.setTextColor(vi.getResources().getColor(android.R.color.black));
        // The total is taken from getDcAktuell as supplied, not summed from the three strings
        // here.
        dc_overall.setText(df.format(status.getDcAktuell()) + "W");
        
        return vi;
    }

	@Override
	public boolean isEmpty() {
		// Same result as getCount() == 0; this overrides BaseAdapter's own check.
		return (!(data.size() > 0));		
	}
    
}
