/*
 * Builds one battery detail row per WechselrichterStatus, turning its readings into labelled text
 * with units and colouring the power by its sign. All numbers go through a single "0.#" format.
 * The current is derived from power and voltage rather than read from the status.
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

public class BatteryListDetailsAdapter extends BaseAdapter{

	/**
	 * Shows at most one decimal and no trailing zero: 12.34 becomes "12.3" and 5.0 becomes "5".
	 */
	private DecimalFormat df = new DecimalFormat("0.#");
	
    private Activity activity;
    private ArrayList<WechselrichterStatus> data;
    /**
     * The field is static, so it is shared by all instances and replaced by each new adapter's
     * Activity inflater.
     */
    private static LayoutInflater inflater=null;
    
    public boolean isEmpty() {
    	// Gives the same answer as getCount() == 0.
    	return (!(data.size() > 0));
    }
    
    public BatteryListDetailsAdapter(Activity a, ArrayList<WechselrichterStatus> d) {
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
        // The recycled row is reused when given, so every text and colour below is set on each
        // call and no value from an earlier row remains.
        if (convertView==null)
            vi = inflater.inflate(R.layout.battery_detail_list_row, null);
    		
 		TextView loading = (TextView)vi.findViewById(R.id.battery_loading);
    	TextView voltage = (TextView)vi.findViewById(R.id.battery_voltage);
    	TextView zyklen = (TextView)vi.findViewById(R.id.battery_cycles);
    	TextView power = (TextView)vi.findViewById(R.id.battery_power);
    	
    	TextView current_caption = (TextView)vi.findViewById(R.id.battery_charging_headline);
    	TextView current = (TextView)vi.findViewById(R.id.battery_charging_current);
    	
    	TextView temperature = (TextView)vi.findViewById(R.id.battery_temperature);
    	TextView soc = (TextView)vi.findViewById(R.id.battery_soc);
    	
        WechselrichterStatus status = new WechselrichterStatus();
        status=data.get(position);        
        
        // The status text and the current caption follow the charging flag; the status text may
        // still be replaced below when power is zero.
        if (status.isBatteryCharging()) {
        	loading.setText(activity.getResources().getString(R.string.battery_charging));
        	current_caption.setText(activity.getResources().getString(R.string.battery_current_caption_charging));
        }
        else {
            loading.setText(activity.getResources().getString(R.string.battery_uncharging));
            current_caption.setText(activity.getResources().getString(R.string.battery_current_caption_uncharging));
        }
        
        voltage.setText(df.format(status.getBatterieSpannung()) + "V");
        zyklen.setText(String.valueOf(status.getBatterieZyklen()));
        // Power is shown without a sign; the sign only selects the colour below.
        power.setText(df.format(Math.abs(status.getBatteryAktuell())) + "W");
                
        // Zero power overrides the charging text set above, so this check must come after it.
        // Otherwise positive power shows orange and negative power shows green.
        if (status.getBatteryAktuell() == 0) {        	
        	loading.setText(activity.getResources().getString(R.string.battery_noop));
        	power.setTextColor(activity.getResources().getColor(android.R.color.black));
        }
        else if (status.getBatteryAktuell() > 0) {
        	power.setTextColor(activity.getResources().getColor(R.color.orange));
        }
        else {
            power.setTextColor(activity.getResources().getColor(R.color.quatefen_green));
        }
        
        // Current is |power / voltage|, e.g. -500 W at 50 V gives "10A". A zero or negative
        // voltage skips the division and shows "0A".
        if (status.getBatterieSpannung() > 0) {
        	current.setText(df.format(Math.abs(status.getBatteryAktuell() / status.getBatterieSpannung())) + "A");
        }
        else current.setText("0A");
        temperature.setText(df.format(status.getBatterieTemperatur()) + "°C");
        soc.setText(df.format(status.getBatterieLadezustand()) + "%");
        
        return vi;
    }
    
}
