/*
 * Builds one home-consumption row per WechselrichterStatus: its name, the current home value, and
 * that value's split into battery, inverter and grid shares. Each value is shown as an absolute
 * number of watts, and its sign picks the colour: grey for zero, green for negative, orange for
 * positive. A separate marker is shown only when the home value is negative.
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

public class HomeListDetailsAdapter extends BaseAdapter {

	/**
	 * Rounds to one decimal and drops a trailing zero, e.g. 1234.56 shows as "1234.6".
	 */
	private DecimalFormat df = new DecimalFormat("0.#");
	
    private Activity activity;
    private ArrayList<WechselrichterStatus> data;
    /**
     * The field is static, so it is shared by all instances; each constructor replaces it with its
     * Activity's inflater.
     */
    private static LayoutInflater inflater=null;
	

    public HomeListDetailsAdapter(Activity a, ArrayList<WechselrichterStatus> d) {		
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
        // A recycled row carries the previous row's colours and marker visibility, so every branch
        // below sets both again.
        if (convertView==null)
            vi = inflater.inflate(R.layout.home_detail_list_row, null);
    		
 		TextView consumption = (TextView)vi.findViewById(R.id.home_consumption);
    	TextView battery = (TextView)vi.findViewById(R.id.home_consumption_from_battery);
    	TextView inverter = (TextView)vi.findViewById(R.id.home_consumption_from_inverter);
    	TextView grid = (TextView)vi.findViewById(R.id.home_consumption_from_grid);
    	TextView name = (TextView)vi.findViewById(R.id.home_inverter_name);
    	TextView positiv = (TextView)vi.findViewById(R.id.home_consumption_positive);
    	
        WechselrichterStatus status = new WechselrichterStatus();
        status=data.get(position);        
        
        name.setText(status.getWechselrichterName());        
        // Example: -350 prints "350W" in green with the marker visible, while 350 prints "350W" in
        // orange with the marker hidden.
        consumption.setText(df.format(Math.abs(status.getHomeAktuell())) + "W");
        
        if (Math.abs(status.getHomeAktuell()) == 0) {
        	consumption.setTextColor(activity.getResources().getColor(R.color.gray_light));
        	// INVISIBLE keeps the marker's space, so the row layout does not shift between states.
        	positiv.setVisibility(View.INVISIBLE);
        }
        else if (status.getHomeAktuell() < 0) {        
        	consumption.setTextColor(activity.getResources().getColor(R.color.quatefen_green));
        	positiv.setVisibility(View.VISIBLE);
        } else {
        	consumption.setTextColor(activity.getResources().getColor(R.color.orange));
        	positiv.setVisibility(View.INVISIBLE);
        }
        
        // The battery, inverter and grid shares follow the same colour rule as the home value but
        // have no marker.
        battery.setText(df.format(Math.abs(status.getHausverbrauchBatterie())) + "W");
        if (Math.abs(status.getHausverbrauchBatterie()) == 0) 
        	battery.setTextColor(activity.getResources().getColor(R.color.gray_light));
        else if (status.getHausverbrauchBatterie() < 0) {        
        	battery.setTextColor(activity.getResources().getColor(R.color.quatefen_green));
     } else {
        	battery.setTextColor(activity.getResources().getColor(R.color.orange));
     }
        
        
        inverter.setText(df.format(Math.abs(status.getHausverbrauchWechselrichter())) + "W");
        
        if (Math.abs(status.getHausverbrauchWechselrichter()) == 0) 
        	inverter.setTextColor(activity.getResources().getColor(R.color.gray_light));
        else if (status.getHausverbrauchWechselrichter() < 0) {        
        	inverter.setTextColor(activity.getResources().getColor(R.color.quatefen_green));
     } else {
        	inverter.setTextColor(activity.getResources().getColor(R.color.orange));
     }
        
        
        // A grid share of 0 shows "0W" in grey.
        grid.setText(df.format(Math.abs(status.getHausverbrauchNetz())) + "W");
        
        if (Math.abs(status.getHausverbrauchNetz()) == 0) 
        	grid.setTextColor(activity.getResources().getColor(R.color.gray_light));
        else if (status.getHausverbrauchNetz() < 0) {        
        	grid.setTextColor(activity.getResources().getColor(R.color.quatefen_green));
     } else {
        	grid.setTextColor(activity.getResources().getColor(R.color.orange));
     }
        
        return vi;
    }

	public boolean isEmpty() {
		// Same result as getCount() == 0; this replaces BaseAdapter's default.
		return (!(data.size() > 0));
	}
    
}
