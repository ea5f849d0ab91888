/*
 * Backs a list view with one row per WechselrichterStatus in the list passed to the constructor;
 * the adapter keeps that list itself rather than a copy, so changes the caller makes show up on
 * the next redraw. getView reuses a recycled row or inflates wr_detail_list_row, then fills seven
 * text views. Status text and power colour come from WrListAdapter's static helpers, so this list
 * and the live-view list render them the same way. Row ids are the inverters' primary keys.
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
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Shows, per inverter, the values that the footer of the inverter screen sums up: current power,
 * today's and overall energy, and both energies times the feed-in rate in the configured currency.
 */
public class WrListDetailsAdapter extends BaseAdapter {

	/**
	 * At most one decimal place, e.g. 1234.56 gives "1234.6" and 12.0 gives "12".
	 */
	private DecimalFormat df = new DecimalFormat("0.#");

    private Activity activity;
    private ArrayList<WechselrichterStatus> data;
    private NumberFormat numberFormat;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor with the
     * latest activity's inflater.
     */
    private static LayoutInflater inflater=null;

    public WrListDetailsAdapter(Activity a, ArrayList<WechselrichterStatus> d) {
        activity = a;
        data=d;
        inflater = activity.getLayoutInflater();
        // The same locale as the footer totals (set by LocaleSelector).
        numberFormat = NumberFormat.getCurrencyInstance(activity.getResources().getConfiguration().locale);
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
        // A stable id per inverter rather than the row position.
        return data.get(position).getWechselrichterPrimaryKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only inflated when the list view has no recycled row; every field below is set on every
        // call, so a reused row keeps no old values.
        if (convertView==null)
            vi = inflater.inflate(R.layout.wr_detail_list_row, null);

        TextView name = (TextView)vi.findViewById(R.id.wr_name);
        TextView state = (TextView)vi.findViewById(R.id.wr_status);
        TextView current = (TextView)vi.findViewById(R.id.wr_current);
        TextView daily = (TextView)vi.findViewById(R.id.wr_daily);
        TextView overall = (TextView)vi.findViewById(R.id.wr_overall);
        TextView dailyEur = (TextView)vi.findViewById(R.id.wr_daily_eur);
        TextView overallEur = (TextView)vi.findViewById(R.id.wr_overall_eur);

        WechselrichterStatus status = data.get(position);

        name.setText(status.getWechselrichterName());
        state.setText(WrListAdapter.getStatusText(activity, status.getWechselrichterStatus()));
        current.setText(df.format(status.getWechselrichterAktuell()) + "W");
        current.setTextColor(activity.getResources().getColor(WrListAdapter.getPowerColor(status.getWechselrichterAktuell())));
        daily.setText(df.format(status.getWechselrichterTagesenergie()) + "kWh");
        overall.setText(df.format(status.getWechselrichterGesamtenergie()) + "kWh");
        // Energy times this inverter's rate, as in WechselrichterStatusSummary.getDailySumEur.
        dailyEur.setText(numberFormat.format(status.getWechselrichterTagesenergie() * status.getVerguetungssatz()));
        // E.g. 10 kWh at a rate of 0.12 gives 1.2, formatted as currency in the current locale.
        overallEur.setText(numberFormat.format(status.getWechselrichterGesamtenergie() * status.getVerguetungssatz()));

        return vi;
    }

	@Override
	public boolean isEmpty() {
		// True only when the list has no entries.
		return (!(data.size() > 0));
	}
}
